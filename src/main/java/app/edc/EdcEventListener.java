/*
 * Receives the EDC SDK's work callbacks and runs a small state machine on the shared EdcManager.
 * Failures schedule retries one second later through Handler-posted runnables: an SDK restart
 * after an init error other than a bind error, callback re-registration after a failed
 * registration, and a GO_ANDO request after a failed status set. Successful results chain onward:
 * a registered callback triggers a running query, and a running reply brings the display to the
 * foreground and starts the drive-mode poller. Drive-mode replies update currentMode, which
 * toggles location updates on bleState. An authentication failure instead shuts the SDK down and
 * brings this app's task to the front; when an activity is available, it also shows an alert.
 */
package app.edc;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.cyrifen.tmap.tmapsdk.edc.TmapEDCSDK;

import java.util.List;

import app.ble.DialogClickListener;
import app.ble.DialogClickListener2;
import app.util.MessageParser;
import edc.connection.InterlockCommand;
import edc.connection.InterlockError;
import edc.connection.TmapControlCommand;
import edc.connection.TmapStatusQuery;

public final class EdcEventListener implements TmapEDCSDK.Companion.EDCWorkListener
{
    public final EdcManager controller;
    /**
     * A single poller instance is reused for every post, so removeCallbacks in onResult can cancel
     * an earlier pending poll before reposting.
     */
    public final DriveModeCheckRunnable driveModeChecker;

    public EdcEventListener( final EdcManager controller )
    {
        this.controller = controller;
        this.driveModeChecker = new DriveModeCheckRunnable(this);
    }

    @Override
    public final void onFail(InterlockCommand interlockCommand, int errorCode, String message) {
        Log.e("EDCMGR", "onFail / " + interlockCommand.getValue() + " / " + interlockCommand.name() + " / " + errorCode + " / " + message);
        EdcManager edcManager = this.controller;
        switch ( interlockCommand ) {
            case COMMAND_SET_STATUS:
                Log.e("EDCMGR", "COMMAND_SET_STATUS IS FAIL: " + errorCode + " / " + edcManager.tmapCommand);
                // Retries GO_ANDO after one second; GoAndoRunnable sends it only if currentMode is
                // still 4 by then.
                new Handler().postDelayed(new GoAndoRunnable(this), 1000);
                break;
            case COMMAND_REG_CALLBACK:
                // An authentication failure with an initialized SDK tears the SDK down and alerts
                // the user; with an uninitialized SDK the case just ends. Any other error code
                // falls through to the one-second re-registration below.
                if (errorCode == InterlockError.AUTHENTICATION_FAIL.ordinal()) {
                    if (edcManager.edcSdk.isInitialized()) {
                        edcManager.started = true;
                        TmapEDCSDK.Companion companion = edcManager.edcSdk;
                        companion.unregisterDataCallback();
                        companion.finish();
                        Log.e("EDCMGR", "HUD 시리얼넘버 인증이 실패했습니다. 판매자에게 문의해주세요." + edcManager.bleState.statusText);
                        // active is set here so that the dialog check below, which reads it
                        // through EdcManager.getInstance(), can pass when that call returns this
                        // same manager.
                        edcManager.active = true;

                        // 이 앱의 태스크를 앞으로 가져온다
                        Context hudApp = edcManager.hudApp;
                        ActivityManager activityManager = (ActivityManager) hudApp.getSystemService(Context.ACTIVITY_SERVICE);
                        String packageName;
                        // If getPackageName fails, a fixed package name is used instead, so the
                        // task loop below still has a name to match.
                        try {
                            packageName = hudApp.getPackageName();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            packageName = "com.nortabex.hud2";
                        }
                        if (packageName != null) {
                            List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
                            if (!appTasks.isEmpty()) {
                                // Every task of this app whose base activity package matches is
                                // moved to the front; tasks whose info throws NullPointerException
                                // are skipped.
                                for (ActivityManager.AppTask task : appTasks) {
                                    String taskPackageName;
                                    try {
                                        taskPackageName = task.getTaskInfo().baseActivity.getPackageName();
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                        taskPackageName = null;
                                    }
                                    if (taskPackageName == null || !taskPackageName.equals(packageName)) {
                                        continue;
                                    }
                                    task.moveToFront();
                                }
                            }
                        }

                        // Sent even when the task lookup matched nothing.
                        companion.requestCommand(TmapControlCommand.TMAP_DISPLAY_BACKGROUND);
                        if (EdcManager.getInstance().active) {
                            String dialogMessage = "<제품인증실패>\n제품 안내서에 제공된 판매자의 고객센터로 문의하시기 바랍니다.\n제품 시리얼 번호 : " + edcManager.bleState.statusText;
                            // The dialog needs an activity window; without one nothing is shown,
                            // and a BadTokenException from a dead window is logged instead of
                            // thrown.
                            if (edcManager.activity != null) {
                                try {
                                    new AlertDialog.Builder(edcManager.activity)
                                    .setMessage(dialogMessage)
                                    .setPositiveButton("확인", new DialogClickListener2(2, this))
                                    .setNegativeButton("취소", new DialogClickListener(6))
                                    .show();
                                } catch (WindowManager.BadTokenException e) {
                                    Log.e("TAG", "Failed to show dialog", e);
                                }
                            }
                        }
                        break;
                    } else {
                        break;
                    }
                }
                // Reached for every REG_CALLBACK error other than authentication failure:
                // re-registers the data callback after one second through CallbackRunnable type 2.
                Handler handler = new Handler();
                Log.d("EDCMGR", "registCallBackThread 4 (" + InterlockCommand.COMMAND_REG_CALLBACK + ")");
                handler.postDelayed(new CallbackRunnable(this, 2), 1000);
                break;
            case COMMAND_INIT:
                // A bind-service error ends here with no retry; any other init error restarts the
                // SDK after one second through CallbackRunnable type 1.
                if (errorCode == InterlockError.ERROR_BINDSERVICE.ordinal()) {
                    break;
                }
                new Handler().postDelayed(new CallbackRunnable(this, 1), 1000);
                return;
            default:
                break;
        }
    }

