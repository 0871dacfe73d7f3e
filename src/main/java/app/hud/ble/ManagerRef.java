package app.hud.ble;

import android.location.Location;

import com.google.android.gms.location.LocationListener;

public final class ManagerRef implements LocationListener {
    public final HudBleManager manager;

    public ManagerRef(HudBleManager hudBleManager) {
        this.manager = hudBleManager;
    }

    /**
     * Keeps the latest fix for LocationPoller: the speed in km/h (m/s times 3.6), the accuracy in
     * metres, and the time it arrived.
     */
    @Override
    public final void onLocationChanged(Location location) {
        HudBleManager manager = this.manager;
        manager.speed = location.getSpeed() * 3.6f;
        manager.accuracy = location.getAccuracy();
        manager.lastSpeedTime = System.currentTimeMillis();
    }
}
