// Stand-in for androidx.core's ListViewAutoScrollHelper: scrolls list while animating; target gets
// the cancel event; shouldAnimate() is true while the list can still move the way it is going.
package autoscroll;

import android.view.View;
import android.widget.ListView;

public class AutoScroller {
    public final ListView list;
    public final View target;
    public final ScrollAnimator scroller = new ScrollAnimator();
    public boolean animating;
    public boolean needsReset;
    public boolean needsCancel;

    public AutoScroller(ListView list) {
        this.list = list;
        this.target = list;
    }

    public boolean shouldAnimate() {
        float velocity = scroller.targetVelocityY;
        return velocity != 0.0f && list.canScrollList(velocity > 0.0f ? 1 : -1);
    }
}
