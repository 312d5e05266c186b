package com.zenbevio.udp.sdk;

/**
 * Stand-in for the in-game store SDK's result codes (the host, not in this repo).
 */
public enum ResultCode {
    SDK_INIT_SUCCESS,
    SDK_INIT_ERROR,
    SDK_QUERY_INVENTORY_SUCCESS,
    SDK_QUERY_INVENTORY_FAILED,
    SDK_CONSUME_PURCHASE_SUCCESS,
    SDK_CONSUME_PURCHASE_FAILED
}
