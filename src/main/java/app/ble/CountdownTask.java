/*
 * A timer task that treats the activity's lastRequestTime as whole seconds left. On each run it
 * splits that value into minutes and seconds, and posts the text to the UI thread because timer
 * tasks run on the Timer's own thread. It then lowers the count by one, or at zero posts a final
 * UI task and cancels the activity's countdown.
 */
package app.ble;

import androidx.activity.PostedTask;

import com.nortabex.hud2.SMSAuthorizationActivity;

import java.util.TimerTask;

import ui.UiTask;

// Shows the remaining verification time and counts it down once per tick.
public final class CountdownTask extends TimerTask {
  public final SMSAuthorizationActivity activity;

  public CountdownTask(SMSAuthorizationActivity activity) {
    this.activity = activity;
  }

  @Override
  public final boolean cancel() {
    return super.cancel();
  }

  @Override
  public final void run() {
    SMSAuthorizationActivity activity = this.activity;
    long remaining = activity.lastRequestTime;
    // For example, 125 gives 2 minutes and 5 seconds, which is shown as 02:05.
    int minutes = (int)(remaining / 60L);
    activity.remainingSeconds = (int)(remaining % 60L);
    Object[] args = new Object[]{minutes, activity.remainingSeconds};
    String text = String.format("남은 시간 %02d:%02d", args);
    activity.runOnUiThread(new UiTask(this, 12, text));
    long current = activity.lastRequestTime;
    // The zero value has already been displayed above, so 00:00 appears once before the countdown
    // stops.
    if(current == 0L) {
      activity.runOnUiThread(new PostedTask(13, activity));
      activity.countdownTask.cancel();
    } else {
      activity.lastRequestTime = current - 1L;
    }
  }
}
