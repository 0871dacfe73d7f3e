/*
 * Turns navigation updates, delivered as Bundles, into a HudState and sends the changes to a
 * head-up display over BLE. updateFromBundle parses speed, turn-by-turn (TBT), camera (SDI), lane,
 * hi-pass lane, crossroad image and GPS fields into currentState, and then calls pushStateToBle.
 * pushStateToBle compares currentState with lastState and sends each packet group that changed or
 * whose bleState.resendFlags entry is set, then copies the sent values into lastState.
 * onBleConnected forces a full resend, and turnOffAll clears the display once until the next
 * update. startSdk initializes the navigation SDK with initListener, and enqueueChunks with
 * processNextChunk splits a large payload into 512-byte packets.
 */
package app.edc;

import util.AppUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.WindowManager;

import androidx.activity.TaskRunnable;

import app.hud.ble.BleCommands;
import app.hud.ble.HudBleManager;
import app.hud.ble.HudState;

import com.nortabex.hud2.HUDApplication;
import com.nortabex.hud2.R;
import com.cyrifen.tmap.tmapsdk.edc.TmapEDCSDK;

import edc.connection.TmapControlCommand;

import app.ble.DialogClickListener;
import app.ble.DialogClickListener2;

import java.nio.ByteBuffer;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * All fields are public and none is synchronized. updateFromBundle, pushStateToBle and turnOffAll
 * read and write currentState, lastState and the counters without any locking, so callers that
 * reach the instance through getInstance share every one of these values.
 */
public final class EdcManager {
    /**
     * Both keys are filled from bleState.statusText in startSdk and passed in the SDK auth data. A
     * later change to statusText has no effect until startSdk runs again.
     */
    public String userKey = "";
    public String deviceKey = "";
    public TmapControlCommand tmapCommand;

    public boolean active = false;

    public final Handler handler = new Handler();
    public Activity activity;
    /**
     * pushStateToBle treats modes 1 and 2 as active guidance. Only in those modes are TBT names,
     * remaining distance and time, and the bottom-info cycle sent. Any other value, including the
     * initial 4, forces distance and time to 0.
     */
    public int currentMode = 4;
    public int lastMode = 4;
    public boolean started = false;

