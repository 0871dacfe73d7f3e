package util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * Screen helpers shared by the activities.
 */
public final class ActivityUtils {

    /** Set once the splash's user check has passed. */
    public static boolean userChecked;

    /** When back was last pressed without leaving (elapsed realtime, ms). */
    private static long lastBackPress;

    private ActivityUtils() {
    }

    /**
     * The back-press rule: back twice within 2 s leaves. The first press shows a toast and
     * returns false; a second press within 2 s returns true.
     */
    public static boolean confirmExit(Activity activity) {
        long now = SystemClock.elapsedRealtime();
        if (lastBackPress != 0L && now - lastBackPress < 2000L) {
            lastBackPress = 0L;
            return true;
        }
        lastBackPress = now;
        Toast.makeText(activity, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
        return false;
    }

    /** Keeps the screen on while the activity is shown. */
    public static void applyWindowSettings(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** Keeps the screen in portrait, as the layouts are drawn. */
    public static void applyScreenSettings(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
