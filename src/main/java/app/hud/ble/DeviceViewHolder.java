/*
 * Holds one device row's label and its two action buttons, which callers assign after
 * construction.
 */
package app.hud.ble;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import recycler.BaseViewHolder;

public final class DeviceViewHolder extends BaseViewHolder {
    public TextView label;
    public Button primaryButton;
    public Button secondaryButton;

    public DeviceViewHolder(View view) {
        super(view);
    }
}
