// Stand-in for Play services' location request defaults.
package request;

public final class LocationDefaults {
    /** The default request mode. */
    public static final int MODE = 0;

    private LocationDefaults() {
    }
}
