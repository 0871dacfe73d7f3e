// Stand-in for Play services measurement's trigger registration: it counts the registrations run.
package measurement;

public class TriggerService {
    public int registrations;

    public synchronized void register(int kind) {
        registrations++;
    }
}
