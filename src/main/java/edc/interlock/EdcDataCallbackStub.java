package edc.interlock;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The data callback binder the interlock service sends guidance bundles to: onTransact reads the
 * interface token and the bundle (an int flag, non-zero when present, then the bundle) and
 * dispatches to onEDCRGdataChanged.
 */
public abstract class EdcDataCallbackStub extends Binder implements IInterface {

    public static final String DESCRIPTOR = "com.cyrifen.tmap.edc.interlock.TMAPEDCInterlockDataCallback";

    public static final int TRANSACTION_onEDCRGdataChanged = IBinder.FIRST_CALL_TRANSACTION;

    public abstract void onEDCRGdataChanged(Bundle bundle);

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        if (code != TRANSACTION_onEDCRGdataChanged) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        onEDCRGdataChanged(EdcAppStatusCallbackStub.readBundle(data));
        if (reply != null) {
            reply.writeNoException();
        }
        return true;
    }
}
