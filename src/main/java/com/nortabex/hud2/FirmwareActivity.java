/*
 * Shows the app version, the HUD serial and firmware version from the shared HudBleManager, and
 * the phone's Android release. It then starts a VersionCheckTask whose callback is an HttpRequest
 * bound to this activity. Both buttons share one ScreenClickListener.
 */
package com.nortabex.hud2;

import app.net.HttpRequest;

import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import app.ble.ScreenClickListener;

import androidx.appcompat.app.AppCompatActivity;

import app.ble.VersionCheckTask;

public class FirmwareActivity extends AppCompatActivity {

    public static final int DEFAULT_STATE = 0;
    public Button upgradeButton;
    public Button checkButton;
    public TextView versionText;
    public TextView snText;
    public TextView fwText;
    public TextView osText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware);

        this.upgradeButton = (Button) findViewById(R.id.updateButton);
        this.checkButton = (Button) findViewById(R.id.checkButton);
        this.versionText = (TextView) findViewById(R.id.versionText);
        this.snText = (TextView) findViewById(R.id.snText);
        this.fwText = (TextView) findViewById(R.id.fwText);
        this.osText = (TextView) findViewById(R.id.osText);

        // The app version is a fixed string, matching the one MainActivity shows.
        this.versionText.setText("V2.0.20");

        // statusText stays empty until a serial is set after connecting, for example by
        // AutoConnectService, and Unknown is shown until then.
        if (HUDApplication.bluetoothManager.statusText.length() == 0) {
            this.snText.setText("Unknown");
        } else {
            this.snText.setText(HUDApplication.bluetoothManager.statusText);
        }

        // The firmware version is shown as it is, with no empty check.
        this.fwText.setText(HUDApplication.bluetoothManager.version);
        this.osText.setText(Build.VERSION.RELEASE);

        ScreenClickListener clickListener = new ScreenClickListener(5, this);
        this.upgradeButton.setOnClickListener(clickListener);
        this.checkButton.setOnClickListener(clickListener);

        HttpRequest httpRequest = new HttpRequest(this);
        VersionCheckTask checkTask = new VersionCheckTask();
        // The callback is set before execute so the check's result has a receiver.
        checkTask.callback = httpRequest;
        checkTask.execute();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
