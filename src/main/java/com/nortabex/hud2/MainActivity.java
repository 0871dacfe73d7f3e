/*
 * Home screen. On create it asks for exemption from battery optimization, stops an auto-connect
 * service start that is still in progress, wires four navigation buttons to one
 * ScreenClickListener, and starts the auto-connect service through AutoConnectReceiver. onStart
 * sends the user to PermissionsActivity while permissions are missing. onResume shows the HUD
 * serial and firmware only when the shared manager's connectionState is 2. A Handler runs a status
 * task 500 ms after creation, and onDestroy removes it.
 */
package com.nortabex.hud2;

import util.ActivityUtils;
import util.AppUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.TaskRunnable;

import app.ble.ScreenClickListener;

import app.ble.BleActivity;

import app.edc.EdcManager;

@SuppressLint("MissingPermission")
public class MainActivity extends BleActivity implements DialogInterface.OnCancelListener {
    public static final int DEFAULT_STATE = 0;
    /**
     * Posted once from onCreate and removed in onDestroy, so the task does not run after the
     * activity is gone.
     */
    public TaskRunnable statusUpdater;
    public Handler handler;

    @Override
    public final void onCancel(DialogInterface dialog) {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        String packageName = getPackageName();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        Intent intent = new Intent();
        // The system request dialog opens only while the app is still under battery optimization,
        // and the package: URI names this app.
        if (!pm.isIgnoringBatteryOptimizations(packageName)) {
            intent.setAction("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
            intent.setData(Uri.parse("package:" + packageName));
            startActivity(intent);
        }

        // A start still in progress is stopped and both flags are cleared. startRequested is set
        // true again below, just before the new start.
        if (AutoConnectReceiver.startInProgress) {
            AutoConnectReceiver.startInProgress = false;
            AutoConnectReceiver.startRequested = false;
            Log.d("HUD_ACRECV", "stopConectService");
            try {
                // A failing stopService is only logged, so the screen still opens.
                stopService(new Intent(this, AutoConnectService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Button manualConnectButton   = findViewById(R.id.manualConnectionButton);
        Button deviceRegisterButton  = findViewById(R.id.deviceRegisterButton);
        Button authorizationButton   = findViewById(R.id.authorizationButton);
        Button firmwareButton        = findViewById(R.id.firmwareButton);
        TextView appVersionText      = findViewById(R.id.appVersionText);
        TextView testModeText        = findViewById(R.id.testModeText);

        ScreenClickListener clickListener = new ScreenClickListener(6, this);
        manualConnectButton.setOnClickListener(clickListener);
        deviceRegisterButton.setOnClickListener(clickListener);
        authorizationButton.setOnClickListener(clickListener);
        firmwareButton.setOnClickListener(clickListener);

        appVersionText.setText("App v2.0.20");
        // The TEST MODE text is set for user id -6090, the same id AutoConnectService maps to a
        // fixed serial.
        if (userInfo.getUserId() == -6090L) {
            testModeText.setText("TEST MODE");
        }

        // startRequested must be true before the start so that onStartCommand calls
        // connectSavedDevice.
        AutoConnectReceiver.startRequested = true;
        AutoConnectReceiver.startConnectService(this, "com.nortabex.hud2.action.START_AUTOCONNECT");

        // Both labels are filled above but hidden here, so neither is shown.
        appVersionText.setVisibility(View.INVISIBLE);
        testModeText.setVisibility(View.INVISIBLE);

        // The reflection in checkSemPlatform throws when the field is absent, and that failure is
        // ignored.
        try {
            checkSemPlatform();
        } catch (Exception ignored) {
        }

        handler = new Handler();
        statusUpdater = new TaskRunnable(13, this);
        handler.postDelayed(statusUpdater, 500);
    }

    /**
     * Tests two system features and, if either is present, reads the static SEM_PLATFORM_INT field
     * of Build.VERSION by reflection. NoSuchFieldException is thrown on builds without that field.
     */
    public final void checkSemPlatform() throws IllegalAccessException, NoSuchFieldException {
        Context context = getApplicationContext();
        boolean isSemDevice = false;

        if (context != null) {
            isSemDevice = context.getPackageManager()
                    .hasSystemFeature("com.samsung.feature.samsung_experience_mobile") ||
                    context.getPackageManager()
                            .hasSystemFeature("com.samsung.feature.samsung_experience_mobile_lite");
        }

        int semPlatformInt = 0;
        if (isSemDevice) {
            semPlatformInt = Build.VERSION.class
                    .getDeclaredField("SEM_PLATFORM_INT")
                    .getInt(null);
        }
    }

    @Override
    public final void onBackPressed() {
        // Back leaves only after ActivityUtils.confirmExit returns true.
        if (ActivityUtils.confirmExit(this)) {
            super.onBackPressed();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        Log.v("HUD_MAIN", "Android OS: " + Build.VERSION.RELEASE);

        // Checked on every start, so returning here with permissions still missing opens
        // PermissionsActivity again.
        if (!AppUtils.hasRequiredPermissions(MainActivity.this)) {
            startActivity(new Intent(MainActivity.this, PermissionsActivity.class));
        }

        ActivityUtils.applyWindowSettings(this);
        ActivityUtils.applyScreenSettings(this);
        EdcManager.getInstance().activity = this;
    }

    @Override
    public final void onResume() {
        super.onResume();
        TextView serialText = findViewById(R.id.serialNumberText);
        TextView fwText     = findViewById(R.id.firmwareVersionText);
        ImageView statusImg = findViewById(R.id.deviceStatusImage);

        // Only state 2 counts as connected here. Any other state shows the disconnected image and
        // hides both texts, and an empty statusText shows S/N Unknown.
        if (bleManager.connectionState == 2) {
            serialText.setVisibility(View.VISIBLE);
            fwText.setVisibility(View.VISIBLE);

            if (bleManager.statusText.length() == 0) {
                serialText.setText("S/N Unknown");
            } else {
                serialText.setText("S/N " + bleManager.statusText);
            }

            fwText.setText("F/W v" + bleManager.version);
            statusImg.setImageResource(R.drawable.ic_hud_connected);
        } else {
            statusImg.setImageResource(R.drawable.ic_hud_disconnected);
            serialText.setVisibility(View.GONE);
            fwText.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onDestroy() {
        handler.removeCallbacks(statusUpdater);
        progressDialog.dismiss();
        // startRequested is left true, so a later start of AutoConnectService still connects to
        // the saved device.
        AutoConnectReceiver.startRequested = true;
        AppUtils.releaseResources();
        super.onDestroy();
    }
}
