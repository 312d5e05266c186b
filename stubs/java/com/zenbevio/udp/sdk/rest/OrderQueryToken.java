package com.zenbevio.udp.sdk.rest;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the in-game store SDK's order query token (the host, not in this repo): the order's
 * fields as JSON, in URL-safe Base64.
 */
public class OrderQueryToken {
    private final JSONObject fields = new JSONObject();

    public void setChannelType(String channelType) {
        put("channelType", channelType);
    }

    public void setChannelProductId(String channelProductId) {
        put("channelProductId", channelProductId);
    }

    public void setCpOrderId(String cpOrderId) {
        put("cpOrderId", cpOrderId);
    }

    public void setClientId(String clientId) {
        put("clientId", clientId);
    }

    public void setPackageName(String packageName) {
        put("packageName", packageName);
    }

    public String genOrderQueryToken() {
        return Base64.getUrlEncoder().encodeToString(fields.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void put(String key, String value) {
        try {
            fields.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
