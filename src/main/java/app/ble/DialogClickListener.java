package app.ble;

import android.content.DialogInterface;

/**
 * The value which is fixed by the constructor and selects the owning screen. Cases 0 to 4 do
 * nothing. Case 5 and unknown values dismiss the dialog.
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
            case 1:
            case 2:
            case 3:
            case 4:
                break;
            default:
                dialog.dismiss();
        }

    }
}
