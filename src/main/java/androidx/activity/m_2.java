package androidx.activity;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.concurrent.Executor;

/**
 * Runs a task at the next draw of the activity's decor view, then detaches once the activity
 * reports fully drawn or ten seconds pass.
 */
public final class m_2 implements Executor, ViewTreeObserver.OnDrawListener, Runnable {
    public final n_2 m;
    public boolean l;
    public final long j;
    public Runnable k;

    public m_2(androidx.fragment.app.t_2 activity) {
        this.m = activity;
        // Stop watching draws ten seconds after creation.
        j = SystemClock.uptimeMillis() + 10000;
        l = false;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        // Only the latest runnable is kept; a second call before the next draw replaces the first.
        k = runnable;
        View decorView = m.getWindow().getDecorView();
        if (l) {
            // invalidate must run on the main thread; other threads use postInvalidate.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                decorView.invalidate();
                return;
            } else {
                decorView.postInvalidate();
                return;
            }
        }
        decorView.postOnAnimation(new d_2(1, this));
    }

    @Override // android.view.ViewTreeObserver.OnDrawListener
    public final void onDraw() {
        boolean fullyDrawn;
        Runnable runnable = k;
        if (runnable != null) {
            runnable.run();
            k = null;
            p_2 reporter = m.j;
            synchronized (reporter.a) {
                fullyDrawn = reporter.b;
            }
            if (fullyDrawn) {
                // Removal is posted because a draw listener cannot be removed from inside onDraw.
                l = false;
                m.getWindow().getDecorView().post(this);
                return;
            }
            return;
        }
        // With no task pending, the listener still detaches once the deadline j passes.
        if (SystemClock.uptimeMillis() > this.j) {
            l = false;
            m.getWindow().getDecorView().post(this);
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        m.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(this);
    }
}
