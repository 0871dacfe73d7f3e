/*
 * Runs each server call on a fresh thread and turns the reply into an EdcResponse for the
 * request's callback. run reads the filled data, fetch sends it and returns the reply text, and
 * run parses that as a JSON object; any failure from connecting to parsing yields an empty
 * EdcResponse instead. Fill data before send, since the worker reads it afterwards.
 */
package app.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import app.edc.EdcResponse;
import app.net.request.HttpRequestData;

/**
 * The app's server client. A caller fills {@link #data} and calls {@link #send()}: the request runs
 * on its own thread and the callback gets the reply there, or an empty EdcResponse on failure.
 */
public final class HttpRequest {
    public final Object data = new HttpRequestData();
    /** The screen that started the call, when one did. */
    public final Object owner;

    public HttpRequest() {
        this(null);
    }

    public HttpRequest(Object owner) {
        this.owner = owner;
    }

    public final void send() {
        // Two sends run in parallel, and the callback runs on this worker thread, not on the UI
        // thread.
        new Thread(this::run, "HttpRequest").start();
    }

    private void run() {
        HttpRequestData request = (HttpRequestData) data;
        EdcResponse response;
        try {
            response = new EdcResponse(new JSONObject(fetch(request)));
        } catch (Exception e) {
            Log.e("HUD_HTTP", "request failed: " + request.url, e);
            response = new EdcResponse();
        }
        if (request.callback != null) {
            request.callback.onResponse(response);
        }
    }

    private static String fetch(HttpRequestData request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Accept", "application/json");
            // Only the exact string GET reads; null or any other method posts the body.
            if ("GET".equals(request.method)) {
                connection.setRequestMethod("GET");
            } else {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                byte[] body = (request.body == null ? "" : request.body).getBytes(StandardCharsets.UTF_8);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            // Statuses of 400 and up read the error stream, so a JSON error body still reaches the
            // callback parsed.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    stream.transferTo(reply);
                }
            }
            return reply.toString(StandardCharsets.UTF_8.name());
        } finally {
            connection.disconnect();
        }
    }
}
