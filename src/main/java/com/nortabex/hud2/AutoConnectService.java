/*
 * Keeps the HUD connection alive as a started, foreground service. onStartCommand registers with
 * the shared HudBleManager, starts a connect to the saved device when
 * AutoConnectReceiver.startRequested is set and connectionState is 0, and posts the HUD
 * notification. onGetMessage reacts to connect and disconnect messages from the bus. onDestroy
 * undoes the registrations and schedules a wakeup broadcast to AutoConnectReceiver. MainActivity
 * sets and clears the startRequested and startInProgress flags around each start, so this service
 * and that screen share them.
 */
package com.nortabex.hud2;

import foreground.ForegroundNotifier;

import util.AppUtils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import bus.MessageBus;

import app.hud.ble.BleCommands;
import app.hud.ble.BusMessage;
import app.hud.ble.HudBleManager;

import app.edc.EdcManager;
import app.edc.HudManager;
import app.edc.SettingsManager;

import app.util.MessageParser;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AutoConnectService extends Service {

    /**
     * Shared singleton fetched in onCreate. onGetMessage reads its adapter and writes its
     * statusText and connectPending, and onDestroy unregisters its state receiver.
     */
    public HudBleManager bluetoothManager;

    public EdcManager deviceController;

    /**
     * Set to this in both onCreate and onStartCommand. onDestroy and the notification code use it
     * as their Context.
     */
    public AutoConnectService service;

    /**
     * Builds the wakeup broadcast that onDestroy first cancels and then schedules. Both calls use
     * the same receiver class, action, package and request code 60902, so the system treats them
     * as one PendingIntent and the cancel removes an alarm left by an earlier destroy.
     */
    public static PendingIntent getWakeupIntent(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), (Class<?>) AutoConnectReceiver.class);
        intent.setAction("com.nortabex.hud2.action.SERVICE_WAKEUP");
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 60902, intent, 201326592);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // The service is only started, never bound, so any bind request raises this exception.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Log.e("HUD_ACSVC", "onCreate service");
        this.service = this;
        this.deviceController = EdcManager.getInstance();
        this.bluetoothManager = HudBleManager.getInstance();
    }

    /**
     * When the service dies, it cancels any earlier wakeup and sets a new one about one second
     * later, so the broadcast can bring the service back. Without the exact-alarm permission it
     * opens that permission's settings screen instead.
     */
    @Override
    public final void onDestroy() {
        Log.e("HUD_ACSVC", "onDestroy service");
        Log.e("HUD_ACSVC", "onDestroy service");
        Log.e("HUD_ACSVC", "onDestroy service");
        Log.e("HUD_ACSVC", "onDestroy service");
        // Pairs with the HudBleManager.register call made in onStartCommand.
        HudBleManager.unregister(this);
        // unregisterReceiver throws IllegalArgumentException when the receiver is not currently
        // registered. Catching it keeps the rest of onDestroy, including the wakeup alarm,
        // running.
        try {
            HudBleManager hudBleManager = this.bluetoothManager;
            hudBleManager.application.unregisterReceiver(hudBleManager.stateReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        Context context = this.service;
        Log.d("HUD_ACSVC", " >> registerAlarm ...");
        Log.d("HUD_ACSVC", " >> clearAlarm ...");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        PendingIntent wakeupIntent = getWakeupIntent(context);
        if (alarmManager != null && wakeupIntent != null) {
            Log.d("HUD_ACSVC", " >> clearAlarm pendingIntent : " + wakeupIntent);
            alarmManager.cancel(wakeupIntent);
        }
        AlarmManager alarmManager2 = (AlarmManager) context.getSystemService("alarm");
        PendingIntent wakeupIntent2 = getWakeupIntent(context);
        Log.d("HUD_ACSVC", " >> registerAlarm pendingIntent : " + wakeupIntent2);
        // From Android 12, exact alarms need the user's permission. Without it, the settings
        // screen is opened and no alarm is set. NEW_TASK is set because a Service has no activity
        // task to start into.
        if (Build.VERSION.SDK_INT >= 31 && !alarmManager2.canScheduleExactAlarms()) {
            Intent intent = new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM");
            intent.addFlags(268435456);
            startActivity(intent);
        } else {
            // The alarm wakes the phone (RTC_WAKEUP), and the trigger is wall-clock time plus
            // 1000 ms.
            alarmManager2.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, wakeupIntent2);
        }
        // Shared resources are released only after the alarm has been handled, and super.onDestroy
        // runs last.
        AppUtils.releaseResources();
        super.onDestroy();
    }

    /**
     * Only the value 2 (logged as connected) and the value 4 (logged as disconnected) from
     * MessageParser.ordinal are acted on. Every other message type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onGetMessage(BusMessage message) {
        // The log calls bluetoothAdapter.isEnabled, so the manager's adapter must be non-null
        // before any message arrives.
        Log.e("HUD_ACSVC", "Receive BluetoothMessage message :: " + this.bluetoothManager.bluetoothAdapter.isEnabled());
        int ordinal = MessageParser.ordinal(message.type);
        if (ordinal != 2) {
            if (ordinal == 4) {
                Log.e("HUD_ACSVC", "Receive BLE_DISCONNECTED :: " + AppUtils.getStatus());
                // On disconnect only location updates stop. The connected branch starts them again
                // at its end.
                this.bluetoothManager.stopLocationUpdates();
                return;
            }
            return;
        }
        Log.e("HUD_ACSVC", "Receive BLE_CONNECTED, so call GetSN() :: " + AppUtils.getStatus());
        // Waits 2 s after connecting before the first command is sent to the HUD. This runs off
        // the main thread.
        try {
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The boot sound goes out first, then EdcManager is told of the connection, before any
        // serial handling.
        this.bluetoothManager.sendBootSound();
        this.deviceController.onBleConnected();
        // A stored value under INFRATEKHUDSN is reused as the serial. A missing key yields the
        // empty default, which takes the else branch and asks the device instead.
        String string = HUDApplication.settings.preferences.getString("INFRATEKHUDSN", "");
        String str = string;
        if (str.length() > 0) {
            // Marks a connect as pending and fills statusText, which MainActivity and
            // FirmwareActivity display as the S/N.
            this.bluetoothManager.connectPending = true;
            Log.e("HUD_ACSVC", "\uc77c\ub828 \ubc88\ud6382\uff1a".concat(str));
            // For user id -6090 the fixed value A241000000 replaces the stored serial.
            // MainActivity shows TEST MODE for that same id.
            if (HUDApplication.settings.getUserId() != -6090L) {
                this.bluetoothManager.statusText = str;
            } else {
                this.bluetoothManager.statusText = "A241000000";
            }
            // Posts a type-7 BusMessage with a null payload to the shared bus.
            MessageBus.getDefault().post(new BusMessage(7, null));
            if (SettingsManager.getInstance().current.tmapAutoRun) {
                // The SDK starts on the main thread, where its listener makes its Handler.
                new Handler(Looper.getMainLooper()).post(() -> EdcManager.getInstance().startSdk(true));
            }
        } else {
            Log.e("HUD_BLETOOL", "call getSN()");
            // With no stored serial, a one-byte command is wrapped and sent, logged above as the
            // getSN call, so the serial has to come back from the device.
            byte[] data = new byte[1];
            data[0] = -5;
            byte[] packet = BleCommands.wrapPacket(data);
            BleCommands.sendPacket(packet);
        }
        // Both serial paths end here, so location updates start after every connect.
        this.bluetoothManager.startLocationUpdates();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Notification buildHudNotification;
        this.service = this;
        Log.e("HUD_ACSVC", "onStartCommand service");
        // The system passes a null intent when it restarts the service without a pending start. In
        // that case nothing is registered, no connect starts and no notification is posted.
        if (intent == null) {
            return 1;
        }
        Log.e("HUD_ACSVC", "onStartCommand service: " + intent.getAction());
        HudBleManager.register(this);
        this.bluetoothManager.registerBluetoothReceiver();
        Log.e("HUD_ACSVC", "start Auto Connect");
        Log.e("HUD_ACSVC", "Service Auto Connect -----");
        // A connect starts only when a start was requested and connectionState is 0. Setting it to
        // 1 before connectSavedDevice keeps a repeated start command from connecting twice.
        if (AutoConnectReceiver.startRequested) {
            if (HudBleManager.getInstance().connectionState == 0) {
                HudBleManager.getInstance().connectionState = 1;
                HudBleManager.getInstance().connectSavedDevice();
            }
        }
        // The NotificationManager shared through HudManager is filled on first use and reused
        // afterwards.
        NotificationManager notificationManager = HudManager.notificationManager;
        if (notificationManager == null) {
            HudManager.notificationManager = (NotificationManager) getSystemService("notification");
        }
        NotificationManager notificationManager2 = HudManager.notificationManager;
        notificationManager2.areNotificationsEnabled();
        if (Build.VERSION.SDK_INT >= 29) {
            Context context = this.service;
            // Any HUD notification already posted is cancelled under id 60901, the same id the
            // foreground notification uses, before a new one is built.
            if (HudManager.findHudNotification(context) != null) {
                Log.e("HUD_NOTIMGR", "already regist a notification. so, cancel it and build a new notification.");
                NotificationManager notificationManager3 = HudManager.notificationManager;
                notificationManager3.cancel(60901);
            }
            Notification buildHudNotification2 = HudManager.buildHudNotification(context);
            // The channel is created on every start. Creating a channel whose id already exists
            // updates it rather than adding a second one.
            NotificationChannel notificationChannel = new NotificationChannel("HUD_NOTI_CHANNEL", "PlusHUD", 2);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setLockscreenVisibility(-1);
            NotificationManager notificationManager4 = HudManager.notificationManager;
            notificationManager4.createNotificationChannel(notificationChannel);
            // From Android 10 the foreground start goes through ForegroundNotifier. Below that,
            // the plain startForeground call with id 60901 is used.
            ForegroundNotifier.startForeground(this, buildHudNotification2);
        } else {
            Context context2 = this.service;
            if (HudManager.findHudNotification(context2) != null) {
                Log.e("HUD_NOTIMGR", "already regist a notification. so, cancel it and build a new notification.");
                NotificationManager notificationManager5 = HudManager.notificationManager;
                notificationManager5.cancel(60901);
            }
            buildHudNotification = HudManager.buildHudNotification(context2);
            NotificationChannel notificationChannel2 = new NotificationChannel("HUD_NOTI_CHANNEL", "PlusHUD", 2);
            notificationChannel2.setShowBadge(false);
            notificationChannel2.enableVibration(false);
            notificationChannel2.setLockscreenVisibility(-1);
            NotificationManager notificationManager6 = HudManager.notificationManager;
            notificationManager6.createNotificationChannel(notificationChannel2);
            startForeground(60901, buildHudNotification);
        }
        return 3;
    }

    @Override
    public final void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
    }
}
