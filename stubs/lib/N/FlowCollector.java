// Stand-in for a coroutine-library collector: it feeds each of its items to the given ItemCollector.
package N;

public interface FlowCollector {
    <T> void collect(ItemCollector<T> collector);
}
