package app.edc;

/**
 * The one callback of a server call: it gets the parsed reply, or an empty EdcResponse when the
 * call failed.
 */
public interface DeviceInfoListener {
    void onResponse(EdcResponse response);
}
