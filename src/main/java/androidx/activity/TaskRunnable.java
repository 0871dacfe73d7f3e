/*
 * Runs one of many unrelated jobs inside a single Runnable: back-press handling, drawable and view
 * refreshes, list auto-scrolling, measurement bookkeeping, bottom-sheet settling, HUD status
 * polling, a permission dialog, and the compressed transfer of a crossroad image over BLE. Some
 * cases keep themselves going by reposting the same instance. Case 4 uses postOnAnimation and case
 * 13 uses a 500 ms handler delay. The default branch sends the image and then posts a new instance
 * with id 17 that wraps itself, so the follow-up runs on the EdcManager's handler. The payload is
 * the only state a job touches.
 */
package androidx.activity;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import autoscroll.AutoScroller;
import autoscroll.ListScrollHelper;
import autoscroll.ScrollAnimator;

import app.hud.ble.BleCommands;
import app.hud.ble.HudBleManager;
import app.hud.ble.LocationPoller;

import com.google.android.gms.internal.measurement.J4;
import com.google.android.gms.internal.measurement.M4;
import com.google.android.gms.internal.measurement.N1_2;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.nortabex.hud2.MainActivity;
import com.nortabex.hud2.PermissionsActivity;
import com.nortabex.hud2.R;
import com.nortabex.hud2.SplashActivity;

import dragging.DragHelper;

import drawable.AnimatedContainerDrawable;

import app.edc.EdcManager;

import logging.LogUtils;

import measurement.BackgroundEvent;
import measurement.MeasurementFlags;
import measurement.MeasurementLogger;
import measurement.MeasurementRuntime;
import measurement.MeasurementService;
import measurement.MeasurementUtils;
import measurement.SessionTracker;
import measurement.TriggerRunnable;
import measurement.TriggerService;

import app.ble.DismissListener;
import app.ble.PermissionDialogListener;

import sheet.SettlingTracker;

import tasks.ListenerRegistration;
import tasks.TaskListener;

import util.LogBuilder;

import threads.ThreadState;

import util.AppUtils;

import views.ViewAnimation;

