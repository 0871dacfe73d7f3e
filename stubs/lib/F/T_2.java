// Stand-in for androidx.core's ViewCompat: a holds per-view animators.
package F;

import java.util.WeakHashMap;

public final class T_2 {
    public static final WeakHashMap a = new WeakHashMap();

    private T_2() {
    }
}
