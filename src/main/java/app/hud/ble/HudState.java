/*
 * Holds, as public fields, the mutable values shown on or sent to the HUD, and other classes read
 * and write them directly. For example, LocationPoller sets speed, gpsSignal and gpsFresh on
 * EdcManager's currentState. The constructor allocates the fixed-size arrays and a fresh
 * HudManager for routeData, and reset returns a chosen subset of fields to their starting values.
 */
package app.hud.ble;

import android.graphics.Bitmap;

import java.time.LocalTime;

import app.edc.HudManager;
import app.edc.SettingsManager;

public final class HudState {

    /**
     * Ten slots, the same number of lane bytes that sendLaneInfo takes. These arrays and routeData
     * are final, and reset does not clear their contents.
     */
    public final byte[] laneCodes;
    public final int[] hipassLanes;
    public final String[] viaPointNames;
    public final HudManager routeData;
    public Bitmap icon;

    public boolean active;
    public String midDirName;
    public int bottomInfoKind;
    public int distance;
    public int sdiAverageSpeed;
    public String crossName;
    public int overSpeed;
    public int secondSdiSpeedLimit;
    public LocalTime lastTime;
    public int laneCount;
    public int secondSdiCode;
    public boolean rearCamera;
    public String farDirName;
    public byte flags;
    public String message;
    public long crossroadCrc;
    public int gpsSignal;
    public String roadName;
    public String shownTbtName;
    public String nearDirName;
    public String placeName;
    public String address;
    public String subtitle;
    public int secondTbtDist;
    public int hipassLaneCount;
    public int secondTbtCode;
    public int secondSdiDist;
    public int remainTimeSec;
    public int firstTbtCode;
    public int blockTimeSec;
    /**
     * Starts at 1 rather than 0, and reset restores it to 1.
     */
    public int level = 1;
    public int speed;
    public int sdiSpeedLimit;
    public int firstSdiDist;
    public int firstTbtDist;
    public int firstSdiCode;

    /**
     * While location updates run, LocationPoller sets this each second, first from the age of the
     * last speed update and then again from location accuracy.
     */
    public boolean gpsFresh;

    /**
     * Clears only the fields listed here. bottomInfoKind, distance, sdiAverageSpeed, crossName,
     * secondSdiSpeedLimit, laneCount, flags, icon, roadName, nearDirName, midDirName and
     * farDirName keep their values.
     * Strings go back to "" rather than null, but lastTime goes back to null.
     */
    public void reset() {
        this.blockTimeSec = 0;
        this.remainTimeSec = 0;
        this.level = 1;
        this.speed = 0;
        this.firstSdiCode = 0;
        this.secondSdiCode = 0;
        this.firstSdiDist = 0;
        this.secondSdiDist = 0;
        this.firstTbtCode = 0;
        this.secondTbtCode = 0;
        this.firstTbtDist = 0;
        this.secondTbtDist = 0;
        this.gpsFresh = false;
        this.rearCamera = false;
        this.hipassLaneCount = 0;
        this.active = false;
        this.crossroadCrc = 0L;
        this.gpsSignal = 0;
        this.overSpeed = 0;
        this.message = "";
        this.shownTbtName = "";
        this.lastTime = null;
        this.placeName = "";
        this.address = "";
        this.subtitle = "";
    }

    /**
     * lastTime starts as null, and message, placeName, address and subtitle start as "", matching
     * what reset leaves. The three viaPointNames entries start as null.
     */
    public HudState() {
        this.laneCodes = new byte[10];
        this.hipassLanes = new int[10];
        this.viaPointNames = new String[3];
        SettingsManager settings = SettingsManager.getInstance();
        this.message = "";
        this.bottomInfoKind = 0;
        this.lastTime = null;
        this.placeName = "";
        this.address = "";
        this.subtitle = "";
        HudManager manager = new HudManager();
        this.routeData = manager;
    }
}
