// Stand-in for Play services' listener entry of a task: listener (a TaskListener, or null once
// removed) is read under lock.
package tasks;

public class ListenerRegistration {
    public final Object lock = new Object();
    public Object listener;

    public ListenerRegistration(Object listener) {
        this.listener = listener;
    }
}
