// Stand-in for Play services' Api.ApiOptions.NoOptions.
package client;

public final class Options implements ApiOptions {
    public static final ApiOptions NONE = new Options();

    private Options() {
    }
}
