package com.garvevio.opensdk.common;

/**
 * Result of the payment screen: the signed order on completion, the error JSON on failure, or a
 * cancel when the player leaves.
 */
public interface PaymentCallback {

    void onComplete(String response);

    void onError(String errorMessage);

    /**
     * Takes no argument; both closing and cancelling the payment screen end here.
     */
    void onCancel();
}
