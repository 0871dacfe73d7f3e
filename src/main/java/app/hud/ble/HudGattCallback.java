/*
 * Receives the GATT events for one HUD link and keeps HudBleManager's shared state in step with
 * them. A connect resets mtuAgreed, then starts service discovery and an MTU request. Discovery
 * enables notifications on the data characteristic and stores the write characteristic. A
 * successful descriptor write saves the device address and marks the link connected, and the MTU
 * reply sets mtuAgreed, which HudHandler checks before writing. Incoming notification bytes are
 * reassembled into frames in the manager's buffer and forwarded to mainHandler as what codes
 * 3001–3005; a disconnect clears cached services, releases a stray BluetoothGatt and calls
 * connectDevice again.
 */
package app.hud.ble;

import util.AppUtils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.nortabex.hud2.AutoConnectReceiver;

import java.lang.reflect.Method;
import java.util.List;

import bus.MessageBus;

import app.edc.HudManager;
import app.edc.SettingsManager;

public final class HudGattCallback extends BluetoothGattCallback {
    /**
     * Holds all the state these callbacks share with HudHandler and HudScanCallback: gatt,
     * characteristic, buffer, bufferOffset, frameLength, connectionState, mtuAgreed and hudDevice.
     */
    public final HudBleManager manager;

    public HudGattCallback(HudBleManager hudBleManager) {
        this.manager = hudBleManager;
    }

