/*
 * Models one purchase: ids, token, user, amount and currency, plus a client-side order id,
 * developer payload and product. Product type starts as the inapp item type name and is validated
 * on every set, and getProduct never returns null. GarvevioHelper stores the purchase in
 * PurchaseInfo as its toString text and parses it back from that text.
 */
package com.zenbevio.udp.garvevio.model;

import com.zenbevio.udp.sdk.common.ItemType;
import com.zenbevio.udp.sdk.common.rest.BaseModel;

public class GarvevioPurchaseInfo extends BaseModel {
    private String purchase_id;
    private String product_id;
    private String token;
    private String user_id;
    private String amount;
    private String currency;
    /**
     * Default, so a purchase never given a type counts as inapp; purchase2PurchaseInfo also falls
     * back to inapp on a null or empty type.
     */
    private String product_type = ItemType.inapp.name();
    // Next is client side fields.
    private String cpOrderId;
    /**
     * On purchase success GarvevioProviderCallback saves this in GarvevioCache under cpOrderId;
     * purchase2PurchaseInfo reads the payload from that cache, not from this field.
     */
    private String developerPayload;
    private GarvevioProductInfo product;

    public GarvevioPurchaseInfo() {
        super();
    }

    public GarvevioPurchaseInfo(String jsonString) {
    }

    public String getPurchaseId() {
        return purchase_id;
    }

    public GarvevioPurchaseInfo setPurchaseId(String purchase_id) {
        this.purchase_id = purchase_id;
        return this;
    }

    public String getProductId() {
        return product_id;
    }

    public GarvevioPurchaseInfo setProductId(String product_id) {
        this.product_id = product_id;
        return this;
    }

    public String getToken() {
        return token;
    }

    public GarvevioPurchaseInfo setToken(String token) {
        this.token = token;
        return this;
    }

    public String getUserId() {
        return user_id;
    }

    public GarvevioPurchaseInfo setUserId(String user_id) {
        this.user_id = user_id;
        return this;
    }

    public String getAmount() {
        return amount;
    }

    public GarvevioPurchaseInfo setAmount(String amount) {
        this.amount = amount;
        return this;
    }

    public String getCurrency() {
        return currency;
    }

    public GarvevioPurchaseInfo setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public GarvevioPurchaseInfo setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
        return this;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public GarvevioPurchaseInfo setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
        return this;
    }

    public String getProductType() {
        return product_type;
    }

    /**
     * ItemType.checkArgument runs before the assignment, so if it throws, the previous type is
     * kept.
     */
    public GarvevioPurchaseInfo setProductType(String product_type) throws IllegalArgumentException {
        this.product_type = ItemType.checkArgument(product_type);
        return this;
    }

    public GarvevioProductInfo getProduct() {
        // Creates an empty GarvevioProductInfo on first access and keeps it, so later calls return
        // the same instance; after setProduct(null) the next call makes a new one.
        if (product == null) {
            product = new GarvevioProductInfo();
        }
        return product;
    }

    public GarvevioPurchaseInfo setProduct(GarvevioProductInfo product) {
        this.product = product;
        return this;
    }
}
