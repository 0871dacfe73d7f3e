/*
 * A Runnable whose taskId picks its job. Id 0 copies the manager's speed and accuracy-based GPS
 * state into EdcManager's current HudState, pushes it with pushStateToBle, and reposts
 * manager.locationPushTask on delayHandler after 1000 ms. Any other id ends a BLE scan: it clears
 * scanning, stops the LE scan and, while no HUD device is set, schedules another task on
 * scanHandler one second later.
 */
package app.hud.ble;

import android.util.Log;

import app.edc.EdcManager;

public final class LocationPoller implements Runnable {
    public final int taskId;

    public final HudBleManager manager;

    public LocationPoller(HudBleManager manager, int taskId) {
        this.taskId = taskId;
        this.manager = manager;
    }

    @Override
    public final void run() {
        int taskId = this.taskId;
        HudBleManager manager = this.manager;
        switch (taskId) {
            case 0:
                if (manager.locationUpdating) {
                    Log.e("HHBGL", "sendSpeed, sendGPSInfo");
                    EdcManager mgr = EdcManager.getInstance();
                    // Speed is truncated toward zero.
                    int val = (int) manager.speed;
                    mgr.currentState.speed = val;

                    HudState state = EdcManager.getInstance().currentState;
                    HudBleManager mgr2 = HudBleManager.getInstance();
                    // Math.abs keeps the gap positive if the wall clock moved back. Example: a
                    // last speed time 1500 ms ago gives a gap of 1500, so fresh is true; a gap of
                    // 2000 or more gives false.
                    long elapsed = Math.abs(System.currentTimeMillis() - mgr2.lastSpeedTime);
                    StringBuilder sb = new StringBuilder("gpstest : gap : ");
                    sb.append(elapsed);
                    Log.e("TMAPRGtoBle", sb.toString());

                    // Both accuracy branches below set gpsFresh on currentState again. While
                    // currentState stays the same object, the value that is pushed comes from
                    // accuracy, not from this gap.
                    long gap = elapsed;
                    boolean fresh = false;
                    if(gap < 2000L) fresh = true;
                    state.gpsFresh = fresh;
                    // An accuracy below 30 sets GPS signal 1 and marks GPS fresh. Anything else
                    // sets 2 and marks it not fresh.
                    if (manager.accuracy < 30.0F) {
                        EdcManager.getInstance().currentState.gpsSignal = 1;
                        Log.d("Location", "GPS를 통한 위치 정보 수신");
                        EdcManager.getInstance().currentState.gpsFresh = true;
                    } else {
                        EdcManager.getInstance().currentState.gpsSignal = 2;
                        Log.d("Location", "네트워크 또는 다른 위치 제공자를 통한 위치 정보 수신");
                        EdcManager.getInstance().currentState.gpsFresh = false;
                    }

                    EdcManager.getInstance().pushStateToBle();
                }
                // Reposted whether or not locationUpdating is set, so the one-second loop keeps
                // running and starts pushing again once updates are turned on.
                LocationPoller task = manager.locationPushTask;
                manager.delayHandler.postDelayed(task, 1000L);
                return;
            default:
                manager.scanning = false;
                HudScanCallback callback = manager.scanCallback;
                // stopScan is skipped when leScanner is null, but scanning has already been
                // cleared.
                if (manager.leScanner != null) {
                    manager.leScanner.stopScan(callback);
                }
                // Retries only while no HUD device has been found, posting a TaskRunnable built
                // with 16 and this poller.
                if (manager.hudDevice == null) {
                    manager.scanHandler.postDelayed(new androidx.activity.TaskRunnable(16, this), 1000L);
                }
                return;
        }
    }
}
