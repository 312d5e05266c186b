/*
 * Stores and reads SDK values in one private SharedPreferences file and reads a user id and a uuid
 * from a content provider registered under the helper package's authority. Getters that use
 * SdkGlobals return null before the SDK is initialized or when there is no app context. Save
 * methods that take a Context write through it, while the others use the global app context. Every
 * write uses commit(), which blocks until the file is written. saveAuthInfo and loadAuthInfo share
 * the app_id, user_id and goole_public_key keys, and the access_token it saves is read back by
 * getAccessToken.
 */
package com.garvevio.opensdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.garvevio.opensdk.util.GarveVioConstants;
import com.garvevio.opensdk.util.SdkGlobals;

/**
 * Save and fetch user information.
 *
 * @see SdkGlobals#getAppContext()
 */
public class DeviceInfo {
    /**
     * Not instantiable; every member is static.
     */
    private DeviceInfo() {
    }

    private static final String PROVIDER_AUTHORITY = GarveVioConstants.HELPER_PACKAGE + ".provider";
    /**
     * Both queryGarvevioUserId and queryGarvevioUuid query this URI, and each reads a different
     * column of its last row.
     */
    private static final Uri PROVIDER_URI = Uri.parse("content://" + PROVIDER_AUTHORITY + "/qoosdk");
    /**
     * Every preference read and write in this class goes to this file in MODE_PRIVATE.
     */
    private static final String PREFS_NAME = "BOSSGA_DATA";
    private static final String KEY_ANDROID_ID = "android_id";
    private static final String KEY_GARVEVIO_USER_ID = "garvevio_user_id";
    /**
     * Static process-wide cache filled by queryGarvevioUuid. Once it holds a non-empty value, the
     * provider is not queried again. Access is not synchronized.
     */
    private static String cachedGarvevioUuid;

    /**
     * Returns "" when saveAndroidId has never stored a value, and null when uninitialized or
     * without context.
     */
    public static String getAndroidId() {
        if (!SdkGlobals.isInitialized()) return null;

        Context context = SdkGlobals.getAppContext();
        return context != null
                ? context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_ANDROID_ID, "")
                : null;
    }

    /**
     * Null context or session makes this a no-op. user_id and access_token are written only when
     * non-null, so earlier values survive. app_id and goole_public_key are written even when null,
     * and a null value in putString removes that key.
     */
    public static void saveAuthInfo(Context context, LoginSession session) {
        if (null == context || null == session) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor editor = sp.edit();

        editor.putString("app_id", session.getAppId());
        if (session.getUserId() != null) {
            editor.putString("user_id", session.getUserId());
        }
        editor.putString("goole_public_key", session.getGooglePublicKey());
        if (session.getAccessToken() != null) {
            editor.putString("access_token", session.getAccessToken());
        }
        // The boolean result of commit() is ignored, so a failed write is silent.
        editor.commit();
    }

    public static void saveAdId(Context context, String adId) {
        if (null == context || null == adId) return;
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        Editor editor = sp.edit();
        editor.putString("ad_id", adId);
        editor.commit();
    }

    /**
     * Uses the global context rather than a caller's one, and does nothing before initialization.
     */
    public static void saveAndroidId(String androidId) {
        if (null == androidId || !SdkGlobals.isInitialized()) return;

        Context context = SdkGlobals.getAppContext();
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.putString(KEY_ANDROID_ID, androidId);
            editor.commit();
        }
    }

    /**
     * Reads the preference stored by saveGarvevioUserId, not the provider column that
     * queryGarvevioUserId reads.
     */
    public static String getGarvevioUserId() {
        if (!SdkGlobals.isInitialized()) return null;

        Context context = SdkGlobals.getAppContext();
        return context != null
                ? context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_GARVEVIO_USER_ID, "")
                : null;
    }

    public static void saveJson(Context context, String json) {
        if (null == context || null == json) return;
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        Editor editor = sp.edit();
        editor.putString("json", json);
        editor.commit();
    }

    public static void saveGarvevioUserId(String garvevioUserId) {
        if (null == garvevioUserId || !SdkGlobals.isInitialized()) return;

        Context context = SdkGlobals.getAppContext();
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            Editor editor = sp.edit();
            editor.putString(KEY_GARVEVIO_USER_ID, garvevioUserId);
            editor.commit();
        }
    }

    /**
     * Unlike the other getters, the default here is null rather than "" when no token was saved.
     */
    public static String getAccessToken() {
        if (!SdkGlobals.isInitialized()) return null;

        Context context = SdkGlobals.getAppContext();
        return context != null
                ? context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("access_token", null)
                : null;
    }

    /**
     * Shares the user_id key with saveAuthInfo, so the last of the two writes wins.
     */
    public static void saveUserId(Context context, String userId) {
        if (null == context || null == userId) return;
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        Editor editor = sp.edit();
        editor.putString("user_id", userId);
        editor.commit();
    }

    public static String getUserId() {
        if (!SdkGlobals.isInitialized()) return null;

        Context context = SdkGlobals.getAppContext();
        return context != null
                ? context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("user_id", "")
                : null;
    }

    public static String getAdId() {
        if (!SdkGlobals.isInitialized()) return null;

        Context context = SdkGlobals.getAppContext();
        return context != null
                ? context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("ad_id", "")
                : null;
    }

    /**
     * Has no initialization check and never returns null; without a context the returned session
     * has no fields set. The access token is not read here.
     */
    public static LoginSession loadAuthInfo() {
        LoginSession authInfo = new LoginSession();

        Context context = SdkGlobals.getAppContext();
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            authInfo.setAppId(sp.getString("app_id", null));
            authInfo.setUserId(sp.getString("user_id", null));
            authInfo.setGooglePublicKey(sp.getString("goole_public_key", null));
        }
        return authInfo;
    }

    /**
     * The only getter without an isInitialized guard; returns null when nothing was saved.
     */
    public static String getJson() {
        Context context = SdkGlobals.getAppContext();
        return context != null
                ? context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("json", null)
                : null;
    }

    /**
     * Runs a query with no projection or selection, moves to the last row and reads the
     * garvevio_user_id column. A null cursor or empty result leaves null. If the column is
     * missing, getColumnIndex yields -1 and getString throws. That exception, like a null app
     * context, is printed and swallowed, and null is returned.
     */
    public static String queryGarvevioUserId() {
        if (!SdkGlobals.isInitialized()) return null;

        String garvevioUserId = null;
        Cursor cursor = null;
        try {
            cursor = SdkGlobals.getAppContext().getContentResolver().query(PROVIDER_URI, null, null, null, null);
            if ((cursor != null) && cursor.moveToLast()) garvevioUserId = cursor.getString(cursor.getColumnIndex(KEY_GARVEVIO_USER_ID));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) cursor.close();
        }
        return garvevioUserId;
    }

    /**
     * Queries the provider only while the cache is null or empty, so a failed or empty lookup is
     * retried on the next call.
     */
    public static String queryGarvevioUuid() {
        if (!SdkGlobals.isInitialized()) return null;

        if (TextUtils.isEmpty(cachedGarvevioUuid)) {
            Cursor cursor = null;
            try {
                cursor = SdkGlobals.getAppContext().getContentResolver().query(PROVIDER_URI, null, null, null, null);
                if ((cursor != null) && cursor.moveToLast()) cachedGarvevioUuid = cursor.getString(cursor.getColumnIndex("garvevio_uuid"));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        return cachedGarvevioUuid;
    }
}