    /**
     * Builds currentState from one Bundle, calls pushStateToBle, clears allOff and ends with
     * currentState.reset(). Each section zeroes its own fields before parsing, so a section
     * missing from this Bundle shows as nothing rather than keeping old values. lastState is only
     * read here, to detect turn-code and image changes, and pushStateToBle is what writes it. A
     * null Bundle is logged and ignored without pushing anything.
     */
    public void updateFromBundle(Bundle data) {
        if (data == null) {
            Log.e("EDCMGR", "data is null!!!");
            return;
        }

        // Runs on every update, not only on the first one.
        bleState.stopLocationUpdates();

        double matchedLongitude = data.getDouble("matchedLongitude");
        double matchedLatitude = data.getDouble("matchedLatitude");

        // The return value is not used here. The bottom-info cycle in pushStateToBle reads
        // currentState.address instead.
        edcSdk.getAddress(matchedLongitude, matchedLatitude);
        Log.e("EDCMGR", "HHBGL test");


        // Capped at 199 so the value fits the single speed byte of the 0x02 packet. For example,
        // 230 km/h is stored and sent as 199.
        currentState.speed = Math.min(199, data.getInt("speedInKmPerHour"));
        String lastLog = "speed: " + currentState.speed;

        currentState.level = 1;
        currentState.distance = data.containsKey("remainDistanceToDestinationInMeter") ? data.getInt("remainDistanceToDestinationInMeter") : 0;
        currentState.remainTimeSec = data.containsKey("remainTimeToDestinationInSec") ? data.getInt("remainTimeToDestinationInSec") : 0;
        currentState.placeName = data.getString("currentRoadName");
        // Both turn codes restart at 0 on each update, so an update without TBT info sends code 0
        // for both turns.
        currentState.firstTbtCode = 0;
        currentState.secondTbtCode = 0;

        boolean hasTbt = data.getBoolean("hasTbtInfo");

        if (hasTbt) {
            if (data.containsKey("firstTBTInfo")) {

                // The TBT info is a serialized HashMap keyed by field name. Each cast and unboxing
                // read below throws if its key is missing or holds another type.
                HashMap<String, Object> tbtInfo = (HashMap<String, Object>) data.getSerializable("firstTBTInfo");
                int turnType = ((int) tbtInfo.get("nTBTTurnType"));

                // Turn type 0 is treated as 11, so both end up as code 0x4 from firstTbtTurnMap.
                if (turnType == 0) {
                    turnType = 11;
                }

                // A turn type that is not in the map gives code 0.
                int interval = firstTbtTurnMap.get(turnType, 0);

                // A new first turn code resets updateCounter. That restarts the count of five
                // pushes before pushStateToBle moves nameCycleIndex to the next road name.
                if (lastState.firstTbtCode != interval) {

                    updateCounter = 0;
                }

                currentState.firstTbtCode = interval;
                int extVoiceCode = (Integer) tbtInfo.get("nExtcVoiceCode");
                boolean hasNvx = (Boolean) tbtInfo.get("hasNvx");

                currentState.roadName = (String) tbtInfo.get("szTBTMainText");
                currentState.crossName = (String) tbtInfo.get("szCrossName");
                currentState.nearDirName = (String) tbtInfo.get("szNearDirName");
                currentState.midDirName = (String) tbtInfo.get("szMidDirName");
                currentState.farDirName = (String) tbtInfo.get("szFarDirName");

                Log.d("EDCMGR", "firstTBTInfo: " + currentState.roadName + ", " + currentState.crossName + ", " + currentState.nearDirName + ", " + currentState.midDirName + ", " + currentState.farDirName);

                // The raw first-turn distance is kept, because the second turn's distance is
                // stored below as the gap between the two turns.
                int token = ((int) tbtInfo.get("nTBTDist"));

                // Formatted from the previous firstTbtDist before it is overwritten. The result
                // only feeds the log lines.
                String[] previousDistance = formatDistance(currentState.firstTbtDist);

                // The rounded value is what pushStateToBle compares with lastState. Raw changes
                // that round to the same number therefore send no new TBT packet.
                currentState.firstTbtDist = roundDistance(token);
                String distance = currentState.firstTbtDist + "";
                lastLog += "   TBT 1: " + turnType + "/" + currentState.firstTbtCode + " (" + distance + "/" + token + "/" + previousDistance[0];
                distance = previousDistance[1];
                lastLog += distance + ")";

                Log.d("EDCMGR", "TBT 1: " + turnType + "/" + String.format("%x", currentState.firstTbtCode) + " (" + currentState.firstTbtDist + "/" + token + "/" + previousDistance[0] + distance + ")");


                if (data.containsKey("secondTBTInfo")) {
                    tbtInfo = (HashMap<String, Object>) data.getSerializable("secondTBTInfo");
                    turnType = ((int) (tbtInfo.get("nTBTTurnType")));

                    if (turnType == 0) {
                        turnType = 11;
                    }

                    interval = secondTbtTurnMap.get(turnType, 0);

                    // lastState.secondTbtCode holds the previous second turn code, so a change
                    // there also restarts the rotation.
                    if (lastState.secondTbtCode != interval) {

                        updateCounter = 0;
                    }

                    currentState.secondTbtCode = interval;

                    int secondDist = ((int) (tbtInfo.get("nTBTDist")));

                    previousDistance = formatDistance(currentState.secondTbtDist);

                    // For example, a first turn at 300 m and a second at 1250 m store a gap of 950
                    // m, which stays unchanged. A gap of 12500 m would be stored as 12000.
                    currentState.secondTbtDist = roundDistance(secondDist - token);

                    Log.d("EDCMGR", "TBT 2: " + turnType + "/" + String.format("%x", currentState.secondTbtCode) + " (" + currentState.secondTbtDist + "/" + secondDist + "/" + previousDistance[0] + previousDistance[1] + ")");
                }
            }

        }

        // Each via point is read from a nested map whose key is its index as a string, "0", "1"
        // and so on. viaPointNames must hold at least remainViaPointSize entries. The names are
        // later used as fallback road names for turn codes 0x29 and 0x2a.
        if (data.getInt("remainViaPointSize") > 0) {
            if (data.containsKey("reamainViaPoint")) {

                HashMap<String, Object> viaPointInfo = (HashMap<String, Object>) data.getSerializable("reamainViaPoint");

                for (int loopCount = 0; loopCount < data.getInt("remainViaPointSize"); loopCount++) {
                    HashMap<String, Object> viaPointInfotmp = (HashMap<String, Object>) viaPointInfo.get(Integer.toString(loopCount));
                    currentState.viaPointNames[loopCount] = (String) viaPointInfotmp.get("viaName");
                    Log.d("EDCMGR", "ViaPoint " + loopCount + ":" + currentState.viaPointNames[loopCount]);
                }
            }
        }


        // subtitle is the fallback road name for turn code 0x03 and the text of the first step in
        // the bottom-info cycle.
        if (data.containsKey("destinationName")) {
            currentState.subtitle = data.getString("destinationName");
        }

        // Every SDI field and the over-speed state are zeroed on each update. An update without
        // camera info therefore ends the camera display and the over-speed alert at the next push.
        currentState.firstSdiCode = 0;
        currentState.firstSdiDist = 0;
        currentState.sdiSpeedLimit = 0;
        currentState.secondSdiCode = 0;
        currentState.secondSdiDist = 0;
        currentState.secondSdiSpeedLimit = 0;
        currentState.rearCamera = false;
        overSpeedState.state = 0;

        boolean showSDI = data.getBoolean("showSDI");
        if (showSDI) {
            if (data.containsKey("firstSDIInfo")) {

                // Same rule as the TBT map: a missing key or a value of the wrong type makes the
                // unboxing casts below throw.
                HashMap<String, Object> sdiInfo = (HashMap<String, Object>) data.getSerializable("firstSDIInfo");

                int sdiType = (Integer) sdiInfo.get("nSdiType");

                // firstSdiCode was zeroed just above. This call is the only step that can set it
                // before the checks below, which depend on it.
                AppUtils.setSdiType(currentState, 0, sdiType);

                int remainDist = (Integer) sdiInfo.get("nSdiDist");

                // Code 6 takes its distance from nSdiBlockDist instead of nSdiDist, and it is also
                // the code that makes pushStateToBle send the 0x03 block packet. A code of 0
                // forces the distance to 0.
                if (currentState.firstSdiCode == 6) {
                    remainDist = (Integer) sdiInfo.get("nSdiBlockDist");
                } else if (currentState.firstSdiCode == 0) {
                    remainDist = 0;
                }

                String[] distanceUnitArray = formatDistance(remainDist);


                currentState.firstSdiDist = roundDistance(remainDist);
                int distLimit = (Integer) sdiInfo.get("nSdiSpeedLimit");
                int avarageSpeed = (Integer) sdiInfo.get("nSdiBlockAverageSpeed");

                // A negative time is clamped to 0 so the minute and second bytes of the block
                // packet are never negative.
                currentState.blockTimeSec = (Integer) sdiInfo.get("nSdiBlockTime");

                if (currentState.blockTimeSec < 0) {
                    currentState.blockTimeSec = 0;
                }


                // Each case checks the SDI speed limit in distLimit. Types 0–2, 7, 8 and 75
                // compare the current speed, type 3 compares the block average speed, and type 4
                // flags either one. Any other type never flags over-speed. For example, type 1
                // with limit 80 at 92 km/h sets state 1.
                overSpeedState.state = 0;
                switch (sdiType) {
                    case 0:
                    case 1:
                    case 2:
                        if (currentState.speed > distLimit) {
                            overSpeedState.state = 1;
                        }
                        break;
                    case 3:
                        if (avarageSpeed > distLimit) {
                            overSpeedState.state = 1;
                        }
                        break;
                    case 4:
                        if (avarageSpeed > distLimit || currentState.speed > distLimit) {
                            overSpeedState.state = 1;
                        }
                        break;
                    case 7:
                    case 8:
                    case 75:
                        if (currentState.speed > distLimit) {
                            overSpeedState.state = 1;
                        }
                        break;
                    default:
                        overSpeedState.state = 0;
                        break;

                }

                Log.e("CAMERAMODE", "parseCameraInfo SDIType: " + sdiType + ", isOver:  " + overSpeedState.state);

                // sdiSpeedLimit becomes byte 6 of the 0x02 speed packet and the limit byte of the
                // block packet. sdiAverageSpeed is used only by the block packet.
                currentState.sdiSpeedLimit = distLimit;
                currentState.sdiAverageSpeed = avarageSpeed;


                // Types 75 and 76 set rearCamera, which pushStateToBle sends as the 0x12 packet.
                if (sdiType == 75 || sdiType == 76) {
                    currentState.rearCamera = true;
                }

                lastLog += "   SDI 1: " + sdiType + "/" + currentState.firstSdiCode + " (" + remainDist + distanceUnitArray[0] + distanceUnitArray[1] + ")   limit: " + currentState.sdiSpeedLimit + "   aver: " + currentState.sdiAverageSpeed;

                Log.d("EDCMGR", String.format("SDI 1 : %d Hex: %x", sdiType, currentState.firstSdiCode) + " (" + distanceUnitArray[0] + distanceUnitArray[1] + ")   limit: " + currentState.sdiSpeedLimit + "   aver: " + currentState.sdiAverageSpeed);

                // Unlike the second turn, the second camera's distance is stored as received, only
                // rounded, and is not made relative to the first camera.
                if (data.containsKey("secondSdiInfo")) {

                    HashMap<String, Object> secondSdiInfo = (HashMap<String, Object>) data.getSerializable("secondSdiInfo");

                    int secondSdiType = (Integer) secondSdiInfo.get("nSdiType");

                    AppUtils.setSdiType(currentState, 1, secondSdiType);
                    int secondRemainDist = (Integer) secondSdiInfo.get("nSdiDist");


                    String[] secondDistanceUnitArray = formatDistance(secondRemainDist);

                    currentState.secondSdiDist = roundDistance(secondRemainDist);
                    currentState.secondSdiSpeedLimit = (Integer) secondSdiInfo.get("nSdiSpeedLimit");
                    Log.d("EDCMGR", String.format("SDI 2 : %d Hex: %x", secondSdiType, currentState.secondSdiCode) + " (" + secondDistanceUnitArray[0] + secondDistanceUnitArray[1] + ")");
                }
            }
        }

        // Lane output is cleared first. flags, active and laneCount stay 0 and every laneCodes
        // entry stays 0 unless showLane is true.
        currentState.flags = 0;
        currentState.active = false;
        currentState.laneCount = 0;

        Arrays.fill(currentState.laneCodes, (byte) 0);

        if (data.getBoolean("showLane")) {
            int laneCount = data.getInt("laneCount");
            int laneDistance = data.getInt("laneDistance");
            // At most 10 lanes are handled, because laneCodes entries 0 to 9 are what
            // sendLaneInfo carries. The three lane arrays must each hold at least laneCount
            // entries.
            if (laneCount >= 10) {
                laneCount = 10;
            }

            // active gates the lane packet in pushStateToBle. flags becomes the first sendLaneInfo
            // argument (1 for normal lanes) and laneCount the second.
            currentState.active = true;
            currentState.laneCount = laneCount;
            currentState.flags = 1;

            // Each array stays null when its key is missing. The loop below reads all three arrays
            // for every lane, so each must be present and at least laneCount long whenever
            // laneCount is positive.
            int[] iLaneTurnInfo = null, iLaneEtcInfo = null, iLaneAvailableInfo = null;

            if (data.containsKey("laneTurnInfo")) {
                iLaneTurnInfo = data.getIntArray("laneTurnInfo");

                for (int i = 0; i < iLaneTurnInfo.length; i++) {
                }
            }

            if (data.containsKey("laneEtcInfo")) {
                iLaneEtcInfo = data.getIntArray("laneEtcInfo");

                for (int i = 0; i < iLaneEtcInfo.length; i++) {
                }
            }

            if (data.containsKey("laneAvailableInfo")) {
                iLaneAvailableInfo = data.getIntArray("laneAvailableInfo");

                for (int i = 0; i < iLaneAvailableInfo.length; i++) {
                }
            }
            // Lane codes work as follows. Etc 64 gives 1 or 2, etc 8 gives 76 or 77, and etc 4
            // gives 4 or 5, depending on availability. Otherwise, a turn value from
            // 1 to 63 is looked up in laneTypeMap together with its availability, and a turn of 0
            // or 64 and above leaves the lane at 0.
            for (int laneIndex = 0; laneIndex < laneCount; laneIndex++) {
                if (iLaneEtcInfo[laneIndex] == 64) {
                    if (iLaneAvailableInfo[laneIndex] != 0) {
                        currentState.laneCodes[laneIndex] = (byte) 1;
                    } else {
                        currentState.laneCodes[laneIndex] = (byte) 2;
                    }
                } else if (iLaneEtcInfo[laneIndex] == 8) {
                    if (iLaneAvailableInfo[laneIndex] != 0) {
                        currentState.laneCodes[laneIndex] = 76;
                    } else {
                        currentState.laneCodes[laneIndex] = 77;
                    }
                } else if (iLaneEtcInfo[laneIndex] == 4) {
                    if (iLaneAvailableInfo[laneIndex] != 0) {
                        currentState.laneCodes[laneIndex] = 4;
                    } else {
                        currentState.laneCodes[laneIndex] = 5;
                    }
                } else if (iLaneTurnInfo[laneIndex] > 0 && iLaneTurnInfo[laneIndex] < 64) {
                    // The key is the turn value followed by the availability value, each padded to
                    // two digits. For example, turn 3 with availability 2 gives "0302", which
                    // laneTypeMap maps to 18. A pair that is not in the map makes the Integer
                    // unboxing throw NullPointerException.
                    String strTurn = "00";
                    String strAvail = "00";

                    int iTmp = iLaneTurnInfo[laneIndex];
                    try {
                        strTurn = String.valueOf(iTmp);
                        if (strTurn.length() == 1) {
                            strTurn = "0" + strTurn;
                        }
                    } catch (Exception e) {
                        strTurn = "00";
                    }
                    iTmp = iLaneAvailableInfo[laneIndex];
                    try {
                        strAvail = String.valueOf(iTmp);
                        if (strAvail.length() == 1) {
                            strAvail = "0" + strAvail;
                        }
                    } catch (Exception e) {
                        strAvail = "00";
                    }
                    String key = strTurn + strAvail;
                    currentState.laneCodes[laneIndex] = ((Integer) laneTypeMap.get(key)).byteValue();
                }
            }
        }

        // hipassLaneCount holds the hi-pass lane count. A gap of more than one between consecutive
        // lane numbers inserts a 46 and adds one to the count, so lanes [1, 2, 5] become
        // [1, 2, 46, 5] with a count of 4. hipassLaneInfo must be present whenever the count is
        // positive.
        if (data.containsKey("hipassLaneCount")) {
            currentState.hipassLaneCount = data.getInt("hipassLaneCount");
            int[] hipassInfo = data.getIntArray("hipassLaneInfo");

            if (currentState.hipassLaneCount > 0) {
                // The array is zeroed first so entries beyond this update's lanes do not keep
                // lanes from an earlier update. Both the change check and the packet in
                // pushStateToBle cover all ten entries.
                Arrays.fill(currentState.hipassLanes, 0);

                int laneArrIdx = 0;
                int prevLaneType = 0;

                for (int i = 0; i < hipassInfo.length; i++) {
                    // The first lane never gets a 46 in front of it, because the i != 0 test skips
                    // the comparison with the starting prevLaneType of 0.
                    if (i != 0 && hipassInfo[i] - prevLaneType > 1) {
                        currentState.hipassLaneCount += 1;

                        currentState.hipassLanes[laneArrIdx] = 46;
                        laneArrIdx++;
                    }
                    currentState.hipassLanes[laneArrIdx] = hipassInfo[i];
                    laneArrIdx++;
                    prevLaneType = hipassInfo[i];
                }
            }
        }

        // The CRC32 of the raw pixels decides whether the image is new. The bitmap is rescaled
        // only when the checksum differs from lastState, and pushStateToBle starts the image
        // transfer on the same difference. Without a bitmap, both icon and checksum become 0, so
        // the next push hides any image already shown.
        if (data.containsKey("crossroadBitmap")) {
            // Bundle.get returns Object, so any value under this key that is not a Bitmap makes
            // the cast throw.
            Bitmap bitmap = (Bitmap) data.get("crossroadBitmap");
            ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(buffer);

            byte[] pixelArray = buffer.array();
            CRC32 checksum = new CRC32();
            checksum.update(pixelArray);

            currentState.crossroadCrc = checksum.getValue();

            if (lastState.crossroadCrc != currentState.crossroadCrc) {

                int sourceWidth = bitmap.getWidth();
                int sourceHeight = bitmap.getHeight();
                int targetWidth = 156;
                int targetHeight = 232;
                // Width and height scale separately, so the aspect ratio is not kept. A 312x464
                // source scales by 0.5 on both axes, while a 400x400 source scales by 0.39 and
                // 0.58. Passing filter false to createBitmap turns off bilinear filtering.
                float scaleWidth = ((float) targetWidth) / sourceWidth;
                float scaleHeight = ((float) targetHeight) / sourceHeight;
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                currentState.icon = Bitmap.createBitmap(bitmap, 0, 0, sourceWidth, sourceHeight, matrix, false);
            }
        } else {
            currentState.icon = null;
            currentState.crossroadCrc = 0;
        }

        // Only gpsState 2 counts as a fresh fix. pushStateToBle sends the fix as 1 and anything
        // else as 0.
        int gps = data.getInt("gpsState");
        currentState.gpsFresh = (gps == 2);
        Log.d("EDCMGR", "gpstest: " + gps + " / " + currentState.gpsFresh);


        boolean isNightMode = data.getBoolean("isNightMode");

        // Pushing comes before allOff is cleared and currentState is reset. pushStateToBle must
        // therefore read this update's values before reset() runs.
        pushStateToBle();

        allOff = false;

        currentState.reset();
    }

