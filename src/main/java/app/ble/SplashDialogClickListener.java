/*
 * A dialog button handler for the splash screen. Every type ends by finishing the splash activity,
 * and type 1 first opens the store listing for this app's own package name.
 */
package app.ble;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.nortabex.hud2.SplashActivity;

public final class SplashDialogClickListener implements DialogInterface.OnClickListener {
  // 1 opens the store page, every other type just closes the screen
  public final int type;
  public final SplashActivity activity;

  public SplashDialogClickListener(SplashActivity activity, int type) {
    this.type = type;
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    SplashActivity splashActivity;
    int flag;
    switch(this.type) {
    case 0:
      splashActivity = this.activity;
      flag = SplashActivity.defaultFlag;
      break;
    case 1:
      splashActivity = this.activity;
      flag = SplashActivity.defaultFlag;
      // The market: URI needs an app that handles it; startActivity throws
      // ActivityNotFoundException if nothing resolves the intent.
      Intent marketIntent = new Intent("android.intent.action.VIEW");
      String packageName = splashActivity.getPackageName();
      marketIntent.setData(Uri.parse("market://details?id=" + packageName));
      splashActivity.startActivity(marketIntent);
      splashActivity.finish();
      // Returns early because finish was already called in this branch.
      return;
    case 2:
      splashActivity = this.activity;
      flag = SplashActivity.defaultFlag;
      break;
    case 3:
      splashActivity = this.activity;
      flag = SplashActivity.defaultFlag;
      break;
    default:
      splashActivity = this.activity;
      flag = SplashActivity.defaultFlag;
   }

   // Reached by types 0, 2 and 3 and by any other value, all of which only close the splash
   // screen.
   splashActivity.finish();
}
}
