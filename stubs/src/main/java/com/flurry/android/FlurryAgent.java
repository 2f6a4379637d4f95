// Stand-in for the Flurry analytics SDK: sessions and events are kept in memory instead of being sent.
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FlurryAgent {
    static final List<Map<String, String>> EVENTS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    static final Set<String> TIMED_EVENTS = Collections.synchronizedSet(new HashSet<String>());
    private static String apiKey;
    private static FlurryAgentListener listener;
    private static int openContexts;
    private static boolean logEvents;
    private static boolean reportLocation;
    private static String userId;

    public static void setLogEvents(boolean value) {
        logEvents = value;
    }

    public static void setUserId(String value) {
        userId = value;
    }

    public static void setReportLocation(boolean value) {
        reportLocation = value;
    }

    public static synchronized void onStartSession(Context context) {
        if (apiKey == null || openContexts++ > 0) {
            return;
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onSessionStarted);
        }
    }

    public static synchronized void onEndSession(Context context) {
        if (openContexts > 0) {
            openContexts--;
        }
    }

    public static void logEvent(String eventName, boolean timed) {
        logEvent(eventName, null, timed);
    }

    public static void logEvent(String eventName, Map<String, String> parameters, boolean timed) {
        if (timed) {
            TIMED_EVENTS.add(eventName);
        }
        record(eventName, parameters);
    }

    public static void endTimedEvent(String eventName) {
        endTimedEvent(eventName, null);
    }

    public static void endTimedEvent(String eventName, Map<String, String> parameters) {
        if (TIMED_EVENTS.remove(eventName)) {
            Map<String, String> ended = parameters == null ? new HashMap<String, String>() : new HashMap<String, String>(parameters);
            ended.put("_ended", "true");
            record(eventName, ended);
        }
    }

    private static void record(String eventName, Map<String, String> parameters) {
        // Events are kept only while setLogEvents is true; in Flurry that flag turns on its logcat
        // output instead, and events are sent either way.
        if (!logEvents) {
            return;
        }
        Map<String, String> event = parameters == null ? new HashMap<String, String>() : new HashMap<String, String>(parameters);
        event.put("_event", eventName);
        event.put("_userId", userId);
        event.put("_reportLocation", String.valueOf(reportLocation));
        EVENTS.add(event);
    }

    public static class Builder {
        private FlurryAgentListener listener;

        /**
         * This and the next three settings are ignored here, whereas Flurry applies them to its
         * logging, session timeout and crash capture.
         */
        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        public Builder withLogLevel(int level) {
            return this;
        }

        public Builder withContinueSessionMillis(long millis) {
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            this.listener = listener;
            return this;
        }

        public void build(Context context, String key) {
            synchronized (FlurryAgent.class) {
                if (FlurryAgent.apiKey == null && key != null && !key.isEmpty()) {
                    FlurryAgent.apiKey = key;
                    FlurryAgent.listener = listener;
                }
            }
        }
    }
}
