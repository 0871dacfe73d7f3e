/*
 * Checks the path a refused licence takes once the SDK starts. Before each test the SDK flag, its
 * work listener and the drive state are cleared, and the returned HUD is closed after. The test
 * runs one start with an interlock service that refuses the licence. It then checks the service's
 * call order, that the SDK ends uninitialised while the manager stays marked as started, which
 * task was raised, and the failure dialog.
 */
package app.edc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.os.Looper;

import com.cyrifen.tmap.tmapsdk.edc.TmapEDCSDK;
import com.nortabex.hud2.MainActivity;

import java.time.Duration;
import java.util.Arrays;

import host.HudDevice;
import host.InterlockService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppTask;

@RunWith(RobolectricTestRunner.class)
public class InterlockTest {

    private HudDevice hud;

    @Before
    public void freshApp() {
        hud = EdcTestSupport.freshApp();
    }

    @After
    public void closeHud() {
        hud.close();
    }

    /** The SDK binds the interlock service, which refuses the licence, and the refusal path runs. */
    @Test
    public void refusedLicenceFinishesSdkRaisesTaskAndShowsDialog() {
        InterlockService service = InterlockService.start();
        ActivityManager.AppTask ours = task("com.nortabex.hud2");
        ActivityManager.AppTask other = task("com.example.other");
        ActivityManager activityManager = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
        // With the other package's task first in the list, picking the first task would raise the
        // wrong one; the asserts on both tasks catch that.
        Shadows.shadowOf(activityManager).setAppTasks(Arrays.asList(other, ours));
        Robolectric.buildActivity(MainActivity.class).setup();
        EdcManager edc = EdcManager.getInstance();
        // The failure dialog's message must end with this text.
        edc.bleState.statusText = "A241012345";

        edc.startSdk(true);
        // Runs main-looper work scheduled within four seconds of virtual time, so the delayed
        // steps of the refusal path run before the asserts.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        // bound, status callback registered, data callback refused and unregistered, then finished
        assertEquals(Arrays.asList(1, 3, 4, 2), service.calls);
        assertFalse(TmapEDCSDK.Companion.isInitialized());
        assertTrue(edc.started);
        assertTrue(Shadows.shadowOf(ours).hasMovedToFront());
        assertFalse(Shadows.shadowOf(other).hasMovedToFront());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String message = Shadows.shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.startsWith("<제품인증실패>") && message.endsWith("A241012345"));
    }

    /**
     * Makes a task whose recent-task info gives packageName's Main activity as its base activity.
     */
    private static ActivityManager.AppTask task(String packageName) {
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.baseActivity = new ComponentName(packageName, packageName + ".Main");
        Shadows.shadowOf(task).setTaskInfo(info);
        return task;
    }
}
