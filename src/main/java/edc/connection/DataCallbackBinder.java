/*
 * Binder callback that passes each data-change bundle on to the connection's data listener.
 */
package edc.connection;

import android.os.Bundle;

import com.cyrifen.tmap.tmapsdk.edc.TmapEDCSDK;

import edc.interlock.EdcDataCallbackStub;

public final class DataCallbackBinder extends EdcDataCallbackStub {

    final EdcServiceConnection connection;

    public DataCallbackBinder(EdcServiceConnection edcServiceConnection) {
        this.connection = edcServiceConnection;
        attachInterface(this, "com.cyrifen.tmap.edc.interlock.TMAPEDCInterlockDataCallback");
    }

    @Override
    public void onEDCRGdataChanged(Bundle bundle) {
        // Read once into a local so the null check and the call see the same listener; with none
        // set, the bundle is dropped.
        TmapEDCSDK.Companion.TMAPDataListener listener = this.connection.dataCallback;
        if (listener != null) {
            listener.onReceive(bundle);
        }
    }
}
