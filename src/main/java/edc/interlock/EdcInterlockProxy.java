package edc.interlock;

import android.os.IBinder;

/**
 * Wraps the interlock service's binder when it lives in another process. EdcServiceConnection
 * writes each call's parcel itself and sends it through remote with transaction codes 1 to 11.
 */
public final class EdcInterlockProxy implements EdcInterlockService {

    /** The service binder handed to onServiceConnected. */
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
