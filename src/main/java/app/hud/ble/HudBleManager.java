/*
 * Process-wide singleton that manages the HUD's Bluetooth links: BLE scanning and a GATT
 * connection to the HUD, classic discovery and A2DP/headset profile setup for its audio side, and
 * fused-location updates. The constructor must run on a thread with a Looper. It starts a
 * "dataSender" worker thread and schedules the first location push one second later. Connection
 * progress lives in shared mutable fields (gatt, hudDevice, audioDevice, connectionState,
 * audioState, scanning), and the callback and handler objects built in the constructor are all
 * handed this instance. Static helpers register and unregister subscribers on the default
 * MessageBus by finding their @Subscribe methods reflectively, and format bytes as hex.
 */
package app.hud.ble;

import api.ListenerHolder;
import api.ListenerKey;
import api.LocationApi;
import api.RegisterTaskRunnable;
import api.RegistrationBuilder;
import api.RegistrationRequest;
import api.RegistrationTask;
import api.RequestHolder;
import api.RequestQueue;

import app.listener.ConfirmAction;

import bus.BusSubscription;
import bus.FinderState;
import bus.HandlerMethod;
import bus.HandlerMethodFinder;
import bus.MessageBus;
import bus.ObjectPair;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import org.greenrobot.eventbus.EventBusException;

import check.Checks;

import client.ApiClient;
import client.ApiOptions;
import client.ClientSettings;
import client.Options;

import com.google.android.gms.internal.measurement.N1_2;
import com.google.android.gms.location.LocationRequest;
import com.nortabex.hud2.HUDApplication;

import common.ApiDescriptor;
import common.BluetoothStateReceiver;

import compat.GattWriter;

import app.edc.ConfigData;
import app.edc.EdcManager;
import app.edc.SettingsManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import location.DirectExecutor;
import location.FusedLocationClient;
import location.LocationRegistration;
import location.NoopContinuation;

import platform.Platform;

import request.LocationRequestBuilder;

import support.Listener;
import support.Texts;

import tasks.CompletionSource;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.android.AndroidComponentsImpl;

public final class HudBleManager {
    public static final UUID CHARACTERISTIC_UUID;
    public static final UUID CLIENT_CONFIG_UUID;
    public static final UUID SECONDARY_SERVICE_UUID;
    public static final UUID SERVICE_UUID;
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed manager.
     */
    public static volatile HudBleManager instance;
    public BluetoothA2dp a2dpProxy;
    public final BluetoothAdapter bluetoothAdapter;
    public boolean mtuAgreed;
    public final byte[] buffer;
    public int bufferOffset;
    public BluetoothGattCharacteristic characteristic;
    public int connectAttempts;
    public boolean connectPending;
    public BluetoothGatt gatt;
    public float accuracy;
    /**
     * BLE target for the HUD itself; connectSavedDevice reuses it only while its address still
     * equals the saved one.
     */
    public BleDeviceTarget hudDevice;
    public BleDeviceTarget audioDevice;
    /**
     * startClassicDiscovery sets this together with audioDevice, as a separate object built from
     * the same bonded device.
     */
    public BleDeviceTarget pendingAudioDevice;
    public BluetoothHeadset headsetProxy;
    /**
     * Guards startLocationUpdates and stopLocationUpdates so that repeated calls to either one do
     * nothing.
     */
    public boolean locationUpdating;
    public final ManagerRef locationListener;
    public long lastSpeedTime;
    public boolean registered;
    public final BluetoothLeScanner leScanner;
    public boolean bleReady;
    public final LocationRequest locationRequest;
    public final HudHandler mainHandler;
    public final HudHandler workerHandler;
    public float speed;
    public final Listener commandQueue;
    public final Listener responseQueue;
    public final BleProfileListener profileListener;
    public final HudGattCallback gattCallback;
    public final LocationPoller locationPushTask;
    public long frameLength;
    public final double maxDataSize;
    public int sequence;
    public final BluetoothStateReceiver stateReceiver;
    /**
     * Decides whether toggleScan starts or stops the LE scan; it is reset when starting the scan
     * fails.
     */
    public boolean scanning;
    public final Handler scanHandler;
    public boolean bleBusy;
    public final HudScanCallback scanCallback;
    public final Handler delayHandler;
    public final HUDApplication application;
    public final SettingsManager appSettings;
    public final BleResultHandler deviceStore;
    public final FusedLocationClient fusedLocationClient;
    /**
     * Twelve flags, one per resendable data item; markResend maps the HUD's item ids onto these
     * indexes.
     */
    public final boolean[] resendFlags;
    public ArrayList devices = new ArrayList();
    /**
     * The adapter is built over the same list object as devices, so entries added to devices show
     * once the adapter is refreshed.
     */
    public DeviceAdapter deviceAdapter = new DeviceAdapter(this.devices);
    public int connectionState = 0;
    public int audioState = 0;
    public boolean ready = false;
    public String statusText = "";
    public String version = "1.0.16";
    /** Outbound frames go out in writes of at most this many bytes. */
    public final double chunkSize = 20.0d;
    public int chunkCount;
    /** Whether the last serial from the HUD matched the serial pattern. */
    public boolean serialValid;
    /** Set by connectAudio: the audio device that discovery finds next is paired. */
    public boolean audioPairRequested;

