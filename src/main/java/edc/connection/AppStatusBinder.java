/*
 * Binder callback that relays host-app status events from the interlock service to the
 * connection's app status listener. Every event casts connection.appStatusListener to
 * EdcAppStatusListener before delegating, so that field must hold one and be set before any event
 * arrives.
 */
package edc.connection;

import android.os.Bundle;

import edc.interlock.EdcAppStatusCallbackStub;

public final class AppStatusBinder extends EdcAppStatusCallbackStub {

    final EdcServiceConnection connection;

    public AppStatusBinder(EdcServiceConnection edcServiceConnection) {
        this.connection = edcServiceConnection;
        // Registers this object under the interface descriptor so that local lookups of that
        // descriptor return it directly.
        attachInterface(this, "com.cyrifen.tmap.edc.interlock.TMAPEDCInterlockAppStatus");
    }

    @Override
    public void onFinishedApp() {
        // Tells the connection first, then the listener, and drops the service reference only
        // after both have run.
        this.connection.onDisconnecEDCService();
        EdcAppStatusListener edcAppStatusListener = (EdcAppStatusListener) (this.connection.appStatusListener);
        edcAppStatusListener.onFinishedApp();
        this.connection.edcService = null;
    }

    @Override
    public void onRouteFinished(Bundle routeFinishInfo) {
        EdcAppStatusListener edcAppStatusListener = (EdcAppStatusListener) (this.connection.appStatusListener);
        edcAppStatusListener.onRouteFinished(routeFinishInfo);
    }

    @Override
    public void onRouteStarted(Bundle routeStartInfo) {
        EdcAppStatusListener edcAppStatusListener = (EdcAppStatusListener) (this.connection.appStatusListener);
        edcAppStatusListener.onRouteStarted(routeStartInfo);
    }

    @Override
    public void onStartedApp() {
        EdcAppStatusListener edcAppStatusListener = (EdcAppStatusListener) (this.connection.appStatusListener);
        edcAppStatusListener.onStartedApp();
    }
}
