package com.zenbevio.udp.sdk.rest;

/**
 * Stand-in for the in-game store SDK's order check request (the host, not in this repo).
 */
public class OrderCheckRequest {
    private String checkData;

    public String getCheckData() {
        return checkData;
    }

    public void setCheckData(String checkData) {
        this.checkData = checkData;
    }
}
