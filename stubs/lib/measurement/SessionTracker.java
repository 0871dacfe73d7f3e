// Stand-in for Play services measurement's session tracker: a timer that would end an idle session
// and endSession, which records when the session ended.
package measurement;

public class SessionTracker {
    public final Timer timer = new Timer();
    public boolean sessionActive = true;
    public long endedAtElapsedRealtime = -1L;

    public void endSession(boolean logEvent, boolean fromTimer, long elapsedRealtime) {
        sessionActive = false;
        endedAtElapsedRealtime = elapsedRealtime;
    }

    /** The idle timer; cancel() stops it. */
    public static final class Timer {
        public boolean scheduled;

        public void cancel() {
            scheduled = false;
        }
    }
}
