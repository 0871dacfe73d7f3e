package app.edc;

import static app.edc.EdcTestSupport.frame;
import static app.edc.EdcTestSupport.guidance;
import static app.edc.EdcTestSupport.lanes;
import static app.edc.EdcTestSupport.remaining;
import static app.edc.EdcTestSupport.sdi;
import static app.edc.EdcTestSupport.tbt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.hud.ble.HudBleManager;
import host.HudDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the guidance frames rest on, seen in the frames the HUD receives. */
@RunWith(RobolectricTestRunner.class)
public class GuidanceRulesTest {
    private HudDevice hud;
    private EdcManager edc;
    private int seen;

    @After
    public void closeHud() {
        if (hud != null) {
            hud.close();
        }
    }

    /** A connected HUD in guidance mode that has already been sent a first state. */
    private void connect() {
        hud = EdcTestSupport.connectedHud(false, false);
        edc = EdcManager.getInstance();
        edc.currentMode = 1;
        push(guidance(0));
    }

    /** Gives the bundle to EdcManager; returns the frames the HUD got for it (clock frames left out). */
    private List<byte[]> push(Bundle bundle) {
        edc.updateFromBundle(bundle);
        List<byte[]> frames = EdcTestSupport.framesAfter(hud, seen);
        seen = hud.frames.size();
        return frames;
    }

    private static void assertFrames(List<byte[]> frames, byte[]... expected) {
        assertEquals(expected.length, frames.size());
        for (int i = 0; i < expected.length; i++) {
            assertArrayEquals("frame " + i, expected[i], frames.get(i));
        }
    }

    @Test
    public void turnSdiAndLaneCodes() {
        connect();
        Bundle bundle = guidance(50);
        // turn type 0 counts as 11 (0x04); an unknown type gives 0; the second distance is relative
        tbt(bundle, 0, 500, 999, 800);
        // SDI type 3 is the section-speed block: its block distance, average speed and time in min/s
        sdi(bundle, 3, 250, 80, 75, 135);
        lanes(bundle,
                new int[] {0, 0, 0, 0, 0, 2, 3, 0, 64, 16, 1, 1},
                new int[] {64, 8, 8, 4, 4, 64, 0, 0, 0, 0, 0, 0},
                new int[] {0, 0, 1, 1, 0, 1, 1, 0, 0, 16, 1, 1});

        assertFrames(push(bundle),
                frame(0x03, 80, 0x00, 0x09, 0xF6, 75, 2, 15),
                frame(0x02, 50, 80, 0),
                frame(0x07, 0x04, 0x00, 0x01, 0xF4, 0x00, 0x00, 0x01, 0x2C),
                // no direction names and no via-point code: the main road's name
                frame(0x08, 9, 'M', 'a', 'i', 'n', ' ', 'r', 'o', 'a', 'd'),
                // at most ten lanes: etc 64, etc 8 and etc 4 by availability, then the turn/availability table
                frame(0x06, 1, 10, 2, 77, 76, 4, 5, 1, 17, 0, 0, 13));
    }

