package app.content;

import android.content.Context;
import android.os.Process;

/** Permission state of this process: PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1). */
public final class ContextPermissions {
    private ContextPermissions() {
    }

    public static int check(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
