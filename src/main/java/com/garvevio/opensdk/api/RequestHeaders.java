package com.garvevio.opensdk.api;

import android.content.Context;
import android.os.Bundle;

import com.garvevio.opensdk.BuildConfig;
import com.garvevio.opensdk.util.GarveVioConstants;

/**
 * Headers that every request carries: the app's package and the SDK version.
 */
public class RequestHeaders {
    private final Bundle extraHeaders = new Bundle();

    /**
     * The bundle stays empty until this runs; calling it again overwrites the same two keys.
     */
    public void init(Context context) {
        extraHeaders.putString("package_id", context.getPackageName());
        extraHeaders.putString(GarveVioConstants.SDK_VERSION_KEY, BuildConfig.VERSION_NAME);
    }

    public Bundle getExtraHeaders() {
        return extraHeaders;
    }
}
