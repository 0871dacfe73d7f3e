/*
 * Closes screens when a dialog is dismissed. A which of 0 finishes the activity and every activity
 * below it with the same affinity; any other value finishes only the activity, which must then be
 * a SplashActivity or the cast fails.
 */
package app.ble;

import android.app.Activity;
import android.content.DialogInterface;

import com.nortabex.hud2.SplashActivity;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int which;
    public final Activity activity;

    public DismissListener(androidx.appcompat.app.AppCompatActivity activity, int which) {
        this.which = which;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch(this.which) {
            case 0:
                this.activity.finishAffinity();
                break;
            default:
                SplashActivity splash = (SplashActivity)this.activity;
                splash.finish();
                break;
        }
    }
}
