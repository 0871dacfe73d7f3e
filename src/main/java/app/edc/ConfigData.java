package app.edc;

/**
 * One set of HUD settings. SettingsManager keeps two: current, which is loaded from and saved to
 * the preferences, and backup, a copy of it.
 */
public final class ConfigData {
    public boolean isUnmute;
    public int volume;
    public boolean autoBrightness;
    public int brightness;
    public boolean tmapAutoRun;
    public boolean currentTime;
    public boolean useBgl;
    public boolean useBootSound;
    public boolean detailGuide;
    public boolean transportWeak;
    public boolean boxCamera;
    public boolean trafficInfo;
    public boolean noParking;
    public boolean speedBunper;
    public boolean enterTunnel;
    public boolean restArea;
    public boolean overpass;
    public boolean underpass;
    public boolean colorLane;
    public boolean useBottomInfo;
}
