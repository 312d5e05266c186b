/*
 * Receives the IapHelper setup, license-check, purchase, consume and inventory results and
 * forwards them to the SDK. Each constructor fills only the fields its flow needs: license checks
 * get a LicenseCheckCallback, setup gets a handler and InitCallback, and purchase, consume and
 * inventory get a handler and PurchaseCallback, leaving the rest null. Results go out through
 * Utils send methods tagged with CHANNEL, after GarvevioHelper converts the store models. A
 * successful purchase also records its developer payload in the provider service's cache for later
 * conversions.
 */
package com.zenbevio.udp.sdk.provider.garvevio;

import com.zenbevio.udp.garvevio.IapHelper;
import com.zenbevio.udp.garvevio.model.GarvevioProductInfo;
import com.zenbevio.udp.garvevio.model.GarvevioPurchaseInfo;
import com.zenbevio.udp.sdk.InitCallback;
import com.zenbevio.udp.sdk.InventoryInfo;
import com.zenbevio.udp.sdk.LicenseCheckCallback;
import com.zenbevio.udp.sdk.PurchaseCallback;
import com.zenbevio.udp.sdk.ResultCode;
import com.zenbevio.udp.sdk.common.Logger;
import com.zenbevio.udp.sdk.internal.ChannelHandler;
import com.zenbevio.udp.sdk.internal.Utils;

