/*
 * Holds a product-list reply in four fields: a code, a message, a signature string and an array of
 * GarvevioProductInfo entries, each null until set; every setter returns this object, so calls can
 * be chained.
 */
package com.zenbevio.udp.garvevio.model;

import com.zenbevio.udp.sdk.common.rest.BaseModel;

public class GarvevioGetProductsResponse extends BaseModel {
    private String code;
    /**
     * The setter stores the caller's array reference, so later changes to that array show here.
     */
    private GarvevioProductInfo[] data;
    private String message;
    private String signature;

    public String getCode() {
        return code;
    }

    public GarvevioGetProductsResponse setCode(String code) {
        this.code = code;
        return this;
    }

    public GarvevioProductInfo[] getData() {
        return data;
    }

    public GarvevioGetProductsResponse setData(GarvevioProductInfo[] data) {
        this.data = data;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public GarvevioGetProductsResponse setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getSignature() {
        return signature;
    }

    public GarvevioGetProductsResponse setSignature(String signature) {
        this.signature = signature;
        return this;
    }
}
