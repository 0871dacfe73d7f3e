package common;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.hud.ble.BleDeviceTarget;
import app.hud.ble.BusMessage;
import app.hud.ble.HudBleManager;
import bus.MessageBus;

/**
 * The Bluetooth broadcasts HudBleManager.registerBluetoothReceiver asks for. Classic discovery
 * start and end show and hide the search progress; each HUD device it finds becomes a row of the
 * device list (and, after connectAudio, the audio device is paired); a bonded audio device gets its audio profiles connected; the audio profiles'
 * connection changes mark the audio row connected or disconnected.
 */
public final class BluetoothStateReceiver extends BroadcastReceiver {
    /** Which receiver this is; HudBleManager registers mode 2. */
    public final int mode;
    public final HudBleManager manager;

    public BluetoothStateReceiver(int mode, HudBleManager manager) {
        this.mode = mode;
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        Log.e("HUD_BLEMGR", "bluetooth broadcast: " + action + (device == null ? "" : " / " + device.getAddress()));
        switch (action) {
            case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                MessageBus.getDefault().post(new BusMessage(1, null));
                break;
            case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                manager.audioPairRequested = false;
                MessageBus.getDefault().post(new BusMessage(2, null));
                break;
            case BluetoothDevice.ACTION_FOUND:
                if (device != null) {
                    onDeviceFound(device);
                }
                break;
            case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                if (device != null && isAudioDevice(device)) {
                    onAudioBondChanged(device, intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE),
                            intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE));
                }
                break;
            case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
            case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                if (device != null && isAudioDevice(device)) {
                    onAudioConnectionChanged(device, intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
                }
                break;
            default:
                break;
        }
    }

    /** A found HUD device (data or audio side) is listed once; known targets are reused. */
    private void onDeviceFound(BluetoothDevice device) {
        String name = device.getName();
        if (name == null || !(name.contains("HUD-T800-data") || name.equals("HUD-T800-audio"))) {
            return;
        }
        BleDeviceTarget target = manager.findDeviceInList(device);
        if (target != null) {
            pairIfRequested(target);
            return;
        }
        if (manager.hudDevice != null && manager.hudDevice.bluetoothDevice.equals(device)) {
            target = manager.hudDevice;
        } else if (manager.audioDevice != null && manager.audioDevice.bluetoothDevice.equals(device)) {
            target = manager.audioDevice;
        } else {
            target = new BleDeviceTarget(name, device.getAddress(), device, 0);
        }
        manager.devices.add(target);
        manager.deviceAdapter.refresh();
        pairIfRequested(target);
    }

    /** After connectAudio, the audio device found is paired the way a tap on its row pairs it. */
    private void pairIfRequested(BleDeviceTarget target) {
        if (manager.audioPairRequested && isAudioDevice(target.bluetoothDevice)) {
            manager.audioPairRequested = false;
            manager.cancelClassicDiscovery();
            manager.audioDevice = target;
            manager.pendingAudioDevice = target;
            manager.pairDevice(target);
        }
    }

    /** Once bonded, the audio profiles already held connect the device; a failed bond ends the wait. */
    private void onAudioBondChanged(BluetoothDevice device, int state, int previous) {
        Log.e("HUD_BLEMGR", "bond state: " + previous + " -> " + state);
        if (state == BluetoothDevice.BOND_BONDED) {
            if (manager.a2dpProxy != null) {
                HudBleManager.invokeProfileMethod(BluetoothA2dp.class, manager.a2dpProxy, device, "connect");
            }
            if (manager.headsetProxy != null) {
                HudBleManager.invokeProfileMethod(BluetoothHeadset.class, manager.headsetProxy, device, "connect");
            }
        } else if (state == BluetoothDevice.BOND_NONE && previous == BluetoothDevice.BOND_BONDING) {
            MessageBus.getDefault().post(new BusMessage(2, null));
        }
    }

    private void onAudioConnectionChanged(BluetoothDevice device, int state) {
        if (state == BluetoothProfile.STATE_CONNECTED) {
            manager.audioState = 2;
            MessageBus.getDefault().post(new BusMessage(9, device));
        } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
            manager.audioState = 0;
            MessageBus.getDefault().post(new BusMessage(11, device));
        }
    }

    private static boolean isAudioDevice(BluetoothDevice device) {
        return "HUD-T800-audio".equals(device.getName());
    }

}
