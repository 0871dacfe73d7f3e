// Stand-in for material's bottom-sheet settle runnable owner: settleTo posts one j_2 case 11 step
// on the main looper unless one is already posted.
package sheet;

import android.os.Handler;
import android.os.Looper;

import androidx.activity.j_2;

public class SettlingTracker {
    public final Object behavior;
    public int targetState;
    public boolean posted;

    public SettlingTracker(Object behavior) {
        this.behavior = behavior;
    }

    public void settleTo(int state) {
        this.targetState = state;
        if (!posted) {
            posted = true;
            new Handler(Looper.getMainLooper()).post(new j_2(11, this));
        }
    }
}
