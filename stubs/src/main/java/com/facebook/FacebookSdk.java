// Stand-in for the Facebook SDK: initialisation state and the data-usage limit.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile boolean initialized;
    private static volatile boolean limitEventAndDataUsage;

    /**
     * Only sets a flag; the Facebook SDK also loads the app's settings.
     */
    public static void sdkInitialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setLimitEventAndDataUsage(Context context, boolean limit) {
        limitEventAndDataUsage = limit;
    }

    public static boolean getLimitEventAndDataUsage() {
        return limitEventAndDataUsage;
    }
}
