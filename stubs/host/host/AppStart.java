// The start: does the host's part under Robolectric and no more. It starts the host stand-ins,
// launches the manifest's launcher activity, runs the main looper and prints what the screens show.
// Run it with the README's start command; it is not one of the tests.
package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.nortabex.hud2.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.ble.VersionCheckTask;
import app.edc.HudManager;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        try (VendorServer server = new VendorServer(); HudDevice hud = new HudDevice()) {
            server.trustInThisJvm();
            HudManager.serverHost = server.hostAndPort();
            VersionCheckTask.versionUrl = "http://" + server.hostAndPort() + "/T800/version.txt";

            // The phone is online: its active network has internet access.
            ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);

            // The navigation app is installed and its interlock service answers the SDK's bind.
            InterlockService.start();

            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            String shown = print(activity, "");
            for (int step = 0; step < 5; step++) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                Thread.sleep(500);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
                if (next != null) {
                    activity = Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                            .setup().get();
                }
                shown = print(activity, shown);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("[dialog] " + texts(dialog.getWindow().getDecorView()));
            }
        }
    }

    /** Prints the screen when it shows something new; returns what it shows. */
    private static String print(Activity activity, String before) {
        String screen = "[" + activity.getClass().getSimpleName() + "]" + texts(activity.getWindow().getDecorView());
        if (!screen.equals(before)) {
            System.out.println(screen);
        }
        return screen;
    }

    /** The texts of the visible text views and buttons, in layout order. */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }
}
