// Stand-in for EventBus's Android logger: writes the bus's messages to android.util.Log.
package bus;

import android.util.Log;

import java.util.logging.Level;

import org.greenrobot.eventbus.Logger;

public final class BusLogger implements Logger {
    private static final String TAG = "EventBus";

    /**
     * Unlike EventBus, which drops messages at Level.OFF, this stub writes them at ERROR priority.
     */
    @Override
    public void log(Level level, String msg) {
        Log.println(priority(level), TAG, msg);
    }

    @Override
    public void log(Level level, String msg, Throwable th) {
        Log.println(priority(level), TAG, msg + "\n" + Log.getStackTraceString(th));
    }

    private static int priority(Level level) {
        int value = level.intValue();
        if (value < 800) {
            return value < 500 ? Log.VERBOSE : Log.DEBUG;
        }
        if (value < 900) {
            return Log.INFO;
        }
        return value < 1000 ? Log.WARN : Log.ERROR;
    }
}
