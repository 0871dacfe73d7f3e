package util;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.util.SparseIntArray;

import app.hud.ble.HudState;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's shared helpers: network and permission checks, and small log helpers.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /** True when an active network with internet access is there. */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        Network network = manager.getActiveNetwork();
        if (network == null) {
            return false;
        }
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /** The runtime permissions the app needs on this Android version, with their readable names. */
    private static List<String[]> requiredPermissions() {
        List<String[]> list = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            list.add(new String[]{Manifest.permission.BLUETOOTH_SCAN, "블루투스 검색"});
            list.add(new String[]{Manifest.permission.BLUETOOTH_CONNECT, "블루투스 연결"});
        }
        list.add(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, "정확한 위치"});
        list.add(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, "대략적인 위치"});
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            list.add(new String[]{Manifest.permission.POST_NOTIFICATIONS, "알림"});
        }
        return list;
    }

    /**
     * Returns the required permissions not yet granted; each is also added to {@code into} when it
     * is not null.
     */
    public static ArrayList<String> getMissingPermissions(Context context, ArrayList<String> into) {
        ArrayList<String> missing = new ArrayList<>();
        for (String[] permission : requiredPermissions()) {
            if (context.checkSelfPermission(permission[0]) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission[0]);
                if (into != null) {
                    into.add(permission[0]);
                }
            }
        }
        return missing;
    }

    /**
     * Adds the missing required permissions to {@code permissions} and returns their readable
     * names, in the same order, for the permission popup.
     */
    public static ArrayList<String> collectMissingPermissions(Context context, ArrayList<String> permissions) {
        ArrayList<String> names = new ArrayList<>();
        for (String[] permission : requiredPermissions()) {
            if (context.checkSelfPermission(permission[0]) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission[0]);
                names.add(permission[1]);
            }
        }
        return names;
    }

    /** True when every required permission is granted. */
    public static boolean hasRequiredPermissions(Context context) {
        return getMissingPermissions(context, null).isEmpty();
    }

    /** True when the app may use the Bluetooth connection (BLUETOOTH_CONNECT from Android 12). */
    public static boolean isAllowed(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        }
        return context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
    }

    /** False when the app has been disabled in the system settings. */
    public static boolean isEnabled(Context context) {
        int state = context.getPackageManager().getApplicationEnabledSetting(context.getPackageName());
        return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
    }

    /** Whether the phone's Bluetooth is on, for the log lines. */
    public static boolean getStatus() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Same as {@link #getStatus()}. */
    public static boolean debugInfo() {
        return getStatus();
    }

    /** The simple class name of a stack frame. */
    public static String classNameOf(StackTraceElement element) {
        String name = element.getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /** Called when a screen or the service is destroyed: lets go of what it left behind. */
    public static void releaseResources() {
        System.gc();
    }

    /**
     * The HUD's SDI code for each navigation SDI type (nSdiType) EdcManager handles: the speed
     * cameras 0-2 become 1-3, the section-speed block (type 3, judged by its average speed) becomes
     * 6, for which EdcManager uses the block distance and sends the block packet, and types 4, 7, 8,
     * 75 and 76 keep their number. Any other type is 0: no SDI entry, with distance 0.
     */
    private static final SparseIntArray SDI_CODES = new SparseIntArray();

    static {
        SDI_CODES.put(0, 1);
        SDI_CODES.put(1, 2);
        SDI_CODES.put(2, 3);
        SDI_CODES.put(3, 6);
        SDI_CODES.put(4, 4);
        SDI_CODES.put(7, 7);
        SDI_CODES.put(8, 8);
        SDI_CODES.put(75, 75);
        SDI_CODES.put(76, 76);
    }

    /** Stores the HUD code of sdiType for the first SDI entry (slot 0) or the second (slot 1). */
    public static void setSdiType(HudState state, int slot, int sdiType) {
        int code = SDI_CODES.get(sdiType, 0);
        if (slot == 0) {
            state.firstSdiCode = code;
        } else {
            state.secondSdiCode = code;
        }
    }
}
