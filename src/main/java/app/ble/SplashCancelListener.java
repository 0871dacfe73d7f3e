package app.ble;

import android.content.DialogInterface;

import com.nortabex.hud2.SplashActivity;

/** Finishes the splash when its error dialog is cancelled, as its button does. */
public final class SplashCancelListener implements DialogInterface.OnCancelListener {
    public final SplashActivity activity;
    public final int type;

    public SplashCancelListener(SplashActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.finish();
    }
}
