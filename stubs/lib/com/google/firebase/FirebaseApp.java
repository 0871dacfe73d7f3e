// Stand-in for Firebase's app object: applicationContext is its context; checkNotDeleted() checks
// that the app was not deleted.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public final Context applicationContext;
    public boolean deleted;

    public FirebaseApp(Context context) {
        this.applicationContext = context;
    }

    public void checkNotDeleted() {
        if (deleted) {
            throw new IllegalStateException("FirebaseApp was deleted");
        }
    }
}
