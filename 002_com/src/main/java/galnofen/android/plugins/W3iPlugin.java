/*
 * Connects the framework's takeover, message and install-referral interfaces to a W3iPublisher
 * offer wall. init builds the publisher from the appId, publisherId and offerwallName settings and
 * the package name, and it throws if any of them is missing. onCreate starts the publisher session
 * and onDestroy ends it. The activity from the latest onCreate or onResume is kept for currency
 * redemption in checkMessages, which turns redeemed balances into credit messages. Listeners of
 * shown offers are collected, and the next onResume counts as a dismissal, notifying and clearing
 * them all.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.w3i.advertiser.ReferralReceiver;
import com.w3i.offerwall.ApplicationInputs;
import com.w3i.offerwall.W3iCurrencyListener;
import com.w3i.offerwall.W3iPublisher;
import com.w3i.offerwall.business.Balance;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.messages.CreditsMessage;
import galnofen.android.core.messages.Message;
import galnofen.android.core.messages.MessageType;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.Listeners.MessagesListener;
import galnofen.android.core.plugin.Listeners.TakeoverListener;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;
import galnofen.android.core.plugin.interfaces.MessagesPlugin;
import galnofen.android.core.plugin.interfaces.TakeoverPlugin;
import galnofen.android.util.Logger;
import galnofen.android.util.WindowsInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * W3i Offerwall Plugin
 * 
 */
