// Stand-in for androidx.core's ViewCompat.getWindowInsetsController (API 30+): the controller of
// the view's window, or null when the view has none.
package F;

import android.view.View;
import android.view.WindowInsetsController;

public final class N_2 {
    private N_2() {
    }

    public static G0_2 b(View view) {
        WindowInsetsController controller = view.getWindowInsetsController();
        return controller == null ? null : new G0_2(controller);
    }
}
