/*
 * Stand-in for Google Play services (not served on the registries here): only the members that
 * Redalc calls. This device always has the services, so there is no error to recover from.
 * See README.md, "Stand-ins".
 */
package com.google.android.gms.common;

import android.app.PendingIntent;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /**
     * Always SUCCESS in this stub; the real method checks the device's Play services.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    public static PendingIntent getErrorPendingIntent(int errorCode, Context context, int requestCode) {
        return null;
    }
}
