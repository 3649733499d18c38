/*
 * request checks the URL, then runs fetch on a pool of three daemon threads. fetch applies resolve
 * and escape, connects, rejects non-2xx status codes and reads the whole body. On success the
 * original URL goes to PersonalInfoEntity.recordRequest before the body is posted to the main
 * thread; any exception instead posts its message to onError. get, getWithFailure and sendUrl are
 * aliases for the request overloads.
 */
package com.tormetra.publiccode.net.http.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tormetra.publiccode.bean.PersonalInfoEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's HTTP helper. Every request is a GET made on a background thread; results reach the
 * callbacks on the main thread. The body is read as UTF-8.
 *
 * When the system property "wbrowser.server" is set (for example "http://127.0.0.1:18080"), the
 * scheme and host of every URL are replaced by it, so the servers the code names are played by a
 * local server. See {@link #resolve(String)}.
 */
public class NewsHttpClient {

    /** Receives a response body, or an error message on the failure path. */
    public interface Callback {
        void onResult(String result);
    }

    private static final String SERVER_PROPERTY = "wbrowser.server";
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    /**
     * At most three requests run at once, and more wait in the executor's queue. Daemon threads do
     * not hold up JVM exit.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "NewsHttpClient");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Bound to the main looper so every callback runs on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns the URL to fetch: unchanged without the "wbrowser.server" setting, otherwise with
     * its scheme, host and port replaced by the setting. "https://a.example/x?y=1" with the setting
     * "http://127.0.0.1:18080" gives "http://127.0.0.1:18080/x?y=1".
     */
    public static String resolve(String url) {
        // Read on every call, so setting the property at runtime affects the next request.
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server) || url == null) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int restStart = url.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int index = url.indexOf(c, schemeEnd + 3);
            if (index >= 0 && index < restStart) {
                restStart = index;
            }
        }
        String rest = url.substring(restStart);
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        if (!rest.startsWith("/")) {
            rest = "/" + rest;
        }
        return server + rest;
    }

    /** Sends the request and ignores the answer (reports, logs). */
    public static void request(Context context, String url) {
        request(context, url, null, null);
    }

    /** Hands the body to onSuccess; failures are dropped. */
    public static void request(Context context, String url, Callback onSuccess) {
        request(context, url, onSuccess, null);
    }

    /**
     * Hands the body to onSuccess, or an error message to onError when the request fails or the
     * server answers with a status outside 2xx. Either callback may be null. A null or empty URL
     * goes straight to onError.
     */
    public static void request(final Context context, final String url, final Callback onSuccess, final Callback onError) {
        // Checked on the calling thread, but onError still arrives posted to the main thread,
        // never synchronously.
        if (TextUtils.isEmpty(url)) {
            deliver(onError, "empty url");
            return;
        }
        executor.execute(() -> {
            try {
                String body = fetch(url);
                // Only completed 2xx requests reach this line. The URL recorded is the one before
                // resolve and escape, so counting sees the real host and parameter names.
                PersonalInfoEntity.recordRequest(context, url);
                deliver(onSuccess, body);
            } catch (Exception e) {
                // String.valueOf turns a null exception message into "null" rather than passing
                // null.
                deliver(onError, String.valueOf(e.getMessage()));
            }
        });
    }

    /** Same as {@link #request(Context, String)}. */
    public static void get(Context context, String url) {
        request(context, url, null, null);
    }

    /** Same as {@link #request(Context, String, Callback)}. */
    public static void get(Context context, String url, Callback onSuccess) {
        request(context, url, onSuccess, null);
    }

    /** Same as {@link #request(Context, String, Callback, Callback)}. */
    public static void getWithFailure(Context context, String url, Callback onSuccess, Callback onError) {
        request(context, url, onSuccess, onError);
    }

    /** Same as {@link #request(Context, String)}. */
    public static void sendUrl(Context context, String url) {
        request(context, url, null, null);
    }

    private static void deliver(final Callback callback, final String result) {
        if (callback != null) {
            mainHandler.post(() -> callback.onResult(result));
        }
    }

    private static String fetch(String url) throws IOException {
        // resolve runs first and escape second, so an override server gets the same encoded path
        // and query.
        HttpURLConnection connection = (HttpURLConnection) new URL(escape(resolve(url))).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setInstanceFollowRedirects(true);
            // getResponseCode makes the connection and sends the request.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                // Thrown to reach the caller's onError; the message holds the URL as given, not
                // the resolved one.
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // Decoded once from all the bytes, so a multi-byte character split across two
                // reads still decodes correctly.
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on every path, including the status exception, and frees the connection.
            connection.disconnect();
        }
    }

    /**
     * Percent-encodes spaces, non-ASCII characters and the characters a URL may not hold (the code
     * appends values such as "&adtype=信息流" unencoded); everything else is left as written.
     */
    private static String escape(String url) {
        StringBuilder sb = new StringBuilder();
        // Works on UTF-8 bytes: "é" is the two bytes C3 A9 and so becomes "%C3%A9", and a space
        // becomes "%20".
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            // '%' is not in the set, so values already percent-encoded pass through unchanged;
            // 0x7f and above covers DEL and every non-ASCII byte.
            if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
                // forDigit gives lowercase hex digits, so they are uppercased: byte 0xC3 gives 'C'
                // and '3'.
                sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }
}
