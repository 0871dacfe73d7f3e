/*
 * Robolectric tests of the splash screen's start-up checks against a vendor server on this machine
 * whose request log they inspect. Each test starts the server with fresh settings and may first
 * store a user, force a version or take the phone offline. It then builds SplashActivity and waits
 * for the screen or dialog the splash leads to. Log entries are scheme, method and path, which
 * lets a test tell an https call from a plain http one.
 */
package com.nortabex.hud2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.edc.SettingsManager;
import host.VendorServer;
import support.TestRun;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        server = TestRun.server();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private static SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void versionCheckThenTermsOpenTheTermsScreen() throws Exception {
        SplashActivity splash = splash();
        // Waits for the first screen the splash starts; the steps below then look for any second
        // one.
        Intent next = TestRun.nextStarted(splash);
        // one launch makes one check and starts one screen
        Thread.sleep(500);
        // A real pause followed by two seconds of looper time gives any duplicate check or second
        // start the chance to appear.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertEquals(1, java.util.Collections.frequency(server.served, "http POST /api/status/check-app"));

        assertEquals(AgreeTermsActivity.class.getName(), next.getComponent().getClassName());
        // The "isNewTerms" extra must be set when the splash opens the terms screen.
        assertTrue(next.getBooleanExtra("isNewTerms", false));
        AgreeTermsActivity terms = Robolectric.buildActivity(AgreeTermsActivity.class, next).setup().get();
        // The terms screen, built from that intent, must label its first tab with this text.
        assertEquals("Service terms", ((Button) terms.findViewById(R.id.authTabButton)).getText().toString());
        assertTrue(server.served.containsAll(java.util.List.of("http POST /api/status/check-app", "http GET /api/terms")));
    }

    @Test
    public void knownUserIsCheckedOverTlsAndGoesToMain() throws Exception {
        SettingsManager settings = SettingsManager.getInstance();
        // Committed synchronously before the splash is built, so its check already finds a stored
        // user who has passed the SMS check.
        settings.editor.putLong("userId", server.addUser("01012345678")).putBoolean("isCheckedSMSAuthorization", true).commit();

        Intent next = TestRun.nextStarted(splash());

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.preferences.getBoolean("isCheckedAgreeTerms", false));
        assertTrue(server.served.contains("https POST /api/status/check-user"));
    }

    @Test
    public void unknownUserGoesToSmsSignIn() throws Exception {
        // Id 77 was never added to the server, so the user check must send this user to SMS
        // sign-in.
        SettingsManager.getInstance().editor.putLong("userId", 77L).commit();

        Intent next = TestRun.nextStarted(splash());

        assertEquals(SMSAuthorizationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void refusedVersionShowsAnErrorDialogWhoseButtonClosesTheSplash() throws Exception {
        // The server demands this version, and the error dialog is expected to quote it.
        server.forcedAppVersion = "3.0.0";
        SplashActivity splash = splash();
        TestRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("please update the app to 3.0.0", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the button's listener posted, which must leave the splash finishing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineSplashShowsTheStartButtonWhichChecksAgainOnceOnline() throws Exception {
        // Offline, the splash must show its start button instead of calling the server, and the
        // empty log confirms no call was made.
        TestRun.online(false);
        SplashActivity splash = splash();
        TestRun.waitUntil(() -> splash.startButton.getVisibility() == View.VISIBLE);
        assertTrue(server.served.isEmpty());

        TestRun.online(true);
        // Back online, one click repeats the check and leads to the terms screen.
        splash.startButton.performClick();

        assertEquals(AgreeTermsActivity.class.getName(), TestRun.nextStarted(splash).getComponent().getClassName());
    }
}
