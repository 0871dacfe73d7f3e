// Stand-in for a compat helper around BluetoothGatt's API 33 write call: writes the value with the
// characteristic's write type and returns the BluetoothStatusCodes result (0 is success).
package common;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public final class GattCompat {
    private GattCompat() {
    }

    public static int writeCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        return gatt.writeCharacteristic(characteristic, value, characteristic.getWriteType());
    }
}
