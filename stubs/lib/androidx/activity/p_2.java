// Stand-in for androidx.activity's FullyDrawnReporter: b, guarded by the lock a, is set once the
// activity reported itself fully drawn.
package androidx.activity;

public final class p_2 {
    public final Object a = new Object();
    public boolean b;
}
