/*
 * Sends HTTP GET and form POST requests off the calling thread and reports the outcome through a
 * Callback. get and post first turn their parameter map into a query string or form body with
 * encode, then hand it to request. request runs send on a ThreadUtil.exec pool thread. send does
 * the blocking exchange on one HttpURLConnection and disconnects it at the end. The class keeps no
 * mutable state, so concurrent calls only share the thread pool.
 */
package com.hl.base.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Small asynchronous HTTP helper for the game server. Requests run on a background thread; the
 * callback is called on that thread with the raw body, whatever the HTTP status, or with the
 * exception when no answer arrives.
 */
public final class JoyHttp {
    private static final String TAG = "JoyHttp";
    /**
     * The limit applies separately to connecting and to each wait for read data, so a slow body
     * can take longer than 15 seconds in all.
     */
    private static final int TIMEOUT_MS = 15000;

    public interface Callback {
        void onResponse(String body);

        void onFailure(Exception e);
    }

    private JoyHttp() {
    }

    /**
     * Headers every game-server request carries. The map is new on each call, so callers may add
     * their own (e.g. "token").
     */
    public static HashMap<String, String> baseHeader(Context ctx) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("platform", "android");
        if (ctx != null) {
            headers.put("package_name", ctx.getPackageName());
        }
        return headers;
    }

    /** GET url?query with the given headers. */
    public static void get(String url, Map<String, String> query, Map<String, String> headers, Callback cb) {
        // The "?" is always appended, so an empty query map gives a URL ending in "?"; a null map
        // makes encode throw on the caller's thread before anything is queued.
        request("GET", url + "?" + encode(query), headers, null, cb);
    }

    /** POST of params as a form (application/x-www-form-urlencoded) with the given headers. */
    public static void post(String url, Map<String, String> params, Map<String, String> headers, Callback cb) {
        // encode never returns null, so a POST always writes a body and a Content-Type, even a
        // zero-length one for an empty map.
        request("POST", url, headers, encode(params), cb);
    }

    private static void request(String method, String url, Map<String, String> headers, String form, Callback cb) {
        ThreadUtil.exec(() -> {
            String body;
            try {
                body = send(method, url, headers, form);
            } catch (Exception e) {
                HLLog.e(TAG, method + " " + url + " failed: " + e);
                cb.onFailure(e);
                return;
            }
            // This call sits outside the try, so an exception thrown by the callback itself is not
            // turned into an onFailure call.
            cb.onResponse(body);
        });
    }

    private static String send(String method, String url, Map<String, String> headers, String form) throws IOException {
        HLLog.i(TAG, method + " " + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // A null value drops that header instead of sending it empty.
                if (header.getValue() != null) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (form != null) {
                byte[] bytes = form.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Sends an exact Content-Length of the UTF-8 byte count. The URL-encoded form is
                // plain ASCII, so bytes equal chars here.
                conn.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(bytes);
                }
            }
            // This call performs the exchange; for a status of 400 or above the error stream is
            // read, so for example a 404 body still reaches onResponse.
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            // Either stream can be null when the server sends no body; the caller then gets ""
            // instead of an exception.
            if (in == null) {
                return "";
            }
            try (InputStream stream = in) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = stream.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs after the body is fully read or an exception leaves the method, releasing the
            // connection in both cases.
            conn.disconnect();
        }
    }

    private static String encode(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() == null) {
                    // Null values are left out entirely, key included, rather than sent as "key=".
                    continue;
                }
                if (text.length() > 0) {
                    text.append('&');
                }
                // Key and value are URL-encoded separately. For example, {"a b": "x&y"} becomes
                // "a+b=x%26y", and pairs are joined with '&'.
                text.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java platforms must support UTF-8, so this exception does not occur in practice.
            throw new IllegalStateException(e);
        }
        return text.toString();
    }
}
