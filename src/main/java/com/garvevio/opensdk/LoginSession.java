/*
 * Holds one login session's app id, public key, user id, access token and expiry, along with the
 * key names used to store these values. Only isExpired and hasAccessToken contain logic, and every
 * other member reads or writes a single field.
 */
package com.garvevio.opensdk;

public class LoginSession {

    public static final String KEY_APP_ID = "app_id";

    public static final String KEY_GOOGLE_PUBLIC_KEY = "goole_public_key";

    public static final String KEY_USER_ID = "user_id";

    public static final String KEY_ACCESS_TOKEN = "access_token";

    public static final String KEY_EXPIRE = "expire";

    public static final String KEY_AD_ID = "ad_id";

    public static final String KEY_JSON = "json";

    private String appId;
    private String googlePublicKey;
    private String userId;
    private String accessToken;
    private long expire;

    public String getAppId() {
        return appId;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public long getExpire() {
        return expire;
    }

    public void setGooglePublicKey(String googlePublicKey) {
        this.googlePublicKey = googlePublicKey;
    }

    public String getGooglePublicKey() {
        return googlePublicKey;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * expire is compared with the current time in whole seconds. A value of 0 or less never
     * expires. With expire 1000 and now 1500, the session is expired, and with expire 2000 it is
     * not.
     */
    public boolean isExpired() {
        long nowTimestamp = System.currentTimeMillis() / 1000;

        return expire > 0 && expire <= nowTimestamp;
    }

    /**
     * Checks only for null, so an empty string counts as a token.
     */
    public boolean hasAccessToken() {
        return accessToken != null;
    }
}
