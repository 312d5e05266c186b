/*
 * Holds the SDK's service addresses and fixed keys, and picks the base address from an environment
 * name. setEnvironment chooses sandbox or beta by substring, pushes the result to ApiCall, and
 * turns debug logging on when a marker file exists.
 */
package com.garvevio.opensdk.util;

import com.garvevio.opensdk.api.ApiCall;

import java.io.File;

public class GarveVioConstants {

    public static final String DOMAIN = "gamehub.example";
    public static String productionUrl = "https://open-sdk.gamehub.example";
    public static String sandboxUrl = "https://open-sdk-sandbox.gamehub.example";
    public static final String betaUrl = "https://beta-open-sdk.gamehub.example";

    public static final String SDK_VERSION_KEY = "sdk_version";

    public static final String FORBID_VISITOR_KEY = "forbid_visitor";

    public static final int VERSION_CODE = 226;

    public static final String HELPER_PACKAGE = ResponseDecoder.decode("Y29tLnFvb2FwcC5xb29oZWxwZXI=");
    /**
     * Starts at the production address and only changes in setEnvironment.
     */
    private static String baseUrl = productionUrl;

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setEnvironment(String env) {
        Logger2.debug("isSandbox = " + env);
        // Beta is applied second, so it wins: "SANDBOX_BETA" gives betaUrl. A name matching
        // neither keeps the current address, so "PROD" after "SANDBOX" stays on sandbox.
        boolean isSandbox = env.startsWith("SAND");
        boolean isBeta = env.contains("BETA");
        baseUrl = isSandbox ? sandboxUrl : baseUrl;
        baseUrl = isBeta ? betaUrl : baseUrl;
        ApiCall.setBaseUrl(baseUrl);
        // Logging is only switched on here, never off.
        if (new File("/sdcard/zlogfile").exists()) {
            Logger2.enabled = true;
        }
    }


}
