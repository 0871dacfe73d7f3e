// Stand-in for Firebase's app object: a is its context; a() checks that the app was not deleted.
package w1;

import android.content.Context;

public class g_2 {
    public final Context a;
    public boolean deleted;

    public g_2(Context context) {
        this.a = context;
    }

    public void a() {
        if (deleted) {
            throw new IllegalStateException("FirebaseApp was deleted");
        }
    }
}
