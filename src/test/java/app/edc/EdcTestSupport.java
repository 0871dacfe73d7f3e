package app.edc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.cyrifen.tmap.tmapsdk.edc.TmapEDCSDK;
import com.nortabex.hud2.AutoConnectReceiver;
import com.nortabex.hud2.AutoConnectService;
import com.nortabex.hud2.HUDApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.hud.ble.HudBleManager;
import app.hud.ble.HudRig;
import app.listener.ConfirmAction;
import edc.connection.DataCallbackBinder;
import edc.connection.EdcAppStatusListener;
import edc.connection.EdcServiceConnection;
import edc.interlock.EdcDataCallbackStub;
import host.HudDevice;
import host.InterlockService;

import org.robolectric.Robolectric;

/** Shared by the EDC, guidance and location tests. */
public final class EdcTestSupport {

    private EdcTestSupport() {
    }

    /** Drops what earlier tests left in the SDK and the app's singletons; returns the HUD stand-in. */
    public static HudDevice freshApp() {
        TmapEDCSDK.Companion.setInitialized(false);
        TmapEDCSDK.edcWorkListener = null;
        DriveState.instance = null;
        return HudRig.start();
    }

    /**
     * A HUD paired before (its address and serial saved) is reconnected by the auto-connect service;
     * returns once frames go out to it. Settings are saved first: auto-run of the navigation app and
     * location use (option 4).
     */
    public static HudDevice connectedHud(boolean navigationAutoRun, boolean useLocation) {
        HudDevice hud = freshApp();
        SettingsManager settings = SettingsManager.getInstance();
        settings.current.tmapAutoRun = navigationAutoRun;
        settings.current.useBgl = useLocation;
        settings.editor.putString("INFRATEKHUDDATA", HudDevice.DATA_ADDRESS).putString("INFRATEKHUDSN", hud.serial).apply();
        AutoConnectReceiver.startRequested = true;
        Robolectric.buildService(AutoConnectService.class, new Intent("com.nortabex.hud2.action.START_AUTOCONNECT"))
                .create().startCommand(0, 1);
        HudBleManager manager = HudBleManager.getInstance();
        HudRig.waitFor("HUD link", () -> manager.connectPending && manager.mtuAgreed && manager.connectionState == 2
                && manager.characteristic != null);
        return hud;
    }

    /** Waits until the app's sender thread has written every queued frame. */
    public static void drainFrames() {
        shadowOf(HudBleManager.getInstance().workerHandler.getLooper()).idle();
    }

    /** The frames written since the first skip ones, without the clock frames (command 0x01). */
    public static List<byte[]> framesAfter(HudDevice hud, int skip) {
        drainFrames();
        List<byte[]> found = new ArrayList<>();
        for (byte[] frame : hud.frames.subList(skip, hud.frames.size())) {
            if (frame[4] != 0x01) {
                found.add(frame);
            }
        }
        return found;
    }

    /**
     * The app's own data callback binder, holding the listener EdcManager registers (ConfirmAction 17):
     * what the interlock service would call with guidance once the licence is accepted.
     */
    public static IBinder dataCallbackBinder() {
        EdcServiceConnection connection = new EdcServiceConnection(new WeakReference<>(HUDApplication.instance),
                new TmapEDCSDK.Companion.EDCAuthData("", "", HUDApplication.instance.getPackageName(), "", ""), false,
                new EdcAppStatusListener(), true);
        // The connection holds the listener once a service has taken its registration.
        connection.onServiceConnected(null, new InterlockService());
        connection.registerDataCallback(new ConfirmAction(17, EdcManager.getInstance()));
        return new DataCallbackBinder(connection);
    }

    /** Sends one guidance bundle through the binder as the interlock service does. */
    public static void deliver(IBinder callback, Bundle bundle) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(EdcDataCallbackStub.DESCRIPTOR);
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
            callback.transact(EdcDataCallbackStub.TRANSACTION_onEDCRGdataChanged, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /** A whole frame: A5 5A, the two-byte length, then the given command and payload bytes, then 0D 0A. */
    public static byte[] frame(int... body) {
        byte[] frame = new byte[body.length + 6];
        frame[0] = (byte) 0xA5;
        frame[1] = 0x5A;
        frame[2] = (byte) (frame.length >> 8);
        frame[3] = (byte) frame.length;
        for (int i = 0; i < body.length; i++) {
            frame[4 + i] = (byte) body[i];
        }
        frame[frame.length - 2] = 0x0D;
        frame[frame.length - 1] = 0x0A;
        return frame;
    }

    /** A guidance bundle with the speed and a fresh GPS fix; the helpers below add its sections. */
    public static Bundle guidance(int speed) {
        Bundle bundle = new Bundle();
        bundle.putInt("speedInKmPerHour", speed);
        bundle.putInt("gpsState", 2);
        return bundle;
    }

    /** The two turns (first and second turn type and distance) and the first turn's names: cross, near, mid, far. */
    public static Bundle tbt(Bundle bundle, int turn1, int distance1, int turn2, int distance2, String... names) {
        bundle.putBoolean("hasTbtInfo", true);
        bundle.putSerializable("firstTBTInfo", turn(turn1, distance1, names));
        bundle.putSerializable("secondTBTInfo", turn(turn2, distance2));
        return bundle;
    }

    private static HashMap<String, Object> turn(int type, int distance, String... names) {
        HashMap<String, Object> turn = new HashMap<>();
        turn.put("nTBTTurnType", type);
        turn.put("nTBTDist", distance);
        turn.put("nExtcVoiceCode", 0);
        turn.put("hasNvx", false);
        turn.put("szTBTMainText", "Main road");
        String[] keys = {"szCrossName", "szNearDirName", "szMidDirName", "szFarDirName"};
        for (int i = 0; i < keys.length; i++) {
            turn.put(keys[i], i < names.length ? names[i] : null);
        }
        return turn;
    }

    /** The first SDI entry: type, point distance (the block distance is ten times it), limit, average speed, block time. */
    public static Bundle sdi(Bundle bundle, int type, int distance, int limit, int averageSpeed, int blockTime) {
        HashMap<String, Object> sdi = new HashMap<>();
        sdi.put("nSdiType", type);
        sdi.put("nSdiDist", distance);
        sdi.put("nSdiBlockDist", distance * 10);
        sdi.put("nSdiSpeedLimit", limit);
        sdi.put("nSdiBlockAverageSpeed", averageSpeed);
        sdi.put("nSdiBlockTime", blockTime);
        bundle.putBoolean("showSDI", true);
        bundle.putSerializable("firstSDIInfo", sdi);
        return bundle;
    }

    /** Lanes: one entry per lane in each of the three arrays. */
    public static Bundle lanes(Bundle bundle, int[] turn, int[] etc, int[] available) {
        bundle.putBoolean("showLane", true);
        bundle.putInt("laneCount", turn.length);
        bundle.putIntArray("laneTurnInfo", turn);
        bundle.putIntArray("laneEtcInfo", etc);
        bundle.putIntArray("laneAvailableInfo", available);
        return bundle;
    }

    /** The remaining distance and time to the destination. */
    public static Bundle remaining(Bundle bundle, int metres, int seconds) {
        bundle.putInt("remainDistanceToDestinationInMeter", metres);
        bundle.putInt("remainTimeToDestinationInSec", seconds);
        return bundle;
    }
}
