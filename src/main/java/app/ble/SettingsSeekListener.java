/*
 * Handles the brightness slider. While the user drags it, each value goes into the in-memory
 * config. When the drag ends, the stored brightness is sent over BLE, and whether auto brightness
 * is on decides which argument slot carries it.
 */
package app.ble;

import android.widget.SeekBar;

import com.nortabex.hud2.R;
import com.nortabex.hud2.SettingsActivity;

import app.edc.ConfigData;
import app.edc.SettingsManager;
import app.hud.ble.BleCommands;

public final class SettingsSeekListener implements SeekBar.OnSeekBarChangeListener {
  public final SettingsActivity activity;
  public final SeekBar seekBar;

  public SettingsSeekListener(SettingsActivity activity, SeekBar seekBar) {
    this.activity = activity;
    this.seekBar = seekBar;
  }

  @Override
  public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
    // Progress changes made by code rather than by the user are ignored.
    if(fromUser) {
      if(bar.equals(this.seekBar)) {
         this.activity.settingsManager.current.brightness = progress;
      }

   }
}

   @Override
   public final void onStartTrackingTouch(SeekBar bar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar bar) {
   ConfigData config = SettingsManager.getInstance().current;
   if(bar.getId() == R.id.brightnessSeek) {
      // Manual mode sends (1, 0, brightness); auto mode sends (0, brightness, 0).
      if(!config.autoBrightness) {
         BleCommands.sendBrightness(1, 0, config.brightness);
      } else {
         BleCommands.sendBrightness(0, config.brightness, 0);
      }
   }

   }
}
