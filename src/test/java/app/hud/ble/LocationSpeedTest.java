package app.hud.ble;

import static app.edc.EdcTestSupport.frame;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import app.edc.EdcTestSupport;
import host.HudDevice;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationSpeedTest {
    /**
     * Kept in a field so closeHud can close it after every test, including one that fails part
     * way.
     */
    private HudDevice hud;

    @After
    public void closeHud() {
        // Null when connectedHud threw before the field was assigned, so there is nothing to
        // close.
        if (hud != null) {
            hud.close();
        }
    }

    /** With the HUD connected, a location fix reaches it as a speed frame within a second. */
    @Test
    public void simulatedLocationReachesHudAsSpeedFrame() {
        hud = EdcTestSupport.connectedHud(false, true);
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // the registration is posted after locationUpdating is set: wait for the listener itself
        HudRig.waitFor("location listener", () -> !shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setSpeed(25f);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);

        // Two seconds of looper time covers the one-second delivery the test expects, and
        // drainFrames then flushes whatever was queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        EdcTestSupport.drainFrames();

        List<byte[]> speeds = hud.framesOf(0x02);
        // The fix's speed is 25 m/s and 25 × 3.6 = 90, so the expected payload is 90 then two zero
        // bytes. Only the last speed frame is compared, so frames sent before the fix do not
        // affect the result.
        assertArrayEquals(frame(0x02, 90, 0, 0), speeds.get(speeds.size() - 1));
    }
}
