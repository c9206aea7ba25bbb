/*
 * Stand-in for Google Play services (not served on the registries here): only the member that
 * Redalc calls. See README.md, "Stand-ins".
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
