package com.zenbevio.udp.sdk;

/**
 * Stand-in for the in-game store SDK's init callback (the host, not in this repo).
 */
public interface InitCallback {

    void onInitialized(String userId);

    void onInitFailed(String message);
}
