package com.zenbevio.udp.sdk.common.rest;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the in-game store SDK's JSON model base (the host, not in this repo): fields map to
 * the JSON keys of the same name, nested objects and arrays included.
 */
public class BaseModel {
    private static final Gson gson = new Gson();

    public static <T> T fromJsonObject(Class<T> type, JSONObject json) throws JSONException {
        try {
            return gson.fromJson(json.toString(), type);
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        return gson.toJson(this);
    }
}
