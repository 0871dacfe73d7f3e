/*
 * Lazily created singleton that loads display and guidance settings from a private
 * SharedPreferences file into the current ConfigData, copies them into backup, and writes current
 * back when saveSettings is called. Callers edit current directly; backupSettings snapshots it, so
 * backup holds the values from the last snapshot. saveSettings also starts or stops location
 * updates on HudBleManager. The constructor reads HUDApplication.instance and the music stream's
 * maximum volume, which also becomes the default VOLUME.
 */
package app.edc;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

import app.hud.ble.HudBleManager;

import com.nortabex.hud2.HUDApplication;

/**
 * HUD 관련 설정의 영속성(SharedPreferences) 및 임시 설정 데이터 관리.
 */
public final class SettingsManager
{

    /**
     * 최대 볼륨.
     */
    public static int maxVolume = 15;

    /**
     * 볼륨 제어를 위한 시스템 자원.
     */
    public final AudioManager audioManager;

    /**
     * 실제 저장소에 반영될 설정 데이터 그룹.
     */
    public final ConfigData current;

    /**
     * 현재(current) 설정값의 백업.
     */
    public final ConfigData backup;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * manager.
     */
    public static volatile SettingsManager instance;

    public final SharedPreferences preferences;

    /**
     * One editor, obtained at construction and reused for every save; each saveSettings ends with
     * apply().
     */
    public final SharedPreferences.Editor editor;

    /**
     * HUDApplication.instance must already be set before the first getInstance call.
     */
    public SettingsManager()
    {
        final Context context = HUDApplication.instance;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Replaces the static default of 15 with the device's music-stream maximum before VOLUME's
        // default is read below.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        this.current = new ConfigData();
        this.backup = new ConfigData();

        // Preferences Load
        preferences = context.getSharedPreferences("INFRATEKHUD", Context.MODE_PRIVATE);
        editor = preferences.edit();

        // 초기값 설정
        this.current.isUnmute = preferences.getBoolean("ISUNMUTE", true);
        // Defaults apply only to keys that were never saved: every flag defaults to true,
        // brightness to 10 and volume to maxVolume, for example 15 on a device whose music stream
        // tops out at 15.
        this.current.volume = preferences.getInt("VOLUME", SettingsManager.maxVolume);
        this.current.autoBrightness = preferences.getBoolean("ISAUTOBRIGHTNESS", true);
        this.current.brightness = preferences.getInt("BRIGHTNESS", 10);
        this.current.tmapAutoRun = preferences.getBoolean("ISTMAPAUTORUN", true);
        this.current.currentTime = preferences.getBoolean("ISCURRENTTIME", true);
        this.current.useBgl = preferences.getBoolean("USEBGL", true);
        this.current.useBootSound = preferences.getBoolean("USEBOOTSOUND", true);
        this.current.detailGuide = preferences.getBoolean("ISDETAILGUIDE", true);
        this.current.transportWeak = preferences.getBoolean("ISTRANSPORTWEAK", true);
        this.current.boxCamera = preferences.getBoolean("ISBOXCAMERA", true);
        this.current.trafficInfo = preferences.getBoolean("ISTRAFFICINFO", true);
        this.current.noParking = preferences.getBoolean("ISNOPARKING", true);
        this.current.speedBunper = preferences.getBoolean("ISSPEEDBUNPER", true);
        this.current.enterTunnel = preferences.getBoolean("ISENTERTUNNEL", true);
        this.current.restArea = preferences.getBoolean("ISRESTAREA", true);
        this.current.overpass = preferences.getBoolean("ISOVERPASS", true);
        this.current.underpass = preferences.getBoolean("ISUNDERPASS", true);
        this.current.colorLane = preferences.getBoolean("ISCOLORLANE", true);
        this.current.useBottomInfo = preferences.getBoolean("USEBOTTOMINFO", true);

        // Makes backup equal to current, so both hold the loaded values right after construction.
        backupSettings();
    }

    /**
     * Returns one shared manager, created on the first call under a class lock.
     */
    public static SettingsManager getInstance()
    {
        if ( instance == null )
        {
            synchronized ( SettingsManager.class )
            {
                if ( instance == null )
                {
                    // Construction happens inside the lock, so a second thread waiting there sees
                    // instance already set and skips construction.
                    instance = new SettingsManager(); // 싱글톤 객체 생성
                }
            }
        }

        return instance;
    }

