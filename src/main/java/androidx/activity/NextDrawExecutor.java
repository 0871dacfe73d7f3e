/*
 * Runs one submitted task during the next draw of the activity's decor view, then removes itself
 * as a draw listener. execute keeps the task and triggers a frame. If a draw listener is already
 * scheduled, it invalidates the decor view, directly on the main thread and through postInvalidate
 * on any other thread. Otherwise it posts a PostedTask built with this instance to the animation
 * callback. onDraw runs and clears the task, then posts run() to detach the listener once the
 * activity's FullyDrawnReporter has reported fully drawn, or, with no task, once the watch window
 * has ended.
 */
package androidx.activity;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.concurrent.Executor;

public final class NextDrawExecutor implements Executor, ViewTreeObserver.OnDrawListener, Runnable {
    public final ComponentActivity activity;
    public boolean onDrawScheduled;
    public final long endWatchTimeMillis;
    /**
     * Holds only the most recent task; a second execute before the next draw replaces an earlier
     * task that has not run.
     */
    public Runnable currentRunnable;

    public NextDrawExecutor(androidx.fragment.app.FragmentActivity activity) {
        this.activity = activity;
        // Stop watching draws ten seconds after creation.
        endWatchTimeMillis = SystemClock.uptimeMillis() + 10000;
        onDrawScheduled = false;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        currentRunnable = runnable;
        View decorView = activity.getWindow().getDecorView();
        if (onDrawScheduled) {
            // View.invalidate may only be called on the UI thread, so other threads use
            // postInvalidate to request the same redraw.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                decorView.invalidate();
                return;
            } else {
                decorView.postInvalidate();
                return;
            }
        }
        decorView.postOnAnimation(new PostedTask(1, this));
    }

    @Override // android.view.ViewTreeObserver.OnDrawListener
    public final void onDraw() {
        boolean fullyDrawn;
        Runnable runnable = currentRunnable;
        if (runnable != null) {
            runnable.run();
            currentRunnable = null;
            FullyDrawnReporter reporter = activity.fullyDrawnReporter;
            // reportedFullyDrawn is read under the reporter's own lock.
            synchronized (reporter.lock) {
                fullyDrawn = reporter.reportedFullyDrawn;
            }
            if (fullyDrawn) {
                onDrawScheduled = false;
                // Listener removal is posted instead of done here, because ViewTreeObserver
                // rejects removing a draw listener while it is dispatching onDraw.
                activity.getWindow().getDecorView().post(this);
                return;
            }
            return;
        }
        // With no task pending, the listener still detaches once endWatchTimeMillis passes.
        if (SystemClock.uptimeMillis() > this.endWatchTimeMillis) {
            onDrawScheduled = false;
            activity.getWindow().getDecorView().post(this);
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(this);
    }
}
