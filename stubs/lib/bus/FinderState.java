// Stand-in for EventBus's SubscriberMethodFinder.FindState: the state of one handler lookup.
package bus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public final class FinderState {
    public final ArrayList foundMethods = new ArrayList();
    public final HashMap methodsByEventType = new HashMap();
    public final HashMap classesByMethodKey = new HashMap();
    public final StringBuilder keyBuilder = new StringBuilder(128);
    public Class currentClass;
    public boolean skipSuperclasses;

    /**
     * A handler is kept unless a subclass already declared one with the same name and event type,
     * so an override hides the method it overrides.
     */
    public boolean canAdd(Method method, Class eventType) {
        keyBuilder.setLength(0);
        keyBuilder.append(method.getName()).append('>').append(eventType.getName());
        String key = keyBuilder.toString();
        Class declaringClass = method.getDeclaringClass();
        Class previous = (Class) classesByMethodKey.put(key, declaringClass);
        if (previous == null || previous.isAssignableFrom(declaringClass)) {
            return true;
        }
        classesByMethodKey.put(key, previous);
        return false;
    }
}
