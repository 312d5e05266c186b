package com.zenbevio.udp.sdk;

/**
 * Stand-in for the in-game store SDK's product (the host, not in this repo).
 */
public class ProductInfo {
    private String productId;
    private String title;
    private String description;
    private Boolean consumable;
    private String price;
    private String currency;
    private long priceAmountMicros;

    public String getProductId() {
        return productId;
    }

    public ProductInfo setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ProductInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public ProductInfo setDescription(String description) {
        this.description = description;
        return this;
    }

    public ProductInfo setConsumable(Boolean consumable) {
        this.consumable = consumable;
        return this;
    }

    public String getPrice() {
        return price;
    }

    public ProductInfo setPrice(String price) {
        this.price = price;
        return this;
    }

    public String getCurrency() {
        return currency;
    }

    public ProductInfo setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public ProductInfo setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
        return this;
    }
}
