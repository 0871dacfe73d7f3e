/*
 * Handles the permissions screen's dialog buttons, and every path ends by finishing the activity
 * along with the others of its affinity. When which is 0 it first opens the system's app details
 * settings page for this package.
 */
package app.ble;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.nortabex.hud2.PermissionsActivity;

public final class PermissionDialogListener implements DialogInterface.OnClickListener {
    public final int which;
    public final Activity activity;

    public PermissionDialogListener(PermissionsActivity activity, int which) {
        this.which = which;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(this.which) {
            case 0:

                try {
                    Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    settingsIntent.setData(Uri.parse("package:" + this.activity.getApplicationContext().getPackageName()));
                    settingsIntent.addCategory("android.intent.category.DEFAULT");
                    // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK.
                    settingsIntent.setFlags(268435456);
                    this.activity.startActivity(settingsIntent);
                } catch (ActivityNotFoundException e) {
                    Log.e("PermissionsActivity", "Exception : " + e);
                    // If no activity handles the details page, the application list settings
                    // screen is opened instead with request code 20; finishAffinity runs right
                    // after either launch.
                    this.activity.startActivityForResult(new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS"), 20);
                }

                this.activity.finishAffinity();
                break;
            default:
                this.activity.finishAffinity();
        }

    }
}
