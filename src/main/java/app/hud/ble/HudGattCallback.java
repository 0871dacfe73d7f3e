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
    public final HudBleManager manager;

    public HudGattCallback(HudBleManager hudBleManager) {
        this.manager = hudBleManager;
    }

    public final void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        super.onCharacteristicChanged(bluetoothGatt, bluetoothGattCharacteristic);
        byte[] value = bluetoothGattCharacteristic.getValue();
        Log.e("HUD_BLEMGR", "수신 ---> 포트 데이터： " + HudBleManager.toHexString(value));
        for (int i = 0; i < value.length; i++) {
            HudBleManager hudBleManager = this.manager;
            byte[] bArr = hudBleManager.buffer;
            if (hudBleManager.bufferOffset < 0 || hudBleManager.bufferOffset >= bArr.length) {
                hudBleManager.bufferOffset = 0;
                hudBleManager.sendIntervalMs = 1024L;
            }
            int i2 = hudBleManager.bufferOffset;
            bArr[i2] = value[i];
            int i3 = i2 + 1;
            hudBleManager.bufferOffset = i3;
            if (i3 == 4) {
                // bytes 2 and 3 carry the packet length
                hudBleManager.sendIntervalMs = ((bArr[2] & 255) << 8) + (bArr[3] & 255);
                if (hudBleManager.sendIntervalMs < 5 || hudBleManager.sendIntervalMs > bArr.length) {
                    hudBleManager.bufferOffset = 0;
                    hudBleManager.sendIntervalMs = 1024L;
                    continue;
                }
            }
            if (i3 == hudBleManager.sendIntervalMs) {
                int i4 = bArr[4] & 255;
                int i5 = i2 - 4;
                byte[] bArr2 = new byte[i5];
                for (int i6 = 5; i6 < i3; i6++) {
                    bArr2[i6 - 5] = bArr[i6];
                }
                Handler handler = hudBleManager.mainHandler;
                if (i4 == 162 && bArr2.length >= 1) {
                    byte b3 = bArr2[0];
                    Message obtainMessage4 = handler.obtainMessage(3002);
                    obtainMessage4.obj = Integer.valueOf(b3);
                    obtainMessage4.sendToTarget();
                } else if (i4 == 250 && bArr2.length >= 3) {
                    byte b4 = bArr2[0];
                    byte b5 = bArr2[1];
                    byte b6 = bArr2[2];
                    Message obtainMessage5 = handler.obtainMessage(3003);
                    obtainMessage5.obj = Integer.valueOf(b4);
                    obtainMessage5.arg1 = b5;
                    obtainMessage5.arg2 = b6;
                    obtainMessage5.sendToTarget();
                } else if (i4 == 166 && bArr2.length >= 2) {
                    byte b = bArr2[0];
                    byte b2 = bArr2[1];
                    Log.e("HUD_BLEMGR", "processReceiveData: type:" + ((int) b) + "state:" + ((int) b2));
                    Message obtainMessage3 = handler.obtainMessage(3004);
                    obtainMessage3.obj = Integer.valueOf(b2);
                    obtainMessage3.arg1 = b;
                    obtainMessage3.sendToTarget();
                } else if (i4 == 251) {
                    String hex2 = HudBleManager.toHexString(bArr2);
                    Log.e("HUD_BLEMGR", "processReceiveData: SN:" + hex2);
                    Message obtainMessage2 = handler.obtainMessage(3001);
                    obtainMessage2.obj = hex2;
                    obtainMessage2.sendToTarget();
                } else if (i4 == 252) {
                    String hex = HudBleManager.toHexString(bArr2);
                    Log.e("HUD_BLEMGR", "processReceiveData: FWVersion: " + hex);
                    Message obtainMessage = handler.obtainMessage(3005);
                    obtainMessage.obj = hex;
                    obtainMessage.sendToTarget();
                }
                hudBleManager.bufferOffset = 0;
                hudBleManager.sendIntervalMs = 1024L;
            }
        }
    }

    public final void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int i) {
        super.onCharacteristicRead(bluetoothGatt, bluetoothGattCharacteristic, i);
        Log.i("HUD_BLEMGR", "onCharacteristicRead status： " + i + ", " + HudBleManager.toHexString(bluetoothGattCharacteristic.getValue()));
    }

    public final void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int i) {
        super.onCharacteristicWrite(bluetoothGatt, bluetoothGattCharacteristic, i);
        if (Build.VERSION.SDK_INT >= 33) {
            Log.i("HUD_BLEMGR", "onCharacteristicWrite status： " + i);
            return;
        }
        byte[] value = bluetoothGattCharacteristic.getValue();
        Log.i("HUD_BLEMGR", "onCharacteristicWrite status： " + i + ", " + HudBleManager.toHexString(value));
    }

    public final void onConnectionStateChange(BluetoothGatt bluetoothGatt, int i, int i2) {
        super.onConnectionStateChange(bluetoothGatt, i, i2);
        Log.e("HUD_BLEMGR", "onConnectionStateChange: " + i + " / " + i2);
        if (!AppUtils.isAllowed(this.manager.application)) {
            return;
        }
        Log.e("HUD_BLEMGR", "Receive gattCallback message :: " + this.manager.bluetoothAdapter.isEnabled());
        if (i2 == 2) {
            Log.e("HUD_BLEMGR", "연결 성공: " + this.manager.gatt.equals(bluetoothGatt));
            if (!this.manager.gatt.equals(bluetoothGatt)) {
                Log.e("HUD_BLEMGR", "연결 성공 diff: " + this.manager.gatt);
                Log.e("HUD_BLEMGR", "연결 성공 diff: " + bluetoothGatt);
                this.manager.gatt.close();
                this.manager.gatt = bluetoothGatt;
            }
            bluetoothGatt.discoverServices();
            this.manager.gatt.requestConnectionPriority(1);
            if (Build.VERSION.SDK_INT < 33) {
                Log.w("HUD_BLEMGR", "requestPhyUpdate() is not supported on this Android version.");
            }
            this.manager.bondRequested = false;
            Log.e("HUD_BLEMGR", "Mtu 설정: " + this.manager.gatt.requestMtu(517));
            Log.w("HUD_BLEMGR", "STATE_CONNECTED sleep 1");
            try {
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.w("HUD_BLEMGR", "STATE_CONNECTED sleep 2");
            this.manager.connectionState = 2;
            if (!AutoConnectReceiver.startRequested && this.manager.application != null) {
                Context context = this.manager.application;
                Log.e("HUD_NOTIMGR", "setNotificaiton");
                if (HudManager.notificationManager == null) {
                    HudManager.notificationManager = (NotificationManager) context.getSystemService("notification");
                }
                Notification notification = HudManager.buildHudNotification(context);
                Notification shownNotification = notification == null ? HudManager.buildHudNotification(context) : notification;
                NotificationChannel channel = new NotificationChannel("HUD_NOTI_CHANNEL", "PlusHUD", 2);
                channel.setShowBadge(false);
                channel.enableVibration(false);
                channel.setLockscreenVisibility(-1);
                HudManager.notificationManager.createNotificationChannel(channel);
                HudManager.notificationManager.notify(60901, shownNotification);
            }
        } else if (i2 == 0) {
            HudBleManager hudBleManager = this.manager;
            hudBleManager.connectionState = 0;
            hudBleManager.bondRequested = false;
            Log.e("HUD_BLEMGR", "disconnected device info: " + i + " name: " + bluetoothGatt.getDevice().getName() + "  addr: " + bluetoothGatt.getDevice().getAddress());
            Log.e("HUD_BLEMGR", "--------------------- 연결 해제: " + this.manager.gatt.equals(bluetoothGatt));
            try {
                Method method = this.manager.gatt.getClass().getMethod("refresh");
                if (method != null) {
                    method.invoke(bluetoothGatt);
                }
            } catch (Exception e2) {
                Log.d("Exception", e2.toString());
            }
            if (!this.manager.gatt.equals(bluetoothGatt)) {
                this.manager.gatt.disconnect();
                this.manager.gatt.close();
                this.manager.gatt = bluetoothGatt;
                bluetoothGatt.disconnect();
                this.manager.gatt.close();
                this.manager.gatt = null;
            }
            if (i != 133) {
                this.manager.connectionState = 0;
                MessageBus.getDefault().post(new BusMessage(5, bluetoothGatt.getDevice()));
            }
            HudBleManager current = this.manager;
            current.connectDevice(current.hudDevice);
        } else if (i2 == 1) {
            Log.e("HUD_BLEMGR", "연결 중...");
            this.manager.connectionState = 1;
        } else if (i2 == 3) {
            Log.e("HUD_BLEMGR", "연결 끊는 중...");
            this.manager.connectionState = 3;
        }
    }

    public final void onDescriptorRead(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int i) {
        super.onDescriptorRead(bluetoothGatt, bluetoothGattDescriptor, i);
    }

    public final void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int i) {
        super.onDescriptorWrite(bluetoothGatt, bluetoothGattDescriptor, i);
        Log.e("HUD_BLEMGR", "onDescriptorWrite: " + i);
        if (i == 0) {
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

    public final void onMtuChanged(BluetoothGatt bluetoothGatt, int i, int i2) {
        if (i2 == 0) {
            this.manager.bondRequested = true;
            Log.i("HUD_BLEMGR", "MTU size changed to: " + i);
            return;
        }
        Log.e("HUD_BLEMGR", "MTU change failed with status: " + i2);
    }

    public final void onPhyUpdate(BluetoothGatt bluetoothGatt, int i, int i2, int i3) {
        if (i3 == 0) {
            Log.d("HUD_BLEMGR", "PHY Update successful. TX PHY: " + i + ", RX PHY: " + i2);
            return;
        }
        Log.d("HUD_BLEMGR", "PHY Update failed with status: " + i3);
    }

    public final void onReliableWriteCompleted(BluetoothGatt bluetoothGatt, int i) {
        super.onReliableWriteCompleted(bluetoothGatt, i);
    }

    public final void onServicesDiscovered(BluetoothGatt bluetoothGatt, int i) {
        super.onServicesDiscovered(bluetoothGatt, i);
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
