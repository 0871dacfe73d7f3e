// Stand-in for androidx.core's ContextCompat: a is its shared lock.
package w;

public final class g_2 {
    public static final Object a = new Object();

    private g_2() {
    }
}