    /**
     * Built with this manager and handed to the SDK in startSdk, so the SDK's callbacks reach this
     * instance.
     */
    public final EdcEventListener initListener = new EdcEventListener(this);

    public final Handler mainLooperHandler;
    /**
     * mainLooperHandler always posts to the main thread. The handler field is bound to the Looper
     * of whichever thread constructs the instance, and that thread must have a Looper or Handler's
     * constructor throws.
     */
    public EdcManager() {
        new Handler();
        mainLooperHandler = new Handler(Looper.getMainLooper());
    }

    // Singleton instance
    public static volatile EdcManager instance;
    /**
     * Double-checked locking. The volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads that both saw null from
     * each creating one.
     */
    public static EdcManager getInstance() {
        if (instance == null) {
            synchronized (EdcManager.class) {
                if (instance == null) {
                    instance = new EdcManager();
                }
            }
        }
        return instance;
    }

    /**
     * 거리(m)를 표시용 값과 단위("m" 또는 "km")로 나눈다.
     */
    public static String[] formatDistance(int distance) {
        // Cases: under 1000 gives metres (850 → "850", "m"). 1000–9999 gives kilometres with one
        // decimal (2340 → "2.3", "km"). 10000–999999 gives whole kilometres, truncated (15400 →
        // "15"). 1,000,000 and above is capped at "999" km. Negative input falls into the metre
        // case.
        String[] result = new String[2];
        if (distance < 1000) {
            result[0] = Integer.toString(distance);
            result[1] = "m";
        } else if (distance >= 1000000) {
            result[0] = "999";
            result[1] = "km";
        } else if (distance >= 10000) {
            result[0] = String.valueOf(distance / 1000);
            result[1] = "km";
        } else {
            // Locale.KOREAN gives a point as the decimal separator whatever the device locale is.
            result[0] = String.format(Locale.KOREAN, "%.1f", distance / 1000.0F);
            // Values from 9950 to 9999 round to "10.0" in this format. They are shown as "10" to
            // match the whole-kilometre style used from 10000 m up.
            if (result[0].equals("10.0")) {
                result[0] = "10";
            }
            result[1] = "km";
        }
        return result;
    }

    /**
     * 1km 이상 거리를 표시 단위에 맞게 보정한다.
     */
    public static int roundDistance(int distance) {
        // From 1000 to 9999, 50 is added: 2340 → 2390 and 9960 → 10010. From 10000 to 999999 the
        // value is truncated to whole kilometres: 15400 → 15000. Values below 1000 or at 1,000,000
        // and above come back unchanged.
        if (distance >= 1000 && distance < 1000000) {
            if (distance >= 10000) {
                distance = distance / 1000 * 1000;
            } else {
                distance += 50;
            }
        }
        return distance;
    }

    /**
     * Counts pushes in the bottom-info cycle, from 0 to 15. It only advances while no lane display
     * is active in a guidance mode.
     */
    public int stepCounter = 0;
    /**
     * Counts guidance pushes; every fifth one moves nameCycleIndex on. updateFromBundle resets it
     * to 0 when a turn code changes.
     */
    public int updateCounter = 0;
    /**
     * Index in roadNames of the name being shown. It wraps to 0 when it reaches the number of
     * names found in the current push.
     */
    public int nameCycleIndex = 0;
    /**
     * Up to four candidate names, rebuilt on each guidance push. Entries beyond the count found
     * keep older names, but the index never reaches them because it wraps at that count.
     */
    public final String[] roadNames = new String[4];
    /**
     * Supplies the context and package name for SDK initialization. It is read once, when the
     * manager is constructed.
     */
    public final HUDApplication hudApp = HUDApplication.instance;

