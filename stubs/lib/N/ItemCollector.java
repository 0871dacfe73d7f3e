// Stand-in for a coroutine-library collector that turns each emitted item into a clean-up handler.
package N;

import java.util.List;

public final class ItemCollector<T> {
    public final List<Object> items;
    public final List handlers;
    public final Object extra;

    public ItemCollector(List<Object> items, List handlers, Object extra) {
        this.items = items;
        this.handlers = handlers;
        this.extra = extra;
    }

    /** Records an emitted item and adds the handler that cleans it up. */
    @SuppressWarnings("unchecked")
    public void emit(T item, Object handler) {
        if (items != null) {
            items.add(item);
        }
        handlers.add(handler);
    }
}
