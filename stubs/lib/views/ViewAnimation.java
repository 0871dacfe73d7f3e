// Stand-in for androidx.core's ViewCompat.postOnAnimation: hands on to View.postOnAnimation.
package views;

import android.view.View;

public final class ViewAnimation {
    private ViewAnimation() {
    }

    public static void postOnAnimation(View view, Runnable action) {
        view.postOnAnimation(action);
    }
}