    public final TmapEDCSDK.Companion edcSdk = TmapEDCSDK.Companion;
    /**
     * Supplies the connection state, MTU status, GATT handle and the resendFlags array that
     * pushStateToBle reads and then clears.
     */
    public final HudBleManager bleState = HudBleManager.getInstance();
    /**
     * Only settings.current.useBottomInfo is read here; it turns the bottom-info cycle on or off.
     */
    public final SettingsManager settings = SettingsManager.getInstance();
    /**
     * Shared over-speed holder, where state 1 means over the limit. It is written by
     * updateFromBundle and turnOffAll and sent by pushStateToBle.
     */
    public final DriveState overSpeedState = DriveState.getInstance();
    /**
     * Set by turnOffAll so that repeated calls do nothing until updateFromBundle clears it on the
     * next update.
     */
    public boolean allOff = false;
    /**
     * currentState is filled by updateFromBundle. lastState holds what pushStateToBle last sent,
     * and each group is resent only when the two differ or its resend flag is set.
     */
    public final HudState currentState = new HudState();
    public final HudState lastState = new HudState();
    /**
     * Maps a four-digit key, made of two digits of lane turn value and two of availability, to the
     * lane byte sent to the HUD. It is filled in the static block below.
     */
    public static final Map laneTypeMap;
    static {
        Map<String, Integer> mMap = new HashMap<>();
        mMap.put("0100", 18);
        Collections.unmodifiableMap(mMap);

        Map unModifiableMap = new HashMap<>();
        unModifiableMap.put("0100", 78);
        unModifiableMap.put("0101", 79);
        unModifiableMap.put("0200", 6);
        unModifiableMap.put("0202", 7);
        unModifiableMap.put("0300", 16);
        unModifiableMap.put("0301", 17);
        unModifiableMap.put("0302", 18);
        unModifiableMap.put("0303", 19);
        unModifiableMap.put("0400", 8);
        unModifiableMap.put("0404", 9);
        unModifiableMap.put("0500", 20);
        unModifiableMap.put("0501", 21);
        unModifiableMap.put("0504", 22);
        unModifiableMap.put("0505", 23);
        unModifiableMap.put("0600", 36);
        unModifiableMap.put("0602", 37);
        unModifiableMap.put("0604", 38);
        unModifiableMap.put("0606", 39);
        unModifiableMap.put("0700", 76);
        unModifiableMap.put("0701", 77);
        unModifiableMap.put("0702", 78);
        unModifiableMap.put("0704", 79);
        unModifiableMap.put("0707", 80);
        unModifiableMap.put("0800", 10);
        unModifiableMap.put("0808", 11);
        unModifiableMap.put("0900", 24);
        unModifiableMap.put("0901", 25);
        unModifiableMap.put("0908", 26);
        unModifiableMap.put("0909", 27);
        unModifiableMap.put("1000", 40);
        unModifiableMap.put("1002", 41);
        unModifiableMap.put("1008", 42);
        unModifiableMap.put("1010", 43);
        unModifiableMap.put("1100", 81);
        unModifiableMap.put("1101", 82);
        unModifiableMap.put("1102", 83);
        unModifiableMap.put("1108", 84);
        unModifiableMap.put("1111", 85);
        unModifiableMap.put("1200", 52);
        unModifiableMap.put("1204", 53);
        unModifiableMap.put("1208", 54);
        unModifiableMap.put("1212", 55);
        unModifiableMap.put("1300", 86);
        unModifiableMap.put("1301", 87);
        unModifiableMap.put("1304", 88);
        unModifiableMap.put("1308", 89);
        unModifiableMap.put("1313", 90);
        unModifiableMap.put("1400", 106);
        unModifiableMap.put("1402", 107);
        unModifiableMap.put("1404", 108);
        unModifiableMap.put("1408", 109);
        unModifiableMap.put("1414",110);
        unModifiableMap.put("1500", 146);
        unModifiableMap.put("1501", 147);
        unModifiableMap.put("1502", 148);
        unModifiableMap.put("1504", 149);
        unModifiableMap.put("1508", 150);
        unModifiableMap.put("1515", 151);
        unModifiableMap.put("1600", 12);
        unModifiableMap.put("1616", 13);
        unModifiableMap.put("1700", 28);
        unModifiableMap.put("1701", 29);
        unModifiableMap.put("1716", 30);
        unModifiableMap.put("1717", 31);
        unModifiableMap.put("1800", 44);
        unModifiableMap.put("1802", 45);
        unModifiableMap.put("1816", 46);
        unModifiableMap.put("1818", 47);
        unModifiableMap.put("1900", 81);
        unModifiableMap.put("1901", 82);
        unModifiableMap.put("1902", 83);
        unModifiableMap.put("1908", 84);
        unModifiableMap.put("1911", 85);
        unModifiableMap.put("2000", 56);
        unModifiableMap.put("2004", 57);
        unModifiableMap.put("2016", 58);
        unModifiableMap.put("2020", 59);
        unModifiableMap.put("2100", 24);
        unModifiableMap.put("2101", 25);
        unModifiableMap.put("2108", 26);
        unModifiableMap.put("2109", 27);
        unModifiableMap.put("2200", 111);
        unModifiableMap.put("2202", 112);
        unModifiableMap.put("2204", 113);
        unModifiableMap.put("2216", 114);
        unModifiableMap.put("2222", 115);
        unModifiableMap.put("2300", 81);
        unModifiableMap.put("2301", 82);
        unModifiableMap.put("2302", 83);
        unModifiableMap.put("2308", 84);
        unModifiableMap.put("2311", 85);
        unModifiableMap.put("2400", 64);
        unModifiableMap.put("2408", 65);
        unModifiableMap.put("2416", 66);
        unModifiableMap.put("2424", 67);
        unModifiableMap.put("2500", 91);
        unModifiableMap.put("2501", 92);
        unModifiableMap.put("2508", 93);
        unModifiableMap.put("2516", 94);
        unModifiableMap.put("2525", 95);
        unModifiableMap.put("2600", 116);
        unModifiableMap.put("2602", 117);
        unModifiableMap.put("2608", 118);
        unModifiableMap.put("2616", 119);
        unModifiableMap.put("2626", 120);
        unModifiableMap.put("2700", 81);
        unModifiableMap.put("2701", 82);
        unModifiableMap.put("2702", 83);
        unModifiableMap.put("2708", 84);
        unModifiableMap.put("2711", 85);
        unModifiableMap.put("2800", 10);
        unModifiableMap.put("2808", 11);
        unModifiableMap.put("2900", 24);
        unModifiableMap.put("2901", 25);
        unModifiableMap.put("2908", 26);
        unModifiableMap.put("2909", 27);
        unModifiableMap.put("3000", 40);
        unModifiableMap.put("3002", 41);
        unModifiableMap.put("3008", 42);
        unModifiableMap.put("3010", 43);
        unModifiableMap.put("3100", 81);
        unModifiableMap.put("3101", 82);
        unModifiableMap.put("3102", 83);
        unModifiableMap.put("3108", 84);
        unModifiableMap.put("3111", 85);
        unModifiableMap.put("3200", 14);
        unModifiableMap.put("3232", 15);
        unModifiableMap.put("3300", 32);
        unModifiableMap.put("3301", 33);
        unModifiableMap.put("3332",34);
        unModifiableMap.put("3333", 35);
        unModifiableMap.put("3400", 48);
        unModifiableMap.put("3402", 49);
        unModifiableMap.put("3432", 50);
        unModifiableMap.put("3434", 51);
        unModifiableMap.put("3500", 48);
        unModifiableMap.put("3502", 49);
        unModifiableMap.put("3532", 50);
        unModifiableMap.put("3534", 51);
        unModifiableMap.put("3600", 60);
        unModifiableMap.put("3604", 61);
        unModifiableMap.put("3632", 62);
        unModifiableMap.put("3636", 63);
        unModifiableMap.put("3700", 68);
        unModifiableMap.put("3708", 69);
        unModifiableMap.put("3732", 70);
        unModifiableMap.put("3740", 71);
        unModifiableMap.put("3800", 68);
        unModifiableMap.put("3808", 69);
        unModifiableMap.put("3832", 70);
        unModifiableMap.put("3840", 71);
        unModifiableMap.put("3900", 152);
        unModifiableMap.put("3901", 153);
        unModifiableMap.put("3902",154);
        unModifiableMap.put("3904", 155);
        unModifiableMap.put("3932", 156);
        unModifiableMap.put("3939", 157);
        unModifiableMap.put("4000", 68);
        unModifiableMap.put("4008", 69);
        unModifiableMap.put("4032", 70);
        unModifiableMap.put("4040", 71);
        unModifiableMap.put("4100", 96);
        unModifiableMap.put("4101", 97);
        unModifiableMap.put("4108", 98);
        unModifiableMap.put("4132", 99);
        unModifiableMap.put("4141",100);
        unModifiableMap.put("4200", 121);
        unModifiableMap.put("4202", 122);
        unModifiableMap.put("4208", 123);
        unModifiableMap.put("4232", 124);
        unModifiableMap.put("4242", 125);
        unModifiableMap.put("4300", 158);
        unModifiableMap.put("4301", 159);
        unModifiableMap.put("4302",160);
        unModifiableMap.put("4308", 161);
        unModifiableMap.put("4332", 162);
        unModifiableMap.put("4343",163);
        unModifiableMap.put("4400", 131);
        unModifiableMap.put("4404", 132);
        unModifiableMap.put("4408", 133);
        unModifiableMap.put("4432", 134);
        unModifiableMap.put("4444", 135);
        unModifiableMap.put("4500", 68);
        unModifiableMap.put("4508", 69);
        unModifiableMap.put("4532", 70);
        unModifiableMap.put("4540", 71);
        unModifiableMap.put("4600", 68);
        unModifiableMap.put("4608", 69);
        unModifiableMap.put("4632", 70);
        unModifiableMap.put("4640", 71);
        unModifiableMap.put("4700", 68);
        unModifiableMap.put("4708", 69);
        unModifiableMap.put("4732", 70);
        unModifiableMap.put("4740", 71);
        unModifiableMap.put("4800", 72);
        unModifiableMap.put("4816", 73);
        unModifiableMap.put("4832",74);
        unModifiableMap.put("4848", 75);
        unModifiableMap.put("4900", 101);
        unModifiableMap.put("4901", 102);
        unModifiableMap.put("4916",103);
        unModifiableMap.put("4932", 104);
        unModifiableMap.put("4949",105);
        unModifiableMap.put("5000", 126);
        unModifiableMap.put("5002", 127);
        unModifiableMap.put("5016", 128);
        unModifiableMap.put("5032", 129);
        unModifiableMap.put("5050", 130);
        unModifiableMap.put("5100", 68);
        unModifiableMap.put("5108", 69);
        unModifiableMap.put("5132", 70);
        unModifiableMap.put("5140", 71);
        unModifiableMap.put("5200", 136);
        unModifiableMap.put("5204",137);
        unModifiableMap.put("5216", 138);
        unModifiableMap.put("5232", 139);
        unModifiableMap.put("5252", 140);
        unModifiableMap.put("5300", 68);
        unModifiableMap.put("5308", 69);
        unModifiableMap.put("5332",70);
        unModifiableMap.put("5340",71);

        unModifiableMap.put("5400",68);
        unModifiableMap.put("5408",69);
        unModifiableMap.put("5432", 70);
        unModifiableMap.put("5440", 71);

        unModifiableMap.put("5500",68);
        unModifiableMap.put("5508",69);
        unModifiableMap.put("5532",70);
        unModifiableMap.put("5540",71);

        unModifiableMap.put("5600", 141);
        unModifiableMap.put("5608",142);
        unModifiableMap.put("5616",143);
        unModifiableMap.put("5632",144);
        unModifiableMap.put("5656",145);

        unModifiableMap.put("5700",68);
        unModifiableMap.put("5708",69);
        unModifiableMap.put("5732",70);
        unModifiableMap.put("5740",71);

        unModifiableMap.put("5800",164);
        unModifiableMap.put("5802",165);
        unModifiableMap.put("5808",166);
        unModifiableMap.put("5816",167);
        unModifiableMap.put("5832",168);
        unModifiableMap.put("5858",169);

        unModifiableMap.put("5900",68);
        unModifiableMap.put("5908",69);
        unModifiableMap.put("5932",70);
        unModifiableMap.put("5940",71);

        unModifiableMap.put("6000",68);
        unModifiableMap.put("6008",69);
        unModifiableMap.put("6032",70);
        unModifiableMap.put("6040",71);

        unModifiableMap.put("6100",68);
        unModifiableMap.put("6108",69);
        unModifiableMap.put("6132",70);
        unModifiableMap.put("6140",71);

        unModifiableMap.put("6200",68);
        unModifiableMap.put("6208",69);
        unModifiableMap.put("6232",70);
        unModifiableMap.put("6240",71);

        unModifiableMap.put("6300",68);
        unModifiableMap.put("6308",69);
        unModifiableMap.put("6332",70);
        unModifiableMap.put("6340",71);

        // Only the unmodifiable wrapper is published, so lookups work but any put on laneTypeMap
        // throws UnsupportedOperationException.
        laneTypeMap = Collections.unmodifiableMap(unModifiableMap);
    }



