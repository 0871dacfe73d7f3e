// Stand-in for Firebase Installations' stored installation: its id, registration status, auth
// token, token lifetime and token creation time (both in seconds).
package com.google.firebase.installations.local;

public final class PersistedInstallationEntry {
    public final String firebaseInstallationId;
    public final RegistrationStatus registrationStatus;
    public final String authToken;
    public final long expiresInSecs;
    public final long tokenCreationEpochInSecs;

    public PersistedInstallationEntry(String fid, RegistrationStatus status, String authToken, long expiresInSecs, long tokenCreationEpochInSecs) {
        this.firebaseInstallationId = fid;
        this.registrationStatus = status;
        this.authToken = authToken;
        this.expiresInSecs = expiresInSecs;
        this.tokenCreationEpochInSecs = tokenCreationEpochInSecs;
    }
}
