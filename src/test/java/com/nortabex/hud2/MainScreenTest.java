/*
 * Robolectric tests of the main screen and the permission flow it starts. Each test builds
 * MainActivity through setup and reads the intents it started from the shadow's queue, in order.
 * Tests drive the screens by clicks, by writing fields directly and by advancing the main looper's
 * clock. A HUD device is started before each test and closed after it, so every test begins with a
 * fresh one.
 */
package com.nortabex.hud2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ImageView;

import app.hud.ble.HudRig;
import host.HudDevice;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private HudDevice hud;
    private Application app;

    @Before
    public void setUp() {
        hud = HudRig.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        hud.close();
    }

    /**
     * Returns the resource id that the ImageView's current drawable was created from, so icons can
     * be compared with R.drawable ids. The view under id must be an ImageView, or the cast throws.
     */
    private static int iconOf(MainActivity main, int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Main's four buttons open their screens; its two icons follow the link and the navigation app every 500 ms. */
    @Test
    public void fourButtonsAndIconsRefresh() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        // Empties the queue of activities started during setup, so each getNextStartedActivity
        // call below returns only what one button click started.
        while (shadow.getNextStartedActivity() != null) {
            // the battery-optimisation prompt
        }
        int[] buttons = {R.id.manualConnectionButton, R.id.deviceRegisterButton, R.id.authorizationButton, R.id.firmwareButton};
        Class<?>[] screens = {ConnectionActivity.class, DeviceRegistrationActivity.class, SMSAuthorizationActivity.class,
                FirmwareActivity.class};
        // buttons[i] must open screens[i], so the two arrays have to stay in the same order.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }

        // Written straight into the BLE manager. The test pairs 2 with the connected icon and,
        // below, 0 with the disconnected one.
        main.bleManager.connectionState = 2;
        PackageInfo navigation = new PackageInfo();
        // The installed package takes its name from R.string.brand, and the navigation icon is
        // expected to react to a package with that name.
        navigation.packageName = main.getString(R.string.brand);
        shadowOf(app.getPackageManager()).installPackage(navigation);
        // 600 ms of looper time passes at least one 500 ms refresh tick, so both icons are redrawn
        // from the new state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(R.drawable.ic_hud_connected, iconOf(main, R.id.deviceStatusImage));
        assertEquals(R.drawable.ic_navi_installed, iconOf(main, R.id.naviAppStatusImage));

        // Reversing both inputs checks that the refresh also switches the icons back, rather than
        // changing them only once.
        main.bleManager.connectionState = 0;
        shadowOf(app.getPackageManager()).removePackage(navigation.packageName);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(R.drawable.ic_hud_disconnected, iconOf(main, R.id.deviceStatusImage));
        assertEquals(R.drawable.ic_navi_not_installed, iconOf(main, R.id.naviAppStatusImage));
    }

    /** Missing permissions open the permission screen: request 124, background location 125, the popup, then done. */
    @Test
    public void missingPermissionsOpenPermissionScreen() {
        String[] needed = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        // Both Bluetooth permissions are denied before Main is built, so its start-up finds them
        // missing.
        shadowOf(app).denyPermissions(needed);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next;
        // Skips any other screens Main started until the PermissionsActivity intent comes up.
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (!next.getComponent().getClassName().equals(PermissionsActivity.class.getName()));

        // Built from the intent Main sent, so the screen receives whatever extras Main put on it.
        PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class, next).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(124, asked.requestCode);
        // The first request, code 124, asks for exactly the denied permissions, in the same order.
        assertEquals(Arrays.asList(needed), Arrays.asList(asked.requestedPermissions));

        // Answering 124 with both permissions denied makes the screen go on to a second request,
        // code 125.
        screen.onRequestPermissionsResult(124, needed, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(125, shadowOf(screen).getLastRequestedPermission().requestCode);
        screen.onRequestPermissionsResult(125, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Runs what the 125 answer posted, so the popup has a chance to be shown.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        // The popup's message must end with two bracketed labels, each followed by a newline.
        assertTrue(shadowOf(popup).getMessage().toString().endsWith("[블루투스 검색]\n[블루투스 연결]\n"));

        // With both permissions now granted, the next 125 answer ends the flow: the screen sets
        // result code 500 and finishes.
        shadowOf(app).grantPermissions(needed);
        screen.onRequestPermissionsResult(125, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(500, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        // coming back from a settings screen opens no other one
        shadowOf(screen).clearNextStartedActivities();
        // Request codes 20 and 111 come back cancelled with no data, and neither may start another
        // screen.
        screen.onActivityResult(20, Activity.RESULT_CANCELED, null);
        screen.onActivityResult(111, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
