package edc.interlock;

/** Constants shared by the interlock binder glue. */
public final class EdcInterlockConstants {

    /** Read by EdcServiceConnection only to load this class; its value is never acted on. */
    public static final int CLASS_INIT = 0;

    private EdcInterlockConstants() {
    }
}
