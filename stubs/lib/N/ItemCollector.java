// Stand-in for a coroutine-library collector: each item a FlowCollector emits is recorded with the
// clean-up step that belongs to it; the steps are kept as suspend functions (Kotlin's
// suspend () -> Unit, a Function1 taking the Continuation) for HudManager.dispatchToListeners to run.
package N;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class ItemCollector<T> {
    public final List<Object> items;
    public final List handlers;
    public final Object extra;

    public ItemCollector(List<Object> items, List handlers, Object extra) {
        this.items = items;
        this.handlers = handlers;
        this.extra = extra;
    }

    /** Records an emitted item (when there is an item list) and adds the step that cleans it up. */
    @SuppressWarnings("unchecked")
    public void emit(T item, Runnable cleanup) {
        if (items != null) {
            items.add(item);
        }
        Function1<Continuation<? super Unit>, Object> step = continuation -> {
            cleanup.run();
            return Unit.INSTANCE;
        };
        handlers.add(step);
    }
}
