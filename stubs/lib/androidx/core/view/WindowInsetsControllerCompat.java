// Stand-in for androidx.core's WindowInsetsControllerCompat: impl (its implementation) shows the
// soft keyboard with showSoftInput().
package androidx.core.view;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.inputmethod.InputMethodManager;

public final class WindowInsetsControllerCompat {
    public final Impl impl;

    public WindowInsetsControllerCompat(Window window, View view) {
        this.impl = new Impl(window, view);
    }

    WindowInsetsControllerCompat(WindowInsetsController controller) {
        this.impl = new Impl(controller);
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

        public void showSoftInput() {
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
