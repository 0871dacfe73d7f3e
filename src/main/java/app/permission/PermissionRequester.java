/*
 * Static forwarder to Activity.requestPermissions; the activity's result callback gets requestCode
 * back to match its answer.
 */
package app.permission;

import android.app.Activity;

/** Asks the system for runtime permissions. */
public final class PermissionRequester {
    private PermissionRequester() {
    }

    public static void request(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
