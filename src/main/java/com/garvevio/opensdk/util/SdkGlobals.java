package com.garvevio.opensdk.util;

import android.content.Context;

import com.garvevio.opensdk.DeviceInfo;
import com.garvevio.opensdk.GarveVioInstaller;
import com.garvevio.opensdk.LoginSession;
import com.garvevio.opensdk.api.RequestHeaders;

public class SdkGlobals {


    public static LoginSession sdk;
    public static String appKey;
    public static String appSecret;

    private static Context appContext;

    private static Context context;

    private static boolean initialized;

    private static RequestHeaders httpClient;

    /**
     * Where the install prompt sends the player; null means the default download page.
     */
    private static String storeUrl;

    /**
     * Loads the session from stored auth info on first use. If that gives null, the next call
     * tries again.
     */
    public static LoginSession getSdk() {
        if (null == sdk) {
            sdk = DeviceInfo.loadAuthInfo();
        }
        return sdk;
    }

    /**
     * Keeps the application context and the given context. getAppContext throws until this has
     * run.
     */
    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
        SdkGlobals.context = context;
    }

    public static void setSdk(LoginSession sdk) {
        SdkGlobals.sdk = sdk;
    }

    /**
     * Created on first use and reused afterwards.
     */
    public static RequestHeaders getHttpClient(){
        if(null == httpClient){
            httpClient = new RequestHeaders();
        }
        return httpClient;
    }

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

    /**
     * Only markInitialized sets this flag; initialize does not.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    public static void markInitialized() {
        initialized = true;
    }

    public static String getStoreUrl() {
        return storeUrl;
    }

    public static String getDefaultStoreUrl() {
        return GarveVioInstaller.buildDownloadUrl();
    }

    /**
     * The app id that the SDK was started with.
     */
    public static String getKey() {
        return getSdk().getAppId();
    }
}
