// Stand-in for the EventBus Android library's AndroidComponentsImpl: its presence tells EventBus
// that the Android side is available. The app posts through bus.MessageBus, which does its own
// main-thread delivery, so no main-thread poster is handed to the jar's EventBus.
package org.greenrobot.eventbus.android;

import bus.BusLogger;

public final class AndroidComponentsImpl extends AndroidComponents {
    public static final AndroidComponentsImpl c = new AndroidComponentsImpl();

    public AndroidComponentsImpl() {
        super(new BusLogger(), null);
    }
}
