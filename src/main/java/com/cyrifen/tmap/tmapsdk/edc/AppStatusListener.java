package com.cyrifen.tmap.tmapsdk.edc;

import android.os.Bundle;

/** What the interlock SDK hears about the navigation app's life and routes. */
public interface AppStatusListener {
    void onFinishedApp();

    void onRouteFinished(Bundle routeFinishInfo);

    void onRouteStarted(Bundle routeStartInfo);

    void onStartedApp();
}
