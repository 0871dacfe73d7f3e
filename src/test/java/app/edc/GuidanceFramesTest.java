package app.edc;

import static app.edc.EdcTestSupport.frame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

import app.hud.ble.HudRig;
import host.HudDevice;
import host.InterlockService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuidanceFramesTest {
    private HudDevice hud;

    @After
    public void closeHud() {
        if (hud != null) {
            hud.close();
        }
    }

    /** Job 13: a guidance bundle given to the data callback binder becomes the HUD's frames. */
    @Test
    public void guidanceBundleBecomesHudFrames() throws Exception {
        InterlockService interlock = InterlockService.start();
        hud = EdcTestSupport.connectedHud(true, false);
        // The reconnect started the SDK; the navigation app refused its licence and the SDK finished.
        HudRig.waitFor("licence refused", () -> interlock.calls.contains(2));
        EdcTestSupport.drainFrames();
        int before = hud.frames.size();
        // Drive mode 0 (guidance) as the navigation app's status would report it.
        EdcManager.getInstance().currentMode = 1;

        EdcTestSupport.deliver(EdcTestSupport.dataCallbackBinder(), guidance());

        List<byte[]> frames = EdcTestSupport.framesAfter(hud, before);
        List<byte[]> expected = Arrays.asList(
                frame(0x0E, 2, 0x00, 0x01, 0xC2, 0, 0, 0, 0),                   // SDI: camera type 1, 450 m
                frame(0x02, 87, 80, 0),                                          // speed 87, limit 80
                frame(0x0B, 1),                                                  // over speed
                frame(0x07, 0x05, 0x00, 0x05, 0x1E, 0x06, 0x00, 0x06, 0xD6),     // TBT: 0x05 at 1310, 0x06 at 1750
                frame(0x08, 5, 'C', 'r', 'o', 's', 's'),                         // TBT name
                frame(0x05, 0x00, 0x15, 0x36, 1, 2),                             // 5430 m, 1 h 2 min
                frame(0x06, 1, 3, 79, 16, 76, 0, 0, 0, 0, 0, 0, 0),              // three lanes
                frame(0x09, 1));                                                 // GPS fix
        assertEquals(expected.size(), frames.size());
        for (int i = 0; i < expected.size(); i++) {
            assertArrayEquals("frame " + i, expected.get(i), frames.get(i));
        }
    }

    private static Bundle guidance() {
        Bundle bundle = EdcTestSupport.guidance(87);
        EdcTestSupport.remaining(bundle, 5430, 3725);
        EdcTestSupport.tbt(bundle, 12, 1260, 13, 2960, "Cross", " ", "Mid", "Far");
        EdcTestSupport.sdi(bundle, 1, 450, 80, 0, 0);
        return EdcTestSupport.lanes(bundle, new int[] {1, 3, 2}, new int[] {0, 0, 8}, new int[] {1, 0, 2});
    }
}
