// Stand-in for Play services' queued-call holder: a call with its request id and client.
package api;

import client.ApiClient;

public final class RequestHolder {
    public final Runnable call;
    public final int requestId;
    public final ApiClient client;

    public RequestHolder(Runnable call, int requestId, ApiClient client) {
        this.call = call;
        this.requestId = requestId;
        this.client = client;
    }
}
