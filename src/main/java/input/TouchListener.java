package input;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Touch handler; type 1 is the terms screen's focus zone: a touch there takes the focus and the
 * keyboard away and lets the touch go on.
 */
public final class TouchListener implements View.OnTouchListener {
    public final int type;
    public final Object owner;

    public TouchListener(int type, Object owner) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (this.type) {
            case 1: {
                Activity activity = (Activity) this.owner;
                View focused = activity.getCurrentFocus();
                if (focused != null) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                    }
                    focused.clearFocus();
                }
                return false;
            }
            default:
                return false;
        }
    }
}
