// Stand-in for androidx.core's WindowInsetsControllerCompat: a (its implementation) shows the soft
// keyboard with r().
package F;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.inputmethod.InputMethodManager;

public final class G0_2 {
    public final Impl a;

    public G0_2(Window window, View view) {
        this.a = new Impl(window, view);
    }

    G0_2(WindowInsetsController controller) {
        this.a = new Impl(controller);
    }

    /** Shows the soft keyboard through the window's insets controller (API 30+), or else the input method manager. */
    public static final class Impl {
        private final View view;
        private final WindowInsetsController controller;

        Impl(Window window, View view) {
            this.view = view;
            this.controller = null;
        }

        Impl(WindowInsetsController controller) {
            this.view = null;
            this.controller = controller;
        }

        public void r() {
            if (controller != null) {
                controller.show(WindowInsets.Type.ime());
                return;
            }
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        }
    }
}
