// Stand-in for Play services' RegistrationMethods.Builder: the register and unregister calls of
// one listener registration.
package api;

import com.google.android.gms.internal.measurement.N1_2;

import location.LocationRegistration;

public final class RegistrationBuilder {
    public N1_2 registerCall;
    public LocationRegistration unregisterCall;
    public ListenerHolder listenerHolder;
    public int featureId;
}
