/*
 * Phone-number verification screen: the user enters a number, sendVerificationCode checks its
 * prefix and length and posts it to the server's send-code endpoint, and a receiver registered at
 * runtime copies the first six-digit run of any incoming SMS into the code field. The three
 * buttons share one ViewClickListener built around the phone-number field and an ActionHandler.
 * The receiver is registered in onCreate and unregistered in onDestroy. It writes through the
 * static codeInput, so codeInput must be assigned before any SMS arrives.
 */
package com.nortabex.hud2;

import app.listener.ConfirmAction;

import app.net.HttpRequest;

import util.ActivityUtils;

import app.handler.ActionHandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ble.CountdownTask;
import app.ble.ViewClickListener;

import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.edc.HudManager;
import app.edc.SettingsManager;

import app.permission.PermissionRequester;
import app.permission.RationaleHelper;

import app.content.ContextPermissions;

import app.version.VersionUtils;

import app.net.request.HttpRequestData;

public class SMSAuthorizationActivity extends AppCompatActivity {
   public SettingsManager settingsManager;
   public HudManager serverConfig;
   /**
    * Static so the nested static SmsReceiver can write the extracted code without an activity
    * reference; onCreate reassigns it on each creation and onResume clears it.
    */
   public static EditText codeInput;
   public View verificationLayout;
   public Button sendCodeButton;
   public TextView statusText;
   public SmsReceiver smsReceiver;

   public int retryCount = 0;
   public Timer timer = new Timer();
   public CountdownTask countdownTask = null;
   public long lastRequestTime;
   public int remainingSeconds;

   /**
    * For each PDU in an SMS_RECEIVED broadcast it rebuilds the message and, if a code is found,
    * puts it into codeInput.
    */
   public static class SmsReceiver extends BroadcastReceiver {
      @Override
      public final void onReceive(Context context, Intent intent) {
         // Returning early here, and below on missing extras or a missing pdus array, keeps an
         // unexpected or malformed broadcast from throwing.
         if (!intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            return;
         }

         Bundle bundle = intent.getExtras();
         if (bundle == null) {
            return;
         }

         Object[] pdus = (Object[]) bundle.get("pdus");

         if (pdus == null) {
            return;
         }

         for (Object pdu : pdus) {
            SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
            String phoneNumber = message.getDisplayOriginatingAddress();
            String body = message.getMessageBody();
            Log.d("HUD_SMSAUTH", "Received SMS from " + phoneNumber);

            // Take the six-digit verification code out of the message
            String verificationCode = null;
            try {
               // find() takes the first six consecutive digits anywhere in the body, so "code
               // 1234567" yields "123456"; a body with no such run leaves the field unchanged.
               Pattern pattern = Pattern.compile("(\\d{6})");
               Matcher matcher = pattern.matcher(body);
               if (matcher.find()) {
                  verificationCode = matcher.group(1);
               }
            } catch (Exception e) {
               Log.e("HUD_SMSAUTH", "Failed to extract verification code from SMS: " + e.getMessage());
            }

            if (verificationCode != null) {
               // When one broadcast carries several PDUs, each one with a code overwrites the
               // field, so the last one wins.
               SMSAuthorizationActivity.codeInput.setText(verificationCode);
            }
         }
      }
   }

   /**
    * Hides the verification layout if it is shown; otherwise goes back when coming from
    * AgreeTermsActivity or when the check allows it.
    **/
   @Override
   public final void onBackPressed() {
      if (verificationLayout.getVisibility()==View.INVISIBLE) {
         String prevActivityName = getIntent().getStringExtra("prevActivityName");
         if ((prevActivityName != null) && (prevActivityName.equals("AgreeTermsActivity"))) {
            super.onBackPressed();
         } else if (ActivityUtils.confirmExit(this)) {
            super.onBackPressed();
         }
      } else {
         verificationLayout.setVisibility(View.INVISIBLE);
         // Cancel must come before clearing the field, which is null again afterwards, so any code
         // reading countdownTask has to expect null.
         countdownTask.cancel();
         countdownTask = null;
      }
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_sms_authorization);
      settingsManager = SettingsManager.getInstance();
      serverConfig = HudManager.getInstance();
      Button button = (Button) findViewById(R.id.requestCodeButton);
      EditText phoneNumberInput = (EditText) findViewById(R.id.PhoneNumber);
      verificationLayout = (View) findViewById(R.id.verificationLayout);
      Button resendButton = (Button) findViewById(R.id.resendButton);
      sendCodeButton = (Button) findViewById(R.id.sendCodeButton);
      codeInput = (EditText) findViewById(R.id.codeInput);
      statusText = (TextView) findViewById(R.id.statusText);

