/*
 * A runnable that starts the splash version check by calling checkAppVersion on the activity. The
 * type picks a branch, but every value leads to the same call.
 */
package app.ble;

import com.nortabex.hud2.SplashActivity;

public final class SplashRunnable implements Runnable {
  public final int type;
  public final SplashActivity activity;

  public SplashRunnable(SplashActivity activity, int type) {
    this.type = type;
    this.activity = activity;
  }

  @Override
  public final void run() {
    switch(this.type) {
    case 0:
      SplashActivity firstActivity = this.activity;
      firstActivity.checkAppVersion();
      break;
    default:
      SplashActivity otherActivity = this.activity;
      otherActivity.checkAppVersion();
   }

   }
}
