/*
 * Describes one store product: id, name, description, consumable flag, flat amount, currency and
 * channel strings, per-channel prices in a GarvevioPaymentChannel, and a GarvevioSubs limit, with
 * chaining setters. GarvevioHelper.product2ProductInfo turns it into the SDK's ProductInfo.
 */
package com.zenbevio.udp.garvevio.model;

import com.zenbevio.udp.sdk.common.rest.BaseModel;

public class GarvevioProductInfo extends BaseModel {
    private String product_id;
    private String name;
    /**
     * Boxed, so it can be null when never set; product2ProductInfo passes it on unchanged.
     */
    private Boolean consumable;
    private String description;
    /**
     * product2ProductInfo ignores this flat currency, amount and channel trio and takes price and
     * currency from the price field instead.
     */
    private String currency;
    private String amount;
    private String channel;
    /**
     * When null, product2ProductInfo leaves price, currency and micros on the ProductInfo unset.
     */
    private GarvevioPaymentChannel price;
    /**
     * Holds a cycle string and a float length; nothing in product2ProductInfo reads it.
     */
    private GarvevioSubs one_off_limit;

    public String getProduct_id() {
        return product_id;
    }

    public GarvevioProductInfo setProduct_id(String product_id) {
        this.product_id = product_id;
        return this;
    }

    public String getName() {
        return name;
    }

    public GarvevioProductInfo setName(String name) {
        this.name = name;
        return this;
    }

    public Boolean getConsumable() {
        return consumable;
    }

    public GarvevioProductInfo setConsumable(Boolean consumable) {
        this.consumable = consumable;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public GarvevioProductInfo setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getCurrency() {
        return currency;
    }

    public GarvevioProductInfo setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public String getAmount() {
        return amount;
    }

    public GarvevioProductInfo setAmount(String amount) {
        this.amount = amount;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public GarvevioProductInfo setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public GarvevioPaymentChannel getPrice() {
        return price;
    }

    public GarvevioProductInfo setPrice(GarvevioPaymentChannel price) {
        this.price = price;
        return this;
    }

    public GarvevioSubs getOne_off_limit() {
        return one_off_limit;
    }

    public GarvevioProductInfo setOne_off_limit(GarvevioSubs one_off_limit) {
        this.one_off_limit = one_off_limit;
        return this;
    }
}