      // ConfirmAction and ActionHandler are built once here and handed to the shared click
      // listener together with the phone-number field.
      ConfirmAction confirmAction = new ConfirmAction(15, this);
      ActionHandler actionHandler = new ActionHandler(this, 5, confirmAction);

      ViewClickListener viewClickListener = new ViewClickListener(this, phoneNumberInput, actionHandler, 0);
      smsReceiver = new SmsReceiver();

      IntentFilter filter = new IntentFilter();
      filter.addAction("android.provider.Telephony.SMS_RECEIVED");
      // The receiver stays active until onDestroy unregisters it, so the registration here and the
      // unregistration there must stay paired.
      registerReceiver(smsReceiver, filter);

      button.setOnClickListener(viewClickListener);
      resendButton.setOnClickListener(viewClickListener);
      sendCodeButton.setOnClickListener(viewClickListener);

      // Ask for the SMS permission unless a rationale should be shown first
      if (ContextPermissions.check(this, "android.permission.RECEIVE_SMS") != 0) {
         // The two literals compared in TextUtils.equals differ, so the left clause is always
         // false and the request is sent exactly when RationaleHelper says no rationale is due;
         // request code 1 is the one onRequestPermissionsResult checks.
         if (!VersionUtils.supportsNotificationPermission()
                 && TextUtils.equals("android.permission.POST_NOTIFICATIONS", "android.permission.RECEIVE_SMS")
                 || !RationaleHelper.shouldShowRationale(this, "android.permission.RECEIVE_SMS")) {
            PermissionRequester.request(this, new String[]{"android.permission.RECEIVE_SMS"}, 1);
         }
      }

   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      unregisterReceiver(smsReceiver);
      timer.cancel();
   }

   @Override
   public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      if (requestCode == 1 && grantResults.length > 0) {
         int result = grantResults[0];
      }
   }

   @Override
   public final void onResume() {
      super.onResume();
      // Clearing on every resume means a code filled in before the screen went to the background
      // has to be entered again.
      codeInput.setText("");
   }

   /**
    * Checks the phone number and asks the server to send a verification code to it.
    **/
   public final void sendVerificationCode(String phoneNumberInput) {
      // The handler is built with the number and set as the HTTP callback below, so the server's
      // reply is handled with that number available.
      ActionHandler actionHandler = new ActionHandler(this, 6, phoneNumberInput);

      Log.e("HUD_SMSAUTH", "R.id.sendCodeButton is clicked");
      // Checked first because substring(0, 3) below would throw on shorter input.
      if (phoneNumberInput.length() < 3) {
         Toast.makeText(this, "\ud734\ub300\ud3f0 \ubc88\ud638\uac00 \uc798\ubabb\ub418\uc5c8\uc2b5\ub2c8\ub2e4. \ub2e4\uc2dc \uc785\ub825\ud574 \uc8fc\uc138\uc694.", 0).show();
         return;
      }
      // Minimum length depends on the number's prefix
      int realPhoneNumberCount = 0;
      // 010 and 070 need 11 characters, 011 and 016 to 019 need 10; any other prefix keeps 0 and
      // is judged by the regex alone.
      String sub_str = phoneNumberInput.substring(0, 3);
      switch (sub_str) {
         case "010":
         case "070": {
            realPhoneNumberCount = 11;
            break;
         }
         case "011":
         case "016":
         case "017":
         case "018":
         case "019": {
            realPhoneNumberCount = 10;
            break;
         }
      }

      if (phoneNumberInput.length() < realPhoneNumberCount) {
         Toast.makeText(this, "\ud734\ub300\ud3f0 \ubc88\ud638\uac00 \uc798\ubabb\ub418\uc5c8\uc2b5\ub2c8\ub2e4. \ub2e4\uc2dc \uc785\ub825\ud574 \uc8fc\uc138\uc694.", 0).show();
      } else if (phoneNumberInput.matches("(0[17][016789])(\\d{3,4})(\\d{4})")) {
         HttpRequest httpRequest = new HttpRequest();
         HttpRequestData data = (HttpRequestData) httpRequest.data;

         data.callback = actionHandler;
         data.url = "https://" + HudManager.serverHost + "/api/auth/send-code";
         // The JSON is built by hand; the full-string match above has already limited the number
         // to digits, so no quoting is needed.
         data.body = "{\"phoneNumber\":\"" + phoneNumberInput + "\"}";
         httpRequest.send();
      } else {
         Toast.makeText(this, "\ud734\ub300\ud3f0 \ubc88\ud638\uac00 \uc798\ubabb\ub418\uc5c8\uc2b5\ub2c8\ub2e4. \ub2e4\uc2dc \uc785\ub825\ud574 \uc8fc\uc138\uc694.", 0).show();
      }
   }
}
