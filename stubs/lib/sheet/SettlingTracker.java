// Stand-in for material's bottom-sheet settle runnable owner: settleTo posts one TaskRunnable case
// 11 step on the main looper unless one is already posted.
package sheet;

import android.os.Handler;
import android.os.Looper;

import androidx.activity.TaskRunnable;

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
            new Handler(Looper.getMainLooper()).post(new TaskRunnable(11, this));
        }
    }
}
