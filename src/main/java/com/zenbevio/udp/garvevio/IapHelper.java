/*
 * Wraps a third-party payment SDK to handle login setup, license checks, purchases, consumption
 * and inventory queries, and reports each result through one of the listener interfaces declared
 * here. A single shared instance holds the SDK object in mGarveVioOpenSDK. init creates that
 * object, or LicenseCheck creates it if it is still unset, and the other operations rely on it
 * already being there. Each public operation builds an SDK callback that parses the JSON reply
 * into model objects and then calls the matching listener method. An inventory query runs in two
 * steps: the product query's success handler calls QueryPurchases, and only that second reply
 * reaches onQueryInventorySuccess. Logging uses a shared static tag and debug flag that the
 * enableDebugLog overloads can change.
 */
package com.zenbevio.udp.garvevio;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.garvevio.opensdk.GarveVioOpenSDK;
import com.garvevio.opensdk.common.PaymentCallback;
import com.garvevio.opensdk.common.GarveVioCallback;
import com.zenbevio.udp.garvevio.model.GarvevioGetProductsResponse;
import com.zenbevio.udp.garvevio.model.GarvevioGetPurchasesResponse;
import com.zenbevio.udp.garvevio.model.GarvevioProductInfo;
import com.zenbevio.udp.garvevio.model.GarvevioPurchaseInfo;
import com.zenbevio.udp.garvevio.model.GarvevioPurchaseResponse;
import com.zenbevio.udp.sdk.common.Logger;
import com.zenbevio.udp.sdk.internal.Utils;
import com.zenbevio.udp.sdk.provider.garvevio.GarvevioHelper;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class IapHelper {

    /**
     * Used by both logDebug and logError, so changing it through the two-argument enableDebugLog
     * moves error output to the new tag as well.
     */
    private static String tag = "GarvevioIapHelper";
    /**
     * Gates only logDebug; logError always writes.
     */
    private static boolean enableDebugLog = false;

    /**
     * Package-private and shared by every operation. Each init call replaces it, including an
     * object that LicenseCheck created earlier.
     */
    GarveVioOpenSDK mGarveVioOpenSDK;
    /**
     * Created lazily by getInstance on its first call; every later call returns this same object.
     */
    private static IapHelper instance;

    /**
     * Status used when the failure comes from this class rather than from the SDK, meaning a
     * missing appId or an error body that is not JSON.
     */
    private static int CHECK_LICENSE_INTERNAL_ERROR = 500;

    private IapHelper() {
    }

    public static IapHelper getInstance() {
        if (instance == null) {
            instance = new IapHelper();
        }

        return instance;
    }

    /**
     * Only LicenseCheck calls this listener. Allow always receives status 1 with the raw SDK
     * response, while the other two methods receive the code and message taken from the error
     * JSON.
     */
    public interface OnLicenseCheckFinishedListener {

        void onLicenseCheckAllow(int status, String response);

        void onLicenseCheckDontAllow(int status, String response);

        void onLicenseCheckFailed(int status, String response);
    }

    public interface OnIapSetupFinishedListener {

        void onIapSetupSuccess(String userId);

        void onIapSetupFailed(String response);
    }

    /**
     * On success the listener gets the parsed purchase data with its developerPayload set to the
     * caller's value. Failure strings come from the SDK, from this class, or are the literal
     * "Cancelled".
     */
    public interface OnPurchaseFinishedListener {

        void onIapPurchaseSuccess(GarvevioPurchaseInfo purchaseData);

        void onIapPurchaseFailed(String response);
    }

    /**
     * Both methods get back the same purchaseInfo that was passed to Consume, so the listener can
     * match the result to its purchase.
     */
    public interface OnConsumeFinishedListener {

        void onConsumeSuccess(String response, GarvevioPurchaseInfo purchaseInfo);
        void onConsumeFailed(String error, GarvevioPurchaseInfo purchaseInfo);
    }

    public interface OnQueryInventoryFinishedListener {
        public void onQueryInventorySuccess(GarvevioProductInfo[] productInfos, GarvevioPurchaseInfo[] purchaseData);

        public void onQueryInventoryFailed(String response);
    }

    /**
     * Stops early when appId equals the GarvevioHelper.APPID_NOT_FOUND_ERROR marker. Otherwise it
     * initializes the SDK and starts a login whose reply drives the listener.
     */
    public void init(Activity activity, String appId, OnIapSetupFinishedListener callback) {
        logDebug("Start init GarveVio");
        if(appId.equals(GarvevioHelper.APPID_NOT_FOUND_ERROR)){
            String errMsg = "Failed to get appId from manifest";
            logError(errMsg);
            callback.onIapSetupFailed(errMsg);
            return;
        }
        mGarveVioOpenSDK = GarveVioOpenSDK.initialize(activity, appId);

        GarveVioCallback garveVioCallback = new GarveVioCallback() {
            @Override
            public void onSuccess(String response) {
                logDebug(String.format("[%s] %s", "login success response", response));
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // The "data" field is read as a string and parsed again, which accepts either
                    // a nested object or a JSON-encoded string. If the field is missing, the parse
                    // throws and the listener gets onIapSetupFailed.
                    JSONObject userObj = new JSONObject(jsonObj.optString("data"));
                    String userId = userObj.optString("user_id");
                    logDebug(String.format("[%s] %s", "login userId:", userId));
                    // Binding happens before onIapSetupSuccess, so the listener is told setup
                    // succeeded only after the user id is bound.
                    mGarveVioOpenSDK.bindUserId(userId);
                    callback.onIapSetupSuccess(userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    logError(e.getMessage());
                    callback.onIapSetupFailed(String.format("Failed to deserialize login response:%s ,error %s", response, e.getMessage()));
                }
            }

            @Override
            public void onError(String error) {
                logError(String.format("[%s] %s", "login error", error));
                callback.onIapSetupFailed(error);
            }

        };
        mGarveVioOpenSDK.login(garveVioCallback, true);
    }

    public void LicenseCheck(Activity activity, final String appId, final OnLicenseCheckFinishedListener callback) {
        GarveVioCallback garveVioCallback = new GarveVioCallback() {
            @Override
            public void onSuccess(String response) {
                callback.onLicenseCheckAllow(1, response);
            }

            @Override
            public void onError(String error) {
                logError(String.format("[%s] %s", "LicenseCheck error", error));
                try {
                    JSONObject jsonObj = new JSONObject(error);
                    // optInt gives 0 when the error has no code, and that case falls through to
                    // onLicenseCheckFailed.
                    int code = jsonObj.optInt("code");
                    String message = jsonObj.optString("message");
                    logDebug(String.format("[%s] %s:%s", "License Check Failed", code, message));
                    // Only code 10003 maps to onLicenseCheckDontAllow; every other code is
                    // reported as a failed check.
                    if (code == 10003) {
                        callback.onLicenseCheckDontAllow(code, message);
                    } else {
                        callback.onLicenseCheckFailed(code, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    logError(e.getMessage());
                    // An error that is not JSON is passed on whole, with status 500 in place of an
                    // SDK code.
                    callback.onLicenseCheckFailed(CHECK_LICENSE_INTERNAL_ERROR,error);
                }
            }

        };

        // LicenseCheck can run before init, so it creates the SDK instance itself when needed.
        // Once mGarveVioOpenSDK is set, later calls reuse it and ignore appId.
        if (mGarveVioOpenSDK == null) {
            if(appId.equals(GarvevioHelper.APPID_NOT_FOUND_ERROR)){
                String errMsg = "Failed to get appId from manifest";
                logError(errMsg);
                callback.onLicenseCheckFailed(CHECK_LICENSE_INTERNAL_ERROR,errMsg);
                return;
            }
            mGarveVioOpenSDK = GarveVioOpenSDK.initialize(activity, appId);
        }
        mGarveVioOpenSDK.checkLicense(garveVioCallback);
    }

    /**
     * publicKey is used only to verify the signature on the completion reply. developerPayload is
     * sent to the SDK and also written into the returned purchase data.
     */
    public void Purchase(Activity activity, final String publicKey,
                         String productId, String cpOrderId, String developerPayload,
                         final OnPurchaseFinishedListener callback) {
        PaymentCallback paymentCallback = new PaymentCallback() {
            @Override
            public void onComplete(String response) {
                logDebug(String.format("[%s] %s", "Purchase success response", response));
                // Verification runs before parsing. A reply with a missing or mismatched signature
                // never reaches the model and is reported as a failure.
                if (!verifySignature(publicKey, response)) {
                    logError("Failed to verify purchase signature");
                    callback.onIapPurchaseFailed("Failed to verify purchase signature");
                    return;
                }
                try {
                    GarvevioPurchaseResponse purchaseResponse = (GarvevioPurchaseResponse) GarvevioPurchaseResponse.fromJsonObject(GarvevioPurchaseResponse.class, new JSONObject(response));
                    // When data is null the payload step is skipped, and onIapPurchaseSuccess
                    // still receives that null.
                    if(purchaseResponse.getData()!=null){
                        //Fill in the originally passed in developerPayload
                        purchaseResponse.getData().setDeveloperPayload(developerPayload);
                    }
                    callback.onIapPurchaseSuccess(purchaseResponse.getData());

                } catch (JSONException e) {
                    e.printStackTrace();
                    logError(e.getMessage());
                    callback.onIapPurchaseFailed(String.format("Failed to deserialize Purchase response:%s ,error %s", response, e.getMessage()));
                }
            }

            @Override
            public void onError(String s) {
                logError(String.format("%s %s", "GarveVio purchase return error:", s));
                callback.onIapPurchaseFailed(s);
            }

            @Override
            public void onCancel() {
                logDebug("Purchase has cancelled.");
                // Cancellation has no separate listener method, so it reaches onIapPurchaseFailed
                // as the fixed text "Cancelled".
                callback.onIapPurchaseFailed("Cancelled");
            }
        };

        // Purchase, Consume and QueryProducts use mGarveVioOpenSDK without checking it. Calling them
        // before init or LicenseCheck throws NullPointerException.
        mGarveVioOpenSDK.purchase(paymentCallback, activity, productId, cpOrderId, developerPayload);
    }

    public void Consume(final GarvevioPurchaseInfo purchaseInfo, final OnConsumeFinishedListener callback) {

        GarveVioCallback garveVioCallback = new GarveVioCallback() {
            @Override
            public void onSuccess(String s) {
                logDebug(String.format("%s %s", "GarveVio Consume return succeed:", s));
                callback.onConsumeSuccess(s, purchaseInfo);
            }

            @Override
            public void onError(String s) {
                logError(String.format("%s %s", "GarveVio Consume return error:", s));
                callback.onConsumeFailed(s, purchaseInfo);
            }
        };


        // Consumption needs both the purchase id and the token from the purchase info.
        mGarveVioOpenSDK.consume(garveVioCallback, purchaseInfo.getPurchaseId(), purchaseInfo.getToken());
    }

    public void QueryProducts(final String[] productIds, final OnQueryInventoryFinishedListener callback) {

        GarveVioCallback garveVioCallback = new GarveVioCallback() {

            @Override
            public void onSuccess(String response) {
                logDebug(String.format("%s %s", "GarveVio QueryProducts return succeed:", response));
                try {
                    // When ids are given, only products whose id is in the set are kept. For
                    // example, ids {"a","b"} against a server list of a and c gives [a], and the
                    // missing "b" is dropped without an error.
                    if(productIds!=null&&productIds.length>0){
                        Set<String> productIdSet = convertArrayToSet(productIds);
                        GarvevioGetProductsResponse garvevioGetProductsResponse = (GarvevioGetProductsResponse) GarvevioGetProductsResponse
                                .fromJsonObject(GarvevioGetProductsResponse.class, new JSONObject(response));
                        GarvevioProductInfo[] productInfos = garvevioGetProductsResponse.getData();
                        List<GarvevioProductInfo> productInfosFilter = new ArrayList<GarvevioProductInfo>();
                        if(productInfos!=null&&productInfos.length>0){
                            for(GarvevioProductInfo p:productInfos){
                                if(productIdSet.contains(p.getProduct_id())){
                                    productInfosFilter.add(p);
                                }
                            }
                        }
                        // The pre-sized array makes toArray fill it and return it, yielding an
                        // empty array when nothing matched.
                        GarvevioProductInfo[] itemsArray = new GarvevioProductInfo[productInfosFilter.size()] ;
                        itemsArray = productInfosFilter.toArray(itemsArray);
                        // The filtered products travel with the original ids, so the purchase
                        // query is narrowed to the same ids.
                        QueryPurchases(itemsArray,productIds,callback);
                    }else{
                        GarvevioGetProductsResponse garvevioGetProductsResponse = (GarvevioGetProductsResponse) GarvevioGetProductsResponse
                                .fromJsonObject(GarvevioGetProductsResponse.class, new JSONObject(response));
                        // With no ids, the full product list goes on unfiltered, including a null
                        // data array if the reply had none.
                        QueryPurchases(garvevioGetProductsResponse.getData(), productIds,callback);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    logError(e.getMessage());
                    callback.onQueryInventoryFailed(String.format("Failed to deserialize QueryProducts response:%s ,error %s", response, e.getMessage()));
                }
            }

            @Override
            public void onError(String s) {
                logError(String.format("%s %s", "GarveVio QueryProducts return error:", s));
                callback.onQueryInventoryFailed(s);
            }
        };


        mGarveVioOpenSDK.queryProducts(garveVioCallback);
    }


    /**
     * Completes the inventory query that QueryProducts started. It pairs the product array from
     * the first step with the purchases from this reply, and any error or parse failure goes to
     * onQueryInventoryFailed.
     */
    private void QueryPurchases(final GarvevioProductInfo[] garvevioProductInfos, final String[] productIds, final OnQueryInventoryFinishedListener callback) {

        GarveVioCallback garveVioCallback = new GarveVioCallback() {

            @Override
            public void onSuccess(String response) {
                logDebug(String.format("%s %s", "GarveVio QueryPurchases return succeed:", response));
                try {
                    GarvevioGetPurchasesResponse garvevioGetPurchasesResponse = (GarvevioGetPurchasesResponse) GarvevioGetPurchasesResponse
                            .fromJsonObject(GarvevioGetPurchasesResponse.class, new JSONObject(response));
                    callback.onQueryInventorySuccess(garvevioProductInfos, garvevioGetPurchasesResponse.getData());

                } catch (JSONException e) {
                    e.printStackTrace();
                    logError(e.getMessage());
                    callback.onQueryInventoryFailed(String.format("Failed to deserialize QueryProducts response:%s ,error %s", response, e.getMessage()));
                }
            }

            @Override
            public void onError(String s) {
                logError(String.format("%s %s", "GarveVio QueryPurchases return error:", s));
                callback.onQueryInventoryFailed(s);
            }
        };

        if(productIds!=null&&productIds.length!=0){
            // Joins the ids into one comma-separated string, so {"a","b"} becomes "a,b".
            String pIds = TextUtils.join(",",productIds);
            mGarveVioOpenSDK.queryPurchases(garveVioCallback, null, pIds);
        }else{
            // A null or empty id array uses the overload that takes no product filter.
            mGarveVioOpenSDK.queryPurchases(garveVioCallback);
        }

    }

    /**
     * Duplicate elements collapse into one entry. Both callers pass it only a non-null, non-empty
     * array.
     */
    public static <T> Set<T> convertArrayToSet(T array[]) {
        return new HashSet<T>(Arrays.<T>asList(array));
    }

    private static void logDebug(String string) {
        if (enableDebugLog) {
            Log.d(tag, string);
        }
    }

    public static void enableDebugLog(boolean isEnable) {
        enableDebugLog = isEnable;
    }
    /**
     * Also renames the tag used by logError.
     */
    public static void enableDebugLog(boolean isEnable, String tag) {
        enableDebugLog = isEnable;
        IapHelper.tag = tag;
    }

    private static void logError(String string) {
        Log.e(tag, string);
    }


    /**
     * Returns true only when Utils.verifyRsa accepts the signature over the exact "data" string. A
     * JSON error or a GeneralSecurityException gives false.
     */
    private boolean verifySignature(String publicKey, String response) {
        try {
            JSONObject jsonObj = new JSONObject(response);
            String data = jsonObj.optString("data");
            String signature = jsonObj.optString("signature");
            logDebug(String.format("verify signature data:[%s] signature:[%s]", data, signature));

            // Removing the PEM header and footer leaves only the key body between them for
            // Utils.verifyRsa; any line breaks around it are not removed.
            return Utils.verifyRsa(data, signature, publicKey.replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", ""));
        } catch (JSONException e) {
            e.printStackTrace();
            logError(e.getMessage());
            return false;
        } catch (GeneralSecurityException e) {
            // This path logs through Logger instead of logError, so it does not use this class's
            // tag and then falls through to return false.
            Logger.logError("Failed to verify signature");
        }
        return false;
    }


}
