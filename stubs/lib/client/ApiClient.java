// Stand-in for Play services' GoogleApi: a client with its request queue and its registered
// listeners, each kept with the action that removes it.
package client;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import api.ListenerKey;
import api.RequestQueue;
import common.ApiDescriptor;
import tasks.CompletionSource;

public class ApiClient {
    public final Context context;
    public final ApiDescriptor api;
    public final ApiOptions options;
    public final ClientSettings settings;
    public final RequestQueue requestQueue;
    /** Registered listener key to the action that unregisters it. */
    public final Map<ListenerKey, Runnable> listeners = new ConcurrentHashMap<>();

    public ApiClient(Context context, Object activity, ApiDescriptor api, ApiOptions options, ClientSettings settings) {
        this.context = context;
        this.api = api;
        this.options = options;
        this.settings = settings;
        this.requestQueue = RequestQueue.getInstance();
    }

    /** Removes the listener registered under key; the result is whether one was registered. */
    public CompletionSource unregisterListener(ListenerKey key, int featureId) {
        CompletionSource source = new CompletionSource();
        Runnable unregister = listeners.remove(key);
        if (unregister != null) {
            unregister.run();
        }
        source.setResult(unregister != null);
        return source;
    }
}
