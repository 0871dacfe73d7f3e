// Stand-in for a library view that refreshes its drawable state from a posted runnable (pendingRunnable).
package widget;

import android.content.Context;
import android.view.View;

public class StateView extends View {
    public Runnable pendingRunnable;

    public StateView(Context context) {
        super(context);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
    }
}
