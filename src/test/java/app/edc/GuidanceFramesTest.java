package app.edc;

import static app.edc.EdcTestSupport.frame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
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

    /** A guidance bundle given to the data callback binder becomes the HUD's frames. */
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

    /**
     * A crossroad bitmap goes out on its own thread as image info (start), the JPEG bytes
     * outside any frame, image info (end) and show; the next bundle without one hides the image.
     */
    @Test
    public void crossroadBitmapIsSentThenHidden() throws Exception {
        InterlockService interlock = InterlockService.start();
        hud = EdcTestSupport.connectedHud(true, false);
        HudRig.waitFor("licence refused", () -> interlock.calls.contains(2));
        EdcTestSupport.drainFrames();
        int before = hud.frames.size();
        hud.raw.reset();
        EdcManager.getInstance().currentMode = 1;
        IBinder callback = EdcTestSupport.dataCallbackBinder();
        Bitmap crossroad = Bitmap.createBitmap(312, 464, Bitmap.Config.ARGB_8888);
        crossroad.eraseColor(Color.BLUE);
        Bundle withImage = EdcTestSupport.guidance(60);
        withImage.putParcelable("crossroadBitmap", crossroad);

        EdcTestSupport.deliver(callback, withImage);
        HudRig.waitFor("image shown", () -> imageFrames(EdcTestSupport.framesAfter(hud, before)).size() == 3);
        EdcTestSupport.deliver(callback, EdcTestSupport.guidance(60));

        byte[] jpeg = hud.raw.toByteArray();
        int n = jpeg.length;
        List<byte[]> expected = Arrays.asList(
                frame(0x10, 0, 156, 0, 232, n >> 24, n >> 16, n >> 8, n, 1),    // 156 x 232, n bytes follow
                frame(0x10, 0, 156, 0, 232, n >> 24, n >> 16, n >> 8, n, 0),    // the n bytes were sent
                frame(0x11, 1),                                                  // show
                frame(0x11, 0));                                                 // hide
        List<byte[]> frames = imageFrames(EdcTestSupport.framesAfter(hud, before));
        assertEquals(expected.size(), frames.size());
        for (int i = 0; i < expected.size(); i++) {
            assertArrayEquals("frame " + i, expected.get(i), frames.get(i));
        }
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOfRange(jpeg, 0, 2));
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD9}, Arrays.copyOfRange(jpeg, n - 2, n));
    }

    /** The image info (0x10) and show/hide (0x11) frames. */
    private static List<byte[]> imageFrames(List<byte[]> frames) {
        List<byte[]> found = new ArrayList<>();
        for (byte[] frame : frames) {
            if (frame[4] == 0x10 || frame[4] == 0x11) {
                found.add(frame);
            }
        }
        return found;
    }

    private static Bundle guidance() {
        Bundle bundle = EdcTestSupport.guidance(87);
        EdcTestSupport.remaining(bundle, 5430, 3725);
        EdcTestSupport.tbt(bundle, 12, 1260, 13, 2960, "Cross", " ", "Mid", "Far");
        EdcTestSupport.sdi(bundle, 1, 450, 80, 0, 0);
        return EdcTestSupport.lanes(bundle, new int[] {1, 3, 2}, new int[] {0, 0, 8}, new int[] {1, 0, 2});
    }
}
