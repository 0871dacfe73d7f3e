// Stand-in for a library listener object that the app only creates and keeps (selected by kind).
package support;

public final class Listener {
    public final int kind;

    public Listener(int kind) {
        this.kind = kind;
    }
}
