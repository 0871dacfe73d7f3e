// Stand-in for androidx.core's ListViewCompat: scrollListBy hands on to ListView.scrollListBy.
package autoscroll;

import android.widget.ListView;

public final class ListScrollHelper {
    private ListScrollHelper() {
    }

    public static void scrollListBy(ListView list, int y) {
        list.scrollListBy(y);
    }
}
