// Stand-in for EventBus's SubscriberMethodFinder: the per-class handler cache and the pool of
// lookup states that HudBleManager.register uses.
package bus;

import java.util.concurrent.ConcurrentHashMap;

public final class HandlerMethodFinder {
    /** Subscriber class to its list of HandlerMethod. */
    public static final ConcurrentHashMap CACHE = new ConcurrentHashMap();
    public static final FinderState[] STATE_POOL = new FinderState[4];

    private HandlerMethodFinder() {
    }
}
