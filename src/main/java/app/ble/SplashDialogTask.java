/*
 * A UI-thread runnable that shows a splash-screen error dialog with the response's message.
 * SplashResponseHandler posts it with type 1 for a failed version check, 2 for a failed user check
 * and 3 for a failed terms check. Each dialog's button finishes the splash activity through
 * SplashDialogClickListener.
 */
package app.ble;

import android.util.Log;
import android.view.WindowManager;

import com.nortabex.hud2.SplashActivity;

import app.edc.EdcResponse;
import ui.DialogBuilder;
import ui.DialogParams;

public final class SplashDialogTask implements Runnable {
  public final int type;
  public final SplashActivity activity;
  public final EdcResponse result;

  public SplashDialogTask(SplashActivity activity, EdcResponse result, int type) {
    this.type = type;
    this.activity = activity;
    this.result = result;
  }

  @Override
  public final void run() {
    // Type 3 from the terms check has no case of its own and falls to default, which uses listener
    // type 4.
    switch(this.type) {
    case 1:
      EdcResponse versionResult = this.result;
      SplashActivity versionActivity = this.activity;

      try {
         DialogBuilder versionBuilder = new DialogBuilder(versionActivity);
         versionBuilder.setMessage(versionResult.getErrorMessage());
         // Listener type 0 only finishes the activity.
         versionBuilder.setButton(new SplashDialogClickListener(versionActivity, 0));
         // Only this branch sets a cancel listener, passed through the builder's params with type
         // 1.
         SplashCancelListener cancelListener = new SplashCancelListener(versionActivity, 1);
         ((DialogParams)versionBuilder.params).cancelListener = cancelListener;
         versionBuilder.show();
      } catch (WindowManager.BadTokenException e) {
         Log.e("TAG", "Failed to show dialog CheckVersion", e);
         versionActivity.finish();
   }
   break;
    case 2:
      EdcResponse userResult = this.result;
      SplashActivity userActivity = this.activity;
      DialogBuilder userBuilder = new DialogBuilder(userActivity);
      userBuilder.setMessage(userResult.getErrorMessage());
      SplashDialogClickListener userListener = new SplashDialogClickListener(userActivity, 3);
      userBuilder.setButton(userListener);
      userBuilder.show();
      break;
    default:
      EdcResponse otherResult = this.result;
      SplashActivity otherActivity = this.activity;
      DialogBuilder otherBuilder = new DialogBuilder(otherActivity);
      otherBuilder.setMessage(otherResult.getErrorMessage());
      SplashDialogClickListener otherListener = new SplashDialogClickListener(otherActivity, 4);
      otherBuilder.setButton(otherListener);
      otherBuilder.show();
  }

   }
}
