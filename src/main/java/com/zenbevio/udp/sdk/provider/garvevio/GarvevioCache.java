package com.zenbevio.udp.sdk.provider.garvevio;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps each order's developer payload in private shared preferences, so it outlives the process
 * until purchases are read back.
 */
public class GarvevioCache {
    private static final String preference_file_key = "com.zenbevio.garvevio.sharedPref";
    /**
     * Static, so each new instance points every instance at the context used last.
     */
    private static SharedPreferences sharedPreferences;

    public GarvevioCache(Context context) {
        sharedPreferences = context.getSharedPreferences(preference_file_key, Context.MODE_PRIVATE);
    }

    /**
     * Stores the developer payload for an order.
     */
    void add(String cpOrderId, String developerPayload) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(cpOrderId, developerPayload);
        // apply writes in the background and does not report failure; a read right after sees the
        // new value from memory.
        editor.apply();
    }

    /**
     * Returns the stored developer payload for an order, or an empty string.
     */
    String getDeveloperPayload(String cpOrderId) {
        return sharedPreferences.getString(cpOrderId, "");
    }
}
