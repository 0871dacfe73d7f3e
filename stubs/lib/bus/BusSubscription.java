// Stand-in for EventBus's Subscription: one subscriber bound to one of its handler methods.
package bus;

public final class BusSubscription {
    public final Object subscriber;
    public final HandlerMethod handlerMethod;
    /** Cleared by unregister, so events already queued for this subscriber are dropped. */
    public volatile boolean active;

    public BusSubscription(Object subscriber, HandlerMethod handlerMethod) {
        this.subscriber = subscriber;
        this.handlerMethod = handlerMethod;
        this.active = true;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof BusSubscription)) {
            return false;
        }
        BusSubscription that = (BusSubscription) other;
        return subscriber == that.subscriber && handlerMethod.equals(that.handlerMethod);
    }

    @Override
    public int hashCode() {
        return subscriber.hashCode() + handlerMethod.method.hashCode();
    }
}
