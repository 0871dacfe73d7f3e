// Stand-in for androidx.activity's ComponentActivity: an Activity with a fully-drawn reporter (j).
package androidx.activity;

import android.app.Activity;

public class n_2 extends Activity {
    /** Whether the activity has reported itself fully drawn. */
    public final p_2 j = new p_2();

    /** The framework's own back handling for the given activity (Activity.onBackPressed). */
    public static void d(n_2 activity) {
        activity.frameworkBackPressed();
    }

    @SuppressWarnings("deprecation")
    private void frameworkBackPressed() {
        super.onBackPressed();
    }
}
