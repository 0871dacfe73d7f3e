// Stand-in for androidx.core's ViewCompat: requestApplyInsets and getWindowInsetsController (API 30+)
// hand on to the View's own methods.
package androidx.core.view;

import android.view.View;
import android.view.WindowInsetsController;

public final class ViewCompat {
    private ViewCompat() {
    }

    public static void requestApplyInsets(View view) {
        view.requestApplyInsets();
    }

    /** The controller of the view's window, or null when the view has none. */
    public static WindowInsetsControllerCompat getWindowInsetsController(View view) {
        WindowInsetsController controller = view.getWindowInsetsController();
        return controller == null ? null : new WindowInsetsControllerCompat(controller);
    }
}
