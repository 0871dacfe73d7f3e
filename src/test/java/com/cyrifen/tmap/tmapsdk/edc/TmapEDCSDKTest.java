package com.cyrifen.tmap.tmapsdk.edc;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Looper;

import com.cyrifen.tmap.tmapsdk.edc.TmapEDCSDK.Companion.EDCAuthData;
import com.cyrifen.tmap.tmapsdk.edc.TmapEDCSDK.Companion.EDCWorkListener;

import edc.connection.InterlockCommand;
import edc.connection.TmapControlCommand;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import host.InterlockService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class TmapEDCSDKTest {
    /**
     * Shared by Recorder and the data listener, so one assertion checks the whole sequence of
     * callbacks in order.
     */
    private final List<String> heard = new ArrayList<>();

    @After
    public void finishSdk() {
        TmapEDCSDK.Companion.finish();
    }

    /**
     * How an answer maps: Result true is success with its Response, an error name picks its code
     * (case ignored), anything else DATA_IS_EMPTY; the stand-in's refusal is AUTHENTICATION_FAIL.
     */
    @Test
    public void responsesMapToResultOrError() throws Exception {
        InterlockService.start();
        TmapEDCSDK.Companion.initialize(RuntimeEnvironment.getApplication(),
                new EDCAuthData("", "key", "com.nortabex.hud2", "A241012345", "A241012345"), new Recorder(), false);
        // Idling the main looper lets the service connection and the init callback run, which puts
        // "init" first in heard.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // This request's failure is recorded under COMMAND_SET_STATUS, not under the control
        // command's own name.
        TmapEDCSDK.Companion.requestCommand(TmapControlCommand.TMAP_DISPLAY_FOREGROUND);

        // responsToApp is private, so it is looked up on the companion's class and made
        // accessible; the parameter types must match exactly, HashMap rather than Map.
        Method respond = TmapEDCSDK.Companion.getClass().getDeclaredMethod("responsToApp", InterlockCommand.class, HashMap.class);
        respond.setAccessible(true);
        respond.invoke(TmapEDCSDK.Companion, InterlockCommand.COMMAND_TMAP_VERSION, answer(true, "9.2.0"));
        // "tmap_is_not_running" upper-cased matches TMAP_IS_NOT_RUNNING, so it fails with code 2
        // and that name.
        respond.invoke(TmapEDCSDK.Companion, InterlockCommand.COMMAND_IS_ROUTE, answer(false, "tmap_is_not_running"));
        // NO_SUCH_ERROR names no known error, so it falls to DATA_IS_EMPTY with code 3.
        respond.invoke(TmapEDCSDK.Companion, InterlockCommand.COMMAND_DRIVEMODE, answer(false, "NO_SUCH_ERROR"));
        // Result is the string "true", not Boolean true, so it does not count as success and also
        // fails with code 3.
        respond.invoke(TmapEDCSDK.Companion, InterlockCommand.COMMAND_IS_RUNNING, answer("true", "1"));

        assertEquals(Arrays.asList(
                "init",
                "fail COMMAND_SET_STATUS 1 AUTHENTICATION_FAIL",
                "result COMMAND_TMAP_VERSION 9.2.0",
                "fail COMMAND_IS_ROUTE 2 TMAP_IS_NOT_RUNNING",
                "fail COMMAND_DRIVEMODE 3 DATA_IS_EMPTY",
                "fail COMMAND_IS_RUNNING 3 DATA_IS_EMPTY"), heard);
    }

    /** A data listener registered before the service has connected is registered once it has. */
    @Test
    public void dataListenerBeforeTheServiceConnectsIsRegisteredLater() {
        InterlockService service = InterlockService.start();
        TmapEDCSDK.Companion.initialize(RuntimeEnvironment.getApplication(),
                new EDCAuthData("", "key", "com.nortabex.hud2", "A241012345", "A241012345"), new Recorder(), false);
        TmapEDCSDK.Companion.TMAPDataListener listener = bundle -> heard.add("data");
        TmapEDCSDK.Companion.registerDataCallback(listener);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The assertion pins the exact list of calls the service saw across the deferred
        // registration and this repeat, so an extra or a missing call fails it.
        TmapEDCSDK.Companion.registerDataCallback(listener);
        assertEquals(Arrays.asList(1, 3), service.calls);
    }

    /**
     * Builds the map responsToApp reads under "Result" and "Response"; the values are Object so a
     * test can pass a String where a Boolean is expected.
     */
    private static HashMap<String, Object> answer(Object result, Object response) {
        HashMap<String, Object> answer = new HashMap<>();
        answer.put("Result", result);
        answer.put("Response", response);
        return answer;
    }

    /**
     * Turns each callback into one line in heard; the route, finish and host-start callbacks
     * record nothing and never show in assertions.
     */
    private final class Recorder implements EDCWorkListener {
        @Override
        public void onInitSuccessEDC() {
            heard.add("init");
        }

        @Override
        public void onFail(InterlockCommand command, int errorCode, String errorMsg) {
            // The command is printed by its toString, which the expected lines show as the
            // constant's name.
            heard.add("fail " + command + " " + errorCode + " " + errorMsg);
        }

        @Override
        public void onResult(InterlockCommand command, Object result) {
            heard.add("result " + command + " " + result);
        }

        @Override
        public void onRouteStarted(Bundle bundle) {
        }

        @Override
        public void onRouteFinished(Bundle bundle) {
        }

        @Override
        public void onFinishedEDC() {
        }

        @Override
        public void onHostAppStarted() {
        }
    }
}
