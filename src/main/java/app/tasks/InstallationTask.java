/*
 * Runs one of two jobs, chosen by taskType. Type 0 shows the soft keyboard for the target View,
 * through a window insets controller when one is found and otherwise through InputMethodManager.
 * Any other type runs one Firebase installation refresh for the target FirebaseInstallations. It
 * reads the stored entry under the generate-FID lock, registers it or refreshes its auth token
 * with the server, writes the result back under the same lock, updates cachedFid and then reports
 * a result or a failure. The lock sections and the cachedFid update share state with the
 * installations object, so the order of read, server call, write and notify must be kept.
 */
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
import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.FirebaseInstallationsException;
import com.google.firebase.installations.Utils;
import com.google.firebase.installations.local.PersistedInstallationEntry;
import com.google.firebase.installations.local.RegistrationStatus;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public final class InstallationTask implements Runnable {
    /**
     * 0 means show the soft keyboard; any other value means run the installation refresh.
     */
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

                    if (imeController != null) {
                        imeController.impl.showSoftInput();
                        return;
                    }
                }

                // Flag 1 is InputMethodManager.SHOW_IMPLICIT, a show request not marked as
                // explicitly asked for by the user.
                Context context = view.getContext();
                InputMethodManager imm = ContextCompat.getSystemService(context, InputMethodManager.class);
                imm.showSoftInput(view, 1);
                break;

            default:
                // FID installation task
                FirebaseInstallations installations = (FirebaseInstallations) this.target;
                boolean forceRefresh = this.skipCache;
                // lockGenerateFid is a static monitor, so every FirebaseInstallations instance in
                // the process serializes its reads and writes of the stored entry through it.
                Object synced = FirebaseInstallations.lockGenerateFid;
                PersistedInstallationEntry entry;
                // The stored entry is read while holding both the shared monitor and the object
                // from N1_2.c. The finally calls q() on that object even when the read throws, and
                // a null result is allowed.
                synchronized (synced) {
                    FirebaseApp appInstance = installations.firebaseApp;
                    // checkNotDeleted runs before storage is touched, so an app that has been
                    // deleted fails before any read.
                    appInstance.checkNotDeleted();
                    N1_2 processLock = N1_2.c(appInstance.applicationContext);

                    try {
                        // The entry is taken out while the lock is held, and the server calls
                        // below run outside it, so other users of the monitor are not blocked
                        // during network I/O.
                        entry = installations.persistedInstallation.readPersistedInstallationEntryValue();
                    } finally {
                        if (processLock != null) {
                            processLock.q();
                        }
                    }
                }

                RegistrationStatus errorStatus;
                PersistedInstallationEntry updated;
                try {
                    // errorStatus is kept in a local so the same value is compared again after the
                    // server call.
                    errorStatus = RegistrationStatus.REGISTER_ERROR;
                    RegistrationStatus status = entry.registrationStatus;

                    // Entries in REGISTER_ERROR or UNREGISTERED go through registerFidWithServer(). All
                    // others are refreshed through fetchAuthTokenFromServer() only when forced or
                    // when the token check below fails.
                    if (status == errorStatus || status == RegistrationStatus.UNREGISTERED) {
                        updated = installations.registerFidWithServer(entry);
                    } else {
                        if (!forceRefresh) {
                            Utils fidValidator = installations.utils;
                            if (!TextUtils.isEmpty(entry.authToken)) {
                                // The check is done in seconds. With a creation time of 1000 and a
                                // lifetime of 3600, expiresAt is 4600, and the entry is kept while
                                // now plus AUTH_TOKEN_EXPIRATION_BUFFER_IN_SECS is at most 4600.
                                long expiresAt = entry.tokenCreationEpochInSecs + entry.expiresInSecs;
                                TimeUnit unit = TimeUnit.MILLISECONDS;
                                if (expiresAt >= unit.toSeconds(System.currentTimeMillis()) + Utils.AUTH_TOKEN_EXPIRATION_BUFFER_IN_SECS) {
                                    // Returning here leaves the stored entry untouched: nothing is
                                    // written, no listener is consulted, and neither recordResult
                                    // nor recordFailure is called.
                                    return;
                                }
                            }
                        }
                        updated = installations.fetchAuthTokenFromServer(entry);
                    }
                } catch (FirebaseInstallationsException e) {
                    // A server failure is reported and the method returns before the write below,
                    // so storage keeps the entry it already had.
                    installations.recordFailure();
                    return;
                }

                synchronized (synced) {
                    FirebaseApp appInstance = installations.firebaseApp;
                    appInstance.checkNotDeleted();
                    N1_2 processLock = N1_2.c(appInstance.applicationContext);

                    try {
                        // The server's entry is stored under the same monitor as the read, before
                        // listeners or the cache are touched, so any later read under the monitor
                        // sees the new entry.
                        installations.persistedInstallation.insertOrUpdatePersistedInstallationEntry(updated);
                    } finally {
                        if (processLock != null) {
                            processLock.q();
                        }
                    }
                }

                // The installations object's own monitor guards fidListeners and cachedFid,
                // separately from the storage monitor.
                synchronized (installations) {
                    // Listeners are consulted only when the installation id differs between the old
                    // and new entry.
                    if (installations.fidListeners.size() != 0 && !TextUtils.equals(entry.firebaseInstallationId, updated.firebaseInstallationId)) {
                        Iterator listeners = installations.fidListeners.iterator();

                        if (listeners.hasNext()) {
                            LogBuilder.checkCast(listeners.next());
                            throw null;
                        }
                    }
                }

                // cachedFid is updated only for a REGISTERED result.
                if (updated.registrationStatus == RegistrationStatus.REGISTERED) {
                    String fid = updated.firebaseInstallationId;
                    synchronized (installations) {
                        installations.cachedFid = fid;
                    }
                }

                RegistrationStatus newStatus = updated.registrationStatus;
                // REGISTER_ERROR, NOT_GENERATED and ATTEMPT_MIGRATION all end in recordFailure(). Every
                // other status goes to recordResult(updated).
                if (newStatus == errorStatus) {
                    new FirebaseInstallationsException();
                    installations.recordFailure();
                } else if (newStatus != RegistrationStatus.NOT_GENERATED && newStatus != RegistrationStatus.ATTEMPT_MIGRATION) {
                    installations.recordResult(updated);
                } else {
                    new IOException("Installation ID could not be validated with the Firebase servers (maybe it was deleted). Firebase Installations will need to create a new Installation ID and auth token. Please retry your last request.");
                    installations.recordFailure();
                }
                return;
        }
    }
}
