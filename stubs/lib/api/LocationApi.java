// Stand-in for Play services' API availability marker used when a listener is registered.
package api;

public final class LocationApi {
    public static final LocationApi DEFAULT_API = new LocationApi();

    private LocationApi() {
    }
}
