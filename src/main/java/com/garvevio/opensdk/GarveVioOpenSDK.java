/*
 * Serves as the public entry point of the SDK. Construction sets up shared state in SdkGlobals,
 * DeviceInfo, GarveVioConstants and the HTTP stack, creates the helper components, then checks the
 * app id with the server, after fetching the advertising id in the background when none is stored.
 * initialize builds an instance from AndroidManifest meta-data or an explicit app id, and
 * getInstance returns it afterwards. Login goes to AuthHandler and purchases show one reused
 * PaymentDialog. Product and purchase queries go through ApiClient and first refresh the token
 * through PaymentApi when the session has no access token.
 */
package com.garvevio.opensdk;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.garvevio.opensdk.api.ApiClient;
import com.garvevio.opensdk.api.ApiConfigurator;
import com.garvevio.opensdk.api.HttpClient;
import com.garvevio.opensdk.common.PaymentCallback;
import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.util.PaymentApi;
import com.garvevio.opensdk.util.GarveVioConstants;
import com.garvevio.opensdk.util.SdkGlobals;
import com.garvevio.opensdk.util.SdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GarveVioOpenSDK {

    /**
     * Taken only in getInstance. initialize and the constructor assign instance without it.
     */
    private static final Object instanceLock = new Object();

    private static GarveVioOpenSDK instance;

    /**
     * Created once in the constructor and reused for every purchase call.
     */
    private PaymentDialog paymentDialog;

    private GarveVioVerifier licenseChecker;

    private AuthHandler authHandler;

    private HttpClient httpClient;

    /**
     * Guards the lazy creation of httpClient in getHttpClient.
     */
    private Object httpClientLock = new Object();

    /**
     * Initializes the SDK for the given application id.
     *
     * @param context       the context
     * @param applicationId the application id
     */
    public GarveVioOpenSDK(Context context, String applicationId) {
        // SdkGlobals is set up and given a fresh session before DeviceInfo.saveAuthInfo receives
        // that session, and the app id is set on the session first.
        SdkGlobals.initialize(context);
        SdkGlobals.setSession(new LoginSession());
        SdkGlobals.getSession().setAppId(applicationId);
        DeviceInfo.saveAuthInfo(context, SdkGlobals.getSession());

        GarveVioConstants.setEnvironment(applicationId);
        paymentDialog = PaymentDialog.newInstance();
        // Both components get the application context, so they do not hold on to the caller's
        // Activity.
        licenseChecker = new GarveVioVerifier(context.getApplicationContext());
        authHandler = new AuthHandler(context.getApplicationContext());
        SdkGlobals.getRequestHeaders().init(context);
        // Debug mode and the connection limit are set before the client is created and handed to
        // ApiConfigurator.
        HttpClient.setDebugEnabled(true);

        HttpClient.setMaxConnections(20);

        ApiConfigurator.setClient(getHttpClient());

        // checkAppId runs once per construction, either now or after the background advertising id
        // lookup. In both cases it can finish after markInitialized.
        if (TextUtils.isEmpty(DeviceInfo.getAdId())) {
            fetchAdId(context);
        } else {
            checkAppId();
        }

        SdkGlobals.markInitialized();

        instance = this;
    }

    /**
     * The lookup and save run on SdkExecutors' background executor, and the app id check follows
     * only after the id has been saved.
     */
    private static void fetchAdId(final Context context) {
        SdkExecutors.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String advertisingId = SdkUtils.getAdvertisingId(context);
                DeviceInfo.saveAdId(context, advertisingId);
                checkAppId();
            }
        });

    }

    /**
     * Success is ignored. An error JSON such as {"code":404} prints "appid error!", other codes do
     * nothing, and a non-JSON error only prints a stack trace.
     */
    private static void checkAppId() {

        ApiClient.getInstance().sync(new GarveVioCallback() {

            @Override
            public void onSuccess(String successMessage) {
            }

            @Override
            public void onError(String errorMessage) {
                try {
                    int code = new JSONObject(errorMessage).getInt("code");
                    if (code == 404) {
                        System.out.println("appid error!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates the client at most once, under httpClientLock, and returns the same object
     * afterwards.
     */
    private HttpClient getHttpClient() {
        synchronized (httpClientLock) {
            if (httpClient == null) {
                httpClient = HttpClient.create(10000, null);
            }

            return httpClient;
        }
    }

    /**
     * Returns initialized GarveVioOpenSDK instance.
     * Throws IllegalStateException if GarveVioOpenSDK was not properly initialized.
     *
     * @return initialized GarveVioOpenSDK instance
     */
    public static GarveVioOpenSDK getInstance() {

        // Throws until a constructor or initialize call has stored an instance.
        if (instance == null)
            throw new IllegalStateException("`GarveVioOpenSDK#getInstance()` must be invoked before `GarveVioOpenSDK#initialize(Context)`");

        synchronized (instanceLock) {
            return instance;
        }
    }

    /**
     * A null meta-data bundle or a missing APP_ID entry throws RuntimeException. An empty value
     * passes the null check and is used as is.
     */
    public static GarveVioOpenSDK initialize(Context context) {
        Bundle metaData = SdkUtils.getAppMetaData(context);
        if (metaData == null)
            throw new RuntimeException("Can't get Application Metadata");

        String applicationId = metaData.getString("com.garvevio.APP_ID");
        if (TextUtils.isEmpty(applicationId))
            applicationId = metaData.getString("com.garvevio.APP_ID");

        if (applicationId == null)
            throw new RuntimeException("APP_ID not defined. You must provide APP_ID in AndroidManifest.xml.\n<meta-data\n    android:name=\"com.garvevio.APP_ID\"\n    android:value=\"<Your App Id>\" />");

        return initialize(context, applicationId);
    }

    /**
     * Every call builds a new SDK object, redoing all global setup and replacing the earlier
     * instance.
     */
    public static GarveVioOpenSDK initialize(Context context, String applicationId) {
        instance = new GarveVioOpenSDK(context, applicationId);

        return instance;
    }

    public void checkLicense(final GarveVioCallback callback) {
        licenseChecker.verify(callback);
    }

    /**
     * Sets the same PaymentApi token that a successful login sets.
     */
    public void bindUserId(String userId) {
        PaymentApi.updateToken(userId);
    }

    public void getOrderInfoById(@NonNull final GarveVioCallback callback,
                                 @NonNull final String orderId) {
        PaymentApi.executeWithToken(callback, orderId);
    }

    public void login(final GarveVioCallback callback) {

        // Both flags default to false, so this always goes through the helper app.
        login(callback, false, false);
    }

    public void login(final GarveVioCallback callback, boolean useSavedLogin) {

        login(callback, useSavedLogin, false);
    }

    public void login(final GarveVioCallback callback, boolean useSavedLogin, boolean filterGuest) {
        authHandler.login(callback, useSavedLogin, filterGuest);
    }

    public void purchase(@NonNull PaymentCallback callback,
                         @NonNull Activity activity,
                         @NonNull String skuId) {

        // Uses empty strings for the order id and payload.
        purchase(callback, activity, skuId, "", "");
    }

    public void purchase(@NonNull PaymentCallback callback,
                         @NonNull Activity activity,
                         @NonNull String skuId,
                         @NonNull String cpOrderId,
                         @NonNull String developerPayload) {
        // The order id and payload go into SdkGlobals rather than to the dialog.
        SdkGlobals.cpOrderId = cpOrderId;
        SdkGlobals.developerPayload = developerPayload;
        if (paymentDialog != null) {
            paymentDialog.setProductId(skuId);
            paymentDialog.setPaymentCallback(callback);
            FragmentManager fm = activity.getFragmentManager();
            try {
                // Removes the dialog from any earlier show so that show does not fail on a
                // fragment that is already added. commit throws IllegalStateException after the
                // activity saved its state, and that case is retried with commitAllowingStateLoss.
                fm.beginTransaction().remove(paymentDialog).commit();
            } catch (IllegalStateException e) {
                fm.beginTransaction().remove(paymentDialog).commitAllowingStateLoss();
            }
            paymentDialog.show(fm, "GarveVioDialog");
        }
    }

    public void closePaymentUI() {
        if (paymentDialog != null) {
            paymentDialog.dismissDialog();
        }
    }

    public void queryProducts(@NonNull final GarveVioCallback callback) {
        // Without an access token, the token is refreshed and the method calls itself again. The
        // query runs only once the session reports a token, and a failed refresh goes straight to
        // onError.
        if (SdkGlobals.getSession() != null && SdkGlobals.getSession().hasAccessToken()) {
            ApiClient.getInstance().queryProducts(new GarveVioCallback() {
                @Override
                public void onError(String errorMessage) {
                    callback.onError(errorMessage);
                }

                @Override
                public void onSuccess(String successMessage) {
                    callback.onSuccess(successMessage);
                }
            });
        } else {
            PaymentApi.refreshToken(new GarveVioCallback() {
                @Override
                public void onError(String errorMessage) {
                    callback.onError(errorMessage);
                }

                @Override
                public void onSuccess(String successMessage) {
                    queryProducts(callback);
                }
            });
        }
    }

    public void queryPurchases(@NonNull final GarveVioCallback callback) {
        queryPurchases(callback, "", "");
    }

    public void queryPurchases(@NonNull final GarveVioCallback callback, @NonNull String skuId) {
        queryPurchases(callback, skuId, "");
    }

    /**
     * Uses the same token check and refresh-then-retry pattern as queryProducts, and passes skuId
     * and productIds through unchanged.
     */
    public void queryPurchases(@NonNull final GarveVioCallback callback, @NonNull final String skuId, @NonNull final String productIds) {
        if (SdkGlobals.getSession() != null && SdkGlobals.getSession().hasAccessToken()) {
            ApiClient.getInstance().queryPurchases(skuId, productIds, new GarveVioCallback() {

                @Override
                public void onSuccess(String successMessage) {
                    callback.onSuccess(successMessage);
                }

                @Override
                public void onError(String errorMessage) {
                    callback.onError(errorMessage);
                }
            });
        } else {
            PaymentApi.refreshToken(new GarveVioCallback() {
                @Override
                public void onError(String errorMessage) {
                    callback.onError(errorMessage);
                }

                @Override
                public void onSuccess(String successMessage) {
                    queryPurchases(callback, skuId, productIds);
                }
            });
        }
    }

    /**
     * Restoring is a purchase query with an empty skuId.
     */
    public void restorePurchases(@NonNull final GarveVioCallback callback) {
        queryPurchases(callback, "", "");
    }

    public void restorePurchases(@NonNull final GarveVioCallback callback, @NonNull final String productIds) {
        queryPurchases(callback, "", productIds);
    }

    /**
     * Unlike the queries, consume does not check or refresh the access token before calling
     * ApiClient.
     */
    public void consume(final GarveVioCallback callback, final String skuId, final String purchaseToken) {
        ApiClient.getInstance().consumePurchase(skuId, purchaseToken, new GarveVioCallback() {
            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }

            @Override
            public void onSuccess(String successMessage) {
                callback.onSuccess(successMessage);
            }
        });
    }
}