    @Override
    public final void onFinishedEDC() {
        EdcManager edcManager = this.controller;
        Log.d("EDCMGR", "onFinishedEDC - myfinish : " + edcManager.started);
        // Mode 4 is the same value that drive-mode result "3" sets, and saveSettings and
        // GoAndoRunnable both test for it; location updates are then restarted on bleState.
        edcManager.currentMode = 4;
        edcManager.turnOffAll();
        edcManager.bleState.startLocationUpdates();
    }

    @Override
    public final void onHostAppStarted() {
        Log.e("EDC_TEST", "onHostAppStarted");
    }

    @Override
    public final void onInitSuccessEDC() {
        Log.d("EDCMGR", "onInitSuccessEDC");
        // Registering the data callback is deferred three seconds after init success through
        // CallbackRunnable type 0.
        CallbackRunnable runnable = new CallbackRunnable(this, 0);
        new Handler().postDelayed(runnable, 3000);
    }

    @Override
    public final void onResult(InterlockCommand interlockCommand, Object result) {
        // result.toString() runs for every command before the switch, so a null result throws
        // NullPointerException here.
        Log.d("EDCMGR", "onResult / " + interlockCommand.getValue() + " / " + interlockCommand.toString() + " / " + result.toString());
        EdcManager edcManager = this.controller;
        switch ( interlockCommand ) {
            case COMMAND_DRIVEMODE:
                Log.d("EDCMGR", interlockCommand.toString() + " / " + result.toString());
                String resultText = result.toString();
                // Result text "0" to "3" maps to currentMode 1 to 4; for example "2" gives 3. Any
                // other text leaves currentMode unchanged, and "3" also turns everything off.
                switch (resultText) {
                    case "0":
                        edcManager.currentMode = 1;
                        break;
                    case "1":
                        edcManager.currentMode = 2;
                        break;
                    case "2":
                        edcManager.currentMode = 3;
                        break;
                    case "3":
                        edcManager.currentMode = 4;
                        edcManager.turnOffAll();
                        break;
                }

                // Acts only when the mode differs from the last one handled, which lastMode
                // stores.
                if (edcManager.currentMode != edcManager.lastMode) {
                    // registered follows whether MessageParser.ordinalOf maps the new mode to 3.
                    if (MessageParser.ordinalOf(edcManager.currentMode) == 3) {
                        edcManager.bleState.registered = true;
                    } else {
                        edcManager.bleState.registered = false;
                    }

                    edcManager.lastMode = edcManager.currentMode;

                    // Location updates start or stop only when registered differs from bleReady,
                    // which then records the new value, so repeated results don't toggle twice.
                    if (edcManager.bleState.registered != edcManager.bleState.bleReady) {
                        if (edcManager.bleState.registered) {
                            edcManager.bleState.startLocationUpdates();
                        } else {
                            edcManager.bleState.stopLocationUpdates();
                        }
                        edcManager.bleState.bleReady = edcManager.bleState.registered;
                    }
                }
                break;
            case COMMAND_ADDRESS:
                Log.d("EDCMGR", "COMMAND_ADDRESS: " + result.toString());
                this.controller.currentState.address = result.toString();
                break;
            case COMMAND_UNREG_CALLBACK:
                Log.d("EDCMGR", "COMMAND_UNREG_CALLBACK: " + result);
                break;
            case COMMAND_SET_STATUS:
                Log.d("EDCMGR", "COMMAND_SET_STATUS: " + result + " / " + edcManager.tmapCommand);
                // The serial is saved only after a foreground request in mode 4. tmapCommand then
                // becomes GO_ANDO, so the next SET_STATUS result does not save again.
                if (edcManager.tmapCommand == TmapControlCommand.TMAP_DISPLAY_FOREGROUND && edcManager.currentMode == 4) {
                    SharedPreferences.Editor editor = edcManager.settings.editor;
                    // The serial saved is bleState.statusText, the same text shown in the
                    // authentication-failure dialog.
                    editor.putString("INFRATEKHUDSN", edcManager.bleState.statusText);
                    editor.apply();
                    edcManager.tmapCommand = TmapControlCommand.TMAP_GO_ANDO;
                    edcManager.edcSdk.requestCommand(edcManager.tmapCommand);
                    break;
                }
                break;
            case COMMAND_GET_INFO:
                // The result must be a Bundle here; any other type throws ClassCastException.
                edcManager.updateFromBundle((Bundle) result);
                break;
            case COMMAND_REG_CALLBACK:
                Log.d("EDCMGR", "COMMAND_REG_CALLBACK: " + result);
                // Only the text "true" counts as success. The answer to the running query arrives
                // later as COMMAND_IS_RUNNING, and an exception from the query is logged with no
                // retry.
                if (result.toString().equals("true")) {
                    try {
                        edcManager.edcSdk.getStatus(TmapStatusQuery.IS_TMAP_RUNNING);
                    } catch (Exception e) {
                        Log.e("EDCMGR", "EDC 서비스 연결 끊김 COMMAND_REG_CALLBACK", e);
                    }
                }
                break;
            case COMMAND_IS_RUNNING:
                Log.d("EDCMGR", interlockCommand.toString() + " / " + result.toString());
                if (result.toString().equals("true")) {
                    // Setting tmapCommand to FOREGROUND here is what arms the serial save in the
                    // SET_STATUS case.
                    edcManager.tmapCommand = TmapControlCommand.TMAP_DISPLAY_FOREGROUND;
                    edcManager.edcSdk.requestCommand(edcManager.tmapCommand);
                    // Removing before posting keeps a single poll loop even when IS_RUNNING
                    // reports true repeatedly.
                    edcManager.handler.removeCallbacks(driveModeChecker);
                    edcManager.handler.postDelayed(driveModeChecker, 1000);
                }
                break;
            default:
                break;
        }
        return;
    }

    @Override
    public final void onRouteFinished(Bundle bundle) {
        // Missing bundle keys read as 0 through Bundle.getInt.
        Log.e("EDC_TEST", "주행 거리 " + bundle.getInt("driveDistanceInMeter") + "m / 주행 시간 " + bundle.getInt("driveTimeInSec") + "초");
    }

    @Override
    public final void onRouteStarted(Bundle bundle) {
        Log.e("EDC_TEST", "거리 " + bundle.getInt("totalDistanceInMeter") + "m / 시간 " + bundle.getInt("totalTimeInSec") + "초 / 요금 " + bundle.getInt("tollFee") + "원");
    }
}
