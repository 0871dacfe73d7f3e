// Stand-in for Play services measurement's logger: three channels handing on to android.util.Log.
package measurement;

import android.util.Log;

public class MeasurementLogger {
    public final Channel verbose = new Channel(Log.VERBOSE);
    public final Channel debug = new Channel(Log.DEBUG);
    public final Channel warn = new Channel(Log.WARN);

    /** One log level. */
    public static final class Channel {
        private final int priority;

        Channel(int priority) {
            this.priority = priority;
        }

        public void log(String message) {
            Log.println(priority, "FA", message);
        }

        public void logValue(Object value, String message) {
            Log.println(priority, "FA", message + ", " + value);
        }
    }
}
