/*
 * Holds process-wide SDK state in static fields: the login session, order data, contexts, request
 * headers and an initialized flag. initialize must run before getAppContext, and Defaults and
 * PaymentApi depend on that. The session and headers are created lazily on first access.
 */
package com.garvevio.opensdk.util;

import android.content.Context;

import com.garvevio.opensdk.DeviceInfo;
import com.garvevio.opensdk.GarveVioInstaller;
import com.garvevio.opensdk.LoginSession;
import com.garvevio.opensdk.api.RequestHeaders;

public class SdkGlobals {


    public static LoginSession session;
    public static String cpOrderId;
    public static String developerPayload;

    private static Context appContext;

    private static Context context;

    private static boolean initialized;

    private static RequestHeaders requestHeaders;

    /**
     * The first call loads the saved auth info; later calls return the held session until
     * setSession replaces it.
     */
    public static LoginSession getSession() {
        if (null == session) {
            session = DeviceInfo.loadAuthInfo();
        }
        return session;
    }

    /**
     * Keeps the application context as well as the given one, so getAppContext stays usable
     * however long the given context lives.
     */
    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
        SdkGlobals.context = context;
    }

    public static void setSession(LoginSession session) {
        SdkGlobals.session = session;
    }

    public static RequestHeaders getRequestHeaders(){
        if(null == requestHeaders){
            requestHeaders = new RequestHeaders();
        }
        return requestHeaders;
    }

    /**
     * Throws instead of returning null, so callers before initialize fail right away.
     */
    public static Context getAppContext() {
        if (appContext == null) {
            throw new RuntimeException(
                    "Context is null. You must call GarveVioOpenSDK.initialize(Context) before using the GarveVioOpenSDK library.");
        }
        return appContext;
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Only this sets the flag, and nothing here clears it.
     */
    public static void markInitialized() {
        initialized = true;
    }

    /**
     * Where the install prompt sends the player. Nothing sets another page, so this is null and
     * the prompt uses the default download page.
     */
    public static String getStoreUrl() {
        return null;
    }

    public static String getDefaultStoreUrl() {
        return GarveVioInstaller.buildDownloadUrl();
    }

    /**
     * The app id that the SDK was started with.
     */
    public static String getKey() {
        // May load the session from storage on first use.
        return getSession().getAppId();
    }
}
