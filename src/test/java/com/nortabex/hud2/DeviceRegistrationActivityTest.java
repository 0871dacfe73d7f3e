package com.nortabex.hud2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.edc.SettingsManager;
import host.VendorServer;
import support.TestRun;

@RunWith(RobolectricTestRunner.class)
public class DeviceRegistrationActivityTest {
    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        server = TestRun.server();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private DeviceRegistrationActivity register(long userId, String serial) {
        // commit writes synchronously, so the id is stored before the activity reads it.
        SettingsManager.getInstance().editor.putLong("userId", userId).commit();
        // Opens the screen as if arriving from SMS sign-in.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceRegistrationActivity.class)
                .putExtra("prevActivityName", "SMSAuthorizationActivity");
        DeviceRegistrationActivity activity = Robolectric.buildActivity(DeviceRegistrationActivity.class, intent).setup().get();
        activity.inputField.setText(serial);
        activity.confirmButton.performClick();
        return activity;
    }

    @Test
    public void registeredSerialGoesOnToMain() throws Exception {
        long userId = server.addUser("01012345678");
        DeviceRegistrationActivity activity = register(userId, "A240312345");

        assertEquals(MainActivity.class.getName(), TestRun.nextStarted(activity).getComponent().getClassName());
        // serials is keyed by user id, so this shows the serial was registered for this user.
        assertEquals("A240312345", server.serials.get(userId));
        assertTrue(server.served.contains("https POST /api/device/register-serial"));
    }

    @Test
    public void refusedRegistrationShowsTheServersError() throws Exception {
        // User 77 was never added with addUser, so the server refuses the registration and answers
        // "unknown user".
        register(77L, "A240312345");

        TestRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("unknown user", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void malformedSerialsAreRefusedWithoutACall() throws Exception {
        long userId = server.addUser("01012345678");
        // The first serial is one character short; the second differs from the accepted A240312345
        // only in its fourth character; the third starts with B.
        for (String serial : new String[]{"A24031234", "A241312345", "B240312345"}) {
            register(userId, serial);
        }
        // One toast per refused serial, three in all.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("시리얼 번호가 잘못되었습니다. 다시 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        // The sleep gives any request that was sent time to reach the server before served is
        // checked for emptiness.
        Thread.sleep(300);
        assertTrue(server.served.isEmpty());
    }
}
