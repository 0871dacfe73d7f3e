// Stand-in for Firebase Installations: its app, the stored installation, the token check, id
// listeners and the current installation id. registerFidWithServer() registers an installation and
// fetchAuthTokenFromServer() issues a new auth token, both answered locally; recordResult() and
// recordFailure() record a refresh pass's result or failure.
package com.google.firebase.installations;

import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.local.PersistedInstallation;
import com.google.firebase.installations.local.PersistedInstallationEntry;
import com.google.firebase.installations.local.RegistrationStatus;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class FirebaseInstallations {
    public static final Object lockGenerateFid = new Object();

    public final FirebaseApp firebaseApp;
    public final PersistedInstallation persistedInstallation = new PersistedInstallation();
    public final Utils utils = new Utils();
    public final Set<Object> fidListeners = new HashSet<>();
    public String cachedFid;
    /** The last result recordResult() received, and how many failures recordFailure() recorded. */
    public PersistedInstallationEntry delivered;
    public int failures;

    public FirebaseInstallations(FirebaseApp app) {
        this.firebaseApp = app;
    }

    /** Registers the installation: it keeps its id (or gets a new one) and a fresh token. */
    public PersistedInstallationEntry registerFidWithServer(PersistedInstallationEntry entry) throws FirebaseInstallationsException {
        String fid = entry.firebaseInstallationId != null ? entry.firebaseInstallationId : UUID.randomUUID().toString();
        return issueToken(fid);
    }

    /** A new auth token for the registered installation. */
    public PersistedInstallationEntry fetchAuthTokenFromServer(PersistedInstallationEntry entry) throws FirebaseInstallationsException {
        if (entry.firebaseInstallationId == null) {
            return registerFidWithServer(entry);
        }
        return issueToken(entry.firebaseInstallationId);
    }

    public synchronized void recordFailure() {
        failures++;
    }

    public synchronized void recordResult(PersistedInstallationEntry entry) {
        delivered = entry;
    }

    private static PersistedInstallationEntry issueToken(String fid) {
        long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        return new PersistedInstallationEntry(fid, RegistrationStatus.REGISTERED, UUID.randomUUID().toString(), 7L * 24 * 3600, now);
    }
}
