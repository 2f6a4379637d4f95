// Stand-in for the AdColony SDK: configured zones are active and serve a local video at once.
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdColony {
    static final Set<String> ZONES = new HashSet<String>();
    static final List<AdColonyV4VCListener> V4VC_LISTENERS = new ArrayList<AdColonyV4VCListener>();
    static AdColonyV4VCAd showing;

    public static synchronized void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        ZONES.addAll(Arrays.asList(zoneIds));
    }

    public static synchronized String statusForZone(String zoneId) {
        return ZONES.contains(zoneId) ? "active" : "unknown";
    }

    public static void setCustomID(String id) {
    }

    public static synchronized void addV4VCListener(AdColonyV4VCListener listener) {
        V4VC_LISTENERS.add(listener);
    }

    public static void resume(Activity activity) {
    }

    public static void pause() {
    }

    /** A back press while a video plays skips it. */
    public static boolean onBackPressed() {
        AdColonyV4VCAd ad = showing;
        if (ad == null) {
            return false;
        }
        ad.skipped = true;
        return true;
    }
}
