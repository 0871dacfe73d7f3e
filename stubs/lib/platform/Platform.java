// Stand-in for the library's platform check (EventBus's Android SDK detection).
package platform;

import android.os.Looper;

public final class Platform {
    private Platform() {
    }

    /** True when the Android framework with a main looper is present. */
    public static boolean isAndroid() {
        try {
            return Looper.getMainLooper() != null;
        } catch (Throwable e) {
            return false;
        }
    }
}
