/*
 * Turns host-app status events into log lines and calls on the SDK's static edcWorkListener. Each
 * handler reads that listener once and skips the call when it is null, so events that arrive
 * before one is set are only logged. onFinishedApp also ends the session by clearing the
 * initialized flag and the listener.
 */
package edc.connection;

import android.os.Bundle;

import com.cyrifen.tmap.tmapsdk.edc.AppStatusListener;
import com.cyrifen.tmap.tmapsdk.edc.TmapEDCSDK;

public final class EdcAppStatusListener implements AppStatusListener {

    @Override // com.cyrifen.tmap.tmapsdk.edc.AppStatusListener
    public void onFinishedApp() {
        TmapEDCSDK.Companion companion = TmapEDCSDK.Companion;
        String tag = TmapEDCSDK.TAG;

        companion.printLog(tag, "called onFinishedApp in EDCSDK");
        TmapEDCSDK.Companion.EDCWorkListener edcWorkListener = TmapEDCSDK.edcWorkListener;
        if (edcWorkListener != null) {
            edcWorkListener.onFinishedEDC();
        }
        // The reset runs after the listener is told, so onFinishedEDC still runs while the SDK
        // counts as initialized. After it, later events reach no listener until one is set again.
        TmapEDCSDK.Companion.setInitialized(false);
        TmapEDCSDK.edcWorkListener = null;
    }

    @Override // com.cyrifen.tmap.tmapsdk.edc.AppStatusListener
    public void onRouteFinished(Bundle routeFinishInfo) {
        TmapEDCSDK.Companion companion = TmapEDCSDK.Companion;
        String tag = TmapEDCSDK.TAG;

        // The bundle is added to the log text in its string form.
        companion.printLog(tag, "called onRouteFinished in EDCSDK " + routeFinishInfo);
        TmapEDCSDK.Companion.EDCWorkListener edcWorkListener = TmapEDCSDK.edcWorkListener;
        if (edcWorkListener != null) {
            edcWorkListener.onRouteFinished(routeFinishInfo);
        }
    }

    @Override // com.cyrifen.tmap.tmapsdk.edc.AppStatusListener
    public void onRouteStarted(Bundle routeStartInfo) {
        TmapEDCSDK.Companion companion = TmapEDCSDK.Companion;
        String tag = TmapEDCSDK.TAG;

        companion.printLog(tag, "called onRouteStarted in EDCSDK " + routeStartInfo);
        TmapEDCSDK.Companion.EDCWorkListener edcWorkListener = TmapEDCSDK.edcWorkListener;
        if (edcWorkListener != null) {
            edcWorkListener.onRouteStarted(routeStartInfo);
        }
    }

    @Override // com.cyrifen.tmap.tmapsdk.edc.AppStatusListener
    public void onStartedApp() {
        TmapEDCSDK.Companion companion = TmapEDCSDK.Companion;
        String tag = TmapEDCSDK.TAG;

        companion.printLog(tag, "called onStartedApp in EDCSDK");
        TmapEDCSDK.Companion.EDCWorkListener edcWorkListener = TmapEDCSDK.edcWorkListener;
        if (edcWorkListener != null) {
            // A started host app is reported as onHostAppStarted.
            edcWorkListener.onHostAppStarted();
        }
    }
}