import widget.StateView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Each instance does one job, picked by taskId; payload is the object that job works on and is
 * cast to the type its case expects.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Any value with no case of its own falls to the default branch, which casts payload to
     * EdcManager.
     */
    public final int taskId;
    public final Object payload;

    public TaskRunnable(int taskId, Object payload) {
        this.taskId = taskId;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0:
                try {
                    // Back-press is forwarded to the superclass; only two specific framework
                    // failures are swallowed, matched by exact message text.
                    ComponentActivity.superOnBackPressed((ComponentActivity) this.payload);
                    return;
                } catch (IllegalStateException e) {
                    // An IllegalStateException with any other message, or with a null message, is
                    // rethrown.
                    if (!TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        throw e;
                    }
                    return;
                } catch (NullPointerException e2) {
                    // A NullPointerException is ignored only for this exact message about a
                    // missing FragmentHostCallback handler; every other NPE propagates.
                    if (!TextUtils.equals(e2.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                        throw e2;
                    }
                    return;
                }
            case 1:
                AnimatedContainerDrawable containerDrawable = (AnimatedContainerDrawable) this.payload;
                containerDrawable.animate(true);
                containerDrawable.invalidateSelf();
                return;
            case 2:
                StateView stateView = (StateView) this.payload;
                // The pending-runnable reference is cleared before the drawable state is
                // refreshed, so the view no longer holds this finished post.
                stateView.pendingRunnable = null;
                stateView.drawableStateChanged();
                return;
            case 3:
                ActionMenuView actionMenuView = ((Toolbar) this.payload).menuView;
                // The overflow is shown only when both the menu view and its presenter exist;
                // otherwise nothing happens.
                if (actionMenuView == null || actionMenuView.presenter == null) {
                    return;
                }
                actionMenuView.presenter.showOverflow();
                return;
            case 4:
                AutoScroller autoScroller = (AutoScroller) this.payload;
                // When animating is false, nothing is reposted, which ends the scroll loop.
                if (autoScroller.animating) {
                    if (autoScroller.needsReset) {
                        autoScroller.needsReset = false;
                        ScrollAnimator startingScroller = autoScroller.scroller;
                        // Restart the scroller from the current animation time.
                        long startTime = AnimationUtils.currentAnimationTimeMillis();
                        startingScroller.startTime = startTime;
                        // A stopTime of -1 fails the stopTime > 0 test below, so a freshly
                        // restarted scroller cannot hit the ramp-down exit.
                        startingScroller.stopTime = -1L;
                        startingScroller.lastTime = startTime;
                        startingScroller.stopValue = 0.5f;
                    }
                    ScrollAnimator scroller = autoScroller.scroller;
                    // Scrolling stops after the ramp-down has finished. For example, with stopTime
                    // 1000 and rampDownDuration 500, it ends at any time after 1500, or as soon as
                    // shouldAnimate returns false.
                    if ((scroller.stopTime > 0 && AnimationUtils.currentAnimationTimeMillis() > scroller.stopTime + scroller.rampDownDuration) || !autoScroller.shouldAnimate()) {
                        autoScroller.animating = false;
                        return;
                    }
                    if (autoScroller.needsCancel) {
                        autoScroller.needsCancel = false;
                        // Send ACTION_CANCEL so the target drops its current touch.
                        long now = SystemClock.uptimeMillis();
                        MotionEvent cancelEvent = MotionEvent.obtain(now, now, 3, 0.0f, 0.0f, 0);
                        autoScroller.target.onTouchEvent(cancelEvent);
                        // The obtained event is recycled right after dispatch, returning it to
                        // MotionEvent's pool.
                        cancelEvent.recycle();
                    }
                    // A lastTime of 0 means the scroller was never started; the reset branch above
                    // always sets it to the current time.
                    if (scroller.lastTime == 0) {
                        throw new RuntimeException("Cannot compute scroll delta before calling start()");
                    }
                    long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                    float value = scroller.getValueAt(currentAnimationTimeMillis);
                    long elapsed = currentAnimationTimeMillis - scroller.lastTime;
                    scroller.lastTime = currentAnimationTimeMillis;
                    // The factor 4v − 4v² is 0 at v = 0 and v = 1 and peaks at 1 when v = 0.5.
                    // With elapsed 16 ms, v 0.5 and targetVelocityY 2, deltaY is 32; with v 0.25
                    // the factor is 0.75, giving 24. The int cast truncates toward zero.
                    int deltaY = (int) (elapsed * (value * 4.0f + -4.0f * value * value) * scroller.targetVelocityY);
                    ListScrollHelper.scrollListBy(autoScroller.list, deltaY);
                    View view = autoScroller.target;
                    // Reposts this same instance for the next animation frame so scrolling
                    // continues frame by frame.
                    ViewAnimation.postOnAnimation(view, this);
                    return;
                }
                return;
            case 5:
                ((DragHelper) this.payload).setDragState(0);
                return;
            case 7:
                // Only Exception subclasses are logged and swallowed; Errors still propagate out
                // of run.
                try {
                    ((Runnable) this.payload).run();
                    return;
                } catch (Exception e3) {
                    LogUtils.error("Executor", "Background execution failure.", e3);
                    return;
                }
            case 8:
                BackgroundEvent backgroundEvent = (BackgroundEvent) this.payload;
                N1_2 host = backgroundEvent.host;
                ((MeasurementService) host.d).checkOnWorkerThread();
                ((MeasurementService) host.d).logger().verbose.log("Application going to the background");
                ((MeasurementService) host.d).preferences().backgroundFlag.set(true);
                MeasurementService service = (MeasurementService) host.d;
                service.checkOnWorkerThread();
                service.inBackground = true;
                // When session tracking is enabled, the session timer is cancelled and the session
                // is ended at the event's elapsedRealtime.
                if (!((MeasurementService) host.d).config().isSessionTrackingDisabled()) {
                    SessionTracker sessionTracker = ((MeasurementService) host.d).sessionTracker;
                    long elapsedRealtime = backgroundEvent.elapsedRealtime;
                    sessionTracker.timer.cancel();
                    ((MeasurementService) host.d).sessionTracker.endSession(false, false, elapsedRealtime);
                }
                ((M4) J4.k.get()).getClass();
                // With background logging disabled, an "_ab" event is logged with the event's
                // timestamp. With it enabled, the timestamp only goes to the debug log.
                if (!((MeasurementService) host.d).config().isEnabled(null, MeasurementFlags.BACKGROUND_LOGGING)) {
                    ((MeasurementService) host.d).events().logEvent(backgroundEvent.timestampMillis, new Bundle(), "auto", "_ab");
                    return;
                }
                MeasurementLogger logger = ((MeasurementService) host.d).logger();
                long timestampMillis = backgroundEvent.timestampMillis;
                logger.debug.logValue(Long.valueOf(timestampMillis), "Application backgrounded at: timestamp_millis");
                return;
            case 9:
                MeasurementRuntime runtime = (MeasurementRuntime) this.payload;
                MeasurementUtils utils = runtime.utils;
                MeasurementRuntime.checkUtils(utils);
                utils.ensureWorkerThread();
                long eligibility = utils.triggerEligibility();
                // Only an eligibility of exactly 1 starts the trigger on a new thread; any other
                // value logs a warning and does nothing else.
                if (eligibility == 1) {
                    TriggerService triggerService = runtime.triggerService;
                    MeasurementRuntime.checkTriggerService(triggerService);
                    new Thread(new TriggerRunnable(triggerService, 3)).start();
                    return;
                } else {
                    MeasurementLogger runtimeLogger = runtime.logger;
                    MeasurementRuntime.checkLogger(runtimeLogger);
                    runtimeLogger.warn.log("registerTrigger called but app not eligible");
                    return;
                }
            case 10:
                // The listener is read and invoked while holding the registration's lock; a null
                // listener means no callback.
                synchronized (((ListenerRegistration) this.payload).lock) {
                    ListenerRegistration registration = (ListenerRegistration) this.payload;
                    TaskListener listener = (TaskListener) registration.listener;
                    if (listener != null) {
                        listener.onTaskEvent();
                    }
                }
                return;
            case 11:
                SettlingTracker settlingTracker = (SettlingTracker) this.payload;
                // posted is cleared first, so a later settleTo call can schedule this tracker
                // again.
                settlingTracker.posted = false;
                DragHelper dragHelper = ((BottomSheetBehavior) settlingTracker.behavior).viewDragHelper;
                // While the drag helper still reports settling, settling continues toward
                // targetState. If there is no helper or settling is done, the sheet is moved to
                // targetState, but only if it is still in state 2, BottomSheetBehavior's settling
                // state.
                if (dragHelper != null && dragHelper.continueSettling()) {
                    settlingTracker.settleTo(settlingTracker.targetState);
                    return;
                }
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) settlingTracker.behavior;
                if (bottomSheetBehavior.state == 2) {
                    bottomSheetBehavior.setStateInternal(settlingTracker.targetState);
                    return;
                }
                return;
            case 12:
                ((ThreadLocal) ((ThreadState) this.payload).marker).set(Boolean.TRUE);
                return;
            case 13:
                MainActivity mainActivity = (MainActivity) this.payload;
                ImageView statusIcon = (ImageView) mainActivity.findViewById(R.id.deviceStatusImage);
                // The HUD icon shows connected only when connectionState equals 2; every other
                // value shows disconnected.
                if (mainActivity.bleManager.connectionState == 2) {
                    statusIcon.setImageResource(R.drawable.ic_hud_connected);
                } else {
                    statusIcon.setImageResource(R.drawable.ic_hud_disconnected);
                }
                ImageView appIcon = (ImageView) mainActivity.findViewById(R.id.naviAppStatusImage);
                String packageName = mainActivity.getResources().getString(R.string.brand);
                PackageManager packageManager = mainActivity.getPackageManager();
                try {
                    // The app named by the brand string counts as installed when getPackageInfo
                    // succeeds; NameNotFoundException selects the not-installed icon.
                    packageManager.getPackageInfo(packageName, 1);
                    appIcon.setImageResource(R.drawable.ic_navi_installed);
                } catch (PackageManager.NameNotFoundException notInstalled) {
                    appIcon.setImageResource(R.drawable.ic_navi_not_installed);
                }
                // Check again in 500 ms.
                mainActivity.handler.postDelayed(this, 500L);
                return;
            case 14:
                PermissionsActivity permissionsActivity = (PermissionsActivity) this.payload;
                Log.i("PermissionsActivity", "showPermissionRequirePopup");
                ArrayList permissions = new ArrayList<>();
                ArrayList permissionNames = AppUtils.collectMissingPermissions(permissionsActivity.getApplicationContext(), permissions);
                // The dialog appears only when both the permission list and the name list are
                // non-empty; otherwise nothing is shown.
                if (permissions.size() > 0 && permissionNames.size() > 0) {
                    String list = "";
                    for (int index = 0; index < permissionNames.size(); index++) {
                        list = LogBuilder.appendAndBuild(new StringBuilder().append(list).append("["), (String) permissionNames.get(index), "]\n");
                    }
                    String message = LogBuilder.concat("PlusHUD\ub97c \uc774\uc6a9\ud558\uae30 \uc704\ud574\uc120 \uc544\ub798\uc758 \ubaa8\ub4e0 \uad8c\ud55c\uc744 \ud5c8\uc6a9\ud574\uc57c \ud569\ub2c8\ub2e4.\n", list);
                    Log.i("PermissionsActivity", "showPermissionRequirePopup" + message);
                    // The positive and negative buttons share PermissionDialogListener, told apart
                    // by ids 0 and 1; dismissal goes through DismissListener with id 0.
                    new AlertDialog.Builder(permissionsActivity).setMessage(message)
                            .setPositiveButton("\ud655\uc778", new PermissionDialogListener(permissionsActivity, 0))
                            .setOnDismissListener(new DismissListener(permissionsActivity, 0))
                            .setNegativeButton("\uc885\ub8cc", new PermissionDialogListener(permissionsActivity, 1)).show();
                }
                return;
            case 15:
                SplashActivity splashActivity = (SplashActivity) this.payload;
                // Swaps in the offline logo and sets every listed view to View.VISIBLE (0).
                splashActivity.logoView.setImageResource(R.drawable.offline_logo);
                splashActivity.startButton.setVisibility(0);
                splashActivity.versionText.setVisibility(0);
                splashActivity.titleText.setVisibility(0);
                splashActivity.subtitleText.setVisibility(0);
                splashActivity.messageText.setVisibility(0);
                splashActivity.noticeText.setVisibility(0);
                splashActivity.progressText.setVisibility(0);
                splashActivity.hintText.setVisibility(0);
                splashActivity.footerText.setVisibility(0);
                splashActivity.detailText.setVisibility(0);
                splashActivity.warningText.setVisibility(0);
                return;
            case 16:
                HudBleManager manager = ((LocationPoller) this.payload).manager;
                // Connects the poller's HUD manager to its saved device.
                manager.connectSavedDevice();
                return;
            case 17:
                // This case is posted by the default branch with that TaskRunnable as payload, so
                // payload is unwrapped twice to reach the EdcManager.
                EdcManager edcManager = (EdcManager) ((TaskRunnable) this.payload).payload;
                // Runs on edcManager.handler after the default branch, whether the transfer
                // succeeded or failed, and sets resend flags 1, 3 and 10.
                edcManager.bleState.resendFlags[1] = true;
                edcManager.bleState.resendFlags[3] = true;
                edcManager.bleState.resendFlags[10] = true;
                Log.d("EDCMGR", "crossroadBitmap Send End ============== ");
                return;
            default:
                EdcManager edcManager2 = (EdcManager) this.payload;
                try {
                    Bitmap bitmap = edcManager2.currentState.icon;
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                    // reset discards the quality-100 output, so only the quality-5 JPEG bytes are
                    // sent.
                    byteArrayOutputStream.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 5, byteArrayOutputStream);
                    Log.d("HUD_BLETOOL", "crossroadBitmap quality 2 : 100");
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    // The sequence is: announce the image with flag 1, queue the bytes in chunks,
                    // block until the transfer finishes, send the same header with flag 0, then
                    // show the image.
                    BleCommands.sendImageData(edcManager2.currentState.icon.getWidth(), edcManager2.currentState.icon.getHeight(), byteArray.length, 1);
                    EdcManager.enqueueChunks(edcManager2, byteArray);
                    try {
                        edcManager2.waitForTransfer();
                        BleCommands.sendImageData(edcManager2.currentState.icon.getWidth(), edcManager2.currentState.icon.getHeight(), byteArray.length, 0);
                        BleCommands.showImage(true);
                    } catch (InterruptedException e4) {
                        // An interrupt is rethrown as RuntimeException, which the outer catch
                        // prints, so the follow-up post below still happens.
                        throw new RuntimeException(e4);
                    }
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
                // Wraps this instance as payload, which is why case 17 unwraps payload twice.
                edcManager2.handler.post(new TaskRunnable(17, this));
                return;
        }
    }
}
