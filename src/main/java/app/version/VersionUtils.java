package app.version;

import android.os.Build;

/** Android version checks. */
public final class VersionUtils {
    private VersionUtils() {
    }

    /** POST_NOTIFICATIONS is a runtime permission from Android 13. */
    public static boolean supportsNotificationPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
