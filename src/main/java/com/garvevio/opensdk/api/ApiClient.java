package com.garvevio.opensdk.api;

import com.garvevio.opensdk.GarveVioInstaller;
import com.garvevio.opensdk.LoginSession;
import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.util.SdkGlobals;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The store server's API. Each call sends the app id and, once held, the payment access token,
 * and hands the body to the callback on the callback executor.
 */
public class ApiClient {

    /**
     * The only instance, since the constructor is private.
     */
    private static final ApiClient instance = new ApiClient();

    /**
     * Carries the action names that ApiConfigurator defines; it never sends anything itself.
     */
    private static final ApiConfigurator<?> actions = new ApiCall(null);

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return instance;
    }

    /**
     * Posts the device's info; the server answers 404 for an app id it does not know.
     */
    public void sync(GarveVioCallback callback) {
        // Copied into a new map because send adds app_id and access_token to the map it is given.
        send(ApiConfigurator.Method.POST, actions.postClientInfoAction, new HashMap<>(GarveVioInstaller.getCommonParams()), callback);
    }

    /**
     * Checks the sign-in token that the helper app gave for this user.
     */
    public void queryUser(String userId, String token, GarveVioCallback callback) {
        // LinkedHashMap keeps the parameters in the order they are put.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("user_id", userId);
        params.put("token", token);
        send(ApiConfigurator.Method.GET, actions.checkTokenAction, params, callback);
    }

    /**
     * Asks for the payment access token; type 1 tells the server that the user or device changed.
     */
    public void authorizePayment(String userId, int type, GarveVioCallback callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("user_id", userId);
        params.put("type", type);
        send(ApiConfigurator.Method.POST, actions.authAction, params, callback);
    }

    public void queryProducts(GarveVioCallback callback) {
        // Needs a fresh mutable map, because send puts the common parameters into it.
        send(ApiConfigurator.Method.GET, actions.getProductsAction, new LinkedHashMap<String, Object>(), callback);
    }

    /**
     * The user's purchases, of one product or of the comma-separated ids in productIds; all when
     * both are empty.
     */
    public void queryPurchases(String skuId, String productIds, GarveVioCallback callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("product_id", skuId);
        params.put("product_ids", productIds);
        send(ApiConfigurator.Method.GET, actions.purchasesAction, params, callback);
    }

    public void consumePurchase(String purchaseId, String purchaseToken, GarveVioCallback callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("purchase_id", purchaseId);
        params.put("purchase_token", purchaseToken);
        send(ApiConfigurator.Method.POST, actions.consumeAction, params, callback);
    }

    /**
     * The order made on the payment page; the server signs a paid order's data.
     */
    public void queryPurchase(String orderId, GarveVioCallback callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("order_id", orderId);
        send(ApiConfigurator.Method.GET, actions.purchasedRecordsAction, params, callback);
    }

    /**
     * Asks whether the signed-in user may run this app.
     */
    public void verifyGame(String packageName, GarveVioCallback callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("package_name", packageName);
        send(ApiConfigurator.Method.GET, actions.verifyGameAction, params, callback);
    }

    private void send(ApiConfigurator.Method method, String action, Map<String, Object> params, GarveVioCallback callback) {
        LoginSession session = SdkGlobals.getSession();
        // These overwrite any app_id or access_token a caller put in. The token can be absent
        // until payment has been authorized.
        params.put("app_id", session.getAppId());
        params.put("access_token", session.getAccessToken());
        HttpRequest request = new HttpRequest.RequestBuilder()
                .setMethod(method)
                .setUrl(GarveVioInstaller.buildApiUrl(action))
                .setParams(params)
                .build();
        // A new ApiCall is made for each request; deliver passes the result to the callback.
        new ApiCall(request).deliver(callback);
    }
}
