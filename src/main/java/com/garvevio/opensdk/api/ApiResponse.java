/*
 * Holds the result of one HTTP call: a transport code, the raw body, and an error that is built
 * either when the body is set or on first request. The transport code says whether the call
 * reached the server, while the "code" field inside the JSON body says whether the server accepted
 * it; isSuccess needs both to equal SUCCESS_CODE.
 */
package com.garvevio.opensdk.api;

import com.garvevio.opensdk.GarveVioInstaller;
import com.garvevio.opensdk.common.model.Code;
import com.garvevio.opensdk.common.model.ResponseThrowable;
import com.garvevio.opensdk.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {
    private String body;
    private int code;
    private ResponseThrowable error;
    private String fallbackMessage;

    public String getBody() {
        return this.body;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setBody(String body) {
        this.body = body;
        JSONObject json;
        int error_code;
        try {
            json = new JSONObject(body);
            // optInt returns 0 when "code" is missing, so a body without that field is judged as
            // code 0.
            error_code = json.optInt("code");
            if (Code.SUCCESS_CODE != error_code) {
                this.error = new ResponseThrowable(body);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not JSON gets error 1001, while the transport code stays as it was
            // set.
            this.error = new ResponseThrowable(1001, "PARSE ERROR!");
        }
    }

    public String getErrorString() {
        if (this.code != Code.SUCCESS_CODE) {
            // Codes 501 to 504 get fixed installer messages; any other failing code reads both
            // message and code from the body, so afterwards getCode returns the server's code
            // instead of the transport one.
            if (this.code == 501) {
                this.getError().message = GarveVioInstaller.MSG_TIMEOUT;
            } else if (this.code == 502) {
                this.getError().message = GarveVioInstaller.MSG_UNSUPPORTED_URL;
            } else if (this.code == 503) {
                this.getError().message = GarveVioInstaller.MSG_UNSUPPORTED_ENCODING;
            } else if (this.code == 504) {
                this.getError().message = GarveVioInstaller.MSG_CONNECT_FAILED;
            } else {
                try {
                    JSONObject jObject = new JSONObject(this.body);
                    this.getError().message = jObject.optString("message");
                    this.code = jObject.optInt("code");
                    Logger2.debug("error = " + this.getError().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.getError().message = this.fallbackMessage;
                }
            }
        }
        return this.getError().toString();
    }

    public void setFallbackMessage(String fallbackMessage) {
        this.fallbackMessage = fallbackMessage;
    }

    public ResponseThrowable getError() {
        // keep the created error so messages set on it are not lost
        if (this.error == null) {
            this.error = new ResponseThrowable(this.code);
        }
        return this.error;
    }

    public int getCode() {
        return this.code;
    }

    public boolean isSuccess() {
        if (this.code == Code.SUCCESS_CODE && this.body != null) {
            try {
                JSONObject pJsonObject = new JSONObject(this.body);
                // getInt throws when "code" is absent, which lands in the catch and yields false.
                return pJsonObject.getInt("code") == Code.SUCCESS_CODE;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
