/*
 * Describes one HTTP call, assembled by RequestBuilder and cancelled at most once. The builder
 * starts as GET with an empty header map. setUrl merges in the SDK's extra headers, and for GET,
 * setParams appends the parameters to the URL as an encoded query string. setParams reads the
 * method and URL at the moment it is called, so setMethod and setUrl must come first or no query
 * is added.
 */
package com.garvevio.opensdk.api;

import android.os.Bundle;

import com.garvevio.opensdk.util.Logger2;
import com.garvevio.opensdk.util.SdkGlobals;
import com.garvevio.opensdk.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HttpRequest {
    private final String url;
    private final Map<String, String> headers;
    private final Map<String, Object> params;
    private final ApiConfigurator.Method method;
    private final Object lock = new Object();
    private boolean canceled;
    private Runnable completionCallback;

    protected HttpRequest(RequestBuilder builder) {
        url = builder.url;
        method = builder.method;
        // The request holds the builder's own header and parameter maps, so changes made through
        // the builder after build() also show up here.
        headers = builder.headers;
        params = builder.params;
        canceled = builder.canceled;
    }

    public String getHeader(String key){
        return headers.get(key);
    }

    /**
     * Under the lock, only the first cancel sets the flag and runs the completion callback; later
     * calls do nothing, and a callback set after cancelling is never run.
     */
    public void cancel() {
        synchronized (lock){
            if(!canceled) {
                canceled = true;
                if(completionCallback != null) {
                    completionCallback.run();
                }
            }
        }
    }

    public void setCompletionCallback(Runnable callback) {
        this.completionCallback = callback;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public ApiConfigurator.Method getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public static class RequestBuilder {
        protected ApiConfigurator.Method method;
        protected String url;
        protected Map<String, String> headers;
        protected Map<String, Object> params;
        protected boolean canceled;

        public RequestBuilder() {
            headers = new HashMap<>();
            method = ApiConfigurator.Method.GET;
        }

        /**
         * Copies the header map but shares the params map and keeps the cancelled state, so a
         * builder made from a cancelled request builds a request that is already cancelled.
         */
        public RequestBuilder(HttpRequest builder) {
            url = builder.url;
            method = builder.method;
            headers = new HashMap<>(builder.headers);
            params = builder.params;
            canceled = builder.canceled;
        }

        private void addBundleHeaders() {
            Bundle bundle = SdkGlobals.getRequestHeaders().getExtraHeaders();
            if (bundle != null) {
                Set<String> keys = bundle.keySet();
                for (String key : keys) {
                    headers.put(key, StringUtils.toStr(bundle.get(key)));
                }
            }
        }

        public RequestBuilder setMethod(ApiConfigurator.Method method) {
            this.method = method;
            return this;
        }

        /**
         * Each call merges the SDK's extra request headers into headers, overwriting any existing
         * keys with the same name.
         */
        public RequestBuilder setUrl(String url) {
            this.url = url;
            addBundleHeaders();
            return this;
        }

        public RequestBuilder setParams(Map<String, Object> params) {
            this.params = params;
            // The method is compared as text; any method other than GET only stores the map and
            // leaves the URL unchanged.
            if ("GET".equals(method.toString())) {
                if (params != null) {
                    Logger2.debug("url  = "+url);
                    if (url != null && params.size() > 0) {
                        // Example: url "/p?a=1" with params {b="x y"} becomes "/p?a=1&b=x+y", and
                        // a URL without "?" gets "?" instead. Calling setParams twice appends the
                        // query twice.
                        url += url.contains("?") ? "&" : "?";
                        StringBuilder sb = new StringBuilder();
                        boolean isFirst = true;
                        for (Map.Entry<String, Object> entry : params.entrySet()) {
                            // Null values are skipped; if every value is null, the URL still ends
                            // with the separator just added.
                            if (entry.getValue() == null) {
                                continue;
                            }
                            sb.append((isFirst ? "" : "&") + entry.getKey() + "=");
                            try {
                                sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                sb.append(StringUtils.toStr(entry.getValue()));
                            }
                            isFirst = false;
                        }
                        url += sb.toString();
                    }
                }
            }
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
