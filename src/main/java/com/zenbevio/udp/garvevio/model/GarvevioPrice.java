/*
 * Carries one price as three strings, channel, amount and currency, with chaining setters and no
 * checks on any value.
 */
package com.zenbevio.udp.garvevio.model;

import com.zenbevio.udp.sdk.common.rest.BaseModel;

public class GarvevioPrice extends BaseModel {
    private String channel;
    /**
     * Kept as text; GarvevioHelper parses it into micros, and text that Double.parseDouble rejects
     * becomes 0 micros.
     */
    private String amount;
    private String currency;

    public String getChannel() {
        return channel;
    }

    public GarvevioPrice setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public String getAmount() {
        return amount;
    }

    public GarvevioPrice setAmount(String amount) {
        this.amount = amount;
        return this;
    }

    public String getCurrency() {
        return currency;
    }

    public GarvevioPrice setCurrency(String currency) {
        this.currency = currency;
        return this;
    }
}
