package app.ble;

import android.content.DialogInterface;
import android.widget.EditText;

import app.edc.EdcManager;

import com.nortabex.hud2.DeviceRegistrationActivity;
import com.nortabex.hud2.FirmwareActivity;
import com.nortabex.hud2.MainActivity;
import com.nortabex.hud2.SMSAuthorizationActivity;

/**
 * which is fixed by the constructor and selects the owning screen. Cases 0 to 4 only read a static
 * field. Case 5 and unknown values fall through to dismiss().
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int which;

    public DialogClickListener(int which) {
        this.which = which;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Switches on the constructor's value, not on the button index passed to onClick.
        switch(this.which) {
            case 0:
                int registrationState = DeviceRegistrationActivity.INITIAL_STATE;
                break;
            case 1:
                int firmwareState = FirmwareActivity.DEFAULT_STATE;
                break;
            case 2:
                int mainState = MainActivity.DEFAULT_STATE;
                break;
            case 3:
                EditText codeInput = SMSAuthorizationActivity.codeInput;
                break;
            case 4:
                EditText otherCodeInput = SMSAuthorizationActivity.codeInput;
                break;
            case 5:
                EdcManager edcManager = EdcManager.instance;
            default:
                dialog.dismiss();
        }

    }
}
