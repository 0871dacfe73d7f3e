// Stand-in for EventBus's bus (org.greenrobot.eventbus.EventBus): the one app-wide bus that
// HudBleManager.register/unregister fill and every post in the app reaches.
package bus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Subscriptions are kept per event type, highest priority first. A posted event reaches the
 * handlers of its own class, its superclasses and its interfaces. ThreadMode.MAIN handlers run on
 * the main looper (at once when posted from the main thread), MAIN_ORDERED ones are always queued
 * there, BACKGROUND and ASYNC ones run off the main thread, POSTING ones run on the poster.
 */
public final class MessageBus {
    private static volatile MessageBus defaultInstance;

    public final Map<Object, List<Class<?>>> typesBySubscriber = new HashMap<>();
    public final Map<Class<?>, CopyOnWriteArrayList<BusSubscription>> subscriptionsByEventType = new HashMap<>();
    public final Map<Class<?>, Object> stickyEvents = new ConcurrentHashMap<>();
    public final BusLogger logger = new BusLogger();

    private final Map<Class<?>, List<Class<?>>> eventTypesCache = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private Handler mainHandler;

    public static MessageBus getDefault() {
        MessageBus bus = defaultInstance;
        if (bus == null) {
            synchronized (MessageBus.class) {
                bus = defaultInstance;
                if (bus == null) {
                    bus = new MessageBus();
                    defaultInstance = bus;
                }
            }
        }
        return bus;
    }

    /** Adds one handler of a subscriber; the caller holds this bus's lock. */
    public void subscribe(Object subscriber, HandlerMethod handlerMethod) {
        Class<?> eventType = handlerMethod.eventType;
        BusSubscription subscription = new BusSubscription(subscriber, handlerMethod);
        CopyOnWriteArrayList<BusSubscription> subscriptions = subscriptionsByEventType.get(eventType);
        if (subscriptions == null) {
            subscriptions = new CopyOnWriteArrayList<>();
            subscriptionsByEventType.put(eventType, subscriptions);
        } else if (subscriptions.contains(subscription)) {
            throw new org.greenrobot.eventbus.EventBusException("Subscriber " + subscriber.getClass()
                    + " already registered to event " + eventType);
        }
        int size = subscriptions.size();
        for (int i = 0; i <= size; i++) {
            if (i == size || handlerMethod.priority > subscriptions.get(i).handlerMethod.priority) {
                subscriptions.add(i, subscription);
                break;
            }
        }
        List<Class<?>> subscribedTypes = typesBySubscriber.get(subscriber);
        if (subscribedTypes == null) {
            subscribedTypes = new ArrayList<>();
            typesBySubscriber.put(subscriber, subscribedTypes);
        }
        subscribedTypes.add(eventType);
        if (handlerMethod.sticky) {
            for (Map.Entry<Class<?>, Object> entry : stickyEvents.entrySet()) {
                if (eventType.isAssignableFrom(entry.getKey())) {
                    deliver(subscription, entry.getValue(), isMainThread());
                }
            }
        }
    }

    /**
     * Events go straight to handlers. EventBus instead queues events posted on a thread during a
     * delivery until that delivery ends.
     */
    public void post(Object event) {
        boolean mainThread = isMainThread();
        for (Class<?> type : eventTypesOf(event.getClass())) {
            CopyOnWriteArrayList<BusSubscription> subscriptions;
            synchronized (this) {
                subscriptions = subscriptionsByEventType.get(type);
            }
            // An event with no subscribers is dropped silently here, unlike EventBus, which by
            // default logs it and posts a NoSubscriberEvent.
            if (subscriptions == null) {
                continue;
            }
            for (BusSubscription subscription : subscriptions) {
                deliver(subscription, event, mainThread);
            }
        }
    }

    /** Keeps the event as the latest of its class for later sticky subscribers, then posts it. */
    public void postSticky(Object event) {
        stickyEvents.put(event.getClass(), event);
        post(event);
    }

    private void deliver(BusSubscription subscription, Object event, boolean mainThread) {
        ThreadMode mode = subscription.handlerMethod.threadMode;
        switch (mode) {
            case MAIN:
                if (mainThread) {
                    invoke(subscription, event);
                } else {
                    mainHandler().post(() -> invoke(subscription, event));
                }
                break;
            case MAIN_ORDERED:
                mainHandler().post(() -> invoke(subscription, event));
                break;
            case BACKGROUND:
                if (mainThread) {
                    // BACKGROUND handlers go to the cached pool and may run at the same time,
                    // unlike EventBus, which runs queued BACKGROUND events one after another.
                    executor.execute(() -> invoke(subscription, event));
                } else {
                    invoke(subscription, event);
                }
                break;
            case ASYNC:
                executor.execute(() -> invoke(subscription, event));
                break;
            default:
                invoke(subscription, event);
                break;
        }
    }

    private void invoke(BusSubscription subscription, Object event) {
        // A subscriber unregistered after the event was queued no longer gets it.
        if (!subscription.active) {
            return;
        }
        try {
            subscription.handlerMethod.method.invoke(subscription.subscriber, event);
        } catch (InvocationTargetException e) {
            // A handler's exception is only logged here, unlike EventBus, which by default also
            // posts a SubscriberExceptionEvent.
            logger.log(Level.SEVERE, "Could not dispatch event: " + event.getClass() + " to subscribing class "
                    + subscription.subscriber.getClass(), e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Unexpected exception", e);
        }
    }

    private List<Class<?>> eventTypesOf(Class<?> eventClass) {
        List<Class<?>> types = eventTypesCache.get(eventClass);
        if (types == null) {
            types = new ArrayList<>();
            for (Class<?> c = eventClass; c != null; c = c.getSuperclass()) {
                types.add(c);
                addInterfaces(types, c.getInterfaces());
            }
            eventTypesCache.put(eventClass, types);
        }
        return types;
    }

    private static void addInterfaces(List<Class<?>> types, Class<?>[] interfaces) {
        for (Class<?> type : interfaces) {
            if (!types.contains(type)) {
                types.add(type);
                addInterfaces(types, type.getInterfaces());
            }
        }
    }

    private static boolean isMainThread() {
        return Looper.getMainLooper() != null && Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    private synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