    /**
     * Looks up a method with this name taking one BluetoothDevice, declared on profileClass itself
     * (getDeclaredMethod does not search superclasses), and invokes it on the proxy. Nothing is
     * returned. Any exception, including one from calling toString on the result, is only logged.
     */
    public static void invokeProfileMethod(Class profileClass, BluetoothProfile bluetoothProfile, BluetoothDevice bluetoothDevice, String str) {
        try {
            Log.e("HUD_BLEMGR", "profile a2dp(headset) before call: ".concat(str));
            Log.e("HUD_BLEMGR", "profile a2dp(headset) after call: " + str + " :: " + profileClass.getDeclaredMethod(str, BluetoothDevice.class).invoke(bluetoothProfile, bluetoothDevice).toString());
        } catch (Exception e) {
            Log.e("HUD_BLEMGR", "profile a2dp(headset) Error: " + e);
        }
    }

    /**
     * Does nothing for an object that was never registered. Otherwise it removes every
     * subscription held by obj under each event type it subscribed to, then drops its entry from
     * typesBySubscriber.
     */
    public static void unregister(Object obj) {
        MessageBus messageBus = MessageBus.getDefault();
        boolean isRegistered;
        synchronized (messageBus) {
            isRegistered = messageBus.typesBySubscriber.containsKey(obj);
        }
        if (isRegistered) {
            MessageBus defaultBus = MessageBus.getDefault();
            synchronized (defaultBus) {
                List eventTypes = (List) defaultBus.typesBySubscriber.get(obj);
                if (eventTypes != null) {
                    for (Class eventType : (List<Class>) eventTypes) {
                        List subscriptions = (List) defaultBus.subscriptionsByEventType.get(eventType);
                        if (subscriptions != null) {
                            int size = subscriptions.size();
                            // Removing at index i shifts later entries left, so i and size are
                            // both decremented to re-check the same slot and keep the bound
                            // correct. For example, with entries [A, obj, obj], two removals leave
                            // [A].
                            for (int i = 0; i < size; i++) {
                                BusSubscription subscription = (BusSubscription) subscriptions.get(i);
                                if (subscription.subscriber == obj) {
                                    // The subscription is marked inactive before it leaves the
                                    // list, so any holder of this subscription object can see that
                                    // it is stale.
                                    subscription.active = false;
                                    subscriptions.remove(i);
                                    i--;
                                    size--;
                                }
                            }
                        }
                    }
                    defaultBus.typesBySubscriber.remove(obj);
                } else {
                    // Reached only if the subscriber's entry vanished between the first check and
                    // this synchronized block.
                    defaultBus.logger.log(Level.WARNING,
                            "Subscriber to unregister was not registered before: " + String.valueOf(obj.getClass()));
                }
            }
        }
    }

    /**
     * Lazily creates the singleton. The first caller's thread must have a Looper, because the
     * constructor creates Handlers with no explicit looper.
     */
    public static HudBleManager getInstance() {
        if (instance == null) {
            synchronized (HudBleManager.class) {
                if (instance == null) {
                    instance = new HudBleManager();
                }
            }
        }
        return instance;
    }

