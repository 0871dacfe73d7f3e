package app.listener;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cyrifen.tmap.tmapsdk.edc.TmapEDCSDK;
import com.nortabex.hud2.DeviceRegistrationActivity;
import com.nortabex.hud2.MainActivity;
import com.nortabex.hud2.SMSAuthorizationActivity;

import app.ble.DialogClickListener;
import app.ble.ErrorDialogTask;
import app.edc.EdcHandler;
import app.edc.EdcManager;
import app.edc.EdcResponse;
import app.edc.SettingsManager;
import ui.DialogBuilder;

/**
 * One callback object whose type picks the job; owner is what that job works on:
 * 14 the register-serial reply (owner a DeviceRegistrationActivity),
 * 15 the verify-code reply (owner an SMSAuthorizationActivity),
 * 16 a device row tap (owner the HudBleManager; the row's ClickListener does the work),
 * 17 the navigation app's data callback (owner the EdcManager).
 */
public final class ConfirmAction implements EdcHandler, TmapEDCSDK.Companion.TMAPDataListener {
    public final int type;
    public final Object owner;

    public ConfirmAction(int type, Object owner) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onResponse(EdcResponse response) {
        switch (this.type) {
            case 14: {
                DeviceRegistrationActivity activity = (DeviceRegistrationActivity) this.owner;
                Log.e("HUD_DEVICEREG", "response is : " + response.success);
                activity.runOnUiThread(() -> {
                    if (response.success) {
                        activity.startActivity(new Intent(activity, MainActivity.class));
                        activity.finish();
                    } else {
                        DialogBuilder builder = new DialogBuilder(activity);
                        builder.setMessage(response.getErrorMessage());
                        builder.setButton(new DialogClickListener(0));
                        builder.show();
                    }
                });
                return;
            }
            case 15: {
                // Runs on the UI thread (ActionHandler case 5 hands the reply on there).
                SMSAuthorizationActivity activity = (SMSAuthorizationActivity) this.owner;
                Log.e("HUD_SMSAUTH", "verify response is : " + response.success);
                if (response.success) {
                    if (activity.countdownTask != null) {
                        activity.countdownTask.cancel();
                        activity.countdownTask = null;
                    }
                    SettingsManager settings = activity.settingsManager;
                    long userId = response.accountInfo != null ? response.accountInfo.userId : -1L;
                    settings.editor.putLong("userId", userId);
                    settings.editor.putBoolean("isCheckedSMSAuthorization", true);
                    settings.editor.apply();
                    Intent intent = new Intent(activity, DeviceRegistrationActivity.class);
                    intent.putExtra("prevActivityName", "SMSAuthorizationActivity");
                    activity.startActivity(intent);
                } else {
                    new ErrorDialogTask(activity, response, 2).run();
                }
                return;
            }
            default:
                // Case 16 (device row tap) and 17 (data callback) get no server reply.
                Log.e("HUD_CONFIRM", "no server reply expected for type " + this.type);
        }
    }

    @Override
    public final void onReceive(Bundle bundle) {
        switch (this.type) {
            case 17:
                // The navigation app's data callback: each guidance bundle updates the EdcManager
                // in owner, which sends the changes to the HUD.
                ((EdcManager) this.owner).updateFromBundle(bundle);
                return;
            default:
                return;
        }
    }
}
