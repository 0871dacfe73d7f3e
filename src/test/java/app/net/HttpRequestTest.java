/*
 * Checks that when nothing listens at the server address, HudManager.checkUserStatus still calls
 * back. The response it gets must be unsuccessful, with null accountInfo and errorInfo.
 */
package app.net;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.edc.EdcResponse;
import app.edc.HudManager;
import support.TestRun;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    @Test
    public void aServerThatCannotBeReachedGivesTheCallbackAnEmptyResponse() throws Exception {
        int closedPort;
        // Port 0 asks for any free loopback port; closing the socket at the end of the try leaves
        // that port with nothing listening.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        HudManager.getInstance();
        HudManager.serverHost = "127.0.0.1:" + closedPort;
        AtomicReference<EdcResponse> reply = new AtomicReference<>();

        HudManager.checkUserStatus(1000L, reply::set);

        // The callback arrives asynchronously, so the test polls until one has been set.
        TestRun.waitUntil(() -> reply.get() != null);
        assertFalse(reply.get().success);
        assertNull(reply.get().accountInfo);
        assertNull(reply.get().errorInfo);
    }
}
