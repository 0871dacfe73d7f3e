// Stand-in for EventBus's SubscriberMethod: a @Subscribe method with its event type and options.
package bus;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.ThreadMode;

public final class HandlerMethod {
    public final Method method;
    public final Class<?> eventType;
    public final ThreadMode threadMode;
    public final int priority;
    public final boolean sticky;

    public HandlerMethod(Method method, Class<?> eventType, ThreadMode threadMode, int priority, boolean sticky) {
        this.method = method;
        this.eventType = eventType;
        this.threadMode = threadMode;
        this.priority = priority;
        this.sticky = sticky;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof HandlerMethod && method.equals(((HandlerMethod) other).method);
    }

    @Override
    public int hashCode() {
        return method.hashCode();
    }
}
