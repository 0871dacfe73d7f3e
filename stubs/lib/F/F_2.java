// Stand-in for androidx.core's ViewCompat.requestApplyInsets: hands on to View.requestApplyInsets.
package F;

import android.view.View;

public final class F_2 {
    private F_2() {
    }

    public static void c(View view) {
        view.requestApplyInsets();
    }
}
