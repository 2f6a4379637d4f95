// Stand-in for the Tapjoy SDK: connects at once, keeps a managed-currency balance, and keeps tracked events in memory.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class Tapjoy {
    static final String CURRENCY = "credits";
    static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
    private static volatile boolean connected;
    private static TJEarnedCurrencyListener earnedCurrencyListener;
    private static int balance;

    /**
     * The context and flags are ignored and any non-empty key connects here, whereas Tapjoy checks
     * the key with its servers.
     */
    public static boolean connect(Context context, final String sdkKey, Hashtable<String, Object> flags, final TJConnectListener listener) {
        post(() -> {
            if (sdkKey == null || sdkKey.isEmpty()) {
                listener.onConnectFailure();
            } else {
                connected = true;
                listener.onConnectSuccess();
            }
        });
        return true;
    }

    public static boolean isConnected() {
        return connected;
    }

    /**
     * These four calls do nothing here; in Tapjoy they switch debug logging, report session start
     * and stop, and set the user id.
     */
    public static void setDebugEnabled(boolean enabled) {
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }

    public static void setUserID(String id) {
    }

    public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
        earnedCurrencyListener = listener;
    }

    public static void trackPurchase(String productId, String currencyCode, double price, String campaignId) {
        EVENTS.add("purchase:" + productId + ":" + currencyCode + ":" + price + ":" + campaignId);
    }

    public static void actionComplete(String actionId) {
        EVENTS.add("action:" + actionId);
    }

    public static void trackEvent(String name) {
        EVENTS.add("event:" + name);
    }

    public static void getCurrencyBalance(final TJGetCurrencyBalanceListener listener) {
        post(() -> {
            if (!connected) {
                listener.onGetCurrencyBalanceResponseFailure("Tapjoy is not connected");
            } else {
                listener.onGetCurrencyBalanceResponse(CURRENCY, balance());
            }
        });
    }

    public static void spendCurrency(final int amount, final TJSpendCurrencyListener listener) {
        post(() -> {
            synchronized (Tapjoy.class) {
                if (!connected || amount < 0 || amount > balance) {
                    listener.onSpendCurrencyResponseFailure("Balance too low or not connected");
                    return;
                }
                balance -= amount;
            }
            listener.onSpendCurrencyResponse(CURRENCY, balance());
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static synchronized int balance() {
        return balance;
    }

    /** Credits a placement's reward and tells the earned-currency listener. */
    static void earn(int amount) {
        synchronized (Tapjoy.class) {
            balance += amount;
        }
        if (earnedCurrencyListener != null) {
            earnedCurrencyListener.onEarnedCurrency(CURRENCY, amount);
        }
    }
}
