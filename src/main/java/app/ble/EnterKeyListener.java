/*
 * Hides the soft keyboard when Enter is pressed on the registration screen. Action 0 is
 * KeyEvent.ACTION_DOWN and code 66 is KEYCODE_ENTER; only that key-down is consumed, so the key-up
 * and every other key pass through.
 */
package app.ble;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.nortabex.hud2.DeviceRegistrationActivity;

public final class EnterKeyListener implements View.OnKeyListener {
    public final DeviceRegistrationActivity activity;

    public EnterKeyListener(DeviceRegistrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        DeviceRegistrationActivity activity = this.activity;
        boolean handled = false;
        if (event.getAction() == 0 && keyCode == 66) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService("input_method");
            imm.hideSoftInputFromWindow(activity.inputField.getWindowToken(), 0);
            handled = true;
        }

        return handled;
    }
}