    @Test
    public void tenLanesAreRemembered() {
        connect();
        // turn 25 / availability 8, turn 26 / availability 2, then eight more
        int[] turn = {25, 26, 1, 1, 1, 1, 1, 1, 1, 1};
        int[] etc = new int[10];
        int[] available = {8, 2, 0, 0, 0, 0, 0, 0, 0, 1};
        assertFrames(push(lanes(guidance(0), turn, etc, available)), frame(0x06, 1, 10, 93, 117, 78, 78, 78, 78, 78, 78, 78, 79));
        assertFrames(push(lanes(guidance(0), turn, etc, available)));
        // only the tenth lane goes away
        turn[9] = 0;
        assertFrames(push(lanes(guidance(0), turn, etc, available)), frame(0x06, 1, 10, 93, 117, 78, 78, 78, 78, 78, 78, 78, 0));

        Bundle hipass = guidance(0);
        hipass.putInt("hipassLaneCount", 10);
        hipass.putIntArray("hipassLaneInfo", new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
        assertFrames(push(hipass), frame(0x06, 2, 10, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10));
        assertFrames(push(hipass));
    }

    @Test
    public void distanceRoundingAndFormatting() {
        int[][] rounded = {{999, 999}, {1000, 1050}, {1260, 1310}, {9999, 10049}, {10000, 10000},
                {25400, 25000}, {999999, 999000}, {1000000, 1000000}, {-5, -5}};
        for (int[] pair : rounded) {
            assertEquals("round " + pair[0], pair[1], EdcManager.roundDistance(pair[0]));
        }
        String[][] formatted = {{"850", "850", "m"}, {"1234", "1.2", "km"}, {"9960", "10", "km"},
                {"25400", "25", "km"}, {"1000000", "999", "km"}, {"-20", "-20", "m"}};
        for (String[] row : formatted) {
            assertArrayEquals(row[0], new String[] {row[1], row[2]}, EdcManager.formatDistance(Integer.parseInt(row[0])));
        }
    }

    @Test
    public void changeDetectionAndForcedResends() {
        connect();
        Bundle drive = remaining(tbt(guidance(60), 12, 1500, 13, 3000, "Cross"), 5430, 3725);
        push(drive);

        assertFrames(push(drive));
        // above 1000 m only a new 100 m step (or hour, minute) is sent
        assertFrames(push(remaining(drive, 5410, 3725)));
        assertFrames(push(remaining(drive, 5390, 3725)), frame(0x05, 0x00, 0x15, 0x0E, 1, 2));
        assertFrames(push(remaining(drive, 5390, 3600)), frame(0x05, 0x00, 0x15, 0x0E, 1, 0));
        // at 1000 m or less every change is sent
        assertFrames(push(remaining(drive, 990, 100)), frame(0x05, 0x00, 0x03, 0xDE, 0, 1));
        assertFrames(push(remaining(drive, 980, 100)), frame(0x05, 0x00, 0x03, 0xD4, 0, 1));
        // the HUD asks for speed and TBT again: both go out once
        HudBleManager.getInstance().markResend((byte) 2);
        HudBleManager.getInstance().markResend((byte) 7);
        assertFrames(push(drive),
                frame(0x02, 60, 0, 0),
                frame(0x07, 0x05, 0x00, 0x06, 0x0E, 0x06, 0x00, 0x06, 0x0E));
        assertFrames(push(drive));
    }

    @Test
    public void nameRotation() {
        connect();
        List<String> shown = new ArrayList<>();
        for (int update = 1; update <= 22; update++) {
            // a new turn code at update 17 gives the name shown a fresh five-update span
            int turn = update < 17 ? 12 : 13;
            for (byte[] frame : push(tbt(guidance(0), turn, 1500, 0, 0, "A", "B", " ", "D"))) {
                if (frame[4] == 0x08) {
                    shown.add(update + ":" + new String(frame, 6, frame[5], StandardCharsets.UTF_8));
                }
            }
        }
        assertEquals(Arrays.asList("1:A", "6:B", "11:D", "16:A", "22:B"), shown);

        // without names, turn 0x29 shows the first via point and 0x03 the destination
        Bundle via = tbt(guidance(0), 185, 1500, 0, 0);
        HashMap<String, Object> point = new HashMap<>();
        point.put("viaName", "Via one");
        HashMap<String, Object> points = new HashMap<>();
        points.put("0", point);
        via.putInt("remainViaPointSize", 1);
        via.putSerializable("reamainViaPoint", points);
        assertArrayEquals(frame(0x08, 7, 'V', 'i', 'a', ' ', 'o', 'n', 'e'), push(via).get(1));
        Bundle destination = tbt(guidance(0), 201, 1500, 0, 0);
        destination.putString("destinationName", "Home");
        assertArrayEquals(frame(0x08, 4, 'H', 'o', 'm', 'e'), push(destination).get(1));
    }

    @Test
    public void overSpeedRule() {
        connect();
        int[][] cases = {
                // SDI type, speed, block average speed, limit 80: the flag sent
                {0, 81, 0},   // current speed over
                {0, 80, 0},   // at the limit is not over
                {3, 60, 81},  // type 3 judges the average
                {3, 120, 80}, // ... and not the current speed
                {4, 81, 70},  // type 4: either one
                {4, 70, 70},
                {75, 90, 0},
                {5, 200, 200}, // other types never
        };
        List<Integer> flags = new ArrayList<>();
        for (int[] c : cases) {
            for (byte[] frame : push(sdi(guidance(c[1]), c[0], 300, 80, c[2], 0))) {
                if (frame[4] == 0x0B) {
                    flags.add((int) frame[5]);
                }
            }
        }
        assertEquals(Arrays.asList(1, 0, 1, 0, 1, 0, 1, 0), flags);
    }
}
