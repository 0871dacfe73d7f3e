package helpers;

import android.content.Context;

/**
 * Picks the context that lasts as long as the app for a given context.
 */
public final class ContextHelper {
    private ContextHelper() {
    }

    /** The application context, or the context itself when it has none (as in some tests). */
    public static Context resolve(Context context) {
        Context application = context.getApplicationContext();
        return application != null ? application : context;
    }
}
