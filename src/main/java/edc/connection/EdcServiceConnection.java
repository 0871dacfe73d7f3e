/*
 * Binds to an external navigation app's interlock service and talks to it through hand-built
 * binder Parcel transactions. onConnectEDCService sends a bind intent that carries the auth data
 * as extras. When the system calls onServiceConnected, the binder is wrapped in an
 * EdcInterlockProxy, stored in edcService, and the app-status callback is registered at once. Each
 * action method writes the interface token and its arguments, calls transact with a fixed code and
 * checks the reply for a remote exception before reading a HashMap or an int; the value-returning
 * ones give null or false, sending nothing, while edcService is null. onServiceDisconnected clears
 * the service and tells the AppStatusListener the app has finished.
 */
package edc.connection;

import kotlin.jvm.internal.Intrinsics;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.cyrifen.tmap.tmapsdk.edc.AppStatusListener;
import com.cyrifen.tmap.tmapsdk.edc.TmapEDCSDK;

import edc.interlock.EdcAppStatusCallbackStub;
import edc.interlock.EdcDataCallbackStub;
import edc.interlock.EdcInterlockConstants;
import edc.interlock.EdcInterlockProxy;
import edc.interlock.EdcInterlockService;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * One instance serves as both the ServiceConnection given to bindService and the client for every
 * transaction, so connect, disconnect and unbind all go through the same object.
 */
public final class EdcServiceConnection implements ServiceConnection
{
    /**
     * Held weakly so this connection does not keep the context alive; if it has been collected,
     * binding reports failure and unbinding is skipped.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Only read in onConnectEDCService, where its fields become the bind intent's extras.
     */
    private final TmapEDCSDK.Companion.EDCAuthData edcAuthData;
    /**
     * Chooses which package the bind intent targets; both choices use the same service class name.
     */
    private final boolean isTargetTest;
    /**
     * Called with onFinishedApp on every onServiceDisconnected.
     */
    final AppStatusListener appStatusListener;
    private final boolean runHost;
    /**
     * Set true only in onServiceConnected and false only in onServiceDisconnected; of the
     * transaction methods, only unregisterStatusCallback checks it.
     */
    private boolean isServiceConnected;
    private final String TAG = "REMOTE_EDC";
    private final String TMAP_INTERLOCK_SERVICE_CLASS = "com.cyrifen.tmap.edcservice.TmapEDCService";
    private final String TEST_PACKAGE_NAME = "com.cyrifen.tmap.edchostexample";
    private final String TMAP_PACKAGE_NAME = "com.skt.tmap.ku";
    private final String TMAP_INTERLOCK_INTENT_ACTION_INIT = "tmap.edc.interlock.intent.action.init";
    /**
     * Binder stubs created once per connection with this as owner, so register and unregister send
     * the very same binder and the remote side can match the two calls.
     */
    private final EdcDataCallbackStub edcTMAPDataListener = new DataCallbackBinder(this);
    private final EdcAppStatusCallbackStub edcAppStatusListener = new AppStatusBinder(this);
    /**
     * Null until onServiceConnected and again after a disconnect; every transaction method tests
     * it before touching the binder.
     */
    EdcInterlockService edcService;
    /**
     * Non-null only after a register transaction completed without a remote exception, and it
     * doubles as the "already registered" flag in registerDataCallback.
     */
    TmapEDCSDK.Companion.TMAPDataListener dataCallback;

    //region FUNCTION

    public EdcServiceConnection(WeakReference<Context> contextRef, TmapEDCSDK.Companion.EDCAuthData edcAuthData, boolean isTargetTest, AppStatusListener appStatusListener, boolean runHost) {
        Intrinsics.checkNotNullParameter(contextRef, "contextRef");
        Intrinsics.checkNotNullParameter(edcAuthData, "edcAuthData");
        Intrinsics.checkNotNullParameter(appStatusListener, "appStatusListener");
        this.contextRef = contextRef;
        this.edcAuthData = edcAuthData;
        this.isTargetTest = isTargetTest;
        this.appStatusListener = appStatusListener;
        this.runHost = runHost;
    }

