// Stand-in for appcompat's AppCompatActivity: the app's screens extend it; it hands everything on to android.app.Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
