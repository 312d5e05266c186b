/*
 * Holds a purchase's seven string fields, set only at construction through Builder, whose
 * constructor takes the product id and cpOrderId and whose chained setters fill the rest before
 * build copies them in; only four fields have getters.
 */
package com.zenbevio.udp.sdk;

/**
 * Stand-in for the in-game store SDK's purchase (the host, not in this repo).
 */
public class PurchaseInfo {
    private final String productId;
    private final String cpOrderId;
    private String developerPayload;
    private String itemType;
    private String orderQueryToken;
    private String storePurchaseJsonString;
    private String store;

    private PurchaseInfo(Builder builder) {
        productId = builder.productId;
        cpOrderId = builder.cpOrderId;
        developerPayload = builder.developerPayload;
        itemType = builder.itemType;
        orderQueryToken = builder.orderQueryToken;
        storePurchaseJsonString = builder.storePurchaseJsonString;
        store = builder.store;
    }

    public String getProductId() {
        return productId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOrderQueryToken() {
        return orderQueryToken;
    }

    public String getStorePurchaseJsonString() {
        return storePurchaseJsonString;
    }

    public static class Builder {
        private final String productId;
        private final String cpOrderId;
        private String developerPayload;
        private String itemType;
        private String orderQueryToken;
        private String storePurchaseJsonString;
        private String store;

        public Builder(String productId, String cpOrderId) {
            this.productId = productId;
            this.cpOrderId = cpOrderId;
        }

        public Builder developerPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public Builder itemType(String itemType) {
            this.itemType = itemType;
            return this;
        }

        public Builder orderQueryToken(String orderQueryToken) {
            this.orderQueryToken = orderQueryToken;
            return this;
        }

        public Builder storePurchaseJsonString(String storePurchaseJsonString) {
            this.storePurchaseJsonString = storePurchaseJsonString;
            return this;
        }

        public Builder store(String store) {
            this.store = store;
            return this;
        }

        public PurchaseInfo build() {
            return new PurchaseInfo(this);
        }
    }
}
