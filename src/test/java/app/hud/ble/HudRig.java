package app.hud.ble;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import app.edc.EdcManager;
import app.edc.HudManager;
import app.edc.SettingsManager;
import bus.MessageBus;
import com.nortabex.hud2.AutoConnectReceiver;
import com.nortabex.hud2.HUDApplication;
import host.HudDevice;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Test helper: the HUD stand-in beside an app started afresh, and waiting on the main looper. */
public final class HudRig {
    private HudRig() {
    }

    /**
     * Grants the runtime permissions, drops what earlier tests left in the singletons and the bus,
     * sets up the HUD, then runs the application's start again so its singletons are this test's.
     */
    public static HudDevice start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        MessageBus bus = MessageBus.getDefault();
        synchronized (bus) {
            bus.typesBySubscriber.clear();
            bus.subscriptionsByEventType.clear();
            bus.stickyEvents.clear();
        }
        try {
            app.unregisterReceiver(HudBleManager.instance.stateReceiver);
        } catch (RuntimeException notRegistered) {
            // the application's start registered no receiver of this instance
        }
        HudBleManager.instance = null;
        SettingsManager.instance = null;
        EdcManager.instance = null;
        HudManager.notificationManager = null;
        AutoConnectReceiver.startInProgress = false;
        AutoConnectReceiver.startRequested = false;
        HudDevice hud = new HudDevice();
        ((HUDApplication) app).onCreate();
        return hud;
    }

    /** Runs the main looper (its clock moving 100 ms a turn) until done holds; fails after 30 s. */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000L;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
