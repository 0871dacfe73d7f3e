/*
 * Handles three unrelated kinds of message, chosen once by the constructor through mode. Mode 0
 * takes an outgoing packet (what 1, obj byte[]) and writes it in paced chunks to HudBleManager's
 * characteristic. Mode 1 takes the device events 3001–3005 posted by HudGattCallback: it turns
 * serial and firmware hex back into text, validates the serial, reports to the server and queries
 * the firmware, or shows a toast for setting replies. Mode 2 holds a dialog through a
 * WeakReference and forwards button clicks or dismiss requests to objects carried in the message.
 */
package app.hud.ble;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.math.BigInteger;

import bus.MessageBus;

import app.edc.HudManager;
import app.edc.EdcManager;
import app.edc.SettingsManager;
import common.GattCompat;
import app.net.HttpRequest;
import app.net.request.HttpRequestData;

public final class HudHandler extends Handler {
    /**
     * Fixed by the constructor that ran: 0, 1 or 2. target is the HudBleManager in modes 0 and 1
     * and a WeakReference to the dialog in mode 2, and handleMessage casts it to match.
     */
    public final int mode;
    public final Object target;

    public HudHandler(HudBleManager hudBleManager, Looper looper) {
        super(looper);
        this.mode = 0;
        this.target = hudBleManager;
    }

    /**
     * No Looper is passed, so this handler runs on the looper of the thread that constructs it,
     * which must have one.
     */
    public HudHandler(HudBleManager hudBleManager) {
        this.mode = 1;
        this.target = hudBleManager;
    }

