// Stand-in for appcompat's ActionMenuView: a menu bar whose presenter (or null) shows the overflow menu.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ActionMenuView extends LinearLayout {
    public Presenter presenter;

    public ActionMenuView(Context context) {
        this(context, null);
    }

    public ActionMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Stand-in for appcompat's ActionMenuPresenter: it only keeps whether the overflow is shown. */
    public static class Presenter {
        public boolean overflowShown;

        public boolean showOverflow() {
            overflowShown = true;
            return true;
        }
    }
}
