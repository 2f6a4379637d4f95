// Stand-in for the Facebook SDK: app activations and logged events are kept in memory instead of being sent.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.regex.Pattern;

public class AppEventsLogger {
    private static final Pattern EVENT_NAME = Pattern.compile("[0-9a-zA-Z_][0-9a-zA-Z _-]{0,39}");
    static final List<String> ACTIVATIONS = new ArrayList<String>();
    static final List<Bundle> EVENTS = new ArrayList<Bundle>();
    private final String appId;

    private AppEventsLogger(String appId) {
        this.appId = appId;
    }

    public static void activateApp(Application application) {
        // The app id stays null here, while the Facebook SDK would use the one from the app's
        // metadata.
        activateApp(application, null);
    }

    public static void activateApp(Application application, String appId) {
        checkInitialized();
        synchronized (ACTIVATIONS) {
            ACTIVATIONS.add(appId);
        }
    }

    public static AppEventsLogger newLogger(Context context, String appId) {
        checkInitialized();
        return new AppEventsLogger(appId);
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        Bundle event = record("fb_mobile_purchase", parameters);
        event.putDouble("_valueToSum", amount.doubleValue());
        event.putString("fb_currency", currency.getCurrencyCode());
    }

    public void logEvent(String eventName, Bundle parameters) {
        if (eventName == null || !EVENT_NAME.matcher(eventName).matches()) {
            throw new FacebookException("Invalid app event name: " + eventName);
        }
        record(eventName, parameters);
    }

    private Bundle record(String eventName, Bundle parameters) {
        Bundle event = parameters == null ? new Bundle() : new Bundle(parameters);
        event.putString("_appId", appId);
        event.putString("_eventName", eventName);
        event.putBoolean("_limitEventUsage", FacebookSdk.getLimitEventAndDataUsage());
        synchronized (EVENTS) {
            EVENTS.add(event);
        }
        return event;
    }

    private static void checkInitialized() {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The Facebook SDK has not been initialized");
        }
    }
}
