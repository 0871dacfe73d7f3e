package app.hud.ble;

import android.bluetooth.BluetoothDevice;

/**
 * A row of the device list: a Bluetooth device with its name and address. state is 1 while the
 * device is connected and -50 once it is disconnected; 0 marks a device just found.
 */
public final class BleDeviceTarget {
    public final String name;
    public final String address;
    public final BluetoothDevice bluetoothDevice;
    public int state;

    public BleDeviceTarget(String name, String address, BluetoothDevice bluetoothDevice, int state) {
        this.name = name;
        this.address = address;
        this.bluetoothDevice = bluetoothDevice;
        this.state = state;
    }
}
