package app.net.request;

import app.edc.DeviceInfoListener;

/** What one server call sends and who gets its answer. */
public final class HttpRequestData {
    public DeviceInfoListener callback;
    public String url;
    public String body;
    /** "GET" for a plain GET; anything else POSTs the body. */
    public String method;
}
