/*
 * Polling task that sends the SDK a drive-mode status query and reposts itself on the controller's
 * handler one second after each query that does not throw.
 */
package app.edc;

import android.util.Log;

import edc.connection.TmapStatusQuery;

public final class DriveModeCheckRunnable implements Runnable
{
    public final EdcEventListener owner;

    public DriveModeCheckRunnable( final EdcEventListener owner )
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        EdcEventListener edcEventListener = this.owner;
        try {
            edcEventListener.controller.edcSdk.getStatus(TmapStatusQuery.IS_TMAP_DRIVE_MODE);
        } catch (Exception e) {
            Log.e("EDCMGR", "EDC 서비스 연결 끊김 checkTmapDriveModeRunnable", e);
            return;
        }
        edcEventListener.controller.handler.postDelayed(edcEventListener.driveModeChecker, 1000);
    }
}
