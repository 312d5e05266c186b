package com.zenbevio.udp.sdk;

/**
 * Stand-in for the in-game store SDK's purchase callback (the host, not in this repo): one method
 * for each result of a purchase, a consume and an inventory query.
 */
public interface PurchaseCallback {

    void onPurchaseFinished(String purchaseJson);

    void onPurchaseFailed(String message);

    void onPurchaseConsumed(String purchaseJson);

    void onPurchaseConsumeFailed(String message, String purchaseJson);

    void onQueryInventory(InventoryInfo inventory);

    void onQueryInventoryFailed(String message);
}