    /**
     * A no-op for an object that is already registered. Otherwise it collects the handler methods
     * of obj's class (from the cache, or by reflection over the class and its superclasses) and
     * subscribes each one on the default bus. It throws EventBusException if none are found.
     */
    public static void register(Object obj) {
        MessageBus messageBus = MessageBus.getDefault();
        boolean isRegistered;
        synchronized (messageBus) {
            isRegistered = messageBus.typesBySubscriber.containsKey(obj);
        }
        if (!isRegistered) {
            MessageBus defaultBus = MessageBus.getDefault();
            if (Platform.isAndroid()) {
                try {
                    // keeps the checked exception of the catch below reachable
                    if (false) {
                        throw (ClassNotFoundException) null;
                    }
                    AndroidComponentsImpl components = AndroidComponentsImpl.c;
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException("It looks like you are using EventBus on Android, make sure to add the \"eventbus\" Android library to your dependencies.");
                }
            }
            Class cls = obj.getClass();
            // Handler lists are cached per subscriber class, so reflection runs once per class.
            // Only non-empty lists are stored, because an empty result throws before the put.
            ConcurrentHashMap methodCache = HandlerMethodFinder.CACHE;
            List list = (List) methodCache.get(cls);
            if (list == null) {
                FinderState state;
                // take a pooled finder state, or create a new one if the pool is empty
                acquire: {
                    // Up to four FinderState objects are reused. The first non-null slot is taken
                    // and cleared, and a new state is made only if all four slots are empty.
                    synchronized (HandlerMethodFinder.STATE_POOL) {
                        for (int i = 0; i < 4; i++) {
                            FinderState[] pool = HandlerMethodFinder.STATE_POOL;
                            state = pool[i];
                            if (state != null) {
                                pool[i] = null;
                                break acquire;
                            }
                        }
                    }
                    state = new FinderState();
                }
                state.currentClass = cls;
                state.skipSuperclasses = false;
                while (true) {
                    Class currentClass = state.currentClass;
                    if (currentClass == null) {
                        break;
                    }
                    Method[] declaredMethods;
                    try {
                        // getDeclaredMethods can fail when a signature refers to classes that
                        // cannot be loaded. The fallback getMethods already includes inherited
                        // public methods, so skipSuperclasses ends the hierarchy walk after this
                        // class.
                        declaredMethods = currentClass.getDeclaredMethods();
                    } catch (Throwable t) {
                        try {
                            declaredMethods = state.currentClass.getMethods();
                        } catch (LinkageError e) {
                            String message = Texts.join("Could not inspect methods of ".concat(state.currentClass.getName()),
                                    ". Please make this class visible to EventBus annotation processor to avoid reflection.");
                            throw new EventBusException(message, e);
                        }
                        state.skipSuperclasses = true;
                    }
                    int length = declaredMethods.length;
                    for (int i = 0; i < length; i++) {
                        Method method = declaredMethods[i];
                        int modifiers = method.getModifiers();
                        // public, and neither abstract, static, bridge nor synthetic
                        if ((modifiers & 1) != 0 && (modifiers & 0x1448) == 0) {
                            Class[] parameterTypes = method.getParameterTypes();
                            if (parameterTypes.length == 1) {
                                Subscribe annotation = method.getAnnotation(Subscribe.class);
                                if (annotation != null) {
                                    Class eventType = parameterTypes[0];
                                    HashMap methodsByEventType = state.methodsByEventType;
                                    // When a second handler for the same event type appears, the
                                    // earlier Method must pass state.canAdd or an
                                    // IllegalStateException is thrown. The map value is then
                                    // replaced by the state itself, so later duplicates skip that
                                    // check and only the new method is tested.
                                    Object existing = methodsByEventType.put(eventType, method);
                                    if (existing != null) {
                                        if (existing instanceof Method) {
                                            if (!state.canAdd((Method) existing, eventType)) {
                                                throw new IllegalStateException();
                                            }
                                            methodsByEventType.put(eventType, state);
                                        }
                                        if (!state.canAdd(method, eventType)) {
                                            continue;
                                        }
                                    }
                                    ThreadMode mode = annotation.threadMode();
                                    state.foundMethods.add(new HandlerMethod(method, eventType, mode, annotation.priority(),
                                            annotation.sticky()));
                                }
                            }
                        }
                    }
                    if (state.skipSuperclasses) {
                        state.currentClass = null;
                        continue;
                    }
                    // Moves to the superclass. The walk continues only while the superclass name
                    // lies outside the java., javax., android. and androidx. packages. For
                    // example, Activity stops the walk at once.
                    String name = (state.currentClass = state.currentClass.getSuperclass()).getName();
                    // stop at platform classes
                    if (!name.startsWith("java.") && !name.startsWith("javax.") && !name.startsWith("android.")
                            && !name.startsWith("androidx.")) {
                        continue;
                    }
                    state.currentClass = null;
                }
                // The result is copied before the state is cleared and pooled, because the pooled
                // state's lists are reused by the next lookup.
                ArrayList foundMethods = new ArrayList<>(state.foundMethods);
                list = foundMethods;
                state.foundMethods.clear();
                state.methodsByEventType.clear();
                state.classesByMethodKey.clear();
                StringBuilder keyBuilder = state.keyBuilder;
                int i = 0;
                keyBuilder.setLength(0);
                state.currentClass = null;
                state.skipSuperclasses = false;
                // return the state to the pool
                synchronized (HandlerMethodFinder.STATE_POOL) {
                    for (; i < 4; i++) {
                        FinderState[] pool = HandlerMethodFinder.STATE_POOL;
                        if (pool[i] == null) {
                            pool[i] = state;
                            break;
                        }
                    }
                }
                if (foundMethods.isEmpty()) {
                    throw new EventBusException("Subscriber " + cls
                            + " and its super classes have no public methods with the @Subscribe annotation");
                }
                methodCache.put(cls, list);
            }
            synchronized (defaultBus) {
                // Each handler is subscribed under the bus lock, so other threads never see a
                // subscriber that is only partly registered.
                for (HandlerMethod handlerMethod : (List<HandlerMethod>) list) {
                    defaultBus.subscribe(obj, handlerMethod);
                }
            }
        }
    }

