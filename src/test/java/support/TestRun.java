// Shared test helper: the vendor server stand-in on this machine, the phone on- or offline, and
// bounded waits for replies that arrive on a background thread and then run on the UI thread.
package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.nortabex.hud2.HUDApplication;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.ble.VersionCheckTask;
import app.edc.HudManager;
import app.edc.SettingsManager;
import host.VendorServer;

public final class TestRun {
    private TestRun() {
    }

    /** Starts the server stand-in, points the app at it, puts the phone online and drops settings a former test left. */
    public static VendorServer server() throws Exception {
        VendorServer server = new VendorServer();
        server.trustInThisJvm();
        HudManager.getInstance();
        HudManager.serverHost = server.hostAndPort();
        VersionCheckTask.versionUrl = "http://" + server.hostAndPort() + "/T800/version.txt";
        freshSettings();
        online(true);
        return server;
    }

    /** The settings singleton outlives a test: read this test's preferences instead. */
    public static void freshSettings() {
        SettingsManager.instance = null;
        HUDApplication.settings = SettingsManager.getInstance();
    }

    /** The active network has internet access, or not. */
    public static void online(boolean internet) {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (internet) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** Runs the main looper (100 ms of its clock a round) until the condition holds; fails after 10 s. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