    /**
     * 서비스 바인딩
     */
    public final boolean onConnectEDCService() {
        TmapEDCSDK.Companion.printLog(TAG, "call bindService");
        // An action intent with an explicit package and class, so the bind goes to exactly one
        // component.
        Intent intent = new Intent(TMAP_INTERLOCK_INTENT_ACTION_INIT);
        if (isTargetTest) {
            intent.setClassName(TEST_PACKAGE_NAME, TMAP_INTERLOCK_SERVICE_CLASS);
        } else {
            intent.setClassName(TMAP_PACKAGE_NAME, TMAP_INTERLOCK_SERVICE_CLASS);
        }
        intent.putExtra("clientID", edcAuthData.getClientID());
        intent.putExtra("apiKey", edcAuthData.getApiKey());
        // Null user and device keys are sent as empty strings, so the remote side always finds
        // these extras; clientID, apiKey and packageName are passed as they are.
        intent.putExtra("userKey", edcAuthData.getUserKey() == null ? "" : edcAuthData.getUserKey());
        intent.putExtra("deviceKey", edcAuthData.getDeviceKey() == null ? "" : edcAuthData.getDeviceKey());
        intent.putExtra("packageName", edcAuthData.getPackageName());
        intent.putExtra("runHost", runHost);

        // If the context was garbage collected, connectResult stays false and the method reports
        // failure without attempting a bind.
        Context context = contextRef.get();

        boolean connectResult = false;
        if (context != null) {
            // On API 34 and later BIND_ALLOW_ACTIVITY_STARTS is added so the bound service may
            // start activities; BIND_AUTO_CREATE creates the service if it is not running.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
                connectResult = context.bindService(intent, this, Context.BIND_ALLOW_ACTIVITY_STARTS | Context.BIND_AUTO_CREATE);
            } else {
                connectResult = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            }
        }

