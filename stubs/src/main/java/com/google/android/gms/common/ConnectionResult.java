// Stand-in for the Google Play services SDK: result codes of the services check.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    static final int SERVICE_MISSING = 1;
    static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    static final int SERVICE_DISABLED = 3;
}
