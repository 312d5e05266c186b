package com.garvevio.opensdk.api;

import android.net.SSLSessionCache;

import java.io.IOException;

/**
 * Sends one HttpRequest and reads its ApiResponse; C is the open connection and R what the
 * response is read from.
 */
public abstract class HttpClient<C, R> {

    /**
     * Static, so it is shared by every client; it is changed only through setDebugEnabled.
     */
    static boolean debugEnabled;

    public static HttpClient create(int timeout, SSLSessionCache sslSessionCache) {
        // Always returns a UrlConnectionExecutor; because of the raw type, callers do not bind C
        // and R.
        return new UrlConnectionExecutor(timeout, sslSessionCache);
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * Keep-alive connections kept per host by HttpURLConnection.
     */
    public static void setMaxConnections(int maxConnections) {
        // This is a JVM-wide system property. It affects every HttpURLConnection in the process
        // and should be set before any connection is opened.
        System.setProperty("http.maxConnections", String.valueOf(maxConnections));
    }

    abstract C openConnection(HttpRequest request) throws IOException;

    abstract ApiResponse readResponse(R response) throws IOException;

    abstract ApiResponse execute(HttpRequest request) throws IOException;
}
