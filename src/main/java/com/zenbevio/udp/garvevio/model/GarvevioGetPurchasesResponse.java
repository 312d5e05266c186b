/*
 * Holds a purchase-list reply in four fields: a code, a message, a signature string and an array
 * of GarvevioPurchaseInfo entries, each null until set; every setter returns this object, so calls
 * can be chained.
 */
package com.zenbevio.udp.garvevio.model;

import com.zenbevio.udp.sdk.common.rest.BaseModel;

public class GarvevioGetPurchasesResponse extends BaseModel {
    private String code;
    /**
     * Unlike GarvevioPurchaseResponse, which carries one purchase, this holds many; the setter
     * keeps the caller's array reference.
     */
    private GarvevioPurchaseInfo[] data;
    private String message;
    private String signature;

    public String getCode() {
        return code;
    }

    public GarvevioGetPurchasesResponse setCode(String code) {
        this.code = code;
        return this;
    }

    public GarvevioPurchaseInfo[] getData() {
        return data;
    }

    public GarvevioGetPurchasesResponse setData(GarvevioPurchaseInfo[] data) {
        this.data = data;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public GarvevioGetPurchasesResponse setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getSignature() {
        return signature;
    }

    public GarvevioGetPurchasesResponse setSignature(String signature) {
        this.signature = signature;
        return this;
    }
}
