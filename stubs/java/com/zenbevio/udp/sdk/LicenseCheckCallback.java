package com.zenbevio.udp.sdk;

/**
 * Stand-in for the in-game store SDK's licence callback (the host, not in this repo).
 */
public interface LicenseCheckCallback {

    void allow(int code, String response);

    void dontAllow(int code, String response);

    void applicationError(int code, String message);
}
