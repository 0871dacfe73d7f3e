// Stand-in for Firebase Installations' stored installation file, kept in memory:
// readPersistedInstallationEntryValue() reads the entry (at first one not yet generated),
// insertOrUpdatePersistedInstallationEntry() writes it.
package com.google.firebase.installations.local;

public final class PersistedInstallation {
    private PersistedInstallationEntry entry = new PersistedInstallationEntry(null, RegistrationStatus.NOT_GENERATED, null, 0L, 0L);

    public synchronized PersistedInstallationEntry readPersistedInstallationEntryValue() {
        return entry;
    }

    public synchronized void insertOrUpdatePersistedInstallationEntry(PersistedInstallationEntry entry) {
        this.entry = entry;
    }
}
