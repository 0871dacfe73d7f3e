/*
 * Picks the HUD data device out of BLE scan results and starts the connection. A device whose name
 * contains the data marker stops the scan. After a 120 ms pause, the manager records it as
 * hudDevice and connects, but only if bleBusy is clear and the device type is 2
 * (BluetoothDevice.DEVICE_TYPE_LE). Setting bleBusy afterwards means later matches only stop the
 * scan again.
 */
package app.hud.ble;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.util.Log;

public final class HudScanCallback extends ScanCallback {
    public final HudBleManager manager;

    public HudScanCallback(HudBleManager hudBleManager) {
        this.manager = hudBleManager;
    }

    public final void onScanResult(int callbackType, ScanResult scanResult) {
        super.onScanResult(callbackType, scanResult);
        if (scanResult == null || scanResult.getDevice() == null) {
            Log.e("HUD_BLEMGR", "Scan result or device is null");
            return;
        }
        if (scanResult.getDevice().getName() != null && scanResult.getDevice().getName().contains("HUD-T800-data")) {
            Log.e("HUD_BLEMGR", "ACTION_FOUND: " + scanResult.getDevice().getName() + " / " + scanResult.getDevice().getAddress() + " / " + scanResult.getDevice().getBondState() + " / " + scanResult.getDevice().getType() + " / 0");
            BleDeviceTarget bleDeviceTarget = new BleDeviceTarget(scanResult.getDevice().getName(), scanResult.getDevice().getAddress(), scanResult.getDevice(), 0);
            HudBleManager hudBleManager = this.manager;
            // The scan stops before the busy check, so a matching name ends scanning even when no
            // connection starts.
            hudBleManager.leScanner.stopScan(hudBleManager.scanCallback);
            try {
                Thread.sleep(120L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!hudBleManager.bleBusy && bleDeviceTarget.name.contains("HUD-T800-data") && bleDeviceTarget.bluetoothDevice.getType() == 2) {
                hudBleManager.hudDevice = bleDeviceTarget;
                hudBleManager.connectDevice(bleDeviceTarget);
                hudBleManager.bleBusy = true;
            }
            if (!hudBleManager.bleBusy && bleDeviceTarget.name.equals("HUD-T800-audio")) {
                bleDeviceTarget.bluetoothDevice.getType();
            }
        }
    }
}
