package app.tasks;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import util.LogBuilder;

import com.google.android.gms.internal.measurement.N1_2;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * Runs one of two jobs chosen by taskType. 0 shows the soft keyboard for a View target. Any other
 * value runs one refresh pass over the installation target.
 */
public final class InstallationTask implements Runnable {
    public final int taskType;
    public final Object target;
    public final boolean skipCache;

    public InstallationTask(int taskType, Object target) {
        this.taskType = taskType;
        this.target = target;
        this.skipCache = false;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                // showSoftInput task
                View view = (View) this.target;
                WindowInsetsControllerCompat imeController = null;

                // On API 30 and up the controller comes from ViewCompat.getWindowInsetsController.
                // Below that, one is built only when an Activity with a non-null window is found.
                if (this.skipCache) {
                    if (Build.VERSION.SDK_INT >= 30) {
                        imeController = ViewCompat.getWindowInsetsController(view);
                    } else {
                        Context context = view.getContext();
                        // Walks the ContextWrapper chain to the hosting Activity. It stops at the
                        // first Activity even if that Activity's window is null, and ends with no
                        // controller when the chain holds no Activity.
                        while (context instanceof ContextWrapper) {
                            if (context instanceof Activity) {
                                Window window = ((Activity) context).getWindow();
                                if (window != null) {
                                    imeController = new WindowInsetsControllerCompat(window, view);
                                }
                                break;
                            } else {
                                context = ((ContextWrapper) context).getBaseContext();
                            }
                        }
                    }

                    // When a controller exists, it handles the request and the InputMethodManager
                    // path below is skipped.
                    if (imeController != null) {
                        imeController.impl.showSoftInput();
                        return;
                    }
                }

                Context context = view.getContext();
                InputMethodManager imm = ContextCompat.getSystemService(context, InputMethodManager.class);
                // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
                imm.showSoftInput(view, 1);
                break;

            default:
                // FID installation task
                Z1.a_2 installations = (Z1.a_2) this.target;
                boolean forceRefresh = this.skipCache;
                Object object = Z1.a_2.m;
                installations.getClass();
                Object synced = Z1.a_2.m;
                a2.a_2 entry;
                // The stored entry is read while holding both the shared monitor and the object
                // from N1_2.c. The finally calls q() on that object even when x() throws, and a
                // null result is allowed.
                synchronized (synced) {
                    w1.g_2 appInstance = installations.a;
                    appInstance.a();
                    N1_2 processLock = N1_2.c(appInstance.a);

                    try {
                        entry = installations.c.x();
                    } finally {
                        if (processLock != null) {
                            processLock.q();
                        }
                    }
                }

                a2.c_2 errorStatus;
                a2.a_2 updated;
                try {
                    errorStatus = a2.c_2.REGISTER_ERROR;
                    a2.c_2 status = entry.b;

                    // Entries in REGISTER_ERROR or UNREGISTERED go through e(). All others are
                    // refreshed through a() only when forced or when the token check below fails.
                    if (status == errorStatus || status == a2.c_2.UNREGISTERED) {
                        updated = installations.e(entry);
                    } else {
                        if (!forceRefresh) {
                            Z1.f_2 fidValidator = installations.d;
                            fidValidator.getClass();
                            // An entry with an empty token always falls through to a refresh.
                            if (!TextUtils.isEmpty(entry.c)) {
                                // The check is done in seconds. With f = 1000 and e = 3600,
                                // expiresAt is 4600, and the entry is kept while now plus Z1.f_2.b
                                // is at most 4600.
                                long expiresAt = entry.f + entry.e;
                                TimeUnit unit = TimeUnit.MILLISECONDS;
                                fidValidator.a.getClass();
                                if (expiresAt >= unit.toSeconds(System.currentTimeMillis()) + Z1.f_2.b) {
                                    return;
                                }
                            }
                        }
                        updated = installations.a(entry);
                    }
                } catch (Z1.c_2 e) {
                    installations.f();
                    return;
                }

                // The result is written back under the same two locks as the read. The refresh
                // call above runs outside them.
                synchronized (synced) {
                    w1.g_2 appInstance = installations.a;
                    appInstance.a();
                    N1_2 processLock = N1_2.c(appInstance.a);

                    try {
                        installations.c.t(updated);
                    } finally {
                        if (processLock != null) {
                            processLock.q();
                        }
                    }
                }

                synchronized (installations) {
                    // Listeners are consulted only when the identifier in field a differs between
                    // the old and new entry.
                    if (installations.k.size() != 0 && !TextUtils.equals(entry.a, updated.a)) {
                        Iterator listeners = installations.k.iterator();

                        if (listeners.hasNext()) {
                            LogBuilder.checkCast(listeners.next());
                            throw null;
                        }
                    }
                }

                // j is updated only for a REGISTERED result.
                if (updated.b == a2.c_2.REGISTERED) {
                    String fid = updated.a;
                    synchronized (installations) {
                        installations.j = fid;
                    }
                }

                a2.c_2 newStatus = updated.b;
                // REGISTER_ERROR, NOT_GENERATED and ATTEMPT_MIGRATION all end in f(). Every other
                // status goes to g(updated).
                if (newStatus == errorStatus) {
                    new Z1.c_2();
                    installations.f();
                } else if (newStatus != a2.c_2.NOT_GENERATED && newStatus != a2.c_2.ATTEMPT_MIGRATION) {
                    installations.g(updated);
                } else {
                    new IOException("Installation ID could not be validated with the Firebase servers (maybe it was deleted). Firebase Installations will need to create a new Installation ID and auth token. Please retry your last request.");
                    installations.f();
                }
                return;
        }
    }
}
