// Stand-in for androidx.core's ViewCompat: animatorMap holds the property animators it made per view.
package views;

import java.util.WeakHashMap;

public final class ViewHelper {
    public static final WeakHashMap animatorMap = new WeakHashMap();

    private ViewHelper() {
    }
}