    /**
     * Each byte is masked to 0..255 and zero-padded to two upper-case digits. For example, {0x0A,
     * (byte) 0xF3} gives "0A" + "F3" = "0AF3" (0xF3 is -13 as a byte, and -13 & 0xff = 243).
     */
    public static String toHexString(byte[] bArr) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bArr.length; i++) {
            String hex = Integer.toHexString(bArr[i] & 0xff);
            if (hex.length() == 1) {
                hex = "0".concat(hex);
            }
            builder.append(hex.toUpperCase());
        }
        return builder.toString();
    }

    static {
        UUID from = UUID.fromString("0000ffff-0000-1000-8000-00805f9b34fb");
        SERVICE_UUID = from;
        UUID from2 = UUID.fromString("00001234-0000-1000-8000-00805f9b34fb");
        CHARACTERISTIC_UUID = from2;
        CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        SECONDARY_SERVICE_UUID = UUID.fromString("00009abc-0000-1000-8000-00805f9b34fb");
    }

    /**
     * Requires a device Bluetooth adapter, since defaultAdapter is dereferenced for the LE
     * scanner. leScanner is null when Bluetooth is off at construction, and toggleScan handles
     * that case.
     */
    public HudBleManager() {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        this.bluetoothAdapter = defaultAdapter;
        this.registered = false;
        this.bleReady = false;
        this.mtuAgreed = false;
        // Must match the twelve indexes that markResend writes, 0 through 11.
        this.resendFlags = new boolean[12];
        this.locationPushTask = new LocationPoller(this, 0);
        this.connectAttempts = 0;
        this.profileListener = new BleProfileListener(this);
        this.buffer = new byte[1024];
        this.bufferOffset = 0;
        this.frameLength = 1024L;
        this.gattCallback = new HudGattCallback(this);
        this.maxDataSize = 512.0d;
        this.sequence = 0;
        this.mainHandler = new HudHandler(this);
        this.locationListener = new ManagerRef(this);
        this.stateReceiver = new BluetoothStateReceiver(2, this);
        this.leScanner = defaultAdapter.getBluetoothLeScanner();
        // The no-argument Handler binds to the calling thread's Looper. scanHandler and
        // delayHandler therefore run their posts on the thread that built the manager.
        this.scanHandler = new Handler();
        this.bleBusy = false;
        this.scanCallback = new HudScanCallback(this);
        this.delayHandler = new Handler();
        this.application = HUDApplication.instance;
        // The "dataSender" thread is started before its Looper is read. workerHandler then
        // processes its messages off the constructing thread, and this thread is never quit here.
        HandlerThread handlerThread = new HandlerThread("dataSender");
        handlerThread.start();
        this.workerHandler = new HudHandler(this, handlerThread.getLooper());
        this.appSettings = HUDApplication.settings;
        this.commandQueue = new Listener(28);
        this.responseQueue = new Listener(29);
        this.deviceStore = new BleResultHandler();
        ApiOptions apiOptions = Options.NONE;
        ClientSettings clientSettings = ClientSettings.DEFAULT;
        ApiDescriptor apiDescriptor = FusedLocationClient.API;
        this.fusedLocationClient = new FusedLocationClient(this.application, null, apiDescriptor, apiOptions, clientSettings);
        // Several fields are set twice, and only the last write counts. The request ends with a
        // 1000 ms interval, a 1000 ms minimum update interval, a 0.5 m minimum distance, priority
        // 100, and waitForAccurateLocation true.
        LocationRequestBuilder builder = new LocationRequestBuilder();
        builder.intervalMillis = 1000L;
        builder.priority = 102;
        builder.minUpdateIntervalMillis = -1L;
        builder.maxUpdateDelayMillis = 0L;
        builder.durationMillis = Long.MAX_VALUE;
        builder.maxUpdates = Integer.MAX_VALUE;
        builder.minUpdateDistanceMeters = 0.0f;
        builder.waitForAccurateLocation = true;
        builder.maxUpdateAgeMillis = -1L;
        builder.granularity = 0;
        builder.throttleBehavior = 0;
        builder.moduleId = null;
        builder.bypass = false;
        builder.workSource = null;
        builder.impersonation = null;
        builder.setMode(0);
        builder.priority = 100;
        builder.minUpdateDistanceMeters = 0.5f;
        builder.minUpdateIntervalMillis = 1000L;
        this.locationRequest = builder.build();
        // First run of locationPushTask, 1 s after construction, on the constructing thread.
        this.delayHandler.postDelayed(this.locationPushTask, 1000L);
    }

    /**
     * Tears down any existing GATT before opening a new one, so at most one connection is held.
     * connectGatt is called with autoConnect false and transport 2, which is
     * BluetoothDevice.TRANSPORT_LE. Callbacks go to gattCallback.
     */
    public final void connectDevice(BleDeviceTarget bleDeviceTarget) {
        this.connectPending = false;
        BluetoothDevice bluetoothDevice = bleDeviceTarget.bluetoothDevice;
        Log.e("HUD_BLEMGR", "connect device info: " + bleDeviceTarget.name + " / " + bleDeviceTarget.address + " / " + bluetoothDevice.getBondState() + " / " + bluetoothDevice.getType() + " / " + this.gatt);
        BluetoothGatt bluetoothGatt = this.gatt;
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            this.gatt.close();
            this.gatt = null;
        }
        // This check always passes, because any previous gatt was just set to null.
        if (this.gatt == null) {
            this.gatt = bluetoothDevice.connectGatt(this.application, false, this.gattCallback, 2);
            try {
                // The pre-increment runs before getDevice is evaluated. If the name lookup throws
                // NullPointerException, the attempt is therefore still counted, and the catch logs
                // the new count without a name.
                Log.e("HUD_BLEMGR", "waiting ble device...[" + ++this.connectAttempts + "] " + this.gatt.getDevice().getName());
            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.e("HUD_BLEMGR", "waiting ble device...[" + this.connectAttempts + "] ");
            }
        }
    }

    /**
     * Connects to the address saved under "INFRATEKHUDDATA". If that value is missing or not a
     * valid Bluetooth address, it refreshes the list and calls toggleScan instead. toggleScan
     * stops the LE scan if one is already running.
     */
    public final void connectSavedDevice() {
        String string = this.appSettings.preferences.getString("INFRATEKHUDDATA", "");
        if (string.isEmpty() || !BluetoothAdapter.checkBluetoothAddress(string)) {
            Log.e("HUD_BLEMGR", "bleAddress is EMPTY.");
            this.deviceAdapter.refresh();
            toggleScan();
            return;
        }
        BleDeviceTarget bleDeviceTarget = this.hudDevice;
        // A new target is built only when none exists or the saved address changed. On API 33 and
        // later the remote device comes from GattWriter instead of the adapter.
        if (bleDeviceTarget == null || !bleDeviceTarget.address.equals(string)) {
            this.hudDevice = null;
            BluetoothDevice remoteDevice = Build.VERSION.SDK_INT >= 33 ? GattWriter.getRemoteDevice(this.bluetoothAdapter, string) : this.bluetoothAdapter.getRemoteDevice(string);
            this.hudDevice = new BleDeviceTarget(remoteDevice.getName(), remoteDevice.getAddress(), remoteDevice, -50);
        }
        connectDevice(this.hudDevice);
    }

    /**
     * Linear search of devices. It matches on BluetoothDevice.equals, which compares addresses,
     * and returns null when the list is null or nothing matches.
     */
    public final BleDeviceTarget findDeviceInList(BluetoothDevice bluetoothDevice) {
        if (this.devices == null) {
            return null;
        }
        Iterator it = this.devices.iterator();
        while (it.hasNext()) {
            BleDeviceTarget bleDeviceTarget = (BleDeviceTarget) it.next();
            Log.e("HUD_BLEMGR", "otherDevice: " + bleDeviceTarget.name + "  addr: " + bleDeviceTarget.address);
            if (bleDeviceTarget.bluetoothDevice.equals(bluetoothDevice)) {
                return bleDeviceTarget;
            }
        }
        return null;
    }

    public final void initDeviceAdapter() {
        if (this.devices == null) {
            this.devices = new ArrayList();
        }
        if (this.deviceAdapter == null) {
            this.deviceAdapter = new DeviceAdapter(this.devices);
        }
        DeviceAdapter deviceAdapter = this.deviceAdapter;
        // A new ConfirmAction replaces the previous one on every call, so calling this again is
        // harmless.
        deviceAdapter.confirmAction = new ConfirmAction(16, this);
    }

    // Flags the data item with the given id to be sent to the HUD again
    public final void markResend(byte b) {
        boolean[] zArr = this.resendFlags;
        if (b == 1) {
            Log.e("HUD_BLEMGR", "Resend time");
            zArr[0] = true;
            return;
        }
        if (b == 2) {
            Log.e("HUD_BLEMGR", "Resend speed");
            zArr[1] = true;
            return;
        }
        if (b == 3) {
            Log.e("HUD_BLEMGR", "Resend blackcam");
            zArr[2] = true;
            return;
        }
        if (b == 4) {
            Log.e("HUD_BLEMGR", "Resend sdi");
            zArr[3] = true;
            return;
        }
        if (b == 5) {
            Log.e("HUD_BLEMGR", "Resend dest dist time");
            zArr[4] = true;
            return;
        }
        if (b == 6) {
            Log.e("HUD_BLEMGR", "Resend lane");
            zArr[5] = true;
            return;
        }
        if (b == 7) {
            Log.e("HUD_BLEMGR", "Resend tbt");
            zArr[6] = true;
            return;
        }
        if (b == 8) {
            Log.e("HUD_BLEMGR", "Resend tbt name");
            zArr[7] = true;
            return;
        }
        if (b == 9) {
            Log.e("HUD_BLEMGR", "Resend gps");
            zArr[8] = true;
            return;
        }
        // Ids 1 to 9 map to indexes 0 to 8, and then 11 maps to 9, 18 to 10 and 20 to 11. Id 10,
        // and any id not listed, changes no flag.
        if (b == 11) {
            Log.e("HUD_BLEMGR", "Resend overspeed");
            zArr[9] = true;
            return;
        }
        if (b == 18) {
            Log.e("HUD_BLEMGR", "Resend rear camera");
            zArr[10] = true;
        } else if (b == 20) {
            Log.e("HUD_BLEMGR", "Resend bottom info");
            zArr[11] = true;
        }
    }

    /**
     * createBond starts bonding asynchronously, and its result is only logged. Profile proxies 2
     * (A2DP) and 1 (HEADSET) are requested, and each is delivered later to profileListener.
     */
    public final void pairDevice(BleDeviceTarget bleDeviceTarget) {
        Log.e("HUD_BLEMGR", "createBond: " + bleDeviceTarget.bluetoothDevice.createBond());
        this.bluetoothAdapter.getProfileProxy(this.application, this.profileListener, 2);
        this.bluetoothAdapter.getProfileProxy(this.application, this.profileListener, 1);
        // Posted as sticky, so a subscriber that registers after this call can still receive
        // message 10.
        MessageBus.getDefault().postSticky(new BusMessage(10, null));
    }

    /**
     * Registers stateReceiver for adapter, device, headset and A2DP broadcasts. Nothing here
     * guards against registering twice.
     */
    public final void registerBluetoothReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
        intentFilter.addAction("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
        intentFilter.addAction("android.bluetooth.adapter.action.LOCAL_NAME_CHANGED");
        intentFilter.addAction("android.bluetooth.adapter.action.REQUEST_DISCOVERABLE");
        intentFilter.addAction("android.bluetooth.adapter.action.REQUEST_ENABLE");
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED");
        intentFilter.addAction("android.bluetooth.device.action.ALIAS_CHANGED");
        intentFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.device.action.FOUND");
        intentFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        intentFilter.addAction("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT");
        intentFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        if (Build.VERSION.SDK_INT >= 33) {
            // On API 33 and later a receiver flag is required, and 2 is Context.RECEIVER_EXPORTED.
            HUDApplication.instance.registerReceiver(this.stateReceiver, intentFilter, 2);
        } else {
            HUDApplication.instance.registerReceiver(this.stateReceiver, intentFilter);
        }
    }

    /**
     * Sends the brightness setting first and then a boot sound packet. Manual mode calls
     * sendBrightness(1, 0, level) and auto mode calls sendBrightness(0, level, 0).
     */
    public final void sendBootSound() {
        ConfigData configData = SettingsManager.getInstance().current;
        if (!configData.autoBrightness) {
            BleCommands.sendBrightness(1, 0, configData.brightness);
        } else {
            BleCommands.sendBrightness(0, configData.brightness, 0);
        }
        int i2 = configData.useBootSound ? 1 : 0;
        // The payload is command byte 22 followed by 1 when the boot sound is enabled and 0 when
        // it is not; wrapPacket frames it before sending.
        byte[] bArrWrapPacket = BleCommands.wrapPacket(new byte[]{22, (byte) (i2 & 255)});
        Log.e("HUD_BLETOOL", "setBootSoundValue :" + i2);
        Log.e("HUD_BLETOOL", "resultData:".concat(BleCommands.toHex(bArrWrapPacket)));
        BleCommands.sendPacket(bArrWrapPacket);
    }

    /**
     * Restarts classic discovery from scratch. When the HUD connection state is 2, it also marks
     * the HUD row and, if audio state is 2 and no audio device is known yet, looks for it among
     * bonded devices.
     */
    public final void startClassicDiscovery() {
        BluetoothAdapter bluetoothAdapter = this.bluetoothAdapter;
        if (bluetoothAdapter == null) {
            Log.e("HUD_BLEMGR", "bluetoothAdapter is null!!!");
            return;
        }
        // Any discovery already in progress is cancelled first, so startDiscovery begins a fresh
        // scan.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        if (this.connectionState == 2 && this.hudDevice != null) {
            this.hudDevice.state = 1;
            this.deviceAdapter.refresh();
            if (this.audioState == 2) {
                if (this.audioDevice != null) {
                    this.deviceAdapter.refresh();
                } else {
                    Iterator it = bluetoothAdapter.getBondedDevices().iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        BluetoothDevice bluetoothDevice = (BluetoothDevice) it.next();
                        // The audio side is recognised by its exact name and by an address that
                        // shares the first nine characters with the HUD's. For example,
                        // "AA:BB:CC:11:22:33" matches "AA:BB:CC:44:55:66" because both begin with
                        // "AA:BB:CC:". Only the first match is used.
                        if ("HUD-T800-audio".equals(bluetoothDevice.getName()) && bluetoothDevice.getAddress().substring(0, 9).equals(this.hudDevice.address.substring(0, 9))) {
                            Log.e("HUD_BLEMGR", "bonded device info: " + bluetoothDevice.getName() + ", " + bluetoothDevice.getAddress() + ", " + bluetoothDevice.getBondState() + ", " + bluetoothDevice.getType());
                            this.audioDevice = new BleDeviceTarget(bluetoothDevice.getName(), bluetoothDevice.getAddress(), bluetoothDevice, 1);
                            this.pendingAudioDevice = new BleDeviceTarget(bluetoothDevice.getName(), bluetoothDevice.getAddress(), bluetoothDevice, 1);
                            this.deviceAdapter.refresh();
                            break;
                        }
                    }
                }
            }
        }
        Log.e("HUD_BLEMGR", "-------------------------------------------------------------------------");
        Log.e("HUD_BLEMGR", "-------------------------------------------------------------------------");
        // startDiscovery returns immediately. Found devices arrive later as broadcasts to
        // stateReceiver.
        Log.e("HUD_BLEMGR", "startDiscovery is " + bluetoothAdapter.startDiscovery());
    }

    /**
     * Unregisters by a key made from the same listener object and the same simple class name that
     * startLocationUpdates uses, so it targets that registration.
     */
    public final void stopLocationUpdates() {
        if (this.locationUpdating) {
            Log.e("HHBGL", "call stopLocationUpdates()");
            this.locationUpdating = false;
            ApiClient apiClient = this.fusedLocationClient;
            String simpleName = ManagerRef.class.getSimpleName();
            ManagerRef managerRef = this.locationListener;
            Checks.notNull(managerRef, "Listener must not be null");
            Checks.notEmpty("Listener type must not be empty", simpleName);
            // The result task is chained to a no-op continuation on a direct executor, so its
            // outcome is discarded.
            apiClient.unregisterListener(new ListenerKey(managerRef, simpleName), 2418).continueWith(DirectExecutor.INSTANCE, NoopContinuation.INSTANCE);
            // Speed data is cleared only in mode 4. In other modes speed and lastSpeedTime keep
            // their last values.
            if (EdcManager.getInstance().currentMode == 4) {
                this.speed = 0.0f;
                this.lastSpeedTime = 0L;
            }
        }
    }

    /**
     * Runs only when updates are off and the useBgl setting is on. The flag is set before the
     * asynchronous registration, so a second call made before it completes also returns at once.
     */
    public final void startLocationUpdates() {
        if (this.locationUpdating || !this.appSettings.current.useBgl) {
            return;
        }
        Log.e("HHBGL", "call requestLocationUpdates()");
        this.locationUpdating = true;
        FusedLocationClient locationClient = this.fusedLocationClient;
        LocationRequest locationRequest = this.locationRequest;
        ManagerRef managerRef = this.locationListener;
        // Location callbacks are delivered on the main looper. The current thread's looper is used
        // only if the main looper is unavailable, and that fallback must not be null.
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper == null) {
            mainLooper = Looper.myLooper();
            Checks.notNull(mainLooper, "invalid null looper");
        }
        String simpleName = ManagerRef.class.getSimpleName();
        Checks.notNull(managerRef, "Listener must not be null");
        // The holder's key (listener object plus the name ManagerRef) is what stopLocationUpdates
        // rebuilds later to unregister.
        ListenerHolder listenerHolder = new ListenerHolder(mainLooper, managerRef, simpleName);
        LocationRegistration locationRegistration = new LocationRegistration(locationClient, listenerHolder);
        N1_2 registerCall = new N1_2(locationRegistration, 11, locationRequest);
        RegistrationBuilder registrationBuilder = new RegistrationBuilder();
        LocationApi locationApi = LocationApi.DEFAULT_API;
        // LocationRegistration acts as the unregister call, and N1_2 wraps it together with the
        // request as the register call.
        registrationBuilder.registerCall = registerCall;
        registrationBuilder.unregisterCall = locationRegistration;
        registrationBuilder.listenerHolder = listenerHolder;
        registrationBuilder.featureId = 2436;
        ListenerKey listenerKey = listenerHolder.key;
        Checks.notNull(listenerKey, "Key must not be null");
        ListenerHolder builderHolder = registrationBuilder.listenerHolder;
        int featureId = registrationBuilder.featureId;
        RegistrationRequest registrationRequest = new RegistrationRequest();
        registrationRequest.builder = registrationBuilder;
        registrationRequest.listenerHolder = builderHolder;
        registrationRequest.features = null;
        registrationRequest.autoResolve = true;
        registrationRequest.featureId = featureId;
        // Pairs the builder with the listener key. Both the holder's key and this pair's key must
        // still be non-null, or registration fails with "already been released".
        ObjectPair keyPair = new ObjectPair(registrationBuilder, listenerKey);
        Checks.notNull(builderHolder.key, "Listener has already been released.");
        Checks.notNull((ListenerKey) keyPair.second, "Listener has already been released.");
        RequestQueue requestQueue = locationClient.requestQueue;
        CompletionSource completionSource = new CompletionSource();
        // The completion source is prepared before the task is queued, so the task has a result to
        // complete when the queue runs it.
        requestQueue.prepare(completionSource, registrationRequest.featureId, locationClient);
        RegistrationTask registrationTask = new RegistrationTask(registrationRequest, keyPair, locationApi);
        RegisterTaskRunnable registerTaskRunnable = new RegisterTaskRunnable(registrationTask, completionSource);
        Handler handler = requestQueue.handler;
        int requestId = requestQueue.requestCounter.get();
        // The registration is handed to the client's request handler as message 8 with the current
        // request counter value. This call neither increments the counter nor waits for the
        // result.
        handler.sendMessage(handler.obtainMessage(8, new RequestHolder(registerTaskRunnable, requestId, locationClient)));
    }

    /**
     * Starts an LE scan if none is running, and otherwise stops the current scan. Every call flips
     * between the two.
     */
    public final void toggleScan() {
        if (!this.scanning) {
            // A LocationPoller in mode 1 is scheduled five seconds after the scan starts. It is
            // posted before startScan, so it runs even if starting the scan fails.
            this.scanHandler.postDelayed(new LocationPoller(this, 1), 5000L);
            this.scanning = true;
            try {
                this.leScanner.startScan(this.scanCallback);
                return;
            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.e("TAG", "Failed to Scan", e);
                this.scanning = false;
                return;
            }
        }
        this.scanning = false;
        this.leScanner.stopScan(this.scanCallback);
    }

    /** Sends the brightness setting the way sendBootSound does, so a mode change applies at once. */
    public final void applyBrightnessMode() {
        ConfigData configData = SettingsManager.getInstance().current;
        if (!configData.autoBrightness) {
            BleCommands.sendBrightness(1, 0, configData.brightness);
        } else {
            BleCommands.sendBrightness(0, configData.brightness, 0);
        }
    }

    /** A classic discovery whose found audio device is paired (BluetoothStateReceiver). */
    public final void connectAudio() {
        this.audioPairRequested = true;
        startClassicDiscovery();
    }

    /**
     * Cancels only a running discovery and logs whether cancelDiscovery was accepted.
     */
    public final void cancelClassicDiscovery() {
        if (this.bluetoothAdapter.isDiscovering()) {
            Log.e("HUD_BLEMGR", "cancelDiscovery is " + this.bluetoothAdapter.cancelDiscovery());
        }
    }
}
