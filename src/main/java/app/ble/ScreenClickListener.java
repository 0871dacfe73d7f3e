/*
 * Each click is routed by type, and owner is cast to the activity that type expects. A type paired
 * with the wrong owner throws ClassCastException on the first click, not when the listener is
 * built. Each case only reads the owner's fields or calls its methods; the listener holds no state
 * of its own.
 */
package app.ble;

import android.content.Intent;
import android.view.View;

import com.nortabex.hud2.ConnectionActivity;
import com.nortabex.hud2.DeviceRegistrationActivity;
import com.nortabex.hud2.FirmwareActivity;
import com.nortabex.hud2.MainActivity;
import com.nortabex.hud2.R;
import com.nortabex.hud2.SMSAuthorizationActivity;
import com.nortabex.hud2.SplashActivity;

import app.net.HttpRequest;
import ui.DialogBuilder;

/**
 * The app's button handlers; type picks the screen and owner is that screen:
 * 4 the connection screen's scan button, 5 the firmware screen's two buttons, 6 main's four
 * buttons, 7 the splash's start button.
 */
public final class ScreenClickListener implements View.OnClickListener {
    public final int type;
    public final Object owner;

    public ScreenClickListener(int type, Object owner) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 4: {
                ConnectionActivity activity = (ConnectionActivity) this.owner;
                activity.bleManager.startClassicDiscovery();
                return;
            }
            case 5: {
                FirmwareActivity activity = (FirmwareActivity) this.owner;
                // Buttons are told apart by equals against the activity's own fields, so a view
                // that is neither button does nothing.
                if (view.equals(activity.checkButton)) {
                    VersionCheckTask checkTask = new VersionCheckTask();
                    // The callback is set before execute, so the task has its HttpRequest bound to
                    // this activity when it starts.
                    checkTask.callback = new HttpRequest(activity);
                    checkTask.execute();
                } else if (view.equals(activity.upgradeButton)) {
                    DialogBuilder builder = new DialogBuilder(activity);
                    builder.setMessage("펌웨어 업데이트는 준비 중입니다.");
                    builder.setButton(new DialogClickListener(1));
                    builder.show();
                }
                return;
            }
            case 6: {
                MainActivity activity = (MainActivity) this.owner;
                int id = view.getId();
                Class<?> screen = null;
                // Each recognised id picks one screen. For example, the firmwareButton id picks
                // FirmwareActivity. Any other id leaves screen null, and no activity is started.
                if (id == R.id.manualConnectionButton) {
                    screen = ConnectionActivity.class;
                } else if (id == R.id.deviceRegisterButton) {
                    screen = DeviceRegistrationActivity.class;
                } else if (id == R.id.authorizationButton) {
                    screen = SMSAuthorizationActivity.class;
                } else if (id == R.id.firmwareButton) {
                    screen = FirmwareActivity.class;
                }
                if (screen != null) {
                    activity.startActivity(new Intent(activity, screen));
                }
                return;
            }
            case 7: {
                SplashActivity activity = (SplashActivity) this.owner;
                activity.checkAppVersion();
                return;
            }
            // Types outside 4 to 7 ignore the click.
            default:
                return;
        }
    }
}
