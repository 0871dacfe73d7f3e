// Stand-in for Play services measurement's trigger job: runs one registration of the given kind.
package measurement;

public class TriggerRunnable implements Runnable {
    private final TriggerService service;
    private final int kind;

    public TriggerRunnable(TriggerService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void run() {
        service.register(kind);
    }
}
