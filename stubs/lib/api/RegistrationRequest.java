// Stand-in for Play services' RegistrationMethods: what a listener registration sends.
package api;

public final class RegistrationRequest {
    public RegistrationBuilder builder;
    public ListenerHolder listenerHolder;
    public Object[] features;
    public boolean autoResolve;
    public int featureId;
}