        // True only means the system accepted the bind; edcService arrives later in
        // onServiceConnected, so action calls made before then return null or false.
        if (!connectResult) {
            TmapEDCSDK.Companion.printLog(TAG, "bindService Failed");
            return false;
        } else {
            TmapEDCSDK.Companion.printLog(TAG, "bindService Sucess");
            return true;
        }
    }

    /**
     * 서비스 언바인딩
     */
    public final void onDisconnecEDCService() {
        // Guarded by edcService, so the unbind runs at most once per connection; a repeat call, or
        // one made before onServiceConnected, does nothing.
        if (edcService != null) {
            // Cleared before unbinding so action methods stop sending transactions at once.
            edcService = null;
            Context context = contextRef.get();
            if (context != null) {
                context.unbindService(this);
            }
            TmapEDCSDK.Companion.printLog(TAG, "call unbindService");
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        TmapEDCSDK.Companion.printLog(TAG, "call onServiceConnected");
        EdcInterlockService service = null;
        int Constants = EdcInterlockConstants.CLASS_INIT;
        if (binder != null) {
            // queryLocalInterface returns an object only when the service lives in this process;
            // otherwise the raw binder is wrapped in a proxy whose remote field every transact
            // call below uses.
            IInterface iface = binder.queryLocalInterface("com.cyrifen.tmap.edc.interlock.TMAPEDCInterlockMegService");
            if (iface != null && iface instanceof EdcInterlockService) {
                service = (EdcInterlockService)iface;
            } else {
                EdcInterlockProxy proxy = new EdcInterlockProxy();
                service = proxy;
                proxy.remote = binder;
            }
        }

        // Must be stored before registerStatusCallback runs, because that method reads edcService
        // and would send nothing while it is null.
        this.edcService = service;
        registerStatusCallback();
        // 서비스 접속 상태 변경
        isServiceConnected = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        TmapEDCSDK.Companion.printLog(TAG, "call onServiceDisconnected");
        // Runs the unbind path while edcService is still set, so the context is unbound before the
        // listener hears the app has finished.
        onDisconnecEDCService();
        // 종료
        appStatusListener.onFinishedApp();
        // 서비스 접속 상태 변경
        edcService = null;
        isServiceConnected = false;
    }

    /**
     * 외부앱상태 콜백 등록
     */
    public final void registerStatusCallback() {
        // Transaction code 1 sends the app-status stub's binder to the service; the reply carries
        // only the exception status.
        try {
            Object object;
            TmapEDCSDK.Companion.printLog(TAG, "call registerStatusCallback");
            if (edcService != null) {
                IInterface statusListener = EdcServiceConnection.this.edcAppStatusListener;
                EdcInterlockProxy proxyInterface = (EdcInterlockProxy) edcService;
                Parcel parcel_data = Parcel.obtain();
                Parcel parcel_reply = Parcel.obtain();
                try {
                    // The token must match the descriptor the remote side enforces before it reads
                    // any argument.
                    parcel_data.writeInterfaceToken("com.cyrifen.tmap.edc.interlock.TMAPEDCInterlockMegService");
                    if (statusListener != null) {
                        object = statusListener.asBinder();
                    } else {
                        object = null;
                    }
                    // A strong binder lets the remote process call back into this stub across
                    // process boundaries.
                    parcel_data.writeStrongBinder((IBinder) object);
                    // A false return from transact is not acted on; readException below is what
                    // surfaces a failure the remote side reported.
                    if (!proxyInterface.remote.transact(1, parcel_data, parcel_reply, 0)) {
                        int ignored = EdcInterlockConstants.CLASS_INIT;
                    }
                    // Throws here if the remote side wrote an exception into the reply.
                    parcel_reply.readException();
                } finally {
                    // Both parcels are returned to the pool in finally, even when transact or
                    // readException throws.
                    parcel_reply.recycle();
                    parcel_data.recycle();
                }
            }
        } catch (RemoteException e) {
            // The checked RemoteException leaves as-is through sneakyThrow, so the method needs no
            // throws clause and callers still receive the original exception.
            throw sneakyThrow(e);
        }
    }

    /**
     * 외부앱상태 콜백 등록 해제
     */
    public final void unregisterStatusCallback() {
        try {
            Object object;
            TmapEDCSDK.Companion.printLog(TAG, "call unregisterStatusCallback");
            // Unlike registration, this also requires isServiceConnected; it then sends code 2
            // with the same stub binder that registration sent.
            if (isServiceConnected) {
                if (edcService != null) {
                    IInterface statusListener = EdcServiceConnection.this.edcAppStatusListener;
                    EdcInterlockProxy proxyInterface = (EdcInterlockProxy) edcService;
                    Parcel parcel_data = Parcel.obtain();
                    Parcel parcel_reply = Parcel.obtain();
                    try {
                        parcel_data.writeInterfaceToken("com.cyrifen.tmap.edc.interlock.TMAPEDCInterlockMegService");
                        if (statusListener != null) {
                            object = statusListener.asBinder();
                        } else {
                            object = null;
                        }
                        parcel_data.writeStrongBinder((IBinder) object);
                        if (!proxyInterface.remote.transact(2, parcel_data, parcel_reply, 0)) {
                            int ignored = EdcInterlockConstants.CLASS_INIT;
                        }
                        parcel_reply.readException();
                    } finally {
                        parcel_reply.recycle();
                        parcel_data.recycle();
                    }

                }
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     *  ACTION
     */
    //region

    /**
     * TMAP 서비스 정보 반환
     */
    public final HashMap<String, Object> getTMAPInfo() throws RemoteException {
        // Code 5 with no arguments; returns null when no service is bound, and unlike most methods
        // here it declares RemoteException instead of rethrowing it unchecked.
        Object object;
        object = null;
        if (edcService != null) {
            EdcInterlockProxy proxyInterface = (EdcInterlockProxy) edcService;
            Parcel parcel_data = Parcel.obtain();
            Parcel parcel_reply = Parcel.obtain();
            try {
                parcel_data.writeInterfaceToken("com.cyrifen.tmap.edc.interlock.TMAPEDCInterlockMegService");
                if (!proxyInterface.remote.transact(5, parcel_data, parcel_reply, 0)) {
                    int ignored = EdcInterlockConstants.CLASS_INIT;
                }
                parcel_reply.readException();
                // Map values are deserialized with the proxy class's loader, so custom Parcelable
                // values must be loadable by it.
                object = parcel_reply.readHashMap(EdcInterlockProxy.class.getClassLoader());
            } finally {
                parcel_reply.recycle();
                parcel_data.recycle();
            }
        }
        return (HashMap<String, Object>) object;
    }

    /**
     * 데이터 콜백 등록
     */
    public final HashMap<String, Object> registerDataCallback(TmapEDCSDK.Companion.TMAPDataListener dataCallback) {
        try {
            HashMap result = null;

            // A second call while a listener is held returns null and sends nothing; for example,
            // registering A then B leaves A as the listener.
            if (this.dataCallback == null) {
                Object object;
                // The listener is held only once the service has taken it. With no service bound
                // the result is null, no transaction is sent and a later call tries again.
                TmapEDCSDK.Companion.printLog(TAG, "call registerDataCallback " + dataCallback);
                EdcInterlockService service = EdcServiceConnection.this.edcService;
                if (service != null) {
                    IInterface dataListener = EdcServiceConnection.this.edcTMAPDataListener;
                    EdcInterlockProxy proxyInterface = (EdcInterlockProxy) edcService;
                    Parcel parcel_data = Parcel.obtain();
                    Parcel parcel_reply = Parcel.obtain();
                    try {
                        parcel_data.writeInterfaceToken("com.cyrifen.tmap.edc.interlock.TMAPEDCInterlockMegService");
                        if (dataListener != null) {
                            object = dataListener.asBinder();
                        } else {
                            object = null;
                        }
                        parcel_data.writeStrongBinder((IBinder) object);
                        // Code 3 registers the data stub binder; the reply is a map read after the
                        // exception check.
                        if (!proxyInterface.remote.transact(3, parcel_data, parcel_reply, 0)) {
                            int ignored = EdcInterlockConstants.CLASS_INIT;
                        }
                        parcel_reply.readException();
                        // Set only after readException returns, so if the remote side threw, no
                        // listener is kept and a later call retries.
                        this.dataCallback = dataCallback;
                        result = parcel_reply.readHashMap(EdcInterlockProxy.class.getClassLoader());
                    } finally {
                        parcel_reply.recycle();
                        parcel_data.recycle();
                    }

                }
            }
            return result;
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 데이터 콜백 등록 해제
     */
    public final HashMap<String, Object> unregisterDataCallback() {
        try {
            Object object;
            HashMap result = null;

            if (this.dataCallback != null) {
                // Cleared before the transaction, so the log line prints null, and without a bound
                // service the listener is dropped locally with nothing sent.
                this.dataCallback = null;
                TmapEDCSDK.Companion.printLog(TAG, "call unregisterDataCallback " + this.dataCallback);

                EdcInterlockService service = (EdcInterlockService)this.edcService;
                if (service != null) {
                    IInterface dataListener =  this.edcTMAPDataListener;
                    EdcInterlockProxy proxyInterface = (EdcInterlockProxy) edcService;
                    Parcel parcel_data = Parcel.obtain();
                    Parcel parcel_reply = Parcel.obtain();
                    try {
                        parcel_data.writeInterfaceToken("com.cyrifen.tmap.edc.interlock.TMAPEDCInterlockMegService");
                        if (dataListener != null) {
                            object = dataListener.asBinder();
                        } else {
                            object = null;
                        }
                        parcel_data.writeStrongBinder((IBinder) object);
                        // Code 4 sends the same data stub binder that registration sent, so the
                        // service can identify which callback to drop.
                        if (!proxyInterface.remote.transact(4, parcel_data, parcel_reply, 0)) {
                            int ignored = EdcInterlockConstants.CLASS_INIT;
                        }
                        parcel_reply.readException();
                        result = (HashMap<String, Object>) parcel_reply.readHashMap(EdcInterlockProxy.class.getClassLoader());
                    } finally {
                        parcel_reply.recycle();
                        parcel_data.recycle();
                    }

                }

            }
            return result;
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 외부앱 제어
     */
    public final HashMap<String, Object> requestCommand(TmapControlCommand state) {
        try {
            Intrinsics.checkNotNullParameter(state, "state");
            HashMap result = null;
            if (edcService != null) {
                // The enum's int value is the only argument sent with code 9.
                int commandValue = state.getValue();
                EdcInterlockProxy proxyInterface = (EdcInterlockProxy)edcService;
                Parcel parcel_data = Parcel.obtain();
                Parcel parcel_reply = Parcel.obtain();
                try {
                    parcel_data.writeInterfaceToken("com.cyrifen.tmap.edc.interlock.TMAPEDCInterlockMegService");
                    parcel_data.writeInt(commandValue);
                    if (!proxyInterface.remote.transact(9, parcel_data, parcel_reply, 0)) {
                        int ignored = EdcInterlockConstants.CLASS_INIT;
                    }
                    parcel_reply.readException();
                    result = parcel_reply.readHashMap(EdcInterlockProxy.class.getClassLoader());
                } finally {
                    parcel_reply.recycle();
                    parcel_data.recycle();
                }

            }
            return result;
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * TMAP 상태 정보 조회
     */
    public final HashMap<String, Object> getStatus(TmapStatusQuery state) {
        try {
            Intrinsics.checkNotNullParameter(state, "state");
            HashMap result = null;
            if (edcService != null) {
                // Code 7 carries the query's int value; null is returned when no service is bound.
                int type = state.getValue();
                EdcInterlockProxy proxyInterface = (EdcInterlockProxy)edcService;
                Parcel parcel_data = Parcel.obtain();
                Parcel parcel_reply = Parcel.obtain();
                try {
                    parcel_data.writeInterfaceToken("com.cyrifen.tmap.edc.interlock.TMAPEDCInterlockMegService");
                    parcel_data.writeInt(type);
                    if (!proxyInterface.remote.transact(7, parcel_data, parcel_reply, 0)) {
                        int ignored = EdcInterlockConstants.CLASS_INIT;
                    }
                    parcel_reply.readException();
                    result = parcel_reply.readHashMap(EdcInterlockProxy.class.getClassLoader());
                } finally {
                    parcel_reply.recycle();
                    parcel_data.recycle();
                }

            }
            return result;
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * TMAP 버전 정보 조회
     */
    public final HashMap<String, Object> getVersion(TmapVersionQuery state) throws RemoteException {
        // Same pattern as getStatus with code 6, but a RemoteException propagates through the
        // declared throws clause.
        Intrinsics.checkNotNullParameter(state, "state");
        HashMap result = null;
        if (edcService != null) {
            int type = state.getValue();
            EdcInterlockProxy proxyInterface = (EdcInterlockProxy)edcService;
            Parcel parcel_data = Parcel.obtain();
            Parcel parcel_reply = Parcel.obtain();
            try {
                parcel_data.writeInterfaceToken("com.cyrifen.tmap.edc.interlock.TMAPEDCInterlockMegService");
                parcel_data.writeInt(type);
                if (!proxyInterface.remote.transact(6, parcel_data, parcel_reply, 0)) {
                    int ignored = EdcInterlockConstants.CLASS_INIT;
                }
                parcel_reply.readException();
                result = parcel_reply.readHashMap(EdcInterlockProxy.class.getClassLoader());
            } finally {
                parcel_reply.recycle();
                parcel_data.recycle();
            }

        }
        return result;
    }

    /**
     * 주소 검색
     */
    public final HashMap<String, Object> getAddress(double longitude, double latitude) {
        try {
            HashMap result = null;
            if (edcService != null) {
                EdcInterlockProxy proxyInterface = (EdcInterlockProxy)edcService;
                Parcel parcel_data = Parcel.obtain();
                Parcel parcel_reply = Parcel.obtain();
                try {
                    parcel_data.writeInterfaceToken("com.cyrifen.tmap.edc.interlock.TMAPEDCInterlockMegService");
                    // Longitude is written before latitude; the remote side reads them in the same
                    // order, so swapping these lines would swap the coordinates.
                    parcel_data.writeDouble(longitude);
                    parcel_data.writeDouble(latitude);
                    // Code 8 returns the address result as a map.
                    if (!proxyInterface.remote.transact(8, parcel_data, parcel_reply, 0)) {
                        int ignored = EdcInterlockConstants.CLASS_INIT;
                    }
                    parcel_reply.readException();
                    result = parcel_reply.readHashMap(EdcInterlockProxy.class.getClassLoader());
                } finally {
                    parcel_reply.recycle();
                    parcel_data.recycle();
                }

            }
            return result;
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Code 10 with no arguments and no reply payload; does nothing when no service is bound.
     */
    public final void runHost() throws RemoteException {
        if (edcService != null) {
            EdcInterlockProxy proxyInterface = (EdcInterlockProxy) edcService;
            Parcel parcel_data = Parcel.obtain();
            Parcel parcel_reply = Parcel.obtain();
            try {
                parcel_data.writeInterfaceToken("com.cyrifen.tmap.edc.interlock.TMAPEDCInterlockMegService");
                if (!proxyInterface.remote.transact(10, parcel_data, parcel_reply, 0)) {
                    int ignored = EdcInterlockConstants.CLASS_INIT;
                }

                parcel_reply.readException();
            } finally {
                parcel_reply.recycle();
                parcel_data.recycle();
            }
        }
    }

    public final boolean isHostRunning() throws RemoteException {
        boolean result = false;
        if (edcService != null) {
            EdcInterlockProxy proxyInterface = (EdcInterlockProxy)edcService;
            Parcel parcel_data = Parcel.obtain();
            Parcel parcel_reply = Parcel.obtain();
            try {
                boolean result_bool;
                parcel_data.writeInterfaceToken("com.cyrifen.tmap.edc.interlock.TMAPEDCInterlockMegService");
                // Code 11 with no arguments; the reply holds a single int after the exception
                // status.
                if (!proxyInterface.remote.transact(11, parcel_data, parcel_reply, 0)) {
                    int ignored = EdcInterlockConstants.CLASS_INIT;
                }
                parcel_reply.readException();
                // Any nonzero int means true: a reply of 1 gives true and 0 gives false, while an
                // unbound service also yields false without a transaction.
                result_bool = parcel_reply.readInt() != 0;
                result = result_bool;
            } finally {
                parcel_reply.recycle();
                parcel_data.recycle();
            }

        }
        return result;
    }

    //endregion
    //endregion

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(e), and the method
        // never returns normally.
        throw (T) thrown;
    }

}
