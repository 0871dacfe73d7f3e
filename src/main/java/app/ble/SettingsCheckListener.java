/*
 * One listener shared by several settings check boxes. It finds which box fired by comparing
 * against its stored references, then writes the new state into the current config of the
 * activity's settings manager. Only the auto-brightness box does more: it disables the manual
 * brightness bar and asks the HUD controller to reapply the brightness mode. Nothing is saved
 * here; the close button in ViewClickListener calls saveSettings.
 */
package app.ble;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.nortabex.hud2.SettingsActivity;

public final class SettingsCheckListener implements CompoundButton.OnCheckedChangeListener {
  public final SettingsActivity activity;
  public final CheckBox autoBrightnessBox;
  public final SeekBar brightnessBar;
  public final CheckBox firstOptionBox;
  public final CheckBox secondOptionBox;
  public final CheckBox thirdOptionBox;
  public final CheckBox fourthOptionBox;

  public SettingsCheckListener(SettingsActivity activity, CheckBox autoBrightnessBox, SeekBar brightnessBar, CheckBox firstOptionBox, CheckBox secondOptionBox, CheckBox thirdOptionBox, CheckBox fourthOptionBox) {
    this.activity = activity;
    this.autoBrightnessBox = autoBrightnessBox;
    this.brightnessBar = brightnessBar;
    this.firstOptionBox = firstOptionBox;
    this.secondOptionBox = secondOptionBox;
    this.thirdOptionBox = thirdOptionBox;
    this.fourthOptionBox = fourthOptionBox;
  }

  @Override
  public final void onCheckedChanged(CompoundButton button, boolean checked) {
    SettingsActivity activity = this.activity;
    // Boxes are matched with equals against the five saved references, and a button that matches
    // none of them is ignored.
    if(button.equals(this.autoBrightnessBox)) {
      activity.settingsManager.current.autoBrightness = checked;
      // checked ^ true is the same as !checked, so the manual slider is disabled while auto
      // brightness is on and enabled when it is off.
      this.brightnessBar.setEnabled(checked ^ true);
      // The flag is stored in the config before this call.
      activity.hudController.applyBrightnessMode();
   } else if(button.equals(this.firstOptionBox)) {
      activity.settingsManager.current.tmapAutoRun = checked;
   } else if(button.equals(this.secondOptionBox)) {
      activity.settingsManager.current.useBootSound = checked;
   } else if(button.equals(this.thirdOptionBox)) {
      activity.settingsManager.current.useBottomInfo = checked;
   } else if(button.equals(this.fourthOptionBox)) {
      activity.settingsManager.current.useBgl = checked;
   }

   }
}