    /**
     * Largest number of bytes in one queued chunk.
     */
    public final int chunkSize = 512;

    /**
     * null until the first enqueueChunks call. Each call replaces the list instead of adding to
     * it, so chunks still queued from an earlier payload are dropped.
     */
    public LinkedList<byte[]> dataChunks = null;

    // 데이터를 chunkSize 단위로 나누어 전송 대기열에 넣는다.
    public static void enqueueChunks(EdcManager manager, byte[] data) {
        // For example, 1300 bytes become chunks of 512, 512 and 276. An empty array still queues
        // one empty chunk, because the do-while runs its body once before it tests idx. A null
        // array throws.
        manager.dataChunks = new LinkedList<>();

        int idx = 0;
        do {
            if (data.length - idx <= manager.chunkSize) {
                byte[] currentData = new byte[data.length - idx];
                Log.d("EDCMGR", "crossroadBitmap currentData " + (data.length - idx));

                System.arraycopy(data, idx, currentData, 0, data.length - idx);
                manager.dataChunks.offer(currentData);
                idx = data.length;
            } else {
                byte[] segment = new byte[manager.chunkSize];
                System.arraycopy(data, idx, segment, 0, manager.chunkSize);
                manager.dataChunks.offer(segment);
                idx += manager.chunkSize;
            }
        } while (idx < data.length);
    }

    public void processNextChunk() {
        // Sends chunks back to back by calling itself until the queue is empty. One call therefore
        // drains every chunk queued at that moment, and the recursion depth equals the number of
        // chunks.
        if (null == dataChunks || dataChunks.isEmpty()) {
            return;
        }

        byte[] next = dataChunks.poll();

        if (null != next) {
            BleCommands.sendPacket(next);
            Log.i("EDCMGR", "dataRetrieval === " + BleCommands.toHex(next));

            processNextChunk();
        }
    }

    /**
     * Sends the chunks queued by enqueueChunks and returns once the queue is empty. The crossroad
     * image thread (TaskRunnable's default case) calls it between the two image-info frames.
     */
    public void waitForTransfer() throws InterruptedException {
        processNextChunk();
    }

    /**
     * Maps SDK turn types to the TBT codes passed to sendTbtInfo; a type that is absent gives 0
     * through get's default. Several types share a code: 11, 51–55 and 248 all give 4, and 6, 73,
     * 74 and 117 give 0x12.
     */
    public static final SparseIntArray firstTbtTurnMap = new SparseIntArray();
    static{
        firstTbtTurnMap.put(6, 0x12);
        firstTbtTurnMap.put(7,0x13);

        firstTbtTurnMap.put(11,0x4);
        firstTbtTurnMap.put(44,0x0e);
        firstTbtTurnMap.put(43,0x0d);

        firstTbtTurnMap.put(12,0x5);
        firstTbtTurnMap.put(13,0x6);
        firstTbtTurnMap.put(14,0x7);
        firstTbtTurnMap.put(15,0x8);
        firstTbtTurnMap.put(16,0x9);
        firstTbtTurnMap.put(17,0xa);
        firstTbtTurnMap.put(18,0xb);
        firstTbtTurnMap.put(19,0xc);
        firstTbtTurnMap.put(51,4);
        firstTbtTurnMap.put(52,4);
        firstTbtTurnMap.put(53,4);
        firstTbtTurnMap.put(54,4);
        firstTbtTurnMap.put(55,4);
        firstTbtTurnMap.put(73,0x12);
        firstTbtTurnMap.put(74,0x12);
        firstTbtTurnMap.put(75,0x13);
        firstTbtTurnMap.put(76,0x13);
        firstTbtTurnMap.put(101,0x14);
        firstTbtTurnMap.put(102,0x15);
        firstTbtTurnMap.put(103,0x16);
        firstTbtTurnMap.put(104,0x17);
        firstTbtTurnMap.put(105,0x18);
        firstTbtTurnMap.put(106,0x19);
        firstTbtTurnMap.put(111,0x14);
        firstTbtTurnMap.put(112,0x15);
        firstTbtTurnMap.put(113,0x16);
        firstTbtTurnMap.put(114,0x17);
        firstTbtTurnMap.put(115,0x18);
        firstTbtTurnMap.put(116,0x19);
        firstTbtTurnMap.put(117,0x12);
        firstTbtTurnMap.put(118,0x13);
        firstTbtTurnMap.put(119,0x1a);
        firstTbtTurnMap.put(120,0x1b);
        firstTbtTurnMap.put(121,0x1c);
        firstTbtTurnMap.put(123,0x1d);
        firstTbtTurnMap.put(124,0x1e);
        firstTbtTurnMap.put(131,0x1f);
        firstTbtTurnMap.put(132,0x1f);
        firstTbtTurnMap.put(133,0x20);
        firstTbtTurnMap.put(134,0x21);
        firstTbtTurnMap.put(135,0x21);
        firstTbtTurnMap.put(136,0x22);
        firstTbtTurnMap.put(137,0x23);
        firstTbtTurnMap.put(138,0x23);
        firstTbtTurnMap.put(139,0x24);
        firstTbtTurnMap.put(140,0x25);
        firstTbtTurnMap.put(141,0x25);
        firstTbtTurnMap.put(142,0x26);
        firstTbtTurnMap.put(151,0x27);
        firstTbtTurnMap.put(152,0x27);
        firstTbtTurnMap.put(153,1);
        firstTbtTurnMap.put(154,1);
        firstTbtTurnMap.put(185,0x29);
        firstTbtTurnMap.put(186,0x2a);
        firstTbtTurnMap.put(200,2);
        firstTbtTurnMap.put(201,3);
        firstTbtTurnMap.put(248,4);
        firstTbtTurnMap.put(249,1);
        firstTbtTurnMap.put(155,0x2b);
        firstTbtTurnMap.put(156,0x2b);

    }

    /**
     * Holds the same type-to-code pairs as firstTbtTurnMap, entered in a different order.
     * updateFromBundle uses it for the second turn.
     */
    public static final SparseIntArray secondTbtTurnMap = new SparseIntArray();

