/*
 * Plain Dialog subclass that BleActivity uses as its progress window.
 */
package app.ble;

import android.app.Dialog;
import android.content.Context;

public final class ProgressDialog extends Dialog {
    public ProgressDialog(Context context) {
        super(context);
    }
}
