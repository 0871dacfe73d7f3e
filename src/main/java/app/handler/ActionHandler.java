package app.handler;

import android.util.Log;
import android.view.View;

import com.nortabex.hud2.SMSAuthorizationActivity;

import app.ble.CountdownTask;
import app.ble.ErrorDialogTask;
import app.edc.EdcHandler;
import app.edc.EdcResponse;
import app.listener.ConfirmAction;

/**
 * The SMS screen's server callbacks: type 5 the verify-code reply (handed on to the ConfirmAction
 * in extra on the UI thread), type 6 the send-code reply (extra is the phone number it went to).
 */
public final class ActionHandler implements EdcHandler {
    public final SMSAuthorizationActivity activity;
    public final int type;
    public final Object extra;

    public ActionHandler(SMSAuthorizationActivity activity, int type, Object extra) {
        this.activity = activity;
        this.type = type;
        this.extra = extra;
    }

    @Override
    public final void onResponse(EdcResponse response) {
        SMSAuthorizationActivity activity = this.activity;
        switch (this.type) {
            case 5: {
                ConfirmAction confirmAction = (ConfirmAction) this.extra;
                activity.runOnUiThread(() -> confirmAction.onResponse(response));
                return;
            }
            case 6: {
                Log.e("HUD_SMSAUTH", "send-code response is : " + response.success + " (" + this.extra + ")");
                if (response.success) {
                    long timeoutSeconds = response.accountInfo != null ? response.accountInfo.timeoutSeconds : 0L;
                    activity.runOnUiThread(() -> startCountdown(activity, timeoutSeconds));
                } else {
                    activity.runOnUiThread(new ErrorDialogTask(activity, response, 1));
                }
                return;
            }
            default:
                Log.e("HUD_SMSAUTH", "unknown handler type " + this.type);
        }
    }

    /** Shows the code entry and counts the given seconds down once a second. */
    private static void startCountdown(SMSAuthorizationActivity activity, long seconds) {
        activity.verificationLayout.setVisibility(View.VISIBLE);
        if (activity.countdownTask != null) {
            activity.countdownTask.cancel();
        }
        activity.retryCount++;
        activity.lastRequestTime = seconds;
        activity.countdownTask = new CountdownTask(activity);
        activity.timer.schedule(activity.countdownTask, 0L, 1000L);
    }
}
