// Stand-in for androidx.core's ContextCompat.getSystemService: hands on to Context.getSystemService(Class).
package w;

import android.content.Context;

public final class c_2 {
    private c_2() {
    }

    public static <T> T b(Context context, Class<T> serviceClass) {
        return context.getSystemService(serviceClass);
    }
}
