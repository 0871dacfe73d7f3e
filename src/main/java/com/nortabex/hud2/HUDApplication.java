/*
 * Holds the process-wide managers. onCreate creates the singletons once per process and keeps
 * static references, such as settings and bluetoothManager, that activities and the service read.
 * The Bluetooth state receiver registered here is unregistered in onTerminate.
 */
package com.nortabex.hud2;

import android.app.Application;
import android.util.Log;

import app.hud.ble.HudBleManager;

import app.edc.DriveState;
import app.edc.EdcManager;
import app.edc.HudManager;
import app.edc.SettingsManager;

public class HUDApplication extends Application {

    public static HUDApplication instance;
    public static HudBleManager bluetoothManager;
    public static SettingsManager settings;

    public static volatile HudManager notificationHelper;

    static {
        HudManager hudManager = new HudManager();
        Log.e("HUD_NOTIMGR", "create HUDNotificationManager");
        notificationHelper = hudManager;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Log.e("HUD_APP", "HUDApplication onCreate");
        instance = this;
        settings = SettingsManager.getInstance();
        bluetoothManager = HudBleManager.getInstance();
        // These calls only create the singletons early; their results are not kept.
        EdcManager.getInstance();
        HudManager.getInstance();
        DriveState.getInstance();

        bluetoothManager.initDeviceAdapter();
        bluetoothManager.registerBluetoothReceiver();
    }

    @Override
    public final void onTerminate() {
        try {
            HudBleManager ble = bluetoothManager;
            ble.application.unregisterReceiver(ble.stateReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onTerminate();
    }
}
