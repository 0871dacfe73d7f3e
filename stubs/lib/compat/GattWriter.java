// Stand-in for a compat helper around BluetoothAdapter's API 33 device lookup: the saved HUD is
// an LE device with a public address.
package compat;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public final class GattWriter {
    private GattWriter() {
    }

    public static BluetoothDevice getRemoteDevice(BluetoothAdapter adapter, String address) {
        return adapter.getRemoteLeDevice(address, BluetoothDevice.ADDRESS_TYPE_PUBLIC);
    }
}
