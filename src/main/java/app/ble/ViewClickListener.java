/*
 * A click handler shared by two screens; the type decides what textView and extra hold. On the SMS
 * authorization screen it requests or resends a code for the entered phone number. It can also
 * post the phone number and typed code as JSON to the server's verify-code endpoint, with the
 * supplied callback receiving the result. On the settings screen it either saves settings and
 * closes the task, or starts an audio Bluetooth connection and shows a toast.
 */
package app.ble;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nortabex.hud2.R;
import com.nortabex.hud2.SMSAuthorizationActivity;
import com.nortabex.hud2.SettingsActivity;

import org.json.JSONObject;

import app.edc.HudManager;
import app.edc.DeviceInfoListener;
import app.net.HttpRequest;
import app.net.request.HttpRequestData;
import androidx.appcompat.app.AppCompatActivity;
import util.LogBuilder;

public final class ViewClickListener implements View.OnClickListener {
	  // 0: SMS authorization screen, otherwise settings screen
	  public final int type;
	  public final AppCompatActivity activity;
	  public final TextView textView;
	  public final Object extra;

	  public ViewClickListener(AppCompatActivity activity, TextView textView, Object extra, int type) {
	    this.type = type;
	    this.activity = activity;
	    this.textView = textView;
	    this.extra = extra;
	  }

	  @Override
	  public final void onClick(View view) {
	    switch(this.type) {
	    case 0:
	      // Type 0 expects an SMSAuthorizationActivity, the phone EditText and a
	      // DeviceInfoListener; any other types throw ClassCastException here.
	      SMSAuthorizationActivity smsActivity = (SMSAuthorizationActivity)this.activity;
	      EditText phoneInput = (EditText)this.textView;
	      DeviceInfoListener callback = (DeviceInfoListener)this.extra;
	      if(view.getId() == R.id.resendButton) {
	         Log.e("HUD_SMSAUTH", "R.id.retrySendCodeButton is clicked");
	         // The resend path clears the previously typed code before requesting a new one; the
	         // first request leaves it alone.
	         SMSAuthorizationActivity.codeInput.setText("");
	         smsActivity.sendVerificationCode(phoneInput.getText().toString());
	      } else if(view.getId() == R.id.requestCodeButton) {
	         smsActivity.sendVerificationCode(phoneInput.getText().toString());
	      } else if(view.getId() == R.id.sendCodeButton) {
	         HudManager serverConfig = smsActivity.serverConfig;
	         String phoneNumber = phoneInput.getText().toString();
	         String verificationCode = SMSAuthorizationActivity.codeInput.getText().toString();
	         HttpRequest request = new HttpRequest();
	         // The request's data object carries the callback, URL and body, and all three are set
	         // before send.
	         HttpRequestData requestData = (HttpRequestData)request.data;
	         requestData.callback = callback;
	         requestData.url = LogBuilder.appendAll(new StringBuilder("https://"), HudManager.serverHost, "/api/auth/verify-code");
	         // JSONObject.quote adds surrounding quotes and escapes characters such as quotes and
	         // backslashes, so user input cannot break the JSON body.
	         requestData.body = "{\"phoneNumber\":" + JSONObject.quote(phoneNumber) + ", \"verificationCode\":" + JSONObject.quote(verificationCode) + "}";
	         request.send();
	      }

	      return;
	    default:
	      // Every other type expects a SettingsActivity with the close button in textView and the
	      // audio button in extra.
	      SettingsActivity settingsActivity = (SettingsActivity)this.activity;
	      Button closeButton = (Button)this.textView;
	      Button audioButton = (Button)this.extra;
	      if(view.equals(closeButton)) {
	         // Settings are saved before the task is removed so that check-box and slider changes
	         // made in the config are kept.
	         settingsActivity.settingsManager.saveSettings();
	         settingsActivity.finishAndRemoveTask();
	      } else if(view.equals(audioButton)) {
	         settingsActivity.hudController.connectAudio();
	         Toast.makeText(settingsActivity, "오디오 블루투스 연결중입니다. 잠시만 기다려주세요.", Toast.LENGTH_LONG).show();
	      }

	   }
	}
}