    /**
     * Frames may be split across notifications or joined in one, so bytes are copied one at a time
     * into manager.buffer, and bufferOffset and frameLength carry a partial frame over to the next
     * call. Frame layout: bytes 0–1 are not checked, bytes 2–3 give the whole frame length
     * big-endian, byte 4 is the command and the rest is payload. 1024 is the value frameLength
     * gets on every reset.
     */
    public final void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        super.onCharacteristicChanged(bluetoothGatt, bluetoothGattCharacteristic);
        byte[] value = bluetoothGattCharacteristic.getValue();
        Log.e("HUD_BLEMGR", "수신 ---> 포트 데이터： " + HudBleManager.toHexString(value));
        for (int i = 0; i < value.length; i++) {
            HudBleManager hudBleManager = this.manager;
            byte[] buffer = hudBleManager.buffer;
            // An offset outside the buffer restarts framing at byte 0 rather than indexing past
            // the array.
            if (hudBleManager.bufferOffset < 0 || hudBleManager.bufferOffset >= buffer.length) {
                hudBleManager.bufferOffset = 0;
                hudBleManager.frameLength = 1024L;
            }
            int offset = hudBleManager.bufferOffset;
            buffer[offset] = value[i];
            int received = offset + 1;
            hudBleManager.bufferOffset = received;
            // The length is only known once four bytes are in; before that, received is at most 3
            // and cannot equal the reset value of frameLength.
            if (received == 4) {
                // bytes 2 and 3 carry the packet length
                hudBleManager.frameLength = ((buffer[2] & 255) << 8) + (buffer[3] & 255);
                // A length under 5 has no room for the command byte, and one longer than the
                // buffer could never complete, so the partial frame is dropped and the next byte
                // starts a new frame.
                if (hudBleManager.frameLength < 5 || hudBleManager.frameLength > buffer.length) {
                    hudBleManager.bufferOffset = 0;
                    hudBleManager.frameLength = 1024L;
                    continue;
                }
            }
            // Complete frame: the payload is bytes 5 to received-1, so payloadLength = offset - 4
            // = received - 5. Example: the bytes xx xx 00 06 A2 0A give frameLength 6, command
            // 0xA2 = 162 and payload {0x0A}, which posts 3002 with obj 10.
            if (received == hudBleManager.frameLength) {
                int command = buffer[4] & 255;
                int payloadLength = offset - 4;
                byte[] payload = new byte[payloadLength];
                for (int index = 5; index < received; index++) {
                    payload[index - 5] = buffer[index];
                }
                Handler handler = hudBleManager.mainHandler;
                // Each branch checks the payload length before indexing; a known command with too
                // short a payload, or an unknown command, is dropped without a message. Fields are
                // boxed from signed bytes, so values 0x80–0xFF arrive as -128 to -1.
                if (command == 162 && payload.length >= 1) {
                    byte b3 = payload[0];
                    Message obtainMessage4 = handler.obtainMessage(3002);
                    obtainMessage4.obj = Integer.valueOf(b3);
                    obtainMessage4.sendToTarget();
                } else if (command == 250 && payload.length >= 3) {
                    byte b4 = payload[0];
                    byte b5 = payload[1];
                    byte b6 = payload[2];
                    Message obtainMessage5 = handler.obtainMessage(3003);
                    obtainMessage5.obj = Integer.valueOf(b4);
                    obtainMessage5.arg1 = b5;
                    obtainMessage5.arg2 = b6;
                    obtainMessage5.sendToTarget();
                } else if (command == 166 && payload.length >= 2) {
                    byte b = payload[0];
                    byte b2 = payload[1];
                    Log.e("HUD_BLEMGR", "processReceiveData: type:" + ((int) b) + "state:" + ((int) b2));
                    Message obtainMessage3 = handler.obtainMessage(3004);
                    obtainMessage3.obj = Integer.valueOf(b2);
                    obtainMessage3.arg1 = b;
                    obtainMessage3.sendToTarget();
                } else if (command == 251) {
                    String hex2 = HudBleManager.toHexString(payload);
                    Log.e("HUD_BLEMGR", "processReceiveData: SN:" + hex2);
                    Message obtainMessage2 = handler.obtainMessage(3001);
                    obtainMessage2.obj = hex2;
                    obtainMessage2.sendToTarget();
                } else if (command == 252) {
                    String hex = HudBleManager.toHexString(payload);
                    Log.e("HUD_BLEMGR", "processReceiveData: FWVersion: " + hex);
                    Message obtainMessage = handler.obtainMessage(3005);
                    obtainMessage.obj = hex;
                    obtainMessage.sendToTarget();
                }
                // The reset runs for every completed frame, handled or not, so the next byte
                // begins a new frame.
                hudBleManager.bufferOffset = 0;
                hudBleManager.frameLength = 1024L;
            }
        }
    }

    public final void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
        super.onCharacteristicRead(bluetoothGatt, bluetoothGattCharacteristic, status);
        Log.i("HUD_BLEMGR", "onCharacteristicRead status： " + status + ", " + HudBleManager.toHexString(bluetoothGattCharacteristic.getValue()));
    }

    public final void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
        super.onCharacteristicWrite(bluetoothGatt, bluetoothGattCharacteristic, status);
        if (Build.VERSION.SDK_INT >= 33) {
            Log.i("HUD_BLEMGR", "onCharacteristicWrite status： " + status);
            return;
        }
        byte[] value = bluetoothGattCharacteristic.getValue();
        Log.i("HUD_BLEMGR", "onCharacteristicWrite status： " + status + ", " + HudBleManager.toHexString(value));
    }

    /**
     * Mirrors the BluetoothProfile states in manager.connectionState: 2 connected, 0 disconnected,
     * 1 connecting, 3 disconnecting. When AppUtils.isAllowed rejects the application, nothing is
     * done beyond the first log.
     */
    public final void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
        super.onConnectionStateChange(bluetoothGatt, status, newState);
        Log.e("HUD_BLEMGR", "onConnectionStateChange: " + status + " / " + newState);
        if (!AppUtils.isAllowed(this.manager.application)) {
            return;
        }
        Log.e("HUD_BLEMGR", "Receive gattCallback message :: " + this.manager.bluetoothAdapter.isEnabled());
        if (newState == 2) {
            Log.e("HUD_BLEMGR", "연결 성공: " + this.manager.gatt.equals(bluetoothGatt));
            // A connect can report a different BluetoothGatt from the one the manager holds; the
            // held one is closed and replaced, so later calls on manager.gatt reach the live link.
            if (!this.manager.gatt.equals(bluetoothGatt)) {
                Log.e("HUD_BLEMGR", "연결 성공 diff: " + this.manager.gatt);
                Log.e("HUD_BLEMGR", "연결 성공 diff: " + bluetoothGatt);
                this.manager.gatt.close();
                this.manager.gatt = bluetoothGatt;
            }
            // Discovery leads to onServicesDiscovered, which enables notifications; priority 1 is
            // BluetoothGatt.CONNECTION_PRIORITY_HIGH.
            bluetoothGatt.discoverServices();
            this.manager.gatt.requestConnectionPriority(1);
            if (Build.VERSION.SDK_INT < 33) {
                Log.w("HUD_BLEMGR", "requestPhyUpdate() is not supported on this Android version.");
            }
            // mtuAgreed stays false until onMtuChanged reports success for the 517-byte request,
            // the largest ATT MTU Android accepts. While it is false, HudHandler writes no chunks
            // and calls markResend instead.
            this.manager.mtuAgreed = false;
            Log.e("HUD_BLEMGR", "Mtu 설정: " + this.manager.gatt.requestMtu(517));
            Log.w("HUD_BLEMGR", "STATE_CONNECTED sleep 1");
            // Blocks the GATT callback thread for two seconds; connectionState becomes 2 only
            // after this pause.
            try {
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.w("HUD_BLEMGR", "STATE_CONNECTED sleep 2");
            this.manager.connectionState = 2;
            // Unless AutoConnectReceiver.startRequested is set, posts notification id 60901 on
            // channel HUD_NOTI_CHANNEL. The channel uses importance 2 (IMPORTANCE_LOW), no badge,
            // no vibration and lockscreen visibility -1 (VISIBILITY_SECRET). The
            // NotificationManager is fetched once and cached in HudManager.
            if (!AutoConnectReceiver.startRequested && this.manager.application != null) {
                Context context = this.manager.application;
                Log.e("HUD_NOTIMGR", "setNotificaiton");
                if (HudManager.notificationManager == null) {
                    HudManager.notificationManager = (NotificationManager) context.getSystemService("notification");
                }
                Notification notification = HudManager.buildHudNotification(context);
                // A null result from the first build is retried once.
                Notification shownNotification = notification == null ? HudManager.buildHudNotification(context) : notification;
                NotificationChannel channel = new NotificationChannel("HUD_NOTI_CHANNEL", "PlusHUD", 2);
                channel.setShowBadge(false);
                channel.enableVibration(false);
                channel.setLockscreenVisibility(-1);
                HudManager.notificationManager.createNotificationChannel(channel);
                HudManager.notificationManager.notify(60901, shownNotification);
            }
        } else if (newState == 0) {
            HudBleManager hudBleManager = this.manager;
            hudBleManager.connectionState = 0;
            hudBleManager.mtuAgreed = false;
            Log.e("HUD_BLEMGR", "disconnected device info: " + status + " name: " + bluetoothGatt.getDevice().getName() + "  addr: " + bluetoothGatt.getDevice().getAddress());
            Log.e("HUD_BLEMGR", "--------------------- 연결 해제: " + this.manager.gatt.equals(bluetoothGatt));
            try {
                Method method = this.manager.gatt.getClass().getMethod("refresh");
                if (method != null) {
                    method.invoke(bluetoothGatt);
                }
            } catch (Exception e2) {
                Log.d("Exception", e2.toString());
            }
            // When the event is for a different BluetoothGatt, both the held one and the event's
            // one are disconnected and closed, and manager.gatt ends null. When they match,
            // manager.gatt is not closed here.
            if (!this.manager.gatt.equals(bluetoothGatt)) {
                this.manager.gatt.disconnect();
                this.manager.gatt.close();
                this.manager.gatt = bluetoothGatt;
                bluetoothGatt.disconnect();
                this.manager.gatt.close();
                this.manager.gatt = null;
            }
            // Status 133 skips bus message 5 and the repeated state reset; any other status posts
            // the message with the device. The reconnect below runs in both cases.
            if (status != 133) {
                this.manager.connectionState = 0;
                MessageBus.getDefault().post(new BusMessage(5, bluetoothGatt.getDevice()));
            }
            HudBleManager current = this.manager;
            current.connectDevice(current.hudDevice);
        } else if (newState == 1) {
            Log.e("HUD_BLEMGR", "연결 중...");
            this.manager.connectionState = 1;
        } else if (newState == 3) {
            Log.e("HUD_BLEMGR", "연결 끊는 중...");
            this.manager.connectionState = 3;
        }
    }

    public final void onDescriptorRead(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int status) {
        super.onDescriptorRead(bluetoothGatt, bluetoothGattDescriptor, status);
    }

    /**
     * Success follows the notification-enable write from onServicesDiscovered. The device address
     * is saved under INFRATEKHUDDATA (apply writes in the background), bus message 3 carries the
     * device and the link counts as connected. A failed status changes nothing.
     */
    public final void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int status) {
        super.onDescriptorWrite(bluetoothGatt, bluetoothGattDescriptor, status);
        Log.e("HUD_BLEMGR", "onDescriptorWrite: " + status);
        if (status == 0) {
            Log.e("HUD_BLEMGR", "모니터링을 성공적으로 켭니다.");
            HudBleManager hudBleManager = this.manager;
            SettingsManager settingsManager = hudBleManager.appSettings;
            String str = hudBleManager.hudDevice.address;
            SharedPreferences.Editor editor = settingsManager.editor;
            editor.putString("INFRATEKHUDDATA", str);
            editor.apply();
            MessageBus.getDefault().post(new BusMessage(3, hudBleManager.hudDevice.bluetoothDevice));
            hudBleManager.connectionState = 2;
        }
    }

    /**
     * Only a success status sets mtuAgreed. After a failure it keeps the false set on connect, so
     * outgoing chunks keep going to markResend.
     */
    public final void onMtuChanged(BluetoothGatt bluetoothGatt, int mtu, int status) {
        if (status == 0) {
            this.manager.mtuAgreed = true;
            Log.i("HUD_BLEMGR", "MTU size changed to: " + mtu);
            return;
        }
        Log.e("HUD_BLEMGR", "MTU change failed with status: " + status);
    }

    public final void onPhyUpdate(BluetoothGatt bluetoothGatt, int txPhy, int rxPhy, int status) {
        if (status == 0) {
            Log.d("HUD_BLEMGR", "PHY Update successful. TX PHY: " + txPhy + ", RX PHY: " + rxPhy);
            return;
        }
        Log.d("HUD_BLEMGR", "PHY Update failed with status: " + status);
    }

    public final void onReliableWriteCompleted(BluetoothGatt bluetoothGatt, int status) {
        super.onReliableWriteCompleted(bluetoothGatt, status);
    }

    /**
     * The status is not checked, and services are read from manager.gatt rather than the argument.
     * In the matching service, the CHARACTERISTIC_UUID characteristic gets notifications enabled
     * locally and through its client config descriptor, whose result arrives in onDescriptorWrite.
     * The characteristic whose UUID equals SECONDARY_SERVICE_UUID becomes manager.characteristic,
     * the one HudHandler writes to; without it HudHandler returns before writing.
     */
    public final void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
        super.onServicesDiscovered(bluetoothGatt, status);
        HudBleManager hudBleManager = this.manager;
        List<BluetoothGattService> services = hudBleManager.gatt.getServices();
        Log.e("HUD_BLEMGR", "onServicesDiscovered: service size :" + services.size());
        for (int i2 = 0; i2 < services.size(); i2++) {
            BluetoothGattService bluetoothGattService = services.get(i2);
            Log.e("HUD_BLEMGR", "onServicesDiscovered: service[" + i2 + "] " + bluetoothGattService.getUuid().toString());
            if (bluetoothGattService.getUuid().equals(HudBleManager.SERVICE_UUID)) {
                List<BluetoothGattCharacteristic> characteristics = bluetoothGattService.getCharacteristics();
                for (int i3 = 0; i3 < characteristics.size(); i3++) {
                    BluetoothGattCharacteristic bluetoothGattCharacteristic = characteristics.get(i3);
                    Log.e("HUD_BLEMGR", "onServicesDiscovered: characteristic[" + i2 + "/" + i3 + "] " + bluetoothGattCharacteristic.getUuid().toString());
                    if (bluetoothGattCharacteristic.getUuid().equals(HudBleManager.CHARACTERISTIC_UUID)) {
                        hudBleManager.gatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);
                        BluetoothGattDescriptor descriptor = bluetoothGattCharacteristic.getDescriptor(HudBleManager.CLIENT_CONFIG_UUID);
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        hudBleManager.gatt.writeDescriptor(descriptor);
                    }
                    if (bluetoothGattCharacteristic.getUuid().equals(HudBleManager.SECONDARY_SERVICE_UUID)) {
                        hudBleManager.characteristic = bluetoothGattCharacteristic;
                    }
                }
            }
        }
    }
}
