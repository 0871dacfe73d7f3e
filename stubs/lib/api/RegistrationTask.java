// Stand-in for Play services' register-listener API call: runs the registration's register call.
package api;

import bus.ObjectPair;
import tasks.CompletionSource;

public final class RegistrationTask {
    public final RegistrationRequest request;
    public final ObjectPair keyPair;
    public final LocationApi api;

    public RegistrationTask(RegistrationRequest request, ObjectPair keyPair, LocationApi api) {
        this.request = request;
        this.keyPair = keyPair;
        this.api = api;
    }

    public void run(CompletionSource source) {
        if (request.listenerHolder.key == null) {
            source.setException(new IllegalStateException("Listener has already been released."));
            return;
        }
        request.builder.registerCall.registerLocationUpdates(source);
    }
}
