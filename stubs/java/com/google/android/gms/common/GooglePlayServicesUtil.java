package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' availability check (not served to this build): this machine
 * has no Play services, and says so.
 */
public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        // Context is ignored; Play services checks the device instead.
        return ConnectionResult.SERVICE_MISSING;
    }
}
