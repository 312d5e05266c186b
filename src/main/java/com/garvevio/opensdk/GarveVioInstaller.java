/*
 * Builds the URLs the SDK opens or calls: API paths, the payment page, channel result
 * notifications and the download page. Each URL carries a shared map of device and app parameters
 * from getCommonParams. That map is built once and cached, and its locale entry is refreshed on
 * every call. Payment and notify builders copy the map before adding per-request keys, so those
 * keys stay out of the cache. It also classifies payment result URIs into the CALLBACK_TYPE
 * constants that PaymentDialog.handleUrl switches on, and holds user-facing strings.
 */
package com.garvevio.opensdk;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.garvevio.opensdk.api.ApiCall;
import com.garvevio.opensdk.util.Defaults;
import com.garvevio.opensdk.util.GarveVioConstants;
import com.garvevio.opensdk.util.SdkGlobals;
import com.garvevio.opensdk.util.SdkUtils;
import com.garvevio.opensdk.util.StringEncoder;
import com.garvevio.opensdk.util.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 拼接调用指定的 api
 */

public class GarveVioInstaller {

    public static final String MSG_NETWORK_ERROR = "Network problem. Please retry.";
    public static final String MSG_TIMEOUT = "Timeout to connect to the server";
    public static final String MSG_UNSUPPORTED_URL = "Can not support the url format";
    public static final String MSG_UNSUPPORTED_ENCODING = "Can not support the encoding";
    public static final String MSG_CONNECT_FAILED = "Can not connect to the server";
    public static final String MSG_UNAUTHORIZED = "Unauthorized";
    public static final String LABEL_RETRY = "Retry";
    public static final String MSG_USER_ID_FORMAT = "Your user ID：%s";

    /**
     * getCallbackType returns one of these three values or "" for any other URI.
     */
    public static final String CALLBACK_TYPE_GOOGLE = "callback_type_payment_google";
    public static final String CALLBACK_TYPE_SUCCESS = "callback_type_payment_success";
    public static final String CALLBACK_TYPE_CANCELED = "callback_type_payment_canceled";

    // install.
    public static final String TITLE_NOTICE = "Notice";
    public static final String TITLE_HINT = "提示";
    public static final String MSG_INSTALL_GARVEVIO = "Please Install Or Upgrade to the latest Playbox version";
    public static final String MSG_INSTALL_OR_UPGRADE_LOCALIZED = "你還沒安裝Playbox或Playbox版本太低，請先安裝或升級";
    public static final String LABEL_INSTALL = "Install";
    public static final String LABEL_INSTALL_LOCALIZED = "安裝";
    /**
     * Sent as sdk_version in every common parameter map.
     */
    public static final String SDK_VERSION = "1.0.5";

    private static final String GARVEVIO_DOWNLOAD_URL = "https://apps.playbox.example/dl?from=sdk";

    /**
     * Lazily built under the class lock and shared by every URL builder; never rebuilt once
     * non-null.
     */
    private static Map<String, Object> commonParamsCache;

    /**
     * Example: Locale "en_US" gives "en", while "zh_TW" is returned unchanged. A bare "en" has no
     * "en_" and is already "en".
     */
    public static String getLocale(Context context) {
        String locale = context.getResources().getConfiguration().locale.toString();
        return (locale != null && locale.contains("en_")) ? "en" : locale;
    }

    /**
     * Only the path "/payment/pay/result" is classified. A query containing "google" anywhere
     * gives CALLBACK_TYPE_GOOGLE. Otherwise status=canceled gives CANCELED, and any other status
     * or no status gives SUCCESS. Example: ".../payment/pay/result?status=canceled&fid=1" gives
     * CALLBACK_TYPE_CANCELED. An empty URI or any other path gives "".
     */
    public static String getCallbackType(Uri uri) {
        if (!StringUtils.isEmpty(uri) && "/payment/pay/result".equals(uri.getPath())) {
            return uri.getQuery().contains("google")
                    ? CALLBACK_TYPE_GOOGLE
                    : (TextUtils.equals("canceled", uri.getQueryParameter("status"))  ? CALLBACK_TYPE_CANCELED : CALLBACK_TYPE_SUCCESS);
        }

        return "";
    }

