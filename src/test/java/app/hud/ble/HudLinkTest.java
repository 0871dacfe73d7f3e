package app.hud.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;

import app.edc.EdcTestSupport;
import app.edc.SettingsManager;
import host.HudDevice;
import host.VendorServer;
import support.TestRun;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HudLinkTest {
    private HudDevice hud;
    private VendorServer server;
    private HudBleManager manager;

    @Before
    public void setUp() throws Exception {
        server = TestRun.server();
        hud = HudRig.start();
        manager = HudBleManager.getInstance();
        SettingsManager.getInstance().current.tmapAutoRun = false;
    }

    @After
    public void tearDown() throws Exception {
        hud.close();
        server.close();
    }

    /** An inbound frame as the HUD sends it: A5 5A, total length, command, ASCII text. */
    private static byte[] frame(int command, String text) {
        byte[] payload = text.getBytes(StandardCharsets.US_ASCII);
        byte[] frame = new byte[payload.length + 5];
        frame[0] = (byte) 0xA5;
        frame[1] = 0x5A;
        frame[3] = (byte) frame.length;
        frame[4] = (byte) command;
        System.arraycopy(payload, 0, frame, 5, payload.length);
        return frame;
    }

    private void notifyBytes(byte[]... notifications) {
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(HudBleManager.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        for (byte[] value : notifications) {
            notify.setValue(value);
            manager.gattCallback.onCharacteristicChanged(null, notify);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A frame split over notifications is joined; a header with a bad length is dropped. */
    @Test
    public void inboundFramesAreReassembledAndBadLengthsDropped() {
        byte[] firmware = frame(0xFC, "1.0.17");
        notifyBytes(Arrays.copyOfRange(firmware, 0, 3), Arrays.copyOfRange(firmware, 3, 8),
                Arrays.copyOfRange(firmware, 8, firmware.length));
        assertEquals("1.0.17", manager.version);

        byte[] tooShort = {(byte) 0xA5, 0x5A, 0, 3};
        byte[] tooLong = {(byte) 0xA5, 0x5A, 0x7F, 0};
        notifyBytes(tooShort, tooLong, frame(0xFC, "2.1.0"));
        assertEquals("2.1.0", manager.version);

        // a length byte of 128 or more is unsigned: this frame is 135 bytes long
        notifyBytes(frame(0xFC, "2.1.1" + "\0".repeat(125)));
        assertEquals("2.1.1", manager.version);
    }

    /** The serial from the HUD must be A, two digits, a month 01-12 and five digits. */
    @Test
    public void serialPatternIsChecked() {
        notifyBytes(frame(0xFB, "A240312345"));
        assertEquals("A240312345", manager.statusText);
        assertTrue(manager.serialValid);

        notifyBytes(frame(0xFB, "A241312345"));
        assertFalse(manager.serialValid);
        notifyBytes(frame(0xFB, "A24031234"));
        assertFalse(manager.serialValid);
        notifyBytes(frame(0xFB, "B240312345"));
        assertFalse(manager.serialValid);
    }

    /** With Bluetooth off when the manager is built there is no LE scanner: scans fail and stop without it. */
    @Test
    public void scanWithoutLeScanner() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false);
        HudBleManager.instance = null;
        HudBleManager off = HudBleManager.getInstance();
        off.toggleScan();
        assertFalse(off.scanning);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        off.toggleScan();
    }

    /** A write the HUD refuses, or one before the MTU is agreed, marks its frame's resend flag. */
    @Test
    public void failedWriteMarksResendFlag() {
        manager.appSettings.editor.putString("INFRATEKHUDDATA", HudDevice.DATA_ADDRESS).apply();
        manager.connectSavedDevice();
        HudRig.waitFor("link", () -> manager.connectionState == 2 && manager.mtuAgreed && manager.characteristic != null);

        BleCommands.sendDistanceTime(1500, 0, 10);
        HudRig.waitFor("frame 5 written", () -> hud.framesOf(5).size() == 1);
        assertFalse(manager.resendFlags[4]);

        shadowOf(manager.gatt).setWriteCharacteristicResult(257);
        BleCommands.sendDistanceTime(1500, 0, 9);
        HudRig.waitFor("dest dist time resend", () -> manager.resendFlags[4]);
        // 21 bytes: its second write is one byte long
        BleCommands.sendTbtName("Gangnam-daero");
        HudRig.waitFor("tbt name resend", () -> manager.resendFlags[7]);
        // the flag is set at the first failed write: let the sender finish the frame before the writes change
        EdcTestSupport.drainFrames();

        shadowOf(manager.gatt).setWriteCharacteristicResult(0);
        manager.mtuAgreed = false;
        BleCommands.sendGpsSignal(1);
        HudRig.waitFor("gps resend", () -> manager.resendFlags[8]);
        assertEquals(1, hud.framesOf(5).size());
        assertTrue(hud.framesOf(9).isEmpty());
    }
}