public class GarvevioProviderCallback implements IapHelper.OnIapSetupFinishedListener,
        IapHelper.OnLicenseCheckFinishedListener, IapHelper.OnPurchaseFinishedListener,
        IapHelper.OnConsumeFinishedListener,
        IapHelper.OnQueryInventoryFinishedListener {

    /**
     * Used as the channel type in order query tokens and as the store name on each PurchaseInfo
     * built by GarvevioHelper.
     */
    public static final String CHANNEL = "GARVEVIO";
    private ChannelHandler handler;
    private InitCallback initCallback;
    private PurchaseCallback purchaseCallback;
    private LicenseCheckCallback licenseCheckCallback;
    private GarvevioHelper garvevioHelper = GarvevioHelper.getInstance();

    /**
     * Leaves handler, initCallback and purchaseCallback null; the license-check methods use none
     * of them.
     */
    GarvevioProviderCallback(LicenseCheckCallback callback) {
        this.licenseCheckCallback = callback;
    }

    GarvevioProviderCallback(ChannelHandler channelHandler, InitCallback callback) {
        handler = channelHandler;
        initCallback = callback;
    }

    GarvevioProviderCallback(ChannelHandler channelHandler, PurchaseCallback callback) {
        handler = channelHandler;
        purchaseCallback = callback;
    }

    @Override
    public void onIapSetupSuccess(String resultMessage) {
        Logger.logInfo("This is GarveVio, setup finished as " + "successful");
        // On success the setup message goes in the fifth argument with the fourth empty; the
        // failure path swaps these two.
        Utils.sendInitMessage(handler, CHANNEL, ResultCode.SDK_INIT_SUCCESS, "", resultMessage, "", initCallback);
    }

    @Override
    public void onIapSetupFailed(String resultMessage) {
        Logger.logInfo("This is GarveVio, setup finished as " + "failed");
        Logger.logDebug("GarveVio init failed with message: " + resultMessage);
        Utils.sendInitMessage(handler, CHANNEL, ResultCode.SDK_INIT_ERROR, resultMessage, "", "", initCallback);
    }

    @Override
    public void onQueryInventorySuccess(GarvevioProductInfo[] products, GarvevioPurchaseInfo[] purchases) {
        Logger.logDebug("This is GarveVio, query inventory finished as " + "successful");
        InventoryInfo inventoryInfo = new InventoryInfo();
        // Each product and purchase is converted one by one; purchase conversion reads the
        // developer payload that onIapPurchaseSuccess cached under the same cpOrderId.
        for (GarvevioProductInfo product : products) {
            inventoryInfo.addProductInfo(garvevioHelper.product2ProductInfo(handler, product));
        }

        for (GarvevioPurchaseInfo purchase : purchases) {
            inventoryInfo.addPurchaseInfo(garvevioHelper.purchase2PurchaseInfo(handler, purchase));
        }

        Utils.sendQueryInventoryMessage(handler, CHANNEL, ResultCode.SDK_QUERY_INVENTORY_SUCCESS, inventoryInfo, "",
                purchaseCallback);
    }

    @Override
    public void onQueryInventoryFailed(String resultMessage) {
        Logger.logDebug("This is GarveVio, query inventory finished as " + "failed");
        final String errorMsg = String.format("GarveVio QueryInventory failed, result message: %s", resultMessage);
        Logger.logDebug(errorMsg);
        // No inventory is sent on failure, only the formatted message.
        Utils.sendQueryInventoryMessage(handler, CHANNEL, ResultCode.SDK_QUERY_INVENTORY_FAILED, null, errorMsg,
                purchaseCallback);
    }

    @Override
    public void onIapPurchaseSuccess(GarvevioPurchaseInfo purchase) {
        // The payload is cached under cpOrderId before the message goes out, so
        // purchase2PurchaseInfo can find it for this order later; the provider service must be a
        // GarvevioProviderService for the cast.
        Logger.logDebug("This is GarveVio, purchase finished as " + "successful");
        ((GarvevioProviderService) handler.getProviderService()).cache.add(purchase.getCpOrderId(),
                purchase.getDeveloperPayload());
        Utils.sendPurchaseMessage(handler, CHANNEL, ResultCode.SDK_CONSUME_PURCHASE_SUCCESS,
                garvevioHelper.purchase2JsonString(purchase), "", purchaseCallback);
    }

    @Override
    public void onIapPurchaseFailed(String resultMessage) {
        Logger.logDebug("This is GarveVio, purchase finished as failed ");
        String message = String.format("Purchase failed, result message: %s", resultMessage);
        Logger.logDebug(message);
        // No purchase text on failure, only the formatted message.
        Utils.sendPurchaseMessage(handler, CHANNEL, ResultCode.SDK_CONSUME_PURCHASE_FAILED, null, message,
                purchaseCallback);
    }

    @Override
    public void onConsumeSuccess(String response, GarvevioPurchaseInfo purchase) {
        Logger.logDebug("This is GarveVio, consume finished as successful");
        Utils.sendConsumeMessage(handler, CHANNEL, ResultCode.SDK_CONSUME_PURCHASE_SUCCESS,
                garvevioHelper.purchase2JsonString(purchase), "", purchaseCallback);
    }

    @Override
    public void onConsumeFailed(String resultMessage, GarvevioPurchaseInfo purchase) {
        Logger.logDebug("This is GarveVio, consume finished as failed");
        String message = String.format("Consume failed, result message: %s", resultMessage);
        Logger.logDebug(message);
        // Unlike a failed purchase, a failed consume still sends the purchase text along with the
        // message.
        Utils.sendConsumeMessage(handler, CHANNEL, ResultCode.SDK_CONSUME_PURCHASE_FAILED,
                garvevioHelper.purchase2JsonString(purchase), message, purchaseCallback);
    }

    @Override
    public void onLicenseCheckAllow(int responseCode, String signedData) {
        Logger.logDebug("This is GarveVio, consume LicenseCheck as " + "Allow");
        // The incoming responseCode is not forwarded; a fixed value is passed with the signed
        // data.
        licenseCheckCallback.allow(1, signedData);
    }

    @Override
    public void onLicenseCheckDontAllow(int responseCode, String signedData) {
        Logger.logDebug("This is GarveVio, consume LicenseCheck as " + "DontAllow");
        licenseCheckCallback.dontAllow(3, signedData);
    }

    @Override
    public void onLicenseCheckFailed(int responseCode, String errorMsg) {
        Logger.logError("This is GarveVio, consume LicenseCheck as " + "Failed");
        // Joins code and text: responseCode 5 and errorMsg timeout give Code:5 Message:timeout.
        String message = String.format("Code:%s Message:%s", responseCode, errorMsg);
        Logger.logError(message);
        // licenseCheckCallback is set only by the single-argument constructor, so these three
        // methods need an instance built that way.
        licenseCheckCallback.applicationError(6, message);
    }
}
