/*
 * A dialog button handler that picks its action by type and casts target to a different class for
 * each case. Type 0 finishes an SMS authorization screen. Type 1 opens the store listing for a
 * package id. Any other type launches device registration from the listener's controller activity.
 * The target passed in must match the type, or the cast throws ClassCastException.
 */
package app.ble;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.nortabex.hud2.DeviceRegistrationActivity;
import com.nortabex.hud2.R;
import com.nortabex.hud2.SMSAuthorizationActivity;

import app.edc.EdcEventListener;
import app.edc.EdcManager;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
  public final int type;
  public final Object target;

  public DialogClickListener2(int type, Object target) {
    this.type = type;
    this.target = target;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    switch(this.type) {
    case 0:
      SMSAuthorizationActivity smsActivity = (SMSAuthorizationActivity)this.target;
      smsActivity.finish();
      break;
    case 1:
      EdcManager manager = (EdcManager)this.target;
      Intent marketIntent = new Intent("android.intent.action.VIEW");
      // The package id comes from the brand string resource, not from getPackageName.
      String packageId = manager.activity.getResources().getString(R.string.brand);
      marketIntent.setData(Uri.parse("market://details?id=" + packageId));
      manager.activity.startActivity(marketIntent);
      break;
    // Every type other than 0 and 1 lands here, so the target must be an EdcEventListener.
    default:
      EdcEventListener listener = (EdcEventListener)this.target;
      Intent registrationIntent = new Intent(listener.controller.activity, DeviceRegistrationActivity.class);
      listener.controller.activity.startActivity(registrationIntent);
   }

   }
}
