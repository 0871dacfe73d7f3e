// Stand-in for the library's unchecked bus exception (EventBus's EventBusException).
package androidx.datastore.preferences.protobuf;

public final class s0_2 extends RuntimeException {
    public s0_2(String message) {
        super(message);
    }

    public s0_2(String message, Throwable cause) {
        super(message, cause);
    }
}
