/*
 * Starts AutoConnectService as a foreground service in response to boot, package replacement and
 * two app-defined actions, but only when AppUtils.isEnabled allows it. For the wake-up action, it
 * first scans the running services and starts nothing if the service is already listed.
 * startConnectService keeps two static flags, so while a start is in progress, further calls
 * return without starting again.
 */
package com.nortabex.hud2;

import util.AppUtils;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AutoConnectReceiver extends BroadcastReceiver {
  /**
   * Set by startConnectService before it starts the service and cleared only if the start throws;
   * while it is true, startConnectService returns at once.
   */
  public static boolean startInProgress;
  /**
   * Set and cleared together with startInProgress.
   */
  public static boolean startRequested;

  @Override
  public final void onReceive(final Context context, final Intent intent) {
    Log.d("HUD_ACRECV", "onReceive action: " + intent.getAction());

    // When AppUtils.isEnabled returns false, every action is ignored.
    if (!AppUtils.isEnabled(context)) {
      return;
    }

    // Locked boot, package replacement and START_AUTOCONNECT each start the service directly and
    // pass their own action on as the service intent's action.
    if (intent.getAction().equals(Intent.ACTION_LOCKED_BOOT_COMPLETED)) {
      Log.e("HUD_ACRECV", "Received BOOT_COMPLETED!!!!!!!!!");
      Log.e("HUD_ACRECV", "Received BOOT_COMPLETED!!!!!!!!!");
      Log.e("HUD_ACRECV", "Received BOOT_COMPLETED!!!!!!!!!");
      Log.e("HUD_ACRECV", "Received BOOT_COMPLETED!!!!!!!!!");
      startConnectService(context, intent.getAction());
    } else if (intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
      Log.e("HUD_ACRECV", "Received MY_PACKAGE_REPLACED!!!!!!!!!");
      Log.e("HUD_ACRECV", "Received MY_PACKAGE_REPLACED!!!!!!!!!");
      Log.e("HUD_ACRECV", "Received MY_PACKAGE_REPLACED!!!!!!!!!");
      Log.e("HUD_ACRECV", "Received MY_PACKAGE_REPLACED!!!!!!!!!");
      startConnectService(context, intent.getAction());
    } else if (intent.getAction().equals("com.nortabex.hud2.action.START_AUTOCONNECT")) {
      Log.e("HUD_ACRECV", "Received ACTION_START_AUTOCONNECT!!!!!!!!!");
      Log.e("HUD_ACRECV", "Received ACTION_START_AUTOCONNECT!!!!!!!!!");
      Log.e("HUD_ACRECV", "Received ACTION_START_AUTOCONNECT!!!!!!!!!");
      Log.e("HUD_ACRECV", "Received ACTION_START_AUTOCONNECT!!!!!!!!!");
      startConnectService(context, intent.getAction());
    } else if (intent.getAction().equals("com.nortabex.hud2.action.SERVICE_WAKEUP")) {
      Log.e("HUD_ACRECV", "Received ACTION_SERVICE_WAKEUP!!!!!!!!!");
      Log.e("HUD_ACRECV", "Received ACTION_SERVICE_WAKEUP!!!!!!!!!");
      Log.e("HUD_ACRECV", "Received ACTION_SERVICE_WAKEUP!!!!!!!!!");
      Log.e("HUD_ACRECV", "Received ACTION_SERVICE_WAKEUP!!!!!!!!!");

      final var serviceName = AutoConnectService.class.getName();
      Log.d("HUD_ACRECV", "isServiceRunning ServiceName : " + serviceName);
      try {
        final var activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every available entry. Any exception during this check is
        // printed, and control falls through to start the service.
        final var runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
        if ((runningServices != null) && (runningServices.size() > 0)) {
          for (final ActivityManager.RunningServiceInfo runningSvc: runningServices) {
            if (serviceName.equals(runningSvc.service.getClassName())) {
              System.out.println("isServiceRunning Service info : " + runningSvc);
              System.out.println("isServiceRunning Service pid [" + runningSvc.pid + "]");
              // A matching class name means the service is already running, so the receiver
              // returns without starting it.
              return;
            }
          }
        }
      } catch (final Exception e) {
        e.printStackTrace();
      }
      // The service is not running (or could not be checked), so start it
      startConnectService(context, intent.getAction());
    }
  }

  /**
   * Shared entry point for every trigger. It logs one stack frame, then starts the service unless
   * a start is already in progress.
   */
  public static void startConnectService(final Context context, final String action) {
    /*
     * Log the calling frame for debugging
     */
    final var frame = Thread.currentThread().getStackTrace();
    // Index 4 is read directly, so the stack must hold at least five frames.
    final var where = frame[4];
    Log.e("HUD_DEBUGGER", AppUtils.classNameOf(where) + "::" + where.getMethodName() + "() " + where.getFileName() + "(" + where.getLineNumber() + ")");

    if (startInProgress) {
      return;
    }

    // The flags are set before the attempt and cleared again when startForegroundService throws,
    // so a later call tries again.
    startInProgress = true;
    startRequested = true;

    Log.d("HUD_ACRECV", "startConnectService action: " + action);
    try {
      // The explicit component targets AutoConnectService in this app, and the action tells the
      // service which trigger started it.
      final var intent = new Intent(context, AutoConnectService.class);
      intent.setAction(action);
      // The started service must call startForeground promptly, or the system stops the app. Start
      // refusals are caught below.
      context.startForegroundService(intent);
    } catch (final Exception e) {
      e.printStackTrace();
      startInProgress = false;
      startRequested = false;
    }
  }
}
