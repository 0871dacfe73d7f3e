package edc.interlock;

import android.os.IInterface;

/**
 * The navigation app's interlock service as this app sees it. EdcServiceConnection holds it and
 * talks to it through EdcInterlockProxy's remote binder.
 */
public interface EdcInterlockService extends IInterface {
}
