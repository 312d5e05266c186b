package com.garvevio.opensdk;

import android.content.Context;

import com.garvevio.opensdk.api.ApiClient;
import com.garvevio.opensdk.common.GarveVioCallback;

/**
 * Checks the game's licence: the store's server says whether the signed-in player may run this
 * app. An answer other than success reaches the callback's onError as {"code":…,"message":…}.
 */
public class GarveVioVerifier {

    private final Context context;

    public GarveVioVerifier(Context context) {
        this.context = context;
    }

    /**
     * The package name identifies the app to the server; the answer reaches the callback
     * asynchronously.
     */
    public void verify(GarveVioCallback callback) {
        ApiClient.getInstance().verifyGame(context.getPackageName(), callback);
    }
}