    /**
     * Copies all twenty fields from current to backup one by one; the ConfigData objects
     * themselves are not swapped, so references to backup stay valid.
     */
    public final void backupSettings()
    {
        {
            this.backup.isUnmute = this.current.isUnmute;
            this.backup.volume = this.current.volume;
            this.backup.autoBrightness = this.current.autoBrightness;
            this.backup.brightness = this.current.brightness;
            this.backup.tmapAutoRun = this.current.tmapAutoRun;
            this.backup.currentTime = this.current.currentTime;
            this.backup.useBgl = this.current.useBgl;
            this.backup.useBootSound = this.current.useBootSound;
            this.backup.detailGuide = this.current.detailGuide;
            this.backup.transportWeak = this.current.transportWeak;
            this.backup.boxCamera = this.current.boxCamera;
            this.backup.trafficInfo = this.current.trafficInfo;
            this.backup.noParking = this.current.noParking;
            this.backup.speedBunper = this.current.speedBunper;
            this.backup.enterTunnel = this.current.enterTunnel;
            this.backup.restArea = this.current.restArea;
            this.backup.overpass = this.current.overpass;
            this.backup.underpass = this.current.underpass;
            this.backup.colorLane = this.current.colorLane;
            this.backup.useBottomInfo = this.current.useBottomInfo;
        }
    }

    public final long getUserId()
    {
        // Returns -1 when no userId has been stored.
        return this.preferences.getLong("userId", -1L);
    }

    /**
     * 현재 메모리상의 설정 그룹을 영속 저장소에 반영하고, BGL 설정과 주행 상태에 따라 위치 업데이트를 시작하거나 중지함.
     */
    public final void saveSettings()
    {
        {
            // Writes the same keys the constructor reads, so a saved value is what the next
            // construction loads.
            this.editor.putBoolean("ISUNMUTE", this.current.isUnmute);
            this.editor.putInt("VOLUME", this.current.volume);
            this.editor.putBoolean("ISAUTOBRIGHTNESS", this.current.autoBrightness);
            this.editor.putInt("BRIGHTNESS", this.current.brightness);
            this.editor.putBoolean("ISTMAPAUTORUN", this.current.tmapAutoRun);
            this.editor.putBoolean("ISCURRENTTIME", this.current.currentTime);
            this.editor.putBoolean("USEBGL", this.current.useBgl);
            this.editor.putBoolean("USEBOOTSOUND", this.current.useBootSound);
            this.editor.putBoolean("ISDETAILGUIDE", this.current.detailGuide);
            this.editor.putBoolean("ISTRANSPORTWEAK", this.current.transportWeak);
            this.editor.putBoolean("ISBOXCAMERA", this.current.boxCamera);
            this.editor.putBoolean("ISTRAFFICINFO", this.current.trafficInfo);
            this.editor.putBoolean("ISNOPARKING", this.current.noParking);
            this.editor.putBoolean("ISSPEEDBUNPER", this.current.speedBunper);
            this.editor.putBoolean("ISENTERTUNNEL", this.current.enterTunnel);
            this.editor.putBoolean("ISRESTAREA", this.current.restArea);
            this.editor.putBoolean("ISOVERPASS", this.current.overpass);
            this.editor.putBoolean("ISUNDERPASS", this.current.underpass);
            this.editor.putBoolean("ISCOLORLANE", this.current.colorLane);
            this.editor.putBoolean("USEBOTTOMINFO", this.current.useBottomInfo);
            // apply() queues the disk write, while the in-memory preferences reflect the new
            // values at once.
            this.editor.apply();
        }

        // Location updates run only when useBgl is on and EdcManager's currentMode is 4; for
        // example, useBgl true in mode 2 stops them.
        if ( current.useBgl == true && EdcManager.getInstance().currentMode == 4 )
        {
            HudBleManager.getInstance().startLocationUpdates();
        }
        else
        {
            HudBleManager.getInstance().stopLocationUpdates();
        }
    }
}