    /**
     * Joins ApiCall.baseUrl, a slash and apiPath, then passes an empty parameter array to
     * StringEncoder.buildUrl.
     */
    public static String buildApiUrl(String apiPath) {
        String baseUrl = ApiCall.baseUrl;
        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl).append("/").append(apiPath);
        return StringEncoder.buildUrl(sb.toString(), new String[0]);
    }

    /**
     * Uses layout and style mode 0.
     */
    public static String buildPaymentUrl(String accessToken, String productId) {
        return buildPaymentUrlWithStyle(accessToken, productId, 0, 0);
    }

    /**
     * layoutMode is sent as "style" and styleMode as "otome". cpOrderId and developerPayload are
     * read from SdkGlobals at call time. product_id is left out when empty.
     */
    public static String buildPaymentUrlWithStyle(String accessToken, String productId, int layoutMode, int styleMode) {
        Map<String, Object> cparams = new HashMap<>(getCommonParams());
        cparams.put("token", accessToken);
        cparams.put("style",layoutMode);
        cparams.put("otome",styleMode);
        cparams.put("cpOrderId",SdkGlobals.cpOrderId);
        cparams.put("developerPayload",SdkGlobals.developerPayload);
        if (!TextUtils.isEmpty(productId)) cparams.put("product_id", productId);

        StringBuilder sb = new StringBuilder();
        sb.append(GarveVioConstants.getBaseUrl()).append("/payment/client");

        return StringEncoder.buildUrl(sb.toString(), cparams);
    }

    /**
     * PaymentDialog passes the payment response's errCode as status.
     */
    public static String buildChannelNotifyUrl(String token, String fid, String channel, int status) {
        Map<String, Object> params = new HashMap<>(getCommonParams());
        params.put("token", token);
        params.put("fid", fid);
        params.put("channel", channel);
        params.put("status", status);

        StringBuilder sb = new StringBuilder();
        sb.append(GarveVioConstants.getBaseUrl()).append("/channel-server/notify/result");
        return StringEncoder.buildUrl(sb.toString(), params);
    }

    /**
     * The first call fills the device fields and sdk_version. Context-derived keys are added only
     * if that first call has a context, since the block never runs again once the cache exists.
     * The provider lookups through DeviceInfo run on the calling thread.
     */
    public static synchronized Map<String, Object> getCommonParams() {
        Context context = SdkGlobals.getAppContext();
        if (commonParamsCache == null) {
            commonParamsCache = new HashMap<>();
            commonParamsCache.put("os", StringEncoder.encodeValue(Build.VERSION.RELEASE));
            commonParamsCache.put("device", StringEncoder.encodeValue(Build.DEVICE));
            commonParamsCache.put("device_model",StringEncoder.encodeValue(Build.MODEL));
            commonParamsCache.put("sdk_version", SDK_VERSION);

            if (context != null) {
                commonParamsCache.put("package_id", context.getPackageName());
                commonParamsCache.put("device_id", StringEncoder.encodeValue(SdkUtils.getDeviceId(context)));
                commonParamsCache.put("android_id", SdkUtils.getAndroidId(context));
                commonParamsCache.put("adid", DeviceInfo.getAdId());
                commonParamsCache.put("uuid", Defaults.getInstallationId());
                commonParamsCache.put("garvevio_params", DeviceInfo.queryGarvevioUserId());
                commonParamsCache.put("garvevio_uuid", DeviceInfo.queryGarvevioUuid());
            }
        }

        // Refreshed on every call so a language change reaches later URLs.
        if (context != null) {
            commonParamsCache.put("locale", getLocale(context));
        }

        return commonParamsCache;
    }

    /**
     * Passes the cached map itself rather than a copy.
     */
    public static String buildDownloadUrl() {
        Map<String, Object> params = GarveVioInstaller.getCommonParams();
        return StringEncoder.buildUrl(GARVEVIO_DOWNLOAD_URL, params);
    }

    /**
     * True only when the default locale's country code is CN, HK or TW.
     */
    public static boolean isChineseRegion() {
        String countryCode = Locale.getDefault().getCountry();
        return "CN".equals(countryCode) || "HK".equals(countryCode) || "TW".equals(countryCode);
    }
}