@Plugin(preload = true, version = "1.1")
public class W3iPlugin extends BasePlugin implements TakeoverPlugin, MessagesPlugin, InstallReferralPlugin,
        galnofen.android.core.plugin.interfaces.Plugin {
    private static final Logger log = new Logger(W3iPlugin.class);
    // current activity, used for currency redemption
    private Activity activity;
    private W3iPublisher w3iInstance;
    private WindowsInterceptor windowsInterceptor = new WindowsInterceptor();
    /**
     * Set from the ignoreMessage setting while the publisher is built; when true, checkMessages
     * reports failure at once.
     */
    private boolean ignoreMessage = false;
    /**
     * Holds the listeners of offers shown since the last onResume; they are cleared there after
     * each one is told of the dismissal.
     */
    private ArrayList<TakeoverListener> takeoverListeners = new ArrayList<TakeoverListener>();

    /**
     * @param receiptId
     * @param list
     * @return List<Message>
     */
    private List<Message> buildW3iPointsMessages(final String receiptId, final List<Balance> list) {
        // Returns one CreditsMessage per balance entry, and an empty list when the list is null.
        final List<Message> msgsList = new ArrayList<Message>();

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Each balance's amount string goes through Integer.parseInt, so a non-numeric
                // amount throws NumberFormatException; the receipt id goes into the message
                // params.
                msgsList.add(new CreditsMessage(W3iPlugin.class.getName(), "W3iBalance", new JSONObject() {
                    {
                        try {
                            put("recieptId", receiptId);
                        } catch (final JSONException e) {
                            log.d("error inputing receiptId", e);
                        }
                    }
                }, Integer.parseInt(list.get(i).getAmount()), "W3iBalance", 100L, 200L));
            }
        }
        return msgsList;
    }

    /**
     * To get the w3i Object Instance
     * 
     * @return W3iPublisher type
     */
    private W3iPublisher getW3iPublisher() {
        this.ignoreMessage = getEnvars().optBoolean("ignoreMessage", false);
        final ApplicationInputs applicationInputs = new ApplicationInputs();
        // An appId of 0 counts as missing because 0 is the fallback for an absent setting; any
        // missing value throws, so init stores no publisher.
        final int appId = getEnvars().optInt("appId", 0);
        final String pubUserId = getEnvars().optString("publisherId", null);
        final String appName = getEnvars().optString("offerwallName", null);
        final String packageName = getGalnofenContext().getPackageName();

        if (appId == 0 || pubUserId == null || pubUserId == null || appName == null || packageName == null) {
            throw new RuntimeException("W3iPlugin Json Parse Error");
        }
        applicationInputs.setAppId(appId);
        applicationInputs.setPublisherUserId(pubUserId);
        applicationInputs.setApplicationName(appName);
        applicationInputs.setPackageName(packageName);

        final W3iPublisher w3iPublisher = new W3iPublisher(getGalnofenContext().getContext(), applicationInputs);
        w3iPublisher.enableLogging(getEnvars().optBoolean("debug", false));
        return w3iPublisher;
    }

    @Override
    public void checkMessages(final MessagesListener listener, final MessageType... types) {
        // Failure is reported when messages are ignored, when no activity has been seen yet, or
        // when the current activity is finishing, because redemption takes an activity.
        if (ignoreMessage || activity == null || activity.isFinishing()) {
            listener.onMessagesFailed(new GalnofenException("[W3iPlugin]Messages ignored"));
            return;
        }
        boolean needCreditMessage = false;
        // Only a Credits type triggers redemption; with no types, or none of type Credits, the
        // listener gets an empty list right away.
        for (final MessageType type : types) {
            if (type == MessageType.Credits) {
                needCreditMessage = true;
                break;
            }
        }

        if (needCreditMessage) {
            // The listener is answered from onRedeem, with messages built using an empty receipt
            // id.
            w3iInstance.redeemCurrency(activity, new W3iCurrencyListener() {
                @Override
                public void onRedeem(final List<Balance> list) {
                    listener.onMessagesReceived(buildW3iPointsMessages("", list));
                    log.d("w3i message received.");
                }
            });
            log.d("w3i message requested.");
        } else {
            listener.onMessagesReceived(new ArrayList<Message>());
        }
    }

    @Override
    public void init() {
        w3iInstance = getW3iPublisher();
    }

    @Override
    public boolean isAvailable(final String adZone, final String adType) {
        // Zone and type are ignored; availability needs only a network connection and a publisher
        // built by init.
        return getGalnofenContext().isOnline() && w3iInstance != null;
    }

    @Override
    public void loadTakeover(final String adZone, final String adType, final TakeoverListener listener,
            final Activity currentActivity) {
        // Loading is reported as finished before the listener is asked whether to show, and a
        // listener that declines is not kept.
        listener.didFinishedLoadingTakeover();
        // Only "featured" shows the featured offer over the given activity; every other type,
        // including the "offerwall" passed by the three-argument overload, shows the offer wall.
        if (adType.equals("featured")) {
            if (listener.shouldShowTakeover()) {
                w3iInstance.showFeaturedOffer(currentActivity);
                takeoverListeners.add(listener);
            }
        } else {
            if (listener.shouldShowTakeover()) {
                w3iInstance.showOfferWall();
                takeoverListeners.add(listener);
            }
        }
    }

    @Override
    public void loadTakeover(final String adZone, final TakeoverListener listener, final Activity currentActivity) {
        loadTakeover(adZone, "offerwall", listener, currentActivity);
    }

    @Override
    public void onCreate(final Activity curActivity) {
        super.onCreate(curActivity);
        // The session starts only if init produced a publisher; the activity is recorded either
        // way for checkMessages.
        if (w3iInstance != null) {
            w3iInstance.createSession();
        }
        activity = curActivity;
    }

    @Override
    public void onDestroy(final Activity curActivity) {
        if (w3iInstance != null) {
            w3iInstance.endSession();
        }
        super.onDestroy(curActivity);
    }

    /*
     * (non-Javadoc)
     * @see
     * galnofen.android.core.plugin.interfaces.InstallReferralPlugin#onInstall
     * (android.content.Context, android.content.Intent)
     */
    @Override
    public void onInstall(final Context context, final Intent intent) {
        // Install referral intents are handed to a new ReferralReceiver instance, as if it had
        // received the broadcast.
        new ReferralReceiver().onReceive(context, intent);
    }

    @Override
    public void onResume(final Activity curActivity) {
        // The activity is updated before dismiss handling, so later checkMessages calls use the
        // resumed activity.
        activity = curActivity;
        super.onResume(curActivity);

        // Any resume after an offer was shown counts as its dismissal; each registered listener is
        // notified once and the list is emptied.
        if (takeoverListeners.size() != 0) {
            log.d("[ dismiss detection ] should dismiss");
            for (int i = 0; i < takeoverListeners.size(); i++) {
                takeoverListeners.get(i).onDismissTakeover();
            }
            takeoverListeners.clear();
        } else {
            log.d("[ dismiss detection ] no takeoverlistener");
        }
    }
}
