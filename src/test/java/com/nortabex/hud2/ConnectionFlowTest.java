package com.nortabex.hud2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.hud.ble.BusMessage;
import app.hud.ble.HudBleManager;
import app.hud.ble.HudRig;
import bus.MessageBus;
import host.HudDevice;
import host.VendorServer;
import support.TestRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ConnectionFlowTest {
    private HudDevice hud;
    private VendorServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestRun.server();
        hud = HudRig.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        hud.close();
        server.close();
    }

    /**
     * The link counts as ready only when connectionState is 2, the MTU has been agreed and a
     * characteristic is known; the settings test sends nothing until all three hold.
     */
    private static boolean linkReady() {
        HudBleManager manager = HudBleManager.getInstance();
        return manager.connectionState == 2 && manager.mtuAgreed && manager.characteristic != null;
    }

    /** Main starts the service; its LE scan finds the HUD, connects, and main shows serial and firmware. */
    @Test
    public void scanAndConnectShowsSerialAndFirmware() {
        // Setting up main starts the auto-connect service, but Robolectric only records that
        // start, so the test builds the service from the recorded intent and runs its start
        // command itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(app).getNextStartedService();
        // startCommand(0, 1) passes flags 0 and start id 1.
        Robolectric.buildService(AutoConnectService.class, started).create().startCommand(0, 1);

        TextView serial = main.findViewById(R.id.serialNumberText);
        TextView firmware = main.findViewById(R.id.firmwareVersionText);
        // Waits on the firmware label; the serial label is checked after it and must already be
        // filled by then.
        HudRig.waitFor("firmware label", () -> firmware.getText().toString().equals("F/W v1.0.17"));
        assertEquals("S/N A240312345", serial.getText().toString());
        assertEquals(View.VISIBLE, firmware.getVisibility());
        // Connecting saves the data device's address under INFRATEKHUDDATA, the key the reconnect
        // and settings tests preset.
        assertEquals(HudDevice.DATA_ADDRESS, HUDApplication.settings.preferences.getString("INFRATEKHUDDATA", ""));
        // The device update reaches the server after the labels are shown, so it gets its own
        // wait.
        HudRig.waitFor("device update", () -> server.updates.containsKey("/api/device/update-info"));
        assertEquals("A240312345", server.updates.get("/api/device/update-info").optString("serialNumber"));
    }

    /** The connection screen's discovery lists both HUD sides; tapping the data row connects it. */
    @Test
    public void connectionScreenListsDevicesAndConnectsTappedRow() {
        ConnectionActivity screen = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.deviceList);
        // Waits for the progress dialog to close as well as for two rows, so the list is complete
        // before rows are read.
        HudRig.waitFor("two rows", () -> list.getChildCount() == 2 && !screen.progressDialog.isShowing());
        // The data device's row is first; the second row shows its pair button instead.
        View dataRow = list.getChildAt(0);
        assertTrue(((TextView) dataRow.findViewById(R.id.deviceName)).getText().toString().startsWith(HudDevice.DATA_NAME));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.devicePairButton).getVisibility());

        dataRow.findViewById(R.id.deviceConnectButton).performClick();
        // The connect button is disabled once its row is marked connected.
        HudRig.waitFor("row marked connected", () -> !list.getChildAt(0).findViewById(R.id.deviceConnectButton).isEnabled());
        assertEquals(2, HudBleManager.getInstance().connectionState);
        assertEquals(1, hud.connections.size());
    }

    /** The started service reconnects to the saved HUD, sends its settings, asks the serial; on destroy it sets the wakeup. */
    @Test
    public void serviceReconnectsToSavedAddress() {
        // apply updates the in-memory preferences at once, so the service finds the saved address
        // when it starts.
        HUDApplication.settings.editor.putString("INFRATEKHUDDATA", HudDevice.DATA_ADDRESS).apply();
        // Set as the receiver sets it when it starts the service.
        AutoConnectReceiver.startRequested = true;
        Intent start = new Intent(app, AutoConnectService.class).setAction("com.nortabex.hud2.action.START_AUTOCONNECT");
        ServiceController<AutoConnectService> service = Robolectric.buildService(AutoConnectService.class, start)
                .create().startCommand(0, 1);
        // The service posts a foreground notification while it starts.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        // statusText holds the serial once the HUD has answered the request for it.
        HudRig.waitFor("serial", () -> HudBleManager.getInstance().statusText.equals("A240312345"));
        // The first 0x0A frame and the first type-22 frame sent after the connection are compared
        // byte for byte.
        assertArrayEquals(new byte[]{(byte) 0xA5, 0x5A, 0, 10, 10, 0, 10, 0, 13, 10}, hud.framesOf(0x0A).get(0));
        assertArrayEquals(new byte[]{(byte) 0xA5, 0x5A, 0, 8, 22, 1, 13, 10}, hud.framesOf(22).get(0));
        // Reconnecting by saved address opens a single connection.
        assertEquals(1, hud.connections.size());

        // the connected event's two-second wait keeps off the main thread
        long posted = System.nanoTime();
        // BusMessage 3 with the data device is the connected event; the test thread posts it, so a
        // wait inside post would break the one-second bound.
        MessageBus.getDefault().post(new BusMessage(3, hud.data));
        assertTrue(System.nanoTime() - posted < 1_000_000_000L);
        // Handling the repeated connected event sends the settings again, so the type-22 frame
        // count rises to 2.
        HudRig.waitFor("settings sent again", () -> hud.framesOf(22).size() == 2);

        // With exact alarms allowed, destroy schedules the wakeup as an RTC_WAKEUP alarm.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        service.destroy();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        assertEquals(AlarmManager.RTC_WAKEUP, shadowOf(alarms).getNextScheduledAlarm().getType());

        // without the exact-alarm right, destroy opens its settings screen and sets no alarm
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        // A second service built from the same intent is only created and destroyed, never
        // started.
        Robolectric.buildService(AutoConnectService.class, start).create().destroy();
        assertEquals("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    /** The receiver's actions start the auto-connect service once; other broadcasts do nothing. */
    @Test
    public void receiverStartsService() {
        AutoConnectReceiver receiver = new AutoConnectReceiver();
        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // A boot-completed broadcast starts nothing here.
        assertNull(shadowOf(app).getNextStartedService());

        receiver.onReceive(app, new Intent("com.nortabex.hud2.action.START_AUTOCONNECT"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AutoConnectService.class.getName(), started.getComponent().getClassName());
        // The receiver marks the start as requested.
        assertTrue(AutoConnectReceiver.startRequested);

        receiver.onReceive(app, new Intent("com.nortabex.hud2.action.SERVICE_WAKEUP"));
        // startInProgress is still set from the start above, so the wakeup starts nothing; after
        // it is cleared the locked-boot broadcast starts the service with its own action.
        assertNull(shadowOf(app).getNextStartedService());
        AutoConnectReceiver.startInProgress = false;
        receiver.onReceive(app, new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED));
        assertEquals(Intent.ACTION_LOCKED_BOOT_COMPLETED, shadowOf(app).getNextStartedService().getAction());

        // a start the system refuses leaves the next one free to try
        AutoConnectReceiver.startInProgress = false;
        // A context whose startForegroundService throws, standing for a system that refuses a
        // foreground start.
        ContextWrapper refusing = new ContextWrapper(app) {
            @Override
            public ComponentName startForegroundService(Intent service) {
                throw new IllegalStateException("not allowed to start a foreground service now");
            }
        };
        receiver.onReceive(refusing, new Intent("com.nortabex.hud2.action.START_AUTOCONNECT"));
        // The retry on the real context must get through, so the refused attempt left no start
        // marked as running.
        receiver.onReceive(app, new Intent("com.nortabex.hud2.action.START_AUTOCONNECT"));
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Settings open from their own launcher entry; turning auto brightness off and ending a drag each reach the
     * HUD as a brightness frame; the audio button pairs the audio device; closing saves.
     */
    @Test
    public void settingsChangeReachesHudAsBrightnessFrame() {
        HUDApplication.settings.editor.putString("INFRATEKHUDDATA", HudDevice.DATA_ADDRESS).apply();
        // Connects straight from the saved address, without any screen.
        HudBleManager.getInstance().connectSavedDevice();
        HudRig.waitFor("link", ConnectionFlowTest::linkReady);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Finds the settings entry among the package's launcher activities by class name, then
        // checks its label.
        ResolveInfo entry = app.getPackageManager().queryIntentActivities(launcher, 0).stream()
                .filter(info -> info.activityInfo.name.equals(SettingsActivity.class.getName())).findFirst().get();
        assertEquals("PlusHUD settings", entry.loadLabel(app.getPackageManager()).toString());
        // Opens settings through that launcher intent aimed at the entry's class.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                launcher.setClassName(app, entry.activityInfo.name)).setup().get();
        ((CheckBox) settings.findViewById(R.id.optionAutoBrightness)).performClick();
        HudRig.waitFor("manual brightness 10", () -> hud.framesOf(0x0A).size() == 1);
        // Unlike the frame sent on reconnect, this one carries 1, 0, 10 where that one had 0, 10,
        // 0.
        assertArrayEquals(new byte[]{(byte) 0xA5, 0x5A, 0, 10, 10, 1, 0, 10, 13, 10}, hud.framesOf(0x0A).get(0));

        SeekBar bar = settings.findViewById(R.id.brightnessSeek);
        // The change listener is driven by hand in the order start, user change to 4, stop; a
        // second frame is expected only after the stop.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        drag.onProgressChanged(bar, 4, true);
        drag.onStopTrackingTouch(bar);
        HudRig.waitFor("manual brightness 4", () -> hud.framesOf(0x0A).size() == 2);
        // The same frame as before, but ending in 4 where it had 10.
        assertArrayEquals(new byte[]{(byte) 0xA5, 0x5A, 0, 10, 10, 1, 0, 4, 13, 10}, hud.framesOf(0x0A).get(1));

        HudBleManager manager = HudBleManager.getInstance();
        settings.findViewById(R.id.startScannerButton).performClick();
        // Discovery has already started when the click returns.
        assertTrue(manager.bluetoothAdapter.isDiscovering());
        // Waits until an audio device is held and the pair request has been cleared.
        HudRig.waitFor("audio device paired", () -> manager.audioDevice != null && !manager.audioPairRequested);
        assertEquals(HudDevice.AUDIO_NAME, manager.audioDevice.bluetoothDevice.getName());
        // Pairing leaves settings open.
        assertFalse(settings.isFinishing());

        settings.findViewById(R.id.goBackButton).performClick();
        assertTrue(settings.isFinishing());
        // The defaults 0 and true differ from the expected values, so a value that was never saved
        // fails these checks.
        assertEquals(4, HUDApplication.settings.preferences.getInt("BRIGHTNESS", 0));
        assertFalse(HUDApplication.settings.preferences.getBoolean("ISAUTOBRIGHTNESS", true));
    }
}
