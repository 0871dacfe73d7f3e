// Stand-in for the HUD (the head-up display the app drives over Bluetooth): Robolectric's Bluetooth
// shadows set up as the phone sees it. "HUD-T800-data" is an LE device offering service 0xFFFF
// with notify characteristic 0x1234 (descriptor 0x2902) and write characteristic 0x9abc; the LE
// scan and a classic discovery find it. "HUD-T800-audio" is its bonded classic audio side, also
// found by discovery. A GATT connection is answered through the app's own callback, each answer
// posted to the main looper as the system would deliver it later: connect, service discovery,
// descriptor write, MTU. Every frame the app writes (A5 5A, two-byte length, command, ...) is
// recorded, and the bytes written outside any frame (the raw image data) are kept in order; a
// 0xFB request is answered with a serial frame and a 0xFC request with a firmware frame (A5 5A,
// length, command, ASCII text, no CR LF). A host stand-in for Robolectric runs only.
package host;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

public final class HudDevice implements AutoCloseable {
    public static final String DATA_NAME = "HUD-T800-data";
    public static final String AUDIO_NAME = "HUD-T800-audio";
    /** The two sides share their first nine address characters, as the app expects. */
    public static final String DATA_ADDRESS = "F0:1A:2B:00:00:01";
    public static final String AUDIO_ADDRESS = "F0:1A:2B:00:00:02";
    static final UUID SERVICE = uuid16(0xFFFF);
    static final UUID NOTIFY = uuid16(0x1234);
    static final UUID CONFIG = uuid16(0x2902);
    static final UUID WRITE = uuid16(0x9abc);

    /** What the HUD answers to 0xFB and 0xFC. */
    public volatile String serial = "A240312345";
    public volatile String firmware = "1.0.17";
    /** Every whole frame the app wrote, in order. */
    public final List<byte[]> frames = new CopyOnWriteArrayList<>();
    /** Every byte the app wrote outside a frame, in order (the crossroad image's JPEG data). */
    public final ByteArrayOutputStream raw = new ByteArrayOutputStream();
    /** Every GATT connection the app opened to the data device. */
    public final List<BluetoothGatt> connections = new CopyOnWriteArrayList<>();

    public final BluetoothAdapter adapter;
    public final BluetoothDevice data;
    public final BluetoothDevice audio;
    private final Application context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable discoveryWatch = this::watchDiscovery;
    private boolean discovering;

    public HudDevice() {
        context = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter radio = Shadow.extract(adapter);
        radio.setEnabled(true);

        data = adapter.getRemoteDevice(DATA_ADDRESS);
        ShadowBluetoothDevice dataShadow = Shadow.extract(data);
        dataShadow.setName(DATA_NAME);
        dataShadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        dataShadow.setBondState(BluetoothDevice.BOND_NONE);
        dataShadow.setGattConnectionInterceptor(this::onNewGatt);

        audio = adapter.getRemoteDevice(AUDIO_ADDRESS);
        ShadowBluetoothDevice audioShadow = Shadow.extract(audio);
        audioShadow.setName(AUDIO_NAME);
        audioShadow.setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        audioShadow.setBondState(BluetoothDevice.BOND_BONDED);
        radio.setBondedDevices(new HashSet<>(Collections.singletonList(audio)));

        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(data, null, -50, SystemClock.elapsedRealtimeNanos()));

        main.post(discoveryWatch);
    }

    /** The written frames whose command byte is the given one. */
    public List<byte[]> framesOf(int command) {
        List<byte[]> found = new CopyOnWriteArrayList<>();
        for (byte[] frame : frames) {
            if ((frame[4] & 255) == command) {
                found.add(frame);
            }
        }
        return found;
    }

    @Override
    public void close() {
        main.removeCallbacks(discoveryWatch);
        ShadowBluetoothDevice dataShadow = Shadow.extract(data);
        dataShadow.setGattConnectionInterceptor(null);
    }

    /** A classic discovery the app starts finds both sides and ends a second later. */
    private void watchDiscovery() {
        if (adapter.isDiscovering() && !discovering) {
            discovering = true;
            context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
            found(data);
            found(audio);
            main.postDelayed(() -> {
                adapter.cancelDiscovery();
                discovering = false;
                context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            }, 1000L);
        }
        main.postDelayed(discoveryWatch, 200L);
    }

    private void found(BluetoothDevice device) {
        Intent intent = new Intent(BluetoothDevice.ACTION_FOUND);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        intent.putExtra(BluetoothDevice.EXTRA_NAME, device.getName());
        intent.putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50);
        context.sendBroadcast(intent);
    }

    /** The app opened a GATT client: the HUD offers its service and accepts the connection. */
    private void onNewGatt(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        Link link = new Link(gatt, shadow.getGattCallback());
        shadow.setGattCallback(link);
        shadow.addDiscoverableService(link.service);
        shadow.allowCharacteristicNotification(link.notify);
        connections.add(gatt);
        gatt.connect();
    }

    private static UUID uuid16(int id) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", id));
    }

    /** One GATT connection: the HUD's side of it, handing each answer on to the app's callback. */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        final ByteArrayOutputStream inbound = new ByteArrayOutputStream();
        volatile boolean notifying;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
            notify.addDescriptor(new BluetoothGattDescriptor(CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(notify);
            service.addCharacteristic(write);
        }

        /** Later, on the main looper; a closed client gets nothing more. */
        private void deliver(Runnable callback) {
            main.post(() -> {
                if (!((ShadowBluetoothGatt) Shadow.extract(gatt)).isClosed()) {
                    callback.run();
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            deliver(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            deliver(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            deliver(() -> app.onDescriptorWrite(g, descriptor, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            deliver(() -> app.onMtuChanged(g, mtu, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            receive(characteristic.getValue());
            deliver(() -> app.onCharacteristicWrite(g, characteristic, status));
        }

        /** Joins the written chunks into frames by their length field. */
        private synchronized void receive(byte[] chunk) {
            inbound.write(chunk, 0, chunk.length);
            byte[] buffered = inbound.toByteArray();
            int start = 0;
            while (buffered.length - start >= 4) {
                if (buffered[start] != (byte) 0xA5 || buffered[start + 1] != 0x5A) {
                    raw.write(buffered[start++]);
                    continue;
                }
                int length = ((buffered[start + 2] & 255) << 8) | (buffered[start + 3] & 255);
                if (length < 5) {
                    start += 2;
                    continue;
                }
                if (buffered.length - start < length) {
                    break;
                }
                byte[] frame = Arrays.copyOfRange(buffered, start, start + length);
                start += length;
                frames.add(frame);
                answer(frame[4] & 255);
            }
            inbound.reset();
            inbound.write(buffered, start, buffered.length - start);
        }

        private void answer(int command) {
            if (command == 0xFB) {
                send(0xFB, serial);
            } else if (command == 0xFC) {
                send(0xFC, firmware);
            }
        }

        /** A notification carrying A5 5A, the frame length, the command and the text. */
        private void send(int command, String text) {
            byte[] payload = text.getBytes(StandardCharsets.US_ASCII);
            int length = payload.length + 5;
            byte[] frame = new byte[length];
            frame[0] = (byte) 0xA5;
            frame[1] = 0x5A;
            frame[2] = (byte) (length >> 8);
            frame[3] = (byte) length;
            frame[4] = (byte) command;
            System.arraycopy(payload, 0, frame, 5, payload.length);
            deliver(() -> {
                if (notifying) {
                    notify.setValue(frame);
                    app.onCharacteristicChanged(gatt, notify, frame);
                }
            });
        }
    }
}
