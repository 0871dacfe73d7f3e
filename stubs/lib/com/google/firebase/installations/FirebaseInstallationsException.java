// Stand-in for Firebase Installations' exception.
package com.google.firebase.installations;

public class FirebaseInstallationsException extends Exception {
    public FirebaseInstallationsException() {
    }

    public FirebaseInstallationsException(String message) {
        super(message);
    }
}
