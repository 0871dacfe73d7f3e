package app.hud.ble;

import android.graphics.Bitmap;

import java.time.LocalTime;

import app.edc.HudManager;
import app.edc.SettingsManager;

/**
 * Mutable state shared between navigation and the HUD link. Fields are public and written directly
 * from several classes.
 */
public final class HudState {

    public final byte[] packetBuffer;
    public final int[] laneTypes;
    public final String[] laneNames;
    public final HudManager routeData;
    public Bitmap icon;

    public boolean active;
    public String bottomInfo;
    public int bearing;
    public int distance;
    public int nextTurn;
    public String nextRoad;
    public int remainingDistance;
    public int turnType;
    public LocalTime lastTime;
    public int speedLimit;
    public int progress;
    public boolean navigating;
    public String tbtName;
    public byte flags;
    public String message;
    public long lastUpdateTime;
    public int lightLevel;
    public String roadName;
    public String currentRoad;
    public String destination;
    public String placeName;
    public String sign;
    public String subtitle;
    public int pageIndex;
    public int gpsStatus;
    public int totalTime;
    public int lanes;
    public int count;
    public int interval;
    public int state;
    /**
     * Starts at 1, not 0. reset() restores the same value.
     */
    public int level = 1;
    public int mode;
    public int type;
    public int index;
    public int gpsAccuracySecs;
    public int headingDeg;

    public boolean gpsFresh;

    /**
     * Clears only the fields listed here. bearing, distance, nextTurn, nextRoad, turnType,
     * speedLimit, flags, icon, roadName, destination, bottomInfo and tbtName keep their values.
     * Strings go back to "" rather than null, but lastTime goes back to null.
     */
    public void reset() {
        this.state = 0;
        this.count = 0;
        this.level = 1;
        this.mode = 0;
        this.headingDeg = 0;
        this.progress = 0;
        this.index = 0;
        this.lanes = 0;
        this.interval = 0;
        this.totalTime = 0;
        this.gpsAccuracySecs = 0;
        this.pageIndex = 0;
        this.gpsFresh = false;
        this.navigating = false;
        this.gpsStatus = 0;
        this.active = false;
        this.lastUpdateTime = 0L;
        this.lightLevel = 0;
        this.remainingDistance = 0;
        this.message = "";
        this.currentRoad = "";
        this.lastTime = null;
        this.placeName = "";
        this.sign = "";
        this.subtitle = "";
    }

    /**
     * The array sizes are fixed here: 10 packet bytes, 10 lane types and 3 lane names. Each
     * instance gets its own HudManager.
     */
    public HudState() {
        this.packetBuffer = new byte[10];
        this.laneTypes = new int[10];
        this.laneNames = new String[3];
        SettingsManager settings = SettingsManager.getInstance();
        this.message = "";
        this.bearing = 0;
        this.lastTime = null;
        this.placeName = "";
        this.sign = "";
        this.subtitle = "";
        HudManager manager = new HudManager();
        this.routeData = manager;
    }
}
