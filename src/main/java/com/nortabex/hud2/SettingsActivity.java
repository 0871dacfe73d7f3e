/*
 * Settings screen: onCreate loads the current ConfigData from the SettingsManager singleton into a
 * brightness seek bar and five checkboxes, attaches listeners that handle all later edits, and
 * then calls backupSettings. Hardware volume keys and onResume keep current.volume in step with
 * the device. Settings are saved on back and, when the HUD connection state is 2, on destroy as
 * well, which in that state also calls sendBootSound.
 */
package com.nortabex.hud2;

import util.AppUtils;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import app.ble.SettingsCheckListener;
import app.ble.SettingsSeekListener;
import app.ble.ViewClickListener;

import app.hud.ble.HudBleManager;

import app.edc.EdcManager;
import app.edc.SettingsManager;
import app.edc.ConfigData;

public class SettingsActivity extends AppCompatActivity {
      public static final int defaultMode = 0;

      public HudBleManager hudController;
      public SettingsManager settingsManager;

      @Override
      public final void onBackPressed() {
         // super runs first, so the activity is already finishing when the boot sound is sent and
         // settings are saved; the save here does not depend on connectionState, unlike onDestroy.
         super.onBackPressed();

         HudBleManager hudController = this.hudController;
         if (hudController.connectionState == 2) {
            hudController.sendBootSound();
         }
         settingsManager.saveSettings();
      }

      @Override
      public final void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);

         setContentView(R.layout.activity_settings);
         settingsManager = SettingsManager.getInstance();
         hudController = HudBleManager.getInstance();
         CheckBox autoBrightnessCheckBox = (CheckBox) findViewById(R.id.optionAutoBrightness);
         SeekBar brightnessSeekBar = (SeekBar) findViewById(R.id.brightnessSeek);
         CheckBox option1CheckBox = (CheckBox) findViewById(R.id.option1);
         CheckBox option2CheckBox = (CheckBox) findViewById(R.id.option2);
         CheckBox option3CheckBox = (CheckBox) findViewById(R.id.option3);
         Button ConnectTestButton = (Button) findViewById(R.id.startScannerButton);
         Button backButton = (Button) findViewById(R.id.goBackButton);
         CheckBox option4CheckBox = (CheckBox) findViewById(R.id.optionLocationBasedNotify);

         // Brightness runs from 1 to 10, so a stored brightness outside that range is clamped by
         // the SeekBar when it is set below.
         brightnessSeekBar.setMax(10);
         brightnessSeekBar.setMin(1);

         ViewClickListener viewClickListener = new ViewClickListener(this, backButton, ConnectTestButton, 1);
         SettingsSeekListener settingsSeekListener = new SettingsSeekListener(this, brightnessSeekBar);
         SettingsCheckListener settingsCheckListener = new SettingsCheckListener(this, autoBrightnessCheckBox,
                    brightnessSeekBar, option1CheckBox, option2CheckBox, option3CheckBox, option4CheckBox);

         // Controls are filled before any listener is attached, so these setChecked and
         // setProgress calls cannot trigger a write-back.
         autoBrightnessCheckBox.setChecked(settingsManager.current.autoBrightness);
         brightnessSeekBar.setProgress(settingsManager.current.brightness);
         // With auto brightness on, the manual slider starts disabled.
         brightnessSeekBar.setEnabled(!settingsManager.current.autoBrightness);
         option1CheckBox.setChecked(settingsManager.current.tmapAutoRun);
         option2CheckBox.setChecked(settingsManager.current.useBootSound);
         option3CheckBox.setChecked(settingsManager.current.useBottomInfo);
         option4CheckBox.setChecked(settingsManager.current.useBgl);
         autoBrightnessCheckBox.setOnCheckedChangeListener(settingsCheckListener);
         brightnessSeekBar.setOnSeekBarChangeListener(settingsSeekListener);
         option1CheckBox.setOnCheckedChangeListener(settingsCheckListener);
         option2CheckBox.setOnCheckedChangeListener(settingsCheckListener);
         option3CheckBox.setOnCheckedChangeListener(settingsCheckListener);
         option4CheckBox.setOnCheckedChangeListener(settingsCheckListener);
         backButton.setOnClickListener(viewClickListener);
         ConnectTestButton.setOnClickListener(viewClickListener);

         // The backup is taken after every control shows the loaded values and before any user
         // edit can reach a listener.
         settingsManager.backupSettings();
      }

      @Override
      public final void onDestroy() {
         HudBleManager hudController = this.hudController;
         // Here both the boot sound and the save require connectionState 2;
         // AppUtils.releaseResources runs in every case before super.onDestroy.
         if (hudController.connectionState == 2) {
            hudController.sendBootSound();
            settingsManager.saveSettings();
         }
         AppUtils.releaseResources();
         super.onDestroy();
      }

      @Override
      public final boolean onKeyDown(int keyCode, KeyEvent event) {
         // 24 and 25 are KeyEvent's volume-up and volume-down codes. Volume is kept within 0 to
         // SettingsManager.maxVolume: at maxVolume an up press adds 1 and is then reset to
         // maxVolume. Every branch calls super, so the system still handles the key.
         if (keyCode == 24) {//! Android::VOLUME_UP
            ConfigData configData = this.settingsManager.current;
            configData.volume += 1;
            if (configData.volume > SettingsManager.maxVolume) {
               configData.volume = SettingsManager.maxVolume;
            }
            return super.onKeyDown(keyCode, event);
         } else if (keyCode != 25) {//! DOWN
            return super.onKeyDown(keyCode, event);
         }
         ConfigData configData2 = this.settingsManager.current;
         configData2.volume -= 1;
         if (configData2.volume < 0) {
            configData2.volume = 0;
         }
         return super.onKeyDown(keyCode, event);
      }

      @Override
      public final void onResume() {
         super.onResume();
         SettingsManager settingsManager2 = this.settingsManager;
         // Stream 3 is AudioManager.STREAM_MUSIC; reading it on each resume picks up changes made
         // while the screen was away and corrects any drift from the key counting above.
         settingsManager2.current.volume = settingsManager2.audioManager.getStreamVolume(3);
      }

      @Override
      public final void onStart() {
         super.onStart();
         // EdcManager is pointed at this activity on every start.
         EdcManager.getInstance().activity = this;
      }
   }
