// Stand-in for androidx.activity's ComponentActivity: an Activity with a fully-drawn reporter.
package androidx.activity;

import android.app.Activity;

public class ComponentActivity extends Activity {
    /** Whether the activity has reported itself fully drawn. */
    public final FullyDrawnReporter fullyDrawnReporter = new FullyDrawnReporter();

    /** The framework's own back handling for the given activity (Activity.onBackPressed). */
    public static void superOnBackPressed(ComponentActivity activity) {
        activity.frameworkBackPressed();
    }

    @SuppressWarnings("deprecation")
    private void frameworkBackPressed() {
        super.onBackPressed();
    }
}
