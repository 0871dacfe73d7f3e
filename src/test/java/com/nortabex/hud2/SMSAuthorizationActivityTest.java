/*
 * Robolectric tests of the SMS sign-in screen against a vendor server on this machine that logs
 * each request it serves. setUp starts that server, grants RECEIVE_SMS and builds the screen as if
 * it had been opened from the terms screen. Each test types a phone number and clicks to request a
 * code, then uses TestRun.waitUntil to wait for the reply, which arrives off the UI thread. The
 * server's lastIssuedCode and codeTimeoutSeconds let a test enter the right code or a wrong one,
 * or force the code to expire.
 */
package com.nortabex.hud2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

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
public class SMSAuthorizationActivityTest {
    /**
     * Eleven digits starting with 010. Of the refused numbers below, one is too short, one has ten
     * digits and one starts with 020.
     */
    private static final String PHONE = "01012345678";
    private VendorServer server;
    private SMSAuthorizationActivity sms;

    @Before
    public void setUp() throws Exception {
        server = TestRun.server();
        // Granted before the activity is built, so its start-up already has the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECEIVE_SMS");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SMSAuthorizationActivity.class)
                .putExtra("prevActivityName", "AgreeTermsActivity");
        sms = Robolectric.buildActivity(SMSAuthorizationActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private void requestCode(String phone) {
        ((EditText) sms.findViewById(R.id.PhoneNumber)).setText(phone);
        // The click runs the screen's phone-number check and, only if that check passes, its code
        // request.
        sms.findViewById(R.id.requestCodeButton).performClick();
    }

    /** An incoming SMS-DELIVER PDU (GSM, UCS-2 text) from the sender. */
    private static byte[] smsPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.writeBytes(new byte[]{0x00, 0x04, (byte) from.length(), (byte) 0x81});
        // Sender digits are packed two to a byte with the nibbles swapped, and an odd count is
        // padded with F. For example, "15880000" gives the bytes 0x51 0x88 0x00 0x00.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.writeBytes(new byte[]{0x00, 0x08, 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00});
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The length byte counts bytes of UTF-16BE text, not characters. "[HUD] code 123456" has
        // 17 characters, so its length byte is 34.
        pdu.write(body.length);
        pdu.writeBytes(body);
        return pdu.toByteArray();
    }

    @Test
    public void sentCodeCountsDownAndTheCodeFromTheSmsSignsTheUserIn() throws Exception {
        requestCode(PHONE);
        // Waits until the code-entry layout is visible and the status text shows the countdown
        // prefix, both of which appear only after the server's reply.
        TestRun.waitUntil(() -> sms.verificationLayout.getVisibility() == View.VISIBLE
                && sms.statusText.getText().toString().startsWith("남은 시간 0"));

        Intent message = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu("15880000", "[HUD] code " + server.lastIssuedCode)});
        sms.sendBroadcast(message);
        // Runs the receiver, which is expected to copy the code into the static codeInput field.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.lastIssuedCode, SMSAuthorizationActivity.codeInput.getText().toString());

        sms.sendCodeButton.performClick();
        // The verification reply arrives off the UI thread, so nextStarted waits for the screen it
        // starts.
        Intent next = TestRun.nextStarted(sms);
        assertEquals(DeviceRegistrationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SMSAuthorizationActivity", next.getStringExtra("prevActivityName"));
        SettingsManager settings = SettingsManager.getInstance();
        // The id the server holds for this phone must be the one stored in settings.
        assertEquals(server.addUser(PHONE), settings.getUserId());
        assertTrue(settings.preferences.getBoolean("isCheckedSMSAuthorization", false));
        // Both calls must have been made over https; the server logs each as scheme, method and
        // path.
        assertTrue(server.served.containsAll(List.of("https POST /api/auth/send-code", "https POST /api/auth/verify-code")));
    }

    @Test
    public void wrongPhoneNumbersAreRefusedWithoutACall() throws Exception {
        for (String phone : new String[]{"01", "0101234567", "02012345678"}) {
            requestCode(phone);
        }
        // One toast is shown per refused number, and the last one carries the wrong-number
        // message.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("휴대폰 번호가 잘못되었습니다. 다시 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        // Gives any stray background request time to reach the server before its log is checked
        // for emptiness.
        Thread.sleep(300);
        assertTrue(server.served.isEmpty());
    }

    @Test
    public void wrongCodeShowsTheServersError() throws Exception {
        requestCode(PHONE);
        TestRun.waitUntil(() -> sms.verificationLayout.getVisibility() == View.VISIBLE);
        // Picks a six-digit code that is certain to differ from the issued one.
        SMSAuthorizationActivity.codeInput.setText("000000".equals(server.lastIssuedCode) ? "111111" : "000000");

        sms.sendCodeButton.performClick();
        TestRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("wrong verification code", shadowOf(dialog).getMessage().toString());
        // A wrong code must neither open another screen nor mark the SMS check as done.
        assertNull(shadowOf(sms).getNextStartedActivity());
        assertFalse(SettingsManager.getInstance().preferences.getBoolean("isCheckedSMSAuthorization", false));
    }

    @Test
    public void codeEntryClosesWhenTheTimeRunsOut() throws Exception {
        // A one-second code lifetime makes the expiry fall well inside waitUntil's ten-second
        // limit.
        server.codeTimeoutSeconds = 1;
        requestCode(PHONE);

        TestRun.waitUntil(() -> sms.statusText.getText().toString().equals("인증 시간이 만료되었습니다. 인증번호를 다시 요청해 주세요."));
        // Once the code expires, the code-entry layout is hidden again.
        assertEquals(View.INVISIBLE, sms.verificationLayout.getVisibility());
    }
}
