/*
 * Keeps the package name that the ChannelHandler constructor stores, and hands results straight to
 * callbacks on the calling thread, ignoring the handler and channel arguments (and extra at init);
 * any code other than the one success value each method checks goes to the failure method.
 */
package com.zenbevio.udp.sdk.internal;

import com.zenbevio.udp.sdk.InitCallback;
import com.zenbevio.udp.sdk.InventoryInfo;
import com.zenbevio.udp.sdk.PurchaseCallback;
import com.zenbevio.udp.sdk.ResultCode;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * Stand-in for the in-game store SDK's internal utilities (the host, not in this repo): each
 * send…Message hands its result to the callback's method for it.
 */
public class Utils {
    static String packageName;

    public static String getPackageName() {
        return packageName;
    }

    public static void sendInitMessage(ChannelHandler handler, String channel, ResultCode code, String errorMessage,
                                       String userId, String extra, InitCallback callback) {
        if (code == ResultCode.SDK_INIT_SUCCESS) {
            callback.onInitialized(userId);
        } else {
            callback.onInitFailed(errorMessage);
        }
    }

    public static void sendQueryInventoryMessage(ChannelHandler handler, String channel, ResultCode code,
                                                 InventoryInfo inventory, String message, PurchaseCallback callback) {
        if (code == ResultCode.SDK_QUERY_INVENTORY_SUCCESS) {
            callback.onQueryInventory(inventory);
        } else {
            callback.onQueryInventoryFailed(message);
        }
    }

    public static void sendPurchaseMessage(ChannelHandler handler, String channel, ResultCode code,
                                           String purchaseJson, String message, PurchaseCallback callback) {
        if (code == ResultCode.SDK_CONSUME_PURCHASE_SUCCESS) {
            callback.onPurchaseFinished(purchaseJson);
        } else {
            callback.onPurchaseFailed(message);
        }
    }

    public static void sendConsumeMessage(ChannelHandler handler, String channel, ResultCode code,
                                          String purchaseJson, String message, PurchaseCallback callback) {
        if (code == ResultCode.SDK_CONSUME_PURCHASE_SUCCESS) {
            callback.onPurchaseConsumed(purchaseJson);
        } else {
            callback.onPurchaseConsumeFailed(message, purchaseJson);
        }
    }

    /**
     * Checks a SHA256withRSA signature, Base64, of data with a Base64 X.509 public key.
     */
    public static boolean verifyRsa(String data, String signature, String publicKey) throws GeneralSecurityException {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKey)));
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(key);
            verifier.update(data.getBytes("UTF-8"));
            return verifier.verify(Base64.getMimeDecoder().decode(signature));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new GeneralSecurityException(e);
        }
    }
}
