/*
 * Launch screen that decides where the app goes next. onCreate hides every text view and the start
 * button, clears notification 60901 when the HUD_NOTI_CHANNEL channel already exists, and, when
 * there is no connection, posts a TaskRunnable after one second; onResume posts a SplashRunnable
 * after one second when connected. checkAppVersion posts the app version to the server, and
 * checkTermsAndNavigate either opens the next activity or fetches the terms. Each request hands
 * its reply to a SplashResponseHandler distinguished by a mode number.
 */
package com.nortabex.hud2;

import app.net.HttpRequest;

import util.AppUtils;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.TaskRunnable;

import app.ble.ScreenClickListener;

import androidx.appcompat.app.AppCompatActivity;

import app.ble.SplashResponseHandler;
import app.ble.SplashRunnable;

import app.edc.HudManager;
import app.edc.SettingsManager;

import app.net.request.HttpRequestData;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends AppCompatActivity {
   public static final int defaultFlag = 0;

   public HudManager hudManager;
   public SettingsManager settingsManager;
   public ImageView logoView;
   public Button startButton;
   public TextView titleText;
   public TextView messageText;
   public TextView noticeText;
   public TextView detailText;
   public TextView progressText;
   public TextView subtitleText;
   public TextView warningText;
   public TextView versionText;
   public TextView hintText;
   public TextView footerText;

   // Sends the app version to the server for checking
   public final void checkAppVersion() {
      // Mode 0 marks the reply as the version check; the version literal is written twice, in the
      // log and in the body, so both must change together.
      SplashResponseHandler json_data = new SplashResponseHandler(SplashActivity.this, 0);
      Log.e("HUD_SPLASH", "current app ver: " + "2.0.20");
      HttpRequest httpRequest = new HttpRequest();
      HttpRequestData data = (HttpRequestData) httpRequest.data;
      data.callback = json_data;
      data.url = "http://" + HudManager.serverHost + "/api/status/check-app";
      data.body = "{\"version\":\"" + "2.0.20" + "\", \"platform\":\"Android\"}";
      httpRequest.send();
   }

   // Moves on once the terms are agreed, otherwise requests the terms
   public final void checkTermsAndNavigate() {
      // Both flags default to false, so without saved preferences the terms are requested.
      boolean isChecked = settingsManager.preferences.getBoolean("isCheckedAgreeTerms", false);
      if (isChecked) {
         boolean isCheckedSms = settingsManager.preferences.getBoolean("isCheckedSMSAuthorization", false);
         // Agreed terms with SMS verification done go to MainActivity, otherwise to
         // SMSAuthorizationActivity; finish() removes the splash so back from there does not
         // return here.
         Intent intent = isCheckedSms ? new Intent(this, MainActivity.class) : new Intent(this, SMSAuthorizationActivity.class);
         startActivity(intent);
         finish();
      } else {
         Log.e("HUD_SPLASH", "requestTerms...");

         // Mode 2 marks the reply as the terms download; this request is a GET with no body.
         SplashResponseHandler handler = new SplashResponseHandler(this, 2);

         HttpRequest httpRequest = new HttpRequest();
         HttpRequestData data = (HttpRequestData) httpRequest.data;
         data.callback = handler;
         data.url = "http://" + HudManager.serverHost + "/api/terms";
         data.method = "GET";
         httpRequest.send();
      }
   }

   /**
    * Left empty, so the back key never closes or leaves this screen.
    */
   @Override
   public final void onBackPressed() {

   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_splash);

      logoView = (ImageView) findViewById(R.id.logoImageView);
      startButton = (Button) findViewById(R.id.startButton);
      // The start button and every text view start invisible, and no code in this class makes them
      // visible again.
      startButton.setVisibility(View.INVISIBLE);

      versionText = (TextView) findViewById(R.id.versionTextView);
      versionText.setVisibility(View.INVISIBLE);
      titleText = (TextView) findViewById(R.id.titleTextView);
      titleText.setVisibility(View.INVISIBLE);
      subtitleText = (TextView) findViewById(R.id.subTitleTextView);
      subtitleText.setVisibility(View.INVISIBLE);
      messageText = (TextView) findViewById(R.id.messageTextView);
      messageText.setVisibility(View.INVISIBLE);
      noticeText = (TextView) findViewById(R.id.noticeTextView);
      noticeText.setVisibility(View.INVISIBLE);
      progressText = (TextView) findViewById(R.id.progressTextView);
      progressText.setVisibility(View.INVISIBLE);
      hintText = (TextView) findViewById(R.id.hintTextView);
      hintText.setVisibility(View.INVISIBLE);
      footerText = (TextView) findViewById(R.id.footerTextView);
      footerText.setVisibility(View.INVISIBLE);
      detailText = (TextView) findViewById(R.id.detailTextView);
      detailText.setVisibility(View.INVISIBLE);
      warningText = (TextView) findViewById(R.id.waringTextView);
      warningText.setVisibility(View.INVISIBLE);

      // Offline at creation, a TaskRunnable built with 15 and this activity runs after one second;
      // the connected case is handled in onResume.
      if (!AppUtils.isConnected(this)) {
         Handler handler = new Handler();

         Runnable r = new TaskRunnable(15, this);

         handler.postDelayed(r, 1000);
      }

      HudManager manager = HUDApplication.notificationHelper;
      Context context = getApplicationContext();

      // The NotificationManager is cached in a static field on HudManager and looked up only when
      // that field is still null.
      if (HudManager.notificationManager == null) {
         HudManager.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      }

      // Remove the leftover notification if the channel already exists
      NotificationChannel notificationChannel = HudManager.notificationManager.getNotificationChannel("HUD_NOTI_CHANNEL");
      // getNotificationChannel returns null for an unknown channel, hence the null check; when the
      // channel exists, notification 60901 is cancelled.
      if ((notificationChannel != null) && (notificationChannel.getId().equals("HUD_NOTI_CHANNEL"))) {
         Log.e("HUD_NOTIMGR","It's same channel id: "+notificationChannel.getId());
         HudManager.notificationManager.cancel(60901);
      }else{
         Log.e("HUD_NOTIMGR","It's not same channel id");
      }

      // startButton's clicks go to a ScreenClickListener built with 7 and this activity.
      hudManager = HudManager.getInstance();
      settingsManager = SettingsManager.getInstance();
      startButton.setOnClickListener(new ScreenClickListener(7, this));
   }

   @Override
   public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
   }

   @Override
   public final void onResume() {
      super.onResume();

      // This runs on every resume, so each return to the screen while connected posts another
      // SplashRunnable one second later; the no-argument Handler binds to the main thread's
      // looper, so the runnable runs there.
      if (AppUtils.isConnected(this)) {
         Handler handler = new Handler();

         Runnable runnable = new SplashRunnable(SplashActivity.this, 1);
         handler.postDelayed(runnable, 1000);
      }
   }
}
