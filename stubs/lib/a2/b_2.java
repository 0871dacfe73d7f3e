// Stand-in for Firebase Installations' stored installation file, kept in memory: x() reads the
// entry (at first one not yet generated), t() writes it.
package a2;

public final class b_2 {
    private a_2 entry = new a_2(null, c_2.NOT_GENERATED, null, 0L, 0L);

    public synchronized a_2 x() {
        return entry;
    }

    public synchronized void t(a_2 entry) {
        this.entry = entry;
    }
}
