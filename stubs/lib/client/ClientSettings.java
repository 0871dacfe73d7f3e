// Stand-in for Play services' GoogleApi.Settings.
package client;

public final class ClientSettings {
    public static final ClientSettings DEFAULT = new ClientSettings();

    private ClientSettings() {
    }
}
