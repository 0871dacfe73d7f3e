/*
 * Ties each screen to the shared BLE manager's event bus and turns its messages into
 * progress-dialog, device-list and label updates. onCreate fetches the manager and settings
 * singletons, registers the activity as a subscriber and builds one reusable progress dialog;
 * onDestroy unregisters it. onGetMessage runs on the main thread and switches on the ordinal that
 * MessageParser gives for the message type. Some cases show the dialog with a status label and
 * others dismiss it, change a listed device's state and refresh the adapter, or fill in the serial
 * and firmware labels.
 */
package app.ble;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import util.AppUtils;
import app.edc.SettingsManager;
import app.hud.ble.BleDeviceTarget;
import app.hud.ble.BusMessage;
import app.hud.ble.HudBleManager;
import app.util.MessageParser;

import com.nortabex.hud2.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BleActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Built once in onCreate and reused for every show and dismiss; a show only changes its label
     * text.
     */
    public ProgressDialog progressDialog;
    public HudBleManager bleManager;
    public SettingsManager userInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("BleManager2", "onCreate ------ " + this.getLocalClassName());
        this.bleManager = HudBleManager.getInstance();
        this.userInfo = SettingsManager.getInstance();
        HudBleManager manager = this.bleManager;
        // Registering lets onGetMessage receive bus posts, and it is paired with the unregister
        // call in onDestroy.
        HudBleManager.register(this);
        ProgressDialog dialog = new ProgressDialog(this);
        // Feature 1 is Window.FEATURE_NO_TITLE; the platform accepts feature requests only before
        // setContentView, so this line must stay ahead of the next one.
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.dialog_progress);
        // ColorDrawable(0) is fully transparent, so only the layout's own drawing is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Touches outside the dialog do not close it, so in code it is hidden through the message
        // cases that call dismiss.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new ProgressShowListener());
        this.progressDialog = dialog;
    }

    @Override
    public void onDestroy() {
        HudBleManager.unregister(this);
        super.onDestroy();
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    @SuppressLint({"NotifyDataSetChanged"})
    public void onGetMessage(BusMessage message) {
        // Cases are matched by ordinal number: 0 and 3/9 show the dialog with different labels,
        // while 1 and 2/8 dismiss it.
        switch(MessageParser.ordinal(message.type)) {
            case 0:
                TextView label = (TextView)this.progressDialog.findViewById(R.id.progressLabel);
                label.setText("장치 검색 중...");
                this.progressDialog.show();
                return;
            case 1:
                this.progressDialog.dismiss();
                return;
            case 2:
            case 8:
                if (message.device != null) {
                    BleDeviceTarget connected = this.bleManager.findDeviceInList(message.device);
                    if (connected != null) {
                        // Only a device already in the manager's list is changed: it gets state 1
                        // and the adapter redraws. The dialog is dismissed whether or not a device
                        // was found.
                        connected.state = 1;
                        this.bleManager.deviceAdapter.refresh();
                    }
                }

                this.progressDialog.dismiss();
                return;
            case 3:
            case 9:
                label = (TextView)this.progressDialog.findViewById(R.id.progressLabel);
                label.setText("연결 중...");
                this.progressDialog.show();
                return;
            case 4:
                Log.e("HUD_BASEACT", "Receive BLE_DISCONNECTED 2 :: " + AppUtils.debugInfo());
                ((TextView)this.findViewById(R.id.serialNumberText)).setVisibility(View.GONE);
                ((TextView)this.findViewById(R.id.firmwareVersionText)).setVisibility(View.GONE);
                // falls through so the disconnected device is also updated in the list
            case 10:
                if (message.device != null) {
                    BleDeviceTarget disconnected = this.bleManager.findDeviceInList(message.device);
                    if (disconnected != null) {
                        // A listed device gets state -50; a null device or one missing from the
                        // list leaves the list unchanged.
                        disconnected.state = -50;
                        this.bleManager.deviceAdapter.refresh();
                    }
                }

                return;
            case 5:
            default:
                return;
            case 6:
                // Both label cases act only when the running subclass's simple name is
                // MainActivity, so other screens ignore serial and version messages.
                if (this.getClass().getSimpleName().equals("MainActivity")) {
                    label = (TextView)this.findViewById(R.id.serialNumberText);
                    // An empty statusText shows "S/N Unknown"; a statusText of ABC123 shows "S/N
                    // ABC123".
                    if (this.bleManager.statusText.length() == 0) {
                        label.setText("S/N Unknown");
                    } else {
                        label.setText("S/N " + this.bleManager.statusText);
                    }
                }

                return;
            case 7:
                if (this.getClass().getSimpleName().equals("MainActivity")) {
                    TextView versionView = (TextView)this.findViewById(R.id.firmwareVersionText);
                    versionView.setVisibility(View.VISIBLE);
                    // With version 1.2.3 the label reads "F/W v1.2.3", and the view is made
                    // visible again here after case 4 hid it.
                    versionView.setText("F/W v" + this.bleManager.version);
                }

                return;
        }
    }
}
