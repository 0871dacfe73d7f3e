// Stand-in for Play services measurement's service: its logger, stored preferences, config,
// session tracker and event log, kept in memory.
package measurement;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MeasurementService {
    private final MeasurementLogger logger = new MeasurementLogger();
    private final Preferences preferences = new Preferences();
    private final Config config = new Config();
    private final Events events = new Events();
    public final SessionTracker sessionTracker = new SessionTracker();
    public boolean inBackground;

    /** The stand-in has no worker thread of its own: every thread counts as its worker. */
    public void checkOnWorkerThread() {
    }

    public MeasurementLogger logger() {
        return logger;
    }

    public Preferences preferences() {
        return preferences;
    }

    public Config config() {
        return config;
    }

    public Events events() {
        return events;
    }

    /** Stored values. */
    public static final class Preferences {
        public final BooleanValue backgroundFlag = new BooleanValue();
    }

    /** One stored boolean. */
    public static final class BooleanValue {
        public boolean value;

        public void set(boolean value) {
            this.value = value;
        }
    }

    /** Settings: session tracking on, flags at their defaults unless turned on. */
    public static final class Config {
        public boolean sessionTrackingDisabled;
        public final Set<MeasurementFlags> enabledFlags = new HashSet<>();

        public boolean isSessionTrackingDisabled() {
            return sessionTrackingDisabled;
        }

        public boolean isEnabled(String appId, MeasurementFlags flag) {
            return flag.defaultValue || enabledFlags.contains(flag);
        }
    }

    /** The events logged, in order, by name. */
    public static final class Events {
        public final List<String> names = new ArrayList<>();

        public void logEvent(long timestampMillis, Bundle params, String origin, String name) {
            names.add(name);
        }
    }
}
