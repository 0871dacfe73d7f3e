package com.nortabex.hud2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import app.hud.ble.HudBleManager;
import host.VendorServer;
import support.TestRun;

@RunWith(RobolectricTestRunner.class)
public class FirmwareActivityTest {
    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        server = TestRun.server();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * Searches every message logged under the tag so far, so each wait below looks for text that
     * no earlier check produced.
     */
    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("VersionCheck").stream().anyMatch(item -> item.msg.equals(message));
    }

    @Test
    public void showsTheVersionsAndComparesTheFirmwareWithTheServers() throws Exception {
        HudBleManager ble = HUDApplication.bluetoothManager;
        // statusText carries the serial that snText shows.
        ble.statusText = "A240312345";
        ble.version = "1.0.16";
        FirmwareActivity firmware = Robolectric.buildActivity(FirmwareActivity.class).setup().get();

        // The app version label is not set by the test.
        assertEquals("V2.0.20", firmware.versionText.getText().toString());
        assertEquals("A240312345", firmware.snText.getText().toString());
        assertEquals("1.0.16", firmware.fwText.getText().toString());
        // The OS label shows the release of the SDK Robolectric runs.
        assertEquals(Build.VERSION.RELEASE, firmware.osText.getText().toString());
        // The server's default 1.2.0 is newer than 1.0.16, so the check on open reports an update.
        TestRun.waitUntil(() -> logged("New version available: 1.2.0"));

        server.firmwareVersion = "1.0.16";
        firmware.checkButton.performClick();
        // Equal versions count as up to date.
        TestRun.waitUntil(() -> logged("You have the latest version"));
        // The version file is fetched with a plain http GET.
        assertTrue(server.served.contains("http GET /T800/version.txt"));

        // a line without three numbers, and an empty file, are errors
        server.firmwareVersion = "1.2";
        firmware.checkButton.performClick();
        // "1.2" has only two numbers, and the error message repeats the line that was read.
        TestRun.waitUntil(() -> logged("Error checking version: 1.2"));
        server.firmwareVersion = "";
        firmware.checkButton.performClick();
        // An empty file yields null in the error message.
        TestRun.waitUntil(() -> logged("Error checking version: null"));

        firmware.upgradeButton.performClick();
        // Upgrade shows only a notice dialog.
        assertEquals("펌웨어 업데이트는 준비 중입니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
