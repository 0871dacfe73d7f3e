/*
 * Logs the outcome of a request to turn Bluetooth on and the success flag of a device-info update
 * response.
 */
package app.hud.ble;

import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.edc.EdcHandler;
import app.edc.EdcResponse;
import app.result.ResultPayload;

public final class BleResultHandler implements EdcHandler, ActivityResultCallback {
    public final void onResultPayload(Object payload) {
        ResultPayload result = (ResultPayload)payload;
    }

    @Override
    public final void onActivityResult(Object result) {
        // -1 is Activity.RESULT_OK; every other code, including a cancel, logs that Bluetooth is
        // still disabled.
        if (((ActivityResult)result).getResultCode() == -1) {
            Log.e("HUD_COMMON", "Bluetooth is enabled now.");
        } else {
            Log.e("HUD_COMMON", "Bluetooth is disabled still.");
        }

    }

    @Override
    public final void onResponse(EdcResponse response) {
        Log.e("HUD_BLEMGR", "update device info response is : " + response.success);
    }
}
