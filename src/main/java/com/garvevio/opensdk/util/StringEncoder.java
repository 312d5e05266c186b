package com.garvevio.opensdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds URLs with a query string. Values are appended as given: callers encode with encodeValue
 * the ones that need it.
 */
public class StringEncoder {

    /**
     * Appends key and value pairs given one after the other. Example: ("a", {"k", "v"}) gives
     * "a?k=v".
     */
    public static String buildUrl(String url, String[] keyValues) {
        StringBuilder sb = new StringBuilder(url);
        // A trailing key without a value is dropped: ("a", {"k","v","x"}) gives "a?k=v".
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            appendParam(sb, keyValues[i], keyValues[i + 1]);
        }
        return sb.toString();
    }

    /**
     * Appends each entry whose value is not null, in the map's order.
     */
    public static String buildUrl(String url, Map<String, Object> params) {
        StringBuilder sb = new StringBuilder(url);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // A null value drops the whole pair, key included.
            if (entry.getValue() != null) {
                appendParam(sb, entry.getKey(), entry.getValue());
            }
        }
        return sb.toString();
    }

    /**
     * URL-encodes text as UTF-8; null gives "".
     */
    public static String encodeValue(String value) {
        if (value == null) return "";
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch does not run in
            // practice; it would return the text unencoded.
            return value;
        }
    }

    private static void appendParam(StringBuilder sb, String key, Object value) {
        // Looks for '?' anywhere in the text built so far. So "a?x=1" with k=v gives "a?x=1&k=v",
        // and a '?' inside an earlier value also switches later pairs to '&'.
        sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(key).append('=').append(value);
    }
}