    static{
        secondTbtTurnMap.put(6,0x12);
        secondTbtTurnMap.put(7,0x13);
        secondTbtTurnMap.put(11,4);
        secondTbtTurnMap.put(12,5);

        secondTbtTurnMap.put(44,0x0e);
        secondTbtTurnMap.put(43,0x0d);

        secondTbtTurnMap.put(13,6);
        secondTbtTurnMap.put(14,7);
        secondTbtTurnMap.put(15,8);
        secondTbtTurnMap.put(16,9);
        secondTbtTurnMap.put(17,10);
        secondTbtTurnMap.put(18,11);
        secondTbtTurnMap.put(19,12);

        secondTbtTurnMap.put(51,4);
        secondTbtTurnMap.put(52,4);
        secondTbtTurnMap.put(53,4);
        secondTbtTurnMap.put(54,4);
        secondTbtTurnMap.put(55,4);

        secondTbtTurnMap.put(73,0x12);
        secondTbtTurnMap.put(74,0x12);
        secondTbtTurnMap.put(75,0x13);
        secondTbtTurnMap.put(76,0x13);
        secondTbtTurnMap.put(101,0x14);
        secondTbtTurnMap.put(102,0x15);
        secondTbtTurnMap.put(103,0x16);
        secondTbtTurnMap.put(104,0x17);
        secondTbtTurnMap.put(105,0x18);
        secondTbtTurnMap.put(106,0x19);
        secondTbtTurnMap.put(111,0x14);
        secondTbtTurnMap.put(112,0x15);
        secondTbtTurnMap.put(113,0x16);
        secondTbtTurnMap.put(114,0x17);
        secondTbtTurnMap.put(115,0x18);
        secondTbtTurnMap.put(116,0x19);
        secondTbtTurnMap.put(117,0x12);
        secondTbtTurnMap.put(118,0x13);
        secondTbtTurnMap.put(119,0x1a);
        secondTbtTurnMap.put(120,0x1b);
        secondTbtTurnMap.put(121,0x1c);
        secondTbtTurnMap.put(123,0x1d);
        secondTbtTurnMap.put(124,0x1e);
        secondTbtTurnMap.put(131,0x1f);
        secondTbtTurnMap.put(132,0x1f);
        secondTbtTurnMap.put(133,0x20);
        secondTbtTurnMap.put(134,0x21);
        secondTbtTurnMap.put(135,0x21);
        secondTbtTurnMap.put(136,0x22);
        secondTbtTurnMap.put(137,0x23);
        secondTbtTurnMap.put(138,0x23);
        secondTbtTurnMap.put(139,0x24);
        secondTbtTurnMap.put(140,0x25);
        secondTbtTurnMap.put(141,0x25);
        secondTbtTurnMap.put(142,0x26);
        secondTbtTurnMap.put(151,0x27);
        secondTbtTurnMap.put(152,0x27);
        secondTbtTurnMap.put(153,1);
        secondTbtTurnMap.put(154,1);
        secondTbtTurnMap.put(185,0x29);
        secondTbtTurnMap.put(186,0x2a);
        secondTbtTurnMap.put(200,2);
        secondTbtTurnMap.put(201,3);
        secondTbtTurnMap.put(248,4);
        secondTbtTurnMap.put(249,1);
        secondTbtTurnMap.put(155,0x2b);
        secondTbtTurnMap.put(156,0x2b);
    }
    /**
     * If the package named by R.string.brand is not installed, a dialog is shown and the method
     * returns without initializing. Otherwise any earlier SDK session is finished and a new one is
     * initialized, so it can be called more than once. With no activity set, the package check is
     * skipped and initialization goes ahead.
     */
    public void startSdk(boolean isDebug) {
        if (this.activity != null) {
            String str = activity.getResources().getString(R.string.brand);

            PackageManager pm = this.activity.getPackageManager();
            try {
                pm.getPackageInfo(str, PackageManager.GET_ACTIVITIES);
                pm.getLaunchIntentForPackage(str);
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
                try {
                    new AlertDialog.Builder(activity).setMessage("TMAP이 설치되어 있지 않습니다. 플레이스토어로 이동합니다.") //
                            .setPositiveButton("확인", new DialogClickListener2(1, this)) //
                            .setNegativeButton("취소", new DialogClickListener(5)).show();
                } catch (WindowManager.BadTokenException e) {
                    Log.e("TAG", "Failed to show dialog TMAP", e);
                }
                return;
            }
        }

        Log.d("EDCMGR", "call -- initialize");
        // An SDK that is already initialized is finished first, so the call below always starts a
        // fresh session.
        if (edcSdk.isInitialized()) {
            Log.e("EDCMGR", "already initialized, so call finish edc.");
            edcSdk.finish();
        }
        // Both keys are taken from statusText at the time of the call.
        userKey = bleState.statusText;
        deviceKey = userKey;
        Log.e("EDCMGR", "call -- initialize ::: DEVICE_KEY: " + deviceKey);
        // isDebug is passed through to the SDK, and initListener receives its callbacks.
        edcSdk.initializeWithRunHostOption(hudApp, new TmapEDCSDK.Companion.EDCAuthData("", "YOUR_TMAP_APP_KEY", hudApp.getPackageName(), userKey, deviceKey), initListener, false, isDebug);
    }

