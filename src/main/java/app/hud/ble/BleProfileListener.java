/*
 * Receives profile proxies as the platform binds or drops them and stores them on the shared
 * HudBleManager. It then passes "connect" or "disconnect" to HudBleManager.invokeProfileMethod for
 * the device kept for that profile. Profile 2, the A2DP proxy, pairs with manager.audioDevice, and
 * profile 1, the headset proxy, pairs with manager.pendingAudioDevice. Any other profile value is
 * only logged.
 */
package app.hud.ble;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

public final class BleProfileListener implements BluetoothProfile.ServiceListener {
    public final HudBleManager manager;

    public BleProfileListener(HudBleManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        StringBuilder sb = new StringBuilder("onServiceConnected profile (1-HEADSET, 2-A2DP) : ");
        sb.append(profile);
        String msg = sb.toString();
        Log.e("HUD_BLEMGR", msg);

        HudBleManager manager = this.manager;
        // The proxy is stored before the device check, so it is kept even when no device is set
        // and connect is skipped.
        if (profile == 2) {
            manager.a2dpProxy = (BluetoothA2dp) proxy;
            BleDeviceTarget device = manager.audioDevice;
            if (device == null) return;

            Class<?> clazz = BluetoothA2dp.class;
            BluetoothDevice btDevice = device.bluetoothDevice;
            HudBleManager.invokeProfileMethod(clazz, proxy, btDevice, "connect");
        }
        else if (profile == 1) {
            manager.headsetProxy = (BluetoothHeadset) proxy;
            BleDeviceTarget audioDevice = manager.pendingAudioDevice;
            if (audioDevice == null) return;

            Class<?> clazz = BluetoothHeadset.class;
            BluetoothDevice btDevice = audioDevice.bluetoothDevice;
            HudBleManager.invokeProfileMethod(clazz, proxy, btDevice, "connect");
        }
    }

    @Override
    public final void onServiceDisconnected(int profile) {
        StringBuilder sb = new StringBuilder("onServiceDisconnected profile (1-HEADSET, 2-A2DP) : ");
        sb.append(profile);
        String msg = sb.toString();
        Log.e("HUD_BLEMGR", msg);

        HudBleManager manager = this.manager;
        // Nothing is called or cleared unless both the stored proxy and the device are present;
        // with a null device, the stored proxy stays set.
        if (profile == 2) {
            BluetoothA2dp proxy = manager.a2dpProxy;
            if (proxy != null) {
                BleDeviceTarget device = manager.audioDevice;
                if (device == null) return;

                Class<?> clazz = BluetoothA2dp.class;
                BluetoothDevice btDevice = device.bluetoothDevice;
                HudBleManager.invokeProfileMethod(clazz, proxy, btDevice, "disconnect");
                // Like the headset path below, this clears both its proxy and its device.
                manager.a2dpProxy = null;
                manager.audioDevice = null;
                return;
            }
        }
        // This is also reached when profile 2 had no stored proxy, but then the test fails and the
        // method does nothing more.
        if (profile == 1) {
            BluetoothHeadset proxy = manager.headsetProxy;
            if (proxy != null) {
                BleDeviceTarget device = manager.pendingAudioDevice;
                if (device == null) return;

                Class<?> clazz = BluetoothHeadset.class;
                BluetoothDevice btDevice = device.bluetoothDevice;
                HudBleManager.invokeProfileMethod(clazz, proxy, btDevice, "disconnect");
                manager.headsetProxy = null;
                manager.pendingAudioDevice = null;
            }
        }
    }
}
