package app.hud.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.nortabex.hud2.HUDApplication;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.edc.SettingsManager;
import host.VendorServer;
import support.TestRun;

@RunWith(RobolectricTestRunner.class)
public class SerialUploadTest {
    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        server = TestRun.server();
        // Clearing the instance first makes getInstance build a new manager instead of reusing one
        // left by an earlier test.
        HudBleManager.instance = null;
        HUDApplication.bluetoothManager = HudBleManager.getInstance();
        SettingsManager.getInstance().current.tmapAutoRun = false;
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void serialFromTheHudIsRegisteredAndReportedToTheServer() throws Exception {
        long userId = server.addUser("01012345678");
        // commit writes synchronously, so the user id is stored before the handler runs.
        SettingsManager.getInstance().editor.putLong("userId", userId).commit();
        HudBleManager manager = HUDApplication.bluetoothManager;
        // The firmware version that the device update is expected to carry as firmwareVersion.
        manager.version = "1.0.16";

        // The serial frame's payload as hex: "A240312345".
        new HudHandler(manager).handleMessage(Message.obtain(null, 3001, "41323430333132333435"));

        // Polls until both requests have arrived; updates is keyed by path, so size 2 means both
        // distinct paths were posted.
        TestRun.waitUntil(() -> server.updates.size() == 2 && server.serials.containsKey(userId));
        assertEquals("A240312345", server.serials.get(userId));
        assertEquals(userId, server.updates.get("/api/user/update-info").getLong("userId"));
        assertEquals("1.0.16", server.updates.get("/api/device/update-info").getString("firmwareVersion"));
        // served holds entries as scheme, method and path; containsAll ignores their order and any
        // other requests.
        assertTrue(server.served.containsAll(List.of("https POST /api/user/update-info", "https POST /api/device/update-info")));
    }
}