    /**
     * Sends each changed or flagged group to the HUD, then clears every resend flag and copies the
     * sent values into lastState. The resend flags used are: 0 time, 1 speed, 3 SDI, 4 distance
     * and time, 5 lanes, 6 TBT codes, 7 TBT name, 8 GPS, 9 over-speed, 10 rear camera and 11
     * bottom info. The three early returns skip both the flag clearing and the copy into
     * lastState.
     */
    public void pushStateToBle() {
        byte[] data;

        if (bleState.connectionState != BluetoothProfile.STATE_CONNECTED) {
            // Resetting lastState here means the first connected push compares against a cleared
            // snapshot, not against values the HUD may never have received.
            lastState.reset();
            Log.d("EDCMGR", "BLE Status Disconnected ============== ");
            return;
        }


        // Until mtuAgreed is set, each update only asks the GATT link for a 517-byte MTU and
        // sends nothing. lastState is left as it was, so the changes are still detected on a later
        // call.
        if (!this.bleState.mtuAgreed) {

            boolean res = this.bleState.gatt.requestMtu(517);
            Log.e("EDCMGR", "Mtu 설정 Retry: " + res);
            return;
        }

        // This return also leaves lastState and the resend flags untouched, so nothing counts as
        // sent yet.
        if (!bleState.connectPending) return;

        // crossroadCrc carries the CRC32 of the crossroad bitmap, with 0 meaning none. Going to
        // 0 hides the image. A new non-zero checksum first hides any image already shown, then
        // runs TaskRunnable on a new thread so this method does not wait for it.
        if (lastState.crossroadCrc != currentState.crossroadCrc) {
            if (0 == currentState.crossroadCrc) {
                BleCommands.showImage(false);
            } else {
                if (0 != lastState.crossroadCrc) {
                    BleCommands.showImage(false);
                }

                new Thread(new TaskRunnable(18, this)).start();
            }
        }


            // While firstSdiCode is 6, this block packet goes out on every call with no change
            // check, and the other SDI packet is skipped.
            if (currentState.firstSdiCode == 6) {
                // 구간 단속: 제한속도, 남은 거리, 평균속도, 남은 시간(분/초) 전송
                int min = currentState.blockTimeSec / 60;
                // For example, a blockTimeSec of 125 is sent as 2 minutes and 5 seconds.
                int sec = currentState.blockTimeSec % 60;
                Log.d("EDCMGR", "Block Camera Time : " + min + ", " + sec);

                int speedLimit = ((currentState.sdiSpeedLimit));
                int interval = ((currentState.firstSdiDist));
                int averageSpeed = ((currentState.sdiAverageSpeed));


                // Every hand-built packet uses the same frame: A5 5A, two length bytes from
                // twoBytes(total length), a command byte, the payload and then 0D 0A. This one is
                // 14 bytes with command 0x03: limit, three-byte remaining distance, average speed,
                // minutes and seconds.
                byte[] test = BleCommands.twoBytes(14);
                data = new byte[14];
                data[0] = (byte) 0xA5;
                data[1] = (byte) 0x5A;
                data[2] = test[0];
                data[3] = test[1];
                data[4] = (byte) 0x03;

                data[5] = (byte) speedLimit;
                byte[] arr = BleCommands.threeBytes(interval);
                data[6] = arr[0];
                data[7] = arr[1];
                data[8] = arr[2];
                data[9] = (byte) averageSpeed;
                data[10] = (byte) min;
                data[11] = (byte) sec;
                data[12] = (byte) 0x0D;
                data[13] = (byte) 0x0A;

                String packetName = "Send Block speed limit : " +
                        "speedLimit(" + speedLimit + "), " +
                        "interval(" + interval + "), " +
                        "averageSpeed(" + averageSpeed + "), ";


                Log.e("HUD_BLETOOL", packetName + BleCommands.toHex(data));
                BleCommands.sendPacket(data);

            } else if (lastState.firstSdiCode != currentState.firstSdiCode
                    || lastState.firstSdiDist != currentState.firstSdiDist
                    || lastState.secondSdiCode != currentState.secondSdiCode
                    || lastState.secondSdiDist != currentState.secondSdiDist
                    || bleState.resendFlags[3]) {

                int sdiType = (int) currentState.firstSdiCode;
                int firstSdiDist = (int) currentState.firstSdiDist;
                int secondSdiType = (int) currentState.secondSdiCode;
                int secondSdiDist = (int) currentState.secondSdiDist;


                // 15-byte frame. The command byte is 0x04 when a second camera code is present and
                // 0x0e when there is only one. It is followed by the first code, the first
                // distance as three bytes, the second code and the second distance.
                byte[] test = BleCommands.twoBytes(15);
                data = new byte[15];
                data[0] = (byte) 0xA5;
                data[1] = (byte) 0x5A;
                data[2] = test[0];
                data[3] = test[1];

                if ((byte) secondSdiType > 0) {
                    data[4] = (byte) 0x04; //2개의 단속 정보
                } else {
                    data[4] = (byte) 0x0e;
                }
                data[5] = (byte) sdiType;

                byte[] arr = BleCommands.threeBytes(firstSdiDist);
                data[6] = arr[0];
                data[7] = arr[1];
                data[8] = arr[2];

                data[9] = (byte) secondSdiType;

                arr = BleCommands.threeBytes(secondSdiDist);
                data[10] = arr[0];
                data[11] = arr[1];
                data[12] = arr[2];

                data[13] = (byte) 0x0D;
                data[14] = (byte) 0x0A;

                Log.e("HUD_BLETOOL", "Send SDI : 1("
                        + (byte) sdiType + "," + firstSdiDist + "), "
                        + "2(" + (byte) secondSdiType + "," + secondSdiDist + ") "
                        + BleCommands.toHex(data));


                BleCommands.sendPacket(data);
            }

            if (currentState.rearCamera != lastState.rearCamera || bleState.resendFlags[10]) {

                boolean rear = currentState.rearCamera;

                // 8-byte frame with command 0x12 and one payload byte: 1 when rearCamera is set, 0
                // otherwise.
                byte[] test = BleCommands.twoBytes(8);
                data = new byte[8];
                data[0] = (byte) 0xA5;
                data[1] = (byte) 0x5A;
                data[2] = test[0];
                data[3] = test[1];
                data[4] = (byte) 0x12;
                if (rear) {
                    data[5] = (byte) 0x01;
                } else {
                    data[5] = (byte) 0x00;
                }
                data[6] = (byte) 0x0D;
                data[7] = (byte) 0x0A;
                Log.e("HUD_BLETOOL", "Send Rear camera : "
                        + "(" + rear + ") "
                        + BleCommands.toHex(data)
                );
                BleCommands.sendPacket(data);
            }

            // A change in speed or in either limit resends all three values together, in one
            // 10-byte frame with command 0x02.
            if (currentState.speed != lastState.speed || currentState.sdiSpeedLimit != lastState.sdiSpeedLimit || currentState.secondSdiSpeedLimit != lastState.secondSdiSpeedLimit || bleState.resendFlags[1]) {
                Log.e("TAG", "sendSpeed :" + currentState.speed + "," + currentState.sdiSpeedLimit + "," + currentState.secondSdiSpeedLimit + ", isOver=" + overSpeedState.state);

                int speed = currentState.speed;
                int speedLimit = currentState.sdiSpeedLimit;
                int nextSpeed = currentState.secondSdiSpeedLimit;

                byte[] test = BleCommands.twoBytes(10);

                data = new byte[10];
                data[0] = (byte) 0xA5;
                data[1] = (byte) 0x5A;
                data[2] = test[0];
                data[3] = test[1];
                data[4] = (byte) 0x02;
                data[5] = (byte) speed;
                data[6] = (byte) speedLimit;
                data[7] = (byte) nextSpeed;
                data[8] = (byte) 0x0D;
                data[9] = (byte) 0x0A;


                Log.e("TAG", "Send speed :"
                        + "speed(" + speed + "), "
                        + "speedLimit(" + speedLimit + "), "
                        + "nextSpeed(" + nextSpeed + ")"

                        + "," + BleCommands.toHex(data)
                );

                BleCommands.sendPacket(data);
            }

            // lastState.overSpeed holds the over-speed state sent last time, since it is
            // set from overSpeedState.state at the end. This sends only on a change or a forced
            // resend.
            if (lastState.overSpeed != overSpeedState.state || bleState.resendFlags[9]) {
                Log.e("TAG", "Send Over Speed :" + overSpeedState.state);
                BleCommands.sendOverSpeed(overSpeedState.state);
            }

            // In guidance modes, TBT codes, road names and distance and time are all sent. In any
            // other mode, distance and time are forced to 0 and sent once as zeros, while TBT
            // codes are still sent whenever they change.
            if (currentMode == 1 || currentMode == 2) {
                if (lastState.firstTbtCode != currentState.firstTbtCode || lastState.firstTbtDist != currentState.firstTbtDist || lastState.secondTbtCode != currentState.secondTbtCode || lastState.secondTbtDist != currentState.secondTbtDist || bleState.resendFlags[6]) {
                    BleCommands.sendTbtInfo(currentState.firstTbtCode, currentState.secondTbtCode, currentState.firstTbtDist, currentState.secondTbtDist);
                }

                // Candidate names are gathered in priority order: cross name, then the near, mid
                // and far direction names. Each is trimmed and blanks are skipped, leaving idx
                // between 0 and 4.
                int idx = 0;

                if ((null != currentState.crossName) && (false == currentState.crossName.trim().equals(""))) {
                    roadNames[idx++] = currentState.crossName.trim();
                }
                if ((null != currentState.nearDirName) && (false == currentState.nearDirName.trim().equals(""))) {
                    roadNames[idx++] = currentState.nearDirName.trim();
                }
                    if ((null != currentState.midDirName) && (false == currentState.midDirName.trim().equals(""))) {
                        roadNames[idx++] = currentState.midDirName.trim();
                    }
                    if ((null != currentState.farDirName) && (false == currentState.farDirName.trim().equals(""))) {
                        roadNames[idx++] = currentState.farDirName.trim();
                    }
                // If the TBT info gave no name, the turn code picks a fallback. 0x29 and 0x2a use
                // the first and second via point names, 0x03 uses the destination name, and any
                // other code gives none, which leaves the road name below.
                if (idx < 1) {
                    String viaName;
                    switch (currentState.firstTbtCode) {
                        case 0x29:
                            viaName = currentState.viaPointNames[0];
                            break;
                        case 0x2a:
                            viaName = currentState.viaPointNames[1];
                            break;
                        case 0x03:
                            viaName = currentState.subtitle;
                            break;
                        default:
                            viaName = null;
                            break;
                    }
                    // When the turn code has no fallback, roadNames[0] becomes null. That stops a
                    // stale name from being sent unless the road name below fills the slot.
                    roadNames[idx] = viaName;
                    if (viaName != null) {
                        idx++;
                    }
                }


                if ((idx < 1) && (null != currentState.roadName) && (false == currentState.roadName.trim().equals(""))) {
                    roadNames[idx++] = currentState.roadName.trim();
                }

                // An index at or past the last name wraps to 0. For example, with two names and an
                // index of 2, the first name is shown again.
                if (idx <= nameCycleIndex) {
                    nameCycleIndex = 0;
                }

                // A name is sent when none was shown before, when it differs from the last shown
                // name, or when resend flag 7 is set. shownTbtName records it for the next push's
                // comparison.
                if (roadNames[nameCycleIndex] != null) {
                    if (lastState.shownTbtName == null || bleState.resendFlags[7]) {
                        BleCommands.sendTbtName(roadNames[nameCycleIndex]);
                    } else if (!lastState.shownTbtName.equals(roadNames[nameCycleIndex])) {
                        BleCommands.sendTbtName(roadNames[nameCycleIndex]);
                    }
                    currentState.shownTbtName = roadNames[nameCycleIndex];
                }

                // With names A and B, pushes 1 to 5 show A, the fifth push moves the index on, and
                // push 6 shows B. A turn-code change in updateFromBundle resets updateCounter and
                // so restarts this count.
                updateCounter++;
                if (updateCounter % 5 == 0) {
                    nameCycleIndex++;
                }

                // Above 1000 m, a packet goes out only when the distance in hundreds of metres,
                // the hour or the minute changed, or when flag 4 is set. For example, 5230 m →
                // 5210 m in the same minute sends nothing, since both are 52. At 1000 m or less,
                // every change of distance or time is sent.
                if (lastState.distance != currentState.distance || lastState.remainTimeSec != currentState.remainTimeSec || bleState.resendFlags[4]) {
                    int dist = ((currentState.distance));
                    int time = ((currentState.remainTimeSec));
                    int hour, min;
                    if (dist > 1000) {
                        hour = lastState.remainTimeSec / 60 / 60;
                        min = lastState.remainTimeSec / 60 % 60;
                        int hh = time / 60 / 60;
                        int mm = time / 60 % 60;
                        int decameter = lastState.distance / 100;
                        int d = dist / 100;
                        if (decameter != d || hour != hh || min != mm || bleState.resendFlags[4]) {
                            BleCommands.sendDistanceTime(dist, hh, mm);
                        }
                    } else {
                        hour = time / 60 / 60;
                        min = time / 60 % 60;
                        BleCommands.sendDistanceTime(dist, hour, min);
                    }
                }


            } else {
                // Because distance and time are zeroed in currentState, lastState also records 0
                // at the end. The zero packet therefore goes out only on the push where guidance
                // stops, or on resend flag 5's neighbour, flag 4.
                currentState.distance = 0;
                currentState.remainTimeSec = 0;
                if (lastState.distance != 0 || lastState.remainTimeSec != 0 || bleState.resendFlags[4]) {
                    BleCommands.sendDistanceTime(0, 0, 0);
                }
                if (lastState.firstTbtCode != currentState.firstTbtCode || lastState.firstTbtDist != currentState.firstTbtDist || lastState.secondTbtCode != currentState.secondTbtCode || lastState.secondTbtDist != currentState.secondTbtDist || bleState.resendFlags[6]) {
                    BleCommands.sendTbtInfo(currentState.firstTbtCode, currentState.secondTbtCode, currentState.firstTbtDist, currentState.secondTbtDist);
                    lastState.shownTbtName = "";
                }
            }


        // 하이패스 차로 / 차선 표시 처리
        if (currentState.hipassLaneCount > 0 || currentState.active) {
            if (currentState.hipassLaneCount > 0) {
                if (!Arrays.equals(lastState.hipassLanes, currentState.hipassLanes) || bleState.resendFlags[5]) {

                    int available = (int) currentState.hipassLaneCount;

                    BleCommands.sendLaneInfo((byte) 0x02, available, (byte) currentState.hipassLanes[0],
                            (byte) currentState.hipassLanes[1],
                            (byte) currentState.hipassLanes[2],
                            (byte) currentState.hipassLanes[3],
                            (byte) currentState.hipassLanes[4],
                            (byte) currentState.hipassLanes[5],
                            (byte) currentState.hipassLanes[6],
                            (byte) currentState.hipassLanes[7],
                            (byte) currentState.hipassLanes[8],
                            (byte) currentState.hipassLanes[9]);
                }
            } else {
                if (currentState.active && (!Arrays.equals(lastState.laneCodes, currentState.laneCodes) || bleState.resendFlags[5])) {

                    byte flags = currentState.flags;
                    int speedLimit = currentState.laneCount;
                    byte[] laneInfo = currentState.laneCodes;
                    BleCommands.sendLaneInfo(flags, speedLimit, laneInfo[0],
                            laneInfo[1],
                            laneInfo[2],
                            laneInfo[3],
                            laneInfo[4],
                            laneInfo[5],
                            laneInfo[6],
                            laneInfo[7],
                            laneInfo[8],
                            laneInfo[9]
                    );
                }
            }
        } else {
            // With no lanes at all, both arrays are zeroed and one all-zero packet is sent when
            // lanes switch off, or again on resend flag 5.
            Arrays.fill(currentState.hipassLanes, 0);
            Arrays.fill(currentState.laneCodes, (byte) 0);
            if (lastState.hipassLaneCount != currentState.hipassLaneCount || lastState.active != currentState.active || bleState.resendFlags[5]) {
                BleCommands.sendLaneInfo((byte) 0, 0, (byte) 0,
                        (byte) 0,
                        (byte) 0,
                        (byte) 0,
                        (byte) 0,
                        (byte) 0,
                        (byte) 0,
                        (byte) 0,
                        (byte) 0,
                        (byte) 0
                );
            }
            // The bottom info line is refreshed only while no lane display is active. stepCounter
            // runs from 0 to 15, and stepCounter / 5 chooses the text: 5–9 the destination name
            // (kind 1), 10–14 the address (kind 2), 15 the place name (kind 3, after which the
            // counter restarts). 0–4 send nothing new. A text goes out only when it differs from
            // the last message, and an empty text is sent with kind 0.
            if (settings.current.useBottomInfo && (currentMode == 1 || currentMode == 2)) {
                if (stepCounter > 15) stepCounter = 0;

                if (stepCounter / 5 == 1 && null != currentState.subtitle && !currentState.subtitle.equals(lastState.message)) {
                    currentState.message = currentState.subtitle;
                    if (currentState.message.equals("")) {
                        // bottomInfoKind is written straight into lastState at send time rather
                        // than copied at the end. A later resend on flag 11 therefore reuses the
                        // kind of the last text actually sent.
                        lastState.bottomInfoKind = 0;
                    } else {
                        lastState.bottomInfoKind = 1;
                    }
                    int bearing = lastState.bottomInfoKind;
                    BleCommands.sendBottomInfo(currentState.message, bearing);
                } else if (stepCounter / 5 == 2 && null != currentState.address && !currentState.address.equals(lastState.message)) {
                    currentState.message = currentState.address;
                    if (currentState.message.equals("")) {
                        lastState.bottomInfoKind = 0;
                    } else {
                        lastState.bottomInfoKind = 2;
                    }
                    int bearing = lastState.bottomInfoKind;
                    BleCommands.sendBottomInfo(currentState.message, bearing);
                } else if (stepCounter / 5 == 3 && null != currentState.placeName && !currentState.placeName.equals(lastState.message)) {
                    currentState.message = currentState.placeName;
                    if (currentState.message.equals("")) {
                        lastState.bottomInfoKind = 0;
                    } else {
                        lastState.bottomInfoKind = 3;
                    }

                    int bearing = lastState.bottomInfoKind;
                    BleCommands.sendBottomInfo(currentState.message, bearing);
                    stepCounter = 0;
                } else {
                    // When no step sends anything, message carries over from lastState, so the
                    // copy at the end keeps the last text. Resend flag 11 sends it again with its
                    // stored kind.
                    currentState.message = lastState.message;
                    if (bleState.resendFlags[11]) {
                        int bearing = lastState.bottomInfoKind;

                        BleCommands.sendBottomInfo(lastState.message, bearing);
                    }
                }

                stepCounter++;

            } else {
                if (!lastState.message.equals("") || bleState.resendFlags[11]) {
                    BleCommands.sendBottomInfo("none", 0);
                }
            }


        }


        if (lastState.gpsFresh != currentState.gpsFresh || bleState.resendFlags[8]) {
            if (currentState.gpsFresh) {
                currentState.gpsSignal = 0x01;
            } else {
                currentState.gpsSignal = 0x00;
            }

            BleCommands.sendGpsSignal(currentState.gpsSignal);
        }


        /*
         * 60초에 한번씩 시간값 전송
         */
        LocalTime timeValue = LocalTime.now();
        long epochSec = System.currentTimeMillis() / 1000L; //EPOCH


        if (lastState.lastTime != null && bleState.resendFlags[0] == false) {
            if (timeValue.getMinute() != lastState.lastTime.getMinute()) {
                currentState.lastTime = timeValue;

                BleCommands.sendTime(epochSec);
            } else {
                currentState.lastTime = lastState.lastTime;
            }
        } else {
            currentState.lastTime = timeValue;
            BleCommands.sendTime(epochSec);
        }


        // Clearing happens after every group has had its chance, so one resend request is met by
        // exactly one completed push. Requests made before an early return are kept.
        Arrays.fill(bleState.resendFlags, false);

        int speedOver = overSpeedState.state;

        // This copy is what the next push compares against. A field added to a send check above
        // must also be copied here, or it will look changed on every push.
        lastState.remainTimeSec = currentState.remainTimeSec;
        lastState.blockTimeSec = currentState.blockTimeSec;

        lastState.level = currentState.level;
        lastState.speed = currentState.speed;
        lastState.sdiSpeedLimit = currentState.sdiSpeedLimit;
        lastState.secondSdiSpeedLimit = currentState.secondSdiSpeedLimit;
        lastState.overSpeed = speedOver;
        lastState.firstSdiDist = currentState.firstSdiDist;
        lastState.secondSdiDist = currentState.secondSdiDist;
        lastState.firstTbtCode = currentState.firstTbtCode;
        lastState.secondTbtCode = currentState.secondTbtCode;
        lastState.firstTbtDist = currentState.firstTbtDist;
        lastState.secondTbtDist = currentState.secondTbtDist;
        lastState.gpsFresh = currentState.gpsFresh;
        lastState.firstSdiCode = currentState.firstSdiCode;
        lastState.secondSdiCode = currentState.secondSdiCode;
        lastState.hipassLaneCount = currentState.hipassLaneCount;
        // Ten entries are copied from each lane array, so hipassLanes and laneCodes in both
        // snapshots must hold at least ten.
        System.arraycopy(currentState.hipassLanes, 0, lastState.hipassLanes, 0, 10);
        lastState.active = currentState.active;

        System.arraycopy(currentState.laneCodes, 0, lastState.laneCodes, 0, 10);
        lastState.shownTbtName = currentState.shownTbtName;
        lastState.rearCamera = currentState.rearCamera;
        lastState.gpsSignal = currentState.gpsSignal;
        lastState.distance = currentState.distance;
        lastState.message = currentState.message;
        lastState.lastTime = currentState.lastTime;
        lastState.crossroadCrc = currentState.crossroadCrc;
    }


    /**
     * Called by AutoConnectService when the HUD link comes up: every group is marked for resend,
     * so the next pushStateToBle sends the whole state to the HUD again.
     */
    public void onBleConnected() {
        Arrays.fill(bleState.resendFlags, true);
    }

    /**
     * Clears the HUD once. It resets currentState and over-speed, then directly sends blank bottom
     * info, no GPS fix, no over-speed and a hidden image. It then runs pushStateToBle so the
     * cleared state goes through the normal checks and is recorded in lastState. allOff blocks
     * repeat calls until updateFromBundle runs again.
     */
    public void turnOffAll() {
        if (allOff) return;
        allOff = true;
        currentState.reset();

        overSpeedState.state = 0;
        BleCommands.sendBottomInfo("none", 0);
        BleCommands.sendGpsSignal(0);
        BleCommands.sendOverSpeed(0);
        BleCommands.showImage(false);

        pushStateToBle();

        Log.d("EDCMGR", "turnOffAll");
    }
}
