/*
 * Binder base whose subclass receives the navigation app's status calls by implementing the four
 * abstract callbacks; asBinder returns this, so the object is its own binder. Each call arrives as
 * one of four transaction codes counted up from FIRST_CALL_TRANSACTION, is checked for the
 * descriptor token, runs, and is answered with a no-exception reply.
 */
package edc.interlock;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The app-status callback binder the interlock service calls: onTransact reads each call's
 * interface token and arguments and dispatches to the matching method. A Bundle argument is sent
 * as an int flag (non-zero when present) followed by the bundle.
 */
public abstract class EdcAppStatusCallbackStub extends Binder implements IInterface {

    public static final String DESCRIPTOR = "com.cyrifen.tmap.edc.interlock.TMAPEDCInterlockAppStatus";

    /**
     * The caller must use the same numbering; swapping two codes would run the wrong callback.
     */
    public static final int TRANSACTION_onStartedApp = IBinder.FIRST_CALL_TRANSACTION;
    public static final int TRANSACTION_onFinishedApp = IBinder.FIRST_CALL_TRANSACTION + 1;
    public static final int TRANSACTION_onRouteStarted = IBinder.FIRST_CALL_TRANSACTION + 2;
    public static final int TRANSACTION_onRouteFinished = IBinder.FIRST_CALL_TRANSACTION + 3;

    public abstract void onStartedApp();

    public abstract void onFinishedApp();

    public abstract void onRouteStarted(Bundle routeStartInfo);

    public abstract void onRouteFinished(Bundle routeFinishInfo);

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Answers the descriptor query before any token check, so a caller can learn the interface
        // name.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        switch (code) {
            case TRANSACTION_onStartedApp:
                // Throws SecurityException when the caller's token is not this descriptor, before
                // the callback runs.
                data.enforceInterface(DESCRIPTOR);
                onStartedApp();
                break;
            case TRANSACTION_onFinishedApp:
                data.enforceInterface(DESCRIPTOR);
                onFinishedApp();
                break;
            case TRANSACTION_onRouteStarted:
                data.enforceInterface(DESCRIPTOR);
                onRouteStarted(readBundle(data));
                break;
            case TRANSACTION_onRouteFinished:
                data.enforceInterface(DESCRIPTOR);
                onRouteFinished(readBundle(data));
                break;
            default:
                // Unknown codes fall to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
        }
        if (reply != null) {
            reply.writeNoException();
        }
        return true;
    }

    static Bundle readBundle(Parcel data) {
        // A zero flag means the caller sent no bundle, so the callback gets null.
        return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
    }
}
