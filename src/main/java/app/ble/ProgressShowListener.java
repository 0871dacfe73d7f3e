/*
 * Logs an error-level marker each time the attached dialog is shown, and does nothing else.
 */
package app.ble;

import android.content.DialogInterface;
import android.util.Log;

public final class ProgressShowListener implements DialogInterface.OnShowListener {
    @Override
    public final void onShow(DialogInterface dialog) {
        Log.e("HUD_PROGRESS", "SHOW -----------------------------------");
    }
}
