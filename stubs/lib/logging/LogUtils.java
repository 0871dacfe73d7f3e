// Stand-in for a library logger: error() hands on to android.util.Log.e.
package logging;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
