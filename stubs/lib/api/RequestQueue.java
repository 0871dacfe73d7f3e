// Stand-in for Play services' GoogleApiManager: one queue whose handler runs the clients' calls
// on the main looper (message 8 carries a RequestHolder).
package api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.atomic.AtomicInteger;

import client.ApiClient;
import tasks.CompletionSource;

public final class RequestQueue implements Handler.Callback {
    private static RequestQueue instance;

    public final Handler handler;
    public final AtomicInteger requestCounter = new AtomicInteger();

    private RequestQueue() {
        this.handler = new Handler(Looper.getMainLooper(), this);
    }

    public static synchronized RequestQueue getInstance() {
        if (instance == null) {
            instance = new RequestQueue();
        }
        return instance;
    }

    /** Readies a call of client for the given feature: it gets the next request id. */
    public void prepare(CompletionSource source, int featureId, ApiClient client) {
        requestCounter.incrementAndGet();
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 8) {
            ((RequestHolder) message.obj).call.run();
            return true;
        }
        return false;
    }
}
