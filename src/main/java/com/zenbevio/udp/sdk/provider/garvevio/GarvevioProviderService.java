/*
 * Adapts each host call to the store's IapHelper: it reads the app id or public key from the
 * manifest meta-data, wraps the host's callback in a GarvevioProviderCallback, and forwards the
 * call. The constructor registers the service with its ChannelHandler and opens a GarvevioCache on
 * the same context. Every call except licenseCheck passes that handler into the callback wrapper.
 */
package com.zenbevio.udp.sdk.provider.garvevio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.garvevio.opensdk.util.SdkUtils;
import com.zenbevio.udp.garvevio.IapHelper;
import com.zenbevio.udp.sdk.InitCallback;
import com.zenbevio.udp.sdk.LicenseCheckCallback;
import com.zenbevio.udp.sdk.PurchaseCallback;
import com.zenbevio.udp.sdk.PurchaseInfo;
import com.zenbevio.udp.sdk.internal.ChannelHandler;

/**
 * The provider that the in-game store SDK creates for this store. The app id and the store's public
 * key come from the app's manifest meta-data; each host call goes to IapHelper with a
 * GarvevioProviderCallback that reports back to the host.
 */
public class GarvevioProviderService {

    /**
     * Read by getAppId. When this key is absent, or the manifest has no meta-data bundle,
     * GarvevioHelper.APPID_NOT_FOUND_ERROR is forwarded as the app id.
     */
    public static final String APP_ID_KEY = "com.garvevio.APP_ID";
    /**
     * Read by purchase. A missing key gives an empty string, not null.
     */
    public static final String PUBLIC_KEY_KEY = "com.garvevio.PUBLIC_KEY";

    /**
     * Package-private. GarvevioHelperTest writes to it with add(orderId, payload) before
     * converting a store purchase.
     */
    GarvevioCache cache;
    private final ChannelHandler handler;

    public GarvevioProviderService(Context context, ChannelHandler handler) {
        this.handler = handler;
        cache = new GarvevioCache(context);
        // The service hands itself to the handler, so anything given this handler can reach the
        // service from construction on.
        handler.setProviderService(this);
    }

    public void init(Activity activity, InitCallback callback) {
        IapHelper.getInstance().init(activity, getAppId(activity), new GarvevioProviderCallback(handler, callback));
    }

    public void licenseCheck(Activity activity, LicenseCheckCallback callback) {
        // The callback wrapper gets no ChannelHandler here, unlike in the other calls.
        IapHelper.getInstance().LicenseCheck(activity, getAppId(activity), new GarvevioProviderCallback(callback));
    }

    /**
     * With no ids, every product of the app is listed.
     */
    public void queryInventory(String[] productIds, PurchaseCallback callback) {
        IapHelper.getInstance().QueryProducts(productIds, new GarvevioProviderCallback(handler, callback));
    }

    public void purchase(Activity activity, String productId, String cpOrderId, String developerPayload,
                         PurchaseCallback callback) {
        // Read on each purchase, not at construction, so meta-data changed after the service was
        // made takes effect. PurchaseTest swaps in another key this way.
        String publicKey = getMetaData(activity, PUBLIC_KEY_KEY, "");
        IapHelper.getInstance().Purchase(activity, publicKey, productId, cpOrderId, developerPayload,
                new GarvevioProviderCallback(handler, callback));
    }

    public void consume(PurchaseInfo purchaseInfo, PurchaseCallback callback) {
        // GarvevioHelper turns the host's PurchaseInfo back into the store's purchase before
        // IapHelper sees it.
        IapHelper.getInstance().Consume(GarvevioHelper.getInstance().purchaseInfo2Purchase(purchaseInfo),
                new GarvevioProviderCallback(handler, callback));
    }

    private static String getAppId(Context context) {
        return getMetaData(context, APP_ID_KEY, GarvevioHelper.APPID_NOT_FOUND_ERROR);
    }

    /**
     * A missing bundle and a missing key both fall back. A key that is present is returned even
     * when it is empty.
     */
    private static String getMetaData(Context context, String key, String fallback) {
        Bundle metaData = SdkUtils.getAppMetaData(context);
        String value = metaData == null ? null : metaData.getString(key);
        return value == null ? fallback : value;
    }
}
