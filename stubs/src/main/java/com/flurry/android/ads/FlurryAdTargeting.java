// Stand-in for the Flurry ads SDK: targeting sent with ad requests.
package com.flurry.android.ads;

import java.util.HashMap;
import java.util.Map;

public class FlurryAdTargeting {
    boolean enableTestAds;
    Map<String, String> userCookies = new HashMap<String, String>();

    public void setEnableTestAds(boolean enableTestAds) {
        this.enableTestAds = enableTestAds;
    }

    public void setUserCookies(Map<String, String> userCookies) {
        this.userCookies = new HashMap<String, String>(userCookies);
    }
}
