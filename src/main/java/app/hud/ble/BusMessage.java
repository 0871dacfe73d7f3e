package app.hud.ble;

import android.bluetooth.BluetoothDevice;

/**
 * One event on the bus. Types are 1-based (MessageParser.ordinal gives type - 1): 1 device search
 * started, 2 search or wait over, 3 HUD connected, 4 connecting, 5 HUD disconnected, 7 serial
 * number known, 8 firmware version known, 9 audio device connected, 10 audio pairing started,
 * 11 audio device disconnected. device is the device concerned, or null.
 */
public final class BusMessage {
    public final int type;
    public final BluetoothDevice device;

    public BusMessage(int type, BluetoothDevice device) {
        this.type = type;
        this.device = device;
    }
}
