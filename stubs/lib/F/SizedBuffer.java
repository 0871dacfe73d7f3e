// Stand-in for the crash-reporting library's session data (the number of sessions kept).
package F;

public final class SizedBuffer {
    public final int maxCustomExceptionEvents;

    public SizedBuffer(int maxCustomExceptionEvents) {
        this.maxCustomExceptionEvents = maxCustomExceptionEvents;
    }
}
