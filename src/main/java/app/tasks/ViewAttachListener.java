package app.tasks;

import F.F_2;
import F.T_2;

import android.view.View;

import java.util.WeakHashMap;

/**
 * One-shot listener: on the first attach it removes itself, then passes the now-attached view to
 * F_2.c. Detach is ignored.
 */
public final class ViewAttachListener implements View.OnAttachStateChangeListener {
    @Override
    public final void onViewAttachedToWindow(View view) {
        view.removeOnAttachStateChangeListener(this);
        WeakHashMap weakMap = T_2.a;
        F_2.c(view);
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
    }
}
