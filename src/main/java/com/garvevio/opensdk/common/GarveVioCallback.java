package com.garvevio.opensdk.common;

/**
 * Result of one SDK call: exactly one of the two methods runs, with the server's body or the error
 * JSON.
 */
public interface GarveVioCallback {

    void onSuccess(String successMessage);

    /**
     * The text has the {"code":…,"message":…} form that ResponseThrowable.toString produces.
     */
    void onError(String errorMessage);
}
