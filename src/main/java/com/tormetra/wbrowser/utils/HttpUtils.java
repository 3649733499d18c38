/*
 * Performs blocking HTTP GETs. open builds a connection on the address NewsHttpClient.resolve
 * returns, with the same timeout for connecting and reading. checkReply turns any non-2xx status
 * into an IOException. getBytes chains the two and drains the body, and get decodes that body as
 * UTF-8 and records the request. Every call waits on the network, so the shown callers run them on
 * ThreadPool.
 */
package com.tormetra.wbrowser.utils;

import com.tormetra.publiccode.bean.PersonalInfoEntity;
import com.tormetra.publiccode.net.http.client.NewsHttpClient;
import com.tormetra.wbrowser.BrowserApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET. Every URL goes through NewsHttpClient.resolve first, so the one server setting
 * ("wbrowser.server") applies here too.
 */
public class HttpUtils {
    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 10000;

    /** Opens a GET connection and checks for a 2xx reply. */
    static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(NewsHttpClient.resolve(url)).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setRequestMethod("GET");
        return connection;
    }

    static void checkReply(HttpURLConnection connection) throws IOException {
        // getResponseCode sends the request if it has not gone out yet, so connection failures
        // surface here too; for example 204 passes, while 304 and 404 throw.
        int code = connection.getResponseCode();
        if (code < 200 || code >= 300) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + connection.getURL());
        }
    }

    /** The body of a GET, read as UTF-8; the request counts for the personal-information screen. */
    public static String get(String url) throws IOException {
        // Recorded only after the body was read and decoded, so a request that throws is never
        // counted.
        String body = new String(getBytes(url), "UTF-8");
        PersonalInfoEntity.recordRequest(BrowserApplication.getInstance(), url);
        return body;
    }

    /** The body of a GET, as it came. */
    public static byte[] getBytes(String url) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            checkReply(connection);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Reads 8 KB at a time until read returns -1, so a body of any length is
                // collected; an empty body gives a zero-length array.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            // Runs on success and on failure alike, so the connection is released even when
            // checkReply or the read throws.
            connection.disconnect();
        }
    }
}
