// Stand-in for the Tune (MobileAppTracking) SDK: measured events and the identifiers set are kept in memory.
package com.tune;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tune {
    private static Tune instance;
    final List<TuneEvent> events = Collections.synchronizedList(new ArrayList<TuneEvent>());
    final Map<String, Object> profile = Collections.synchronizedMap(new HashMap<String, Object>());
    int sessions;

    private Tune(String advertiserId, String conversionKey) {
        profile.put("advertiserId", advertiserId);
        profile.put("conversionKey", conversionKey);
    }

    /**
     * The context is ignored here.
     */
    public static synchronized Tune init(Context context, String advertiserId, String conversionKey) {
        instance = new Tune(advertiserId, conversionKey);
        return instance;
    }

    public static synchronized Tune getInstance() {
        return instance;
    }

    public void setDebugMode(boolean debug) {
        profile.put("debugMode", debug);
    }

    public void setUserId(String userId) {
        profile.put("userId", userId);
    }

    public void setExistingUser(boolean existing) {
        profile.put("existingUser", existing);
    }

    public void setGoogleAdvertisingId(String adId, boolean limitAdTracking) {
        profile.put("googleAdvertisingId", adId);
        profile.put("limitAdTracking", limitAdTracking);
    }

    public void setUserEmail(String email) {
        profile.put("userEmail", email);
    }

    public void setEmailCollection(boolean collect) {
        profile.put("emailCollection", collect);
    }

    public void setAndroidId(String androidId) {
        profile.put("androidId", androidId);
    }

    public void setDeviceId(String deviceId) {
        profile.put("deviceId", deviceId);
    }

    public void setMacAddress(String macAddress) {
        profile.put("macAddress", macAddress);
    }

    public void setShouldAutoCollectDeviceLocation(boolean collect) {
        profile.put("autoCollectLocation", collect);
    }

    public void setReferralSources(Activity activity) {
        profile.put("referralSource", activity.getCallingPackage());
    }

    /**
     * Only a counter goes up here; the real SDK reports the session to its servers.
     */
    public void measureSession() {
        synchronized (this) {
            sessions++;
        }
    }

    public void measureEvent(TuneEvent event) {
        events.add(event);
    }
}
