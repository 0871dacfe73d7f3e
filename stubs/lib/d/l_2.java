// Stand-in for appcompat's AppCompatActivity: the app's screens extend it; it hands everything on to android.app.Activity.
package d;

import android.app.Activity;

public class l_2 extends Activity {
}
