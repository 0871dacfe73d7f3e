/*
 * One click listener serves two screens, chosen by mode. Mode 0 validates a serial number typed on
 * the registration screen and submits it; any other mode handles a tap on a row of the BLE device
 * list. target and data are untyped and cast per mode, so each listener must be built with the
 * pair that matches its mode, or the cast fails on click. The device path finds the tapped row's
 * position, takes the device at that index from the BLE manager, stops classic discovery, then
 * connects or pairs depending on the device's name and Bluetooth type.
 */
package app.ble;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.edc.HudManager;
import app.edc.EdcHandler;
import app.edc.SettingsManager;
import app.hud.ble.BleDeviceTarget;
import app.hud.ble.DeviceAdapter;
import app.hud.ble.DeviceViewHolder;
import app.hud.ble.HudBleManager;
import app.listener.ConfirmAction;
import util.LogBuilder;

import com.nortabex.hud2.DeviceRegistrationActivity;

public final class ClickListener implements View.OnClickListener {
    /**
     * 0 selects the serial-registration path; every other value selects the device-row path.
     */
    public final int mode;
    public final Object target;
    public final Object data;

    public ClickListener(Object target, int mode, Object data) {
        this.mode = mode;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                DeviceRegistrationActivity activity = (DeviceRegistrationActivity) this.target;
                EdcHandler serialCallback = (EdcHandler) this.data;
                // Clicks on any other view of the registration screen are ignored.
                if (v.equals(activity.confirmButton)) {
                    Log.e("HUD_DEVICEREG", "R.id.registerSerialButton is clicked");
                    String inputText = activity.inputField.getText().toString();
                    // matches needs the whole text to be an A, two digits, a month from 01 to 12
                    // and five digits, exactly 10 characters, so the length test never turns away
                    // text the pattern accepts. A240312345 passes; A241312345 fails on month 13.
                    if (inputText.length() >= 10 && inputText.matches("A\\d{2}(0[1-9]|1[0-2])\\d{5}")) {
                        SettingsManager settings = SettingsManager.getInstance();
                        long userId = settings.getUserId();
                        if (userId == -1L) {
                            Log.e("HUD_DEVICEREG", "invalid userId: " + userId);
                        }

                        HudManager serialRegister = HudManager.getInstance();
                        Long boxedUserId = userId;
                        String serial = activity.inputField.getText().toString();
                        // The serial is read from the field again, and the outcome is delivered to
                        // the EdcHandler passed in as data.
                        HudManager.registerSerial(boxedUserId, serial, serialCallback);
                    } else {
                        Toast.makeText(activity, "시리얼 번호가 잘못되었습니다. 다시 입력해 주세요.", Toast.LENGTH_SHORT).show();
                    }

                }
                return;
            default:
                DeviceAdapter adapter = (DeviceAdapter) this.target;
                RecyclerView.ViewHolder deviceViewHolder = (DeviceViewHolder) this.data;
                // If the adapter has no confirm action set, taps do nothing.
                ConfirmAction action = adapter.confirmAction;
                if (action == null) {
                    return;
                }

                RecyclerView recyclerView = deviceViewHolder.ownerRecyclerView;
                int position;
                if (recyclerView == null) {
                    position = -1;
                } else {
                    // getChildAdapterPosition gives -1 (RecyclerView.NO_POSITION) when the holder
                    // has no adapter position; like a row with no RecyclerView, that skips
                    // everything below.
                    position = recyclerView.getChildAdapterPosition(deviceViewHolder);
                }

                HudBleManager manager = (HudBleManager) action.owner;
                if (position < 0) {
                } else {
                    // The row position is used directly as an index into the manager's devices
                    // list, so that list and the adapter rows must stay in the same order.
                    BleDeviceTarget deviceTarget = (BleDeviceTarget) manager.devices.get(position);
                    Log.e("HUD_BLEMGR", LogBuilder.newBuilder("device info[", position, "] ").append(deviceTarget.name).append(", ").append(deviceTarget.address).append(", ").append(deviceTarget.state).toString());
                    // Classic discovery is cancelled before any connect or pair attempt, even for
                    // devices that match neither rule below.
                    manager.cancelClassicDiscovery();
                    // Type 2 is BluetoothDevice.DEVICE_TYPE_LE and type 1 is DEVICE_TYPE_CLASSIC.
                    // The data device must be an LE entry whose name contains the first marker,
                    // the audio device a classic entry whose name equals the second, and any other
                    // entry is only logged.
                    if ((deviceTarget.name.contains("HUD-T800-data")) && deviceTarget.bluetoothDevice.getType() == 2) {
                        manager.hudDevice = deviceTarget;
                        manager.connectDevice(deviceTarget);
                    } else if ((deviceTarget.name.equals("HUD-T800-audio")) && deviceTarget.bluetoothDevice.getType() == 1) {
                        manager.audioDevice = deviceTarget;
                        manager.pendingAudioDevice = deviceTarget;
                        manager.pairDevice(deviceTarget);
                    }
                }

                return;
        }

    }
}
