package com.zenbevio.udp.sdk.provider;

import com.zenbevio.udp.sdk.ProductInfo;
import com.zenbevio.udp.sdk.PurchaseInfo;
import com.zenbevio.udp.sdk.internal.ChannelHandler;
import com.zenbevio.udp.sdk.rest.OrderCheckRequest;

/**
 * Stand-in for the in-game store SDK's conversion contract (the host, not in this repo): P is the
 * store's purchase, Q its product.
 */
public interface ChannelProviderHelper<P, Q> {

    PurchaseInfo purchase2PurchaseInfo(ChannelHandler handler, P purchase);

    P purchaseInfo2Purchase(PurchaseInfo purchase);

    String purchase2JsonString(P purchase);

    P jsonString2Purchase(String purchaseJsonString);

    ProductInfo product2ProductInfo(ChannelHandler handler, Q product);

    void setOrderCheckRequest(PurchaseInfo purchaseInfo, OrderCheckRequest orderCheckRequest);
}
