package com.garvevio.opensdk.common.model;

/**
 * Only holds a constant; its value is the HTTP 200 OK status.
 */
public class Code {

    /**
     * Success, both as the HTTP status and as the "code" of a response body.
     */
    public static final int SUCCESS_CODE = 200;
}
