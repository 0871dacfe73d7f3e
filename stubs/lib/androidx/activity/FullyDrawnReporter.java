// Stand-in for androidx.activity's FullyDrawnReporter: reportedFullyDrawn, guarded by lock, is set
// once the activity reported itself fully drawn.
package androidx.activity;

public final class FullyDrawnReporter {
    public final Object lock = new Object();
    public boolean reportedFullyDrawn;
}
