// Stand-in for a library thread marker: marker is true on the threads that ran a TaskRunnable case 12.
package threads;

public class ThreadState {
    public final ThreadLocal<Boolean> marker = new ThreadLocal<>();
}
