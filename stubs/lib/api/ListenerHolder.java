// Stand-in for Play services' ListenerHolder: a listener, its key and the looper it is called on.
package api;

import android.os.Looper;

public final class ListenerHolder {
    public final Looper looper;
    public volatile Object listener;
    public volatile ListenerKey key;

    public ListenerHolder(Looper looper, Object listener, String type) {
        this.looper = looper;
        this.listener = listener;
        this.key = new ListenerKey(listener, type);
    }

    /** Drops the listener; calls after this reach nobody. */
    public void clear() {
        this.listener = null;
        this.key = null;
    }
}
