// Stand-in for the navigation app's interlock service (bound by action tmap.edc.interlock.intent.action.init):
// a plain Binder that Robolectric hands to that bind, answering transaction codes 1 to 11 the way the app
// reads them. Its authentication is a licence check and it ALWAYS refuses it: every request that needs it
// (codes 3 to 9) answers Result false with Response AUTHENTICATION_FAIL.
package host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.nortabex.hud2.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

public final class InterlockService extends Binder {

    public static final String ACTION = "tmap.edc.interlock.intent.action.init";
    public static final String SERVICE_CLASS = "com.cyrifen.tmap.edcservice.TmapEDCService";
    static final String DESCRIPTOR = "com.cyrifen.tmap.edc.interlock.TMAPEDCInterlockMegService";

    /** The transaction codes received, in order. */
    public final List<Integer> calls = Collections.synchronizedList(new ArrayList<>());
    /** The refusal answered for each of codes 3 to 9. */
    private final HashMap<String, Object> refusal = new HashMap<>();
    /** The app-status callback binder registered with code 1 (cleared by code 2). */
    public volatile IBinder statusCallback;

    public InterlockService() {
        refusal.put("Result", false);
        refusal.put("Response", "AUTHENTICATION_FAIL");
    }

    /**
     * Makes the navigation app (R.string.brand) count as installed and registers a new stand-in for the
     * bind by its action to its interlock service class; returns the stand-in.
     */
    public static InterlockService start() {
        Application app = RuntimeEnvironment.getApplication();
        String navigationPackage = app.getString(R.string.brand);
        PackageInfo info = new PackageInfo();
        info.packageName = navigationPackage;
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);

        InterlockService service = new InterlockService();
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        Intent bind = new Intent(ACTION).setClassName(navigationPackage, SERVICE_CLASS);
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(navigationPackage, SERVICE_CLASS), service);
        // As on a device, unbinding does not report the service as disconnected.
        shadowApp.setUnbindServiceCallsOnServiceDisconnected(false);
        return service;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
        if (code < 1 || code > 11) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        calls.add(code);
        switch (code) {
            case 1:
                statusCallback = data.readStrongBinder();
                break;
            case 2:
                data.readStrongBinder();
                statusCallback = null;
                break;
            case 3:
            case 4:
                // The data callback binder; refused, so not kept.
                data.readStrongBinder();
                break;
            case 6:
            case 7:
            case 9:
                data.readInt();
                break;
            case 8:
                data.readDouble();
                data.readDouble();
                break;
            default:
                break;
        }
        reply.writeNoException();
        if (code >= 3 && code <= 9) {
            reply.writeMap(refusal);
        } else if (code == 11) {
            // isHostRunning: the navigation app is running while its service is bound.
            reply.writeInt(1);
        }
        return true;
    }
}
