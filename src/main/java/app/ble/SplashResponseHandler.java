/*
 * Callbacks for the splash screen's startup checks, with one handler per step chosen by type.
 * After a successful version check (type 0), it reads the stored user id and either goes straight
 * to the terms flow or starts a user-status request with a new type 1 handler. After a successful
 * user check, it stores whether terms were accepted and calls checkTermsAndNavigate. After a
 * successful terms check, it opens the terms screen. Failures post a SplashDialogTask to the UI
 * thread, except user-check error code 4000, which goes to SMS authorization.
 */
package app.ble;

import android.content.Intent;
import android.util.Log;

import com.nortabex.hud2.AgreeTermsActivity;
import com.nortabex.hud2.SMSAuthorizationActivity;
import com.nortabex.hud2.SplashActivity;

import app.edc.AccountInfo;
import app.edc.DeviceInfoListener;
import app.edc.EdcHandler;
import app.edc.EdcResponse;
import app.edc.ErrorInfo;
import app.edc.HudManager;
import app.edc.SettingsManager;
import util.ActivityUtils;

public final class SplashResponseHandler implements DeviceInfoListener, EdcHandler {
  // 0: version check, 1: user check, otherwise terms check
  public final int type;
  public final SplashActivity activity;

  public SplashResponseHandler(SplashActivity activity, int type) {
    this.type = type;
    this.activity = activity;
  }

  @Override
  public final void onResponse(EdcResponse response) {
    switch(this.type) {
    case 0:
      SplashActivity versionActivity = this.activity;
      Log.e("HUD_SPLASH", "response is : " + response.success);
      if(response.success) {
         Log.e("HUD_SPLASH", "pass check version... so, check user...");
         long userId = versionActivity.settingsManager.getUserId();
         // The ids -1 and -6090 both skip the server user check and go directly to the terms step.
         if(userId == -1L || userId == -6090L) {
            Log.e("HUD_SPLASH", "invalid userId: " + userId);
            versionActivity.checkTermsAndNavigate();
      } else {
            // The next step's handler is a new instance of this class with type 1, so its response
            // is handled by the case below.
            SplashResponseHandler userHandler = new SplashResponseHandler(versionActivity, 1);
            HudManager.checkUserStatus(userId, userHandler);
      }
   } else {
         // Dialogs are posted with runOnUiThread so they are built on the main thread, whichever
         // thread delivers the response.
         versionActivity.runOnUiThread(new SplashDialogTask(versionActivity, response, 1));
   }
  
   break;
    case 1:
      SplashActivity userActivity = this.activity;
      Log.e("HUD_SPLASH", "response is : " + response.success);
      if(response.success) {
         SettingsManager settingsManager = userActivity.settingsManager;
         AccountInfo accountInfo = response.accountInfo;
         // Stays false when the response carries no account info.
         boolean termsAccepted = false;
         if(accountInfo != null) {
            termsAccepted = accountInfo.termsAccepted;
      }

   android.content.SharedPreferences.Editor editor = settingsManager.editor;
   editor.putBoolean("isCheckedAgreeTerms", termsAccepted);
   // apply writes to disk asynchronously, but the new value is visible at once to readers of the
   // same preferences.
   editor.apply();
   ActivityUtils.userChecked = true;
         userActivity.checkTermsAndNavigate();
   } else {
         ErrorInfo errorInfo = response.errorInfo;
         // When errorInfo is null the code stays non-null, so equals cannot fail and the generic
         // dialog is shown.
         String errorCode = "";
         if(errorInfo != null) {
            errorCode = errorInfo.code;
   }

   // Code 4000 sends the user to SMS authorization instead of an error dialog, and the splash
   // screen finishes.
   if(errorCode.equals("4000")) {
            userActivity.startActivity(new Intent(userActivity, SMSAuthorizationActivity.class));
            userActivity.finish();
   } else {
            userActivity.runOnUiThread(new SplashDialogTask(userActivity, response, 2));
   }
  }

   break;
    default:
      SplashActivity termsActivity = this.activity;
      Log.e("HUD_SPLASH", "response is : " + response.success);
      if(response.success) {
         String termsDate = termsActivity.settingsManager.preferences.getString("termsDate", "");
         Intent termsIntent = new Intent(termsActivity, AgreeTermsActivity.class);
         // The whole response is passed as an extra, which putExtra accepts only if EdcResponse is
         // Serializable or Parcelable.
         termsIntent.putExtra("resultTerms", response);
         AccountInfo termsInfo = response.accountInfo;
         String newTermsDate = "";
         if(termsInfo != null) {
            newTermsDate = termsInfo.date;
   }

   // isNewTerms is true whenever the saved termsDate differs from the date in the response.
   termsIntent.putExtra("isNewTerms", !termsDate.equals(newTermsDate));
         termsActivity.startActivity(termsIntent);
         termsActivity.finish();
   } else {
         termsActivity.runOnUiThread(new SplashDialogTask(termsActivity, response, 3));
   }
  }
  }
}
