package com.garvevio.opensdk.common.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error with the server's code and message; toString gives it as {"code":…,"message":…}, the
 * form that the SDK's callbacks pass on.
 */
public class ResponseThrowable extends Exception {
    /**
     * These fields are separate from Throwable's own message, which no constructor sets, so
     * getMessage returns null.
     */
    public int code;
    public String message;

    /**
     * message stays null here; org.json drops a null value, so toString gives only {"code":…}.
     */
    public ResponseThrowable(int code) {
        this.code = code;
    }

    public ResponseThrowable(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Reads code and message from a JSON body. Text that is not JSON becomes the message, with
     * code 1001.
     */
    public ResponseThrowable(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // optInt gives 0 when the body is valid JSON but has no code.
            code = object.optInt("code");
            message = object.optString("message");
        } catch (JSONException e) {
            // For example, the text Internal Server Error becomes {"code":1001,"message":"Internal
            // Server Error"}.
            code = 1001;
            message = json;
        }
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
            object.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
