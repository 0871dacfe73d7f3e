package app.tasks;

import androidx.core.view.ViewCompat;

import android.view.View;

/**
 * One-shot listener: on the first attach it removes itself, then passes the now-attached view to
 * ViewCompat.requestApplyInsets. Detach is ignored.
 */
public final class ViewAttachListener implements View.OnAttachStateChangeListener {
    @Override
    public final void onViewAttachedToWindow(View view) {
        view.removeOnAttachStateChangeListener(this);
        ViewCompat.requestApplyInsets(view);
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
    }
}
