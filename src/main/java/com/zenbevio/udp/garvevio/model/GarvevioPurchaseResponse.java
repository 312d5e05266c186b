/*
 * Holds a single-purchase reply in four fields: a code, a message, a signature string and one
 * GarvevioPurchaseInfo, each null until set; every setter returns this object, so calls can be
 * chained.
 */
package com.zenbevio.udp.garvevio.model;

import com.zenbevio.udp.sdk.common.rest.BaseModel;

public class GarvevioPurchaseResponse extends BaseModel {
    private String code;
    /**
     * A single object, where GarvevioGetPurchasesResponse carries an array of purchases.
     */
    private GarvevioPurchaseInfo data;
    private String message;
    private String signature;

    public String getCode() {
        return code;
    }

    public GarvevioPurchaseResponse setCode(String code) {
        this.code = code;
        return this;
    }

    public GarvevioPurchaseInfo getData() {
        return data;
    }

    public GarvevioPurchaseResponse setData(GarvevioPurchaseInfo data) {
        this.data = data;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public GarvevioPurchaseResponse setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getSignature() {
        return signature;
    }

    public GarvevioPurchaseResponse setSignature(String signature) {
        this.signature = signature;
        return this;
    }
}
