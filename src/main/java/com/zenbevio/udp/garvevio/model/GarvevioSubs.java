/*
 * Holds a cycle string and a length as a float, with chaining setters.
 */
package com.zenbevio.udp.garvevio.model;

import com.zenbevio.udp.sdk.common.rest.BaseModel;

public class GarvevioSubs extends BaseModel {
    private String cycle;
    /**
     * Primitive float, so it reads 0 until setLength is called, and is never null.
     */
    private float length;

    public String getCycle() {
        return cycle;
    }

    public GarvevioSubs setCycle(String cycle) {
        this.cycle = cycle;
        return this;
    }

    public float getLength() {
        return length;
    }

    public GarvevioSubs setLength(float length) {
        this.length = length;
        return this;
    }
}
