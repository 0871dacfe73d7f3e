package app.permission;

import android.app.Activity;

/** Whether the system wants a rationale shown before asking for a permission again. */
public final class RationaleHelper {
    private RationaleHelper() {
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