    /**
     * The WeakReference lets the dialog be collected while messages are pending; a cleared
     * reference hands null to the click listener.
     */
    public HudHandler(DialogInterface dialogInterface) {
        this.mode = 2;
        this.target = new WeakReference(dialogInterface);
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        switch (this.mode) {
            case 0: {
                if (message != null && message.what == 1) {
                    HudBleManager manager = (HudBleManager) this.target;
                    byte[] data = (byte[]) message.obj;
                    // connectionState is read under the manager's lock. Any state but 2 drops the
                    // whole packet without marking a resend.
                    synchronized (manager) {
                        if (manager.connectionState != 2) {
                            return;
                        }
                    }
                    if (data.length >= 1) {
                        // split the payload into chunks and write them one by one
                        manager.chunkCount = (int) Math.ceil(data.length / manager.chunkSize);
                        // a failed write flags the frame's item: its command byte, 0 (none) for a shorter payload
                        byte item = data.length > 4 ? data[4] : 0;
                        int next;
                        // Loop body example: for a 45-byte packet and a chunk size of 20, indexes
                        // 0 and 1 copy 20 bytes from offsets 0 and 20, and index 2 copies the last
                        // 5 bytes from offset 40.
                        for (int index = 0; index < manager.chunkCount; index = next) {
                            double total = data.length;
                            double size = manager.chunkSize;
                            next = index + 1;
                            byte[] chunk;
                            if (total > next * size) {
                                chunk = new byte[20];
                                System.arraycopy(data, (int) (size * index), chunk, 0, 20);
                            } else {
                                double length = data.length;
                                double start = size * index;
                                int remaining = (int) (length - start);
                                chunk = new byte[remaining];
                                System.arraycopy(data, (int) start, chunk, 0, remaining);
                            }
                            try {
                                // The 120 ms pause before each chunk is the only pacing, since
                                // nothing here waits for onCharacteristicWrite. It blocks this
                                // handler's thread, so later packets wait 120 ms per chunk.
                                Thread.sleep(120L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // If the link or the write characteristic is gone partway through a
                            // packet, the remaining chunks are dropped without marking a resend.
                            if (manager.gatt == null || manager.characteristic == null) {
                                return;
                            }
                            Log.e("HUD_BLEMGR", "데이터 전송 Size: " + chunk.length);
                            // Before onMtuChanged succeeds, no chunk is written, and each skipped
                            // chunk calls markResend with the same item. One packet can therefore
                            // mark its item several times.
                            if (!manager.mtuAgreed) {
                                manager.markResend(item);
                            } else if (Build.VERSION.SDK_INT >= 33) {
                                // On API 33 and later the write goes through GattCompat, and a
                                // return of 0 counts as success. Older versions set the value on
                                // the shared characteristic and get a boolean back. A failed chunk
                                // marks a resend, but the loop still goes on to the next chunk.
                                if (GattCompat.writeCharacteristic(manager.gatt, manager.characteristic, chunk) == 0) {
                                    Log.d("HUD_BLEMGR", "데이터 전송 성공13: " + HudBleManager.toHexString(chunk));
                                } else {
                                    Log.e("HUD_BLEMGR", "데이터 전송 실패13 " + HudBleManager.toHexString(chunk));
                                    manager.markResend(item);
                                }
                            } else {
                                manager.characteristic.setValue(chunk);
                                if (manager.gatt.writeCharacteristic(manager.characteristic)) {
                                    Log.d("HUD_BLEMGR", "데이터 전송 성공: " + HudBleManager.toHexString(chunk));
                                } else {
                                    Log.e("HUD_BLEMGR", "데이터 전송 실패 " + HudBleManager.toHexString(chunk));
                                    manager.markResend(item);
                                }
                            }
                        }
                        return;
                    }
                }
                return;
            }
            case 1: {
                if (message != null) {
                    HudBleManager manager = (HudBleManager) this.target;
                    switch (message.what) {
                        // Serial reply as hex text. One exact value, or any hex containing a fixed
                        // substring, means no serial and gives an empty statusText. Otherwise
                        // BigInteger.toByteArray drops leading zero bytes or adds a 00 sign byte,
                        // and the NUL strip removes either. For example, "00413100" gives bytes 41
                        // 31 00 and the text "A1". Hex BigInteger cannot parse, an empty string
                        // included, escapes as a RuntimeException.
                        case 3001: {
                            try {
                                if (!message.obj.toString().equals("0D0A0A0D0A0000000000")
                                        && !message.obj.toString().contains("A000000000")) {
                                    byte[] bytes = new BigInteger(message.obj.toString(), 16).toByteArray();
                                    manager.statusText = new String(bytes, "utf-8");
                                    manager.statusText = manager.statusText.replaceAll("\0", "");
                                } else {
                                    manager.statusText = "";
                                }
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                            try {
                                String serial = manager.statusText;
                                // The whole text must be A, two digits, a month 01–12 and five
                                // digits, 10 characters in all; for example, A240312345 matches.
                                // serialValid records the result but does not stop the steps
                                // below.
                                if (serial.length() >= 10 && serial.matches("A\\d{2}(0[1-9]|1[0-2])\\d{5}")) {
                                    manager.serialValid = true;
                                } else {
                                    Log.e("HUD_BLEMGR", "일련 번호 패턴 오류：" + manager.statusText);
                                    manager.serialValid = false;
                                }
                            } catch (Exception e) {
                                Log.e("HUD_BLEMGR", "Exception 일련 번호 패턴 체크 오류：" + manager.statusText);
                                manager.serialValid = false;
                            }
                            Log.e("HUD_BLEMGR", "일련 번호：" + manager.statusText);
                            // For user id -6090, the raw serial is shown in a toast, statusText is
                            // replaced by a fixed value and no server calls are made. Any other id
                            // registers the serial and sends user and device info.
                            if (manager.appSettings.getUserId() == -6090L) {
                                Toast.makeText(manager.application, "일련 번호：" + manager.statusText, 0).show();
                                manager.statusText = "A241000000";
                            }
                            if (manager.appSettings.getUserId() == -6090L) {
                                manager.statusText = "A241000000";
                            } else {
                                HudManager.getInstance();
                                Long userId = manager.appSettings.getUserId();
                                HudManager.registerSerial(userId, manager.statusText, manager.deviceStore);

                                HudManager.getInstance();
                                Long updateUserId = manager.appSettings.getUserId();
                                String release = Build.VERSION.RELEASE;
                                HttpRequest userRequest = new HttpRequest();
                                HttpRequestData userParams = (HttpRequestData) userRequest.data;
                                userParams.callback = manager.deviceStore;
                                userParams.url = "https://" + HudManager.serverHost + "/api/user/update-info";
                                userParams.body = "{\"userId\":" + updateUserId + ", \"platform\":\"Android\", \"platformVersion\":\""
                                        + release + "\", \"appVersion\":\"2.0.20\"}";
                                userRequest.send();

                                // The device update carries manager.version as it stands, because
                                // this branch sends its firmware request only after these
                                // requests.
                                HudManager.getInstance();
                                String serial = manager.statusText;
                                String firmware = manager.version;
                                HttpRequest deviceRequest = new HttpRequest();
                                HttpRequestData deviceParams = (HttpRequestData) deviceRequest.data;
                                deviceParams.callback = manager.deviceStore;
                                deviceParams.url = "https://" + HudManager.serverHost + "/api/device/update-info";
                                deviceParams.body = "{\"serialNumber\":\"" + serial + "\", \"firmwareVersion\":\"" + firmware + "\"}";
                                deviceRequest.send();
                            }
                            // Then comes bus message 7, a firmware query with command byte -4
                            // (0xFC, i.e. 252, the command onCharacteristicChanged routes to
                            // 3005), and a packet {-95, 10}, which the log calls a volume of 10.
                            MessageBus.getDefault().post(new BusMessage(7, null));
                            Log.e("HUD_BLETOOL", "call getFWVersion()");
                            BleCommands.sendPacket(BleCommands.wrapPacket(new byte[]{-4}));
                            byte[] volumePacket = BleCommands.wrapPacket(new byte[]{-95, 10});
                            Log.e("HUD_BLETOOL", "setVoiceValue setVoiceValue:10");
                            BleCommands.sendPacket(volumePacket);
                            if (SettingsManager.getInstance().current.tmapAutoRun) {
                                EdcManager.getInstance().startSdk(true);
                            }
                            break;
                        }
                        case 3002:
                            Toast.makeText(manager.application, "현재 소리：" + message.obj, 0).show();
                            break;
                        // Brightness reply: obj is the mode, and arg1 and arg2 are the automatic
                        // and manual values, packed from payload bytes 0–2.
                        case 3003: {
                            int arg1 = message.arg1;
                            int arg2 = message.arg2;
                            Toast.makeText(manager.application,
                                    "밝기 모드：" + message.obj + ", 자동:" + arg1 + ", 수동:" + arg2, 0).show();
                            break;
                        }
                        // Switch reply: arg1 is the switch type, where 1–4 choose the label, and
                        // obj is its state. Any other type shows nothing.
                        case 3004: {
                            int arg1 = message.arg1;
                            int intValue = (Integer) message.obj;
                            if (arg1 == 1) {
                                Toast.makeText(manager.application, "사운드 스위치：" + intValue, 0).show();
                                break;
                            }
                            if (arg1 == 2) {
                                Toast.makeText(manager.application, "밝기 자동 조절 스위치：" + intValue, 0).show();
                                break;
                            }
                            if (arg1 == 3) {
                                Toast.makeText(manager.application, "시간 표시 스위치：" + intValue, 0).show();
                                break;
                            }
                            if (arg1 == 4) {
                                Toast.makeText(manager.application, "로고 전등 스위치：" + intValue, 0).show();
                            }
                            break;
                        }
                        // Firmware reply, decoded the same way as the serial. The three parseInt
                        // results are discarded and act only as a format check: "1.2.3" passes and
                        // leads to bus message 8. Fewer than three dot-separated parts, or a
                        // non-numeric one, throws out of handleMessage before message 8 is posted.
                        case 3005: {
                            try {
                                byte[] bytes = new BigInteger(message.obj.toString(), 16).toByteArray();
                                manager.version = new String(bytes, "utf-8");
                                manager.version = manager.version.replaceAll("\0", "");
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                            String[] parts = manager.version.split("\\.");
                            Integer.parseInt(parts[0]);
                            Integer.parseInt(parts[1]);
                            Integer.parseInt(parts[2]);
                            MessageBus.getDefault().post(new BusMessage(8, null));
                            Log.e("HUD_BLEMGR", "FW Ver：" + manager.version);
                            if (manager.appSettings.getUserId() != -6090L) {
                                break;
                            }
                            Toast.makeText(manager.application, "FW Ver：" + manager.version, 0).show();
                            break;
                        }
                        default:
                            break;
                    }
                }
                return;
            }
            // Mode 2: what -1, -2 and -3 are DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE and
            // BUTTON_NEUTRAL, and obj must then be the OnClickListener, called with the held
            // dialog and that button. what 1 dismisses the dialog carried in obj; any other code
            // is ignored.
            default: {
                int what = message.what;
                if (what != -3 && what != -2 && what != -1) {
                    if (what == 1) {
                        ((DialogInterface) message.obj).dismiss();
                    }
                } else {
                    ((DialogInterface.OnClickListener) message.obj)
                            .onClick((DialogInterface) ((WeakReference) this.target).get(), message.what);
                }
                return;
            }
        }
    }
}
