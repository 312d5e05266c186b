/*
 * Pairs two optional GarvevioPrice values, one per payment channel, with setters that return this
 * for chaining.
 */
package com.zenbevio.udp.garvevio.model;

import com.zenbevio.udp.sdk.common.rest.BaseModel;

public class GarvevioPaymentChannel extends BaseModel {
    /**
     * GarvevioHelper.product2ProductInfo reads this price first and uses stripe only when this one
     * is null.
     */
    private GarvevioPrice paypal;
    private GarvevioPrice stripe;

    public GarvevioPrice getPaypal() {
        return paypal;
    }

    public GarvevioPaymentChannel setPaypal(GarvevioPrice paypal) {
        this.paypal = paypal;
        return this;
    }

    public GarvevioPrice getStripe() {
        return stripe;
    }

    public GarvevioPaymentChannel setStripe(GarvevioPrice stripe) {
        this.stripe = stripe;
        return this;
    }
}
