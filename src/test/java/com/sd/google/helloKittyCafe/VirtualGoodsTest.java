/*
 * Boots the game through the SDK session and drives in-app purchases from both ends. One end is
 * the store screen and the purchase wrapper; the other is the billing side, reached by swapping a
 * stubbed helper into the purchase plugin. Failures reach the test through the wrapper's failure
 * notification, which failed records as strings. SDK activity is read back from the event log with
 * SQL queries. Name ordering fixes the order in which the methods run, and the first method
 * depends on that order.
 */
package com.sd.google.helloKittyCafe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.util.Pair;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GalnofenWrapper;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.inapp.InAppPurchaseManager;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.NSNotification;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import galnofen.android.Callbacks;
import galnofen.android.iap.google.impl.util.IabHelper;
import galnofen.android.iap.google.impl.util.IabResult;
import galnofen.android.iap.google.impl.util.Inventory;
import galnofen.android.iap.google.impl.util.Purchase;
import galnofen.android.impl.GalnofenCore;
import galnofen.android.impl.plugins.GoogleiapPlugin;
import galnofen.android.virtualgood.RestoreVirtualGoodsCallback;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Job 19: catalogue and prices, purchases (the store answers unpaid), restore, purchase tracking. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VirtualGoodsTest
{
    /**
     * Userinfo of each failure notification as a string, in arrival order.
     */
    private final List<String> failures = new ArrayList<String>();

    public void failed(NSNotification n)
    {
        // String.valueOf turns a missing userinfo into "null", which is how an unknown package
        // shows up.
        failures.add(String.valueOf(n.userinfo()));
    }

    /** Runs first: it starts the game, so it sees the restore that follows the first catalogue query. */
    @Test
    public void catalogueRestoreAndAnUnpaidPurchaseThroughTheStore() throws Exception
    {
        List<Object> restored = new ArrayList<Object>();
        // Records each restore result, the error if there is one and otherwise the goods list; it
        // is registered before the boot so the first restore is caught.
        Callbacks.add((RestoreVirtualGoodsCallback) (goods, context, e) -> restored.add(e != null ? e : goods));
        GameHost h = SdkSession.menu();
        NSNotificationCenter.defaultCenter().addObserver(this, GalnofenWrapper.GalnofenPurchaseProductPackageFailNotification, "failed", null);
        // Exactly one restore, with an empty list.
        assertEquals("nothing owned", "[[]]", restored.toString());
        h.touch(320, 120, 320, 120);
        // The touch opens the points store, and the run gives the scene time to show before it is
        // searched.
        h.run(2000);
        FruitCCInAppPurchase store = find(CCDirector.sharedDirector().getRunningScene());
        // Price labels are keyed by package number starting at 1.
        assertEquals("$0.99", store.packagePriceLabel.get(1).getString());
        assertEquals("$19.99", store.packagePriceLabel.get(5).getString());
        int points = GamePointManager.sharedManager().gamePoint();
        DCSprite price = store.packagePriceButtonSpritesMap.get(1);
        // Centre of the price sprite in GL space; the touch flips y on the 320-pixel-high screen.
        CGPoint at = price.convertToWorldSpace(CGPoint.make(price.getContentSize().width / 2, price.getContentSize().height / 2));
        h.touch(at.x, 320 - at.y, at.x, 320 - at.y);
        // The request shows in the event log; the store's unpaid answer then cancels it while the
        // host runs on.
        assertTrue(SdkSession.await(() -> SdkSession.events("SELECT ev FROM events").contains("galnofen:iap:purchaseRequested")));
        h.run(1000);
        // The price sprite's parent is the package button, which must be unlocked again.
        assertFalse("cancelled: unlocked again", ((CCButton) price.getParent()).getIsLocked());
        assertEquals(points, GamePointManager.sharedManager().gamePoint());
        // A cancelled purchase does not post the failure notification.
        assertTrue(failures.isEmpty());
    }

    @Test
    public void failedPurchasesAreReportedToTheGame() throws Exception
    {
        SdkSession.menu();
        NSNotificationCenter.defaultCenter().addObserver(this, GalnofenWrapper.GalnofenPurchaseProductPackageFailNotification, "failed", null);
        // Package 9 is not in the catalogue, so its failure is posted before the call returns,
        // with no userinfo.
        GalnofenWrapper.purchaseProductPackage("9");
        assertEquals("not in the catalogue", "[null]", failures.toString());
        // Two requests for the same package: the second is refused while the first is still open.
        GalnofenWrapper.purchaseProductPackage("2");
        GalnofenWrapper.purchaseProductPackage("2");
        assertTrue("the store is busy with the first", SdkSession.await(() -> failures.size() == 2));
        assertEquals("{\"error\":\"210\"}", failures.get(1));
        // The dismissal is logged with the package quantity and the currency name.
        assertTrue(SdkSession.await(() -> SdkSession.events("SELECT params FROM events WHERE ev = ?", "GalnofenInApp")
            .contains("{\"Package Dismissed\":\"210 " + InAppPurchaseManager.sharedManager().getCurrencyName() + "\"}")));
        // The later cancel of the first purchase posts no failure, so the count stays at 2.
        SdkSession.host.run(1000);
        assertEquals("the first is cancelled", 2, failures.size());
    }

    @Test
    public void eachActivityUnregistersItsOwnPurchasesReceiver() throws Exception
    {
        SdkSession.menu();
        GoogleiapPlugin iap = GalnofenCore.get().getPlugin("googleiap", GoogleiapPlugin.class);
        Application app = RuntimeEnvironment.getApplication();
        // Receiver count before the calls; each onCreate below registers one, and each onDestroy
        // must remove its own activity's.
        int registered = shadowOf(app).getRegisteredReceivers().size();
        Activity first = Robolectric.buildActivity(Activity.class).create().get();
        Activity second = Robolectric.buildActivity(Activity.class).create().get();
        // Two bare activities give the plugin two separate registrations.
        iap.onCreate(first, null);
        SdkSession.host.run(100);
        iap.onCreate(second, null);
        SdkSession.host.run(100);
        assertEquals(registered + 2, shadowOf(app).getRegisteredReceivers().size());
        iap.onDestroy(first);
        iap.onDestroy(second);
        // Destroying both must bring the count back exactly to where it began.
        assertEquals(registered, shadowOf(app).getRegisteredReceivers().size());
    }

    /** The store says the item is owned already (bought before, not consumed): it is consumed, and again after a failed consume. */
    @Test
    public void ownedItemIsConsumedAndRetriedAfterAFailedConsume() throws Exception
    {
        SdkSession.menu();
        Purchase owned = new Purchase("{\"productId\":\"points_package_2\",\"purchaseToken\":\"t1\"}", "s1");
        List<Object> consumed = new ArrayList<Object>();
        // A stub billing helper: every purchase is answered as already owned, the inventory holds
        // the one owned purchase, and both consume forms record what they receive.
        IabHelper store = new IabHelper(RuntimeEnvironment.getApplication()) {
            @Override
            public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
            {
                // No purchase comes with the already-owned answer; the consume that follows takes
                // it from the inventory as a one-item list.
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned."), null);
            }

            @Override
            public Inventory queryInventory()
            {
                return new Inventory() {
                    @Override
                    public List<Purchase> getAllPurchases()
                    {
                        return List.of(owned);
                    }
                };
            }

            @Override
            public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
            {
                consumed.add(purchase);
                // answer runs after the add, so the size it sees includes this call.
                listener.onConsumeFinished(purchase, answer());
            }

            @Override
            public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener)
            {
                consumed.add(purchases);
                listener.onConsumeMultiFinished(purchases, List.of(answer()));
            }

            // The first consume meets a billing error (6), the next one goes through.
            private IabResult answer()
            {
                // After the first add the size is 1, which gives the error; from the second call
                // on, the result is OK.
                return new IabResult(consumed.size() == 1 ? 6 : BILLING_RESPONSE_RESULT_OK, "");
            }
        };
        // Setup runs on the stub before the stub replaces the plugin's helpers.
        store.startSetup(result -> { });
        SdkSession.host.run(100);
        Map<Activity, Pair<IabHelper, Boolean>> helpers = ReflectionHelpers.getField(GalnofenCore.get().getPlugin("googleiap", GoogleiapPlugin.class), "iapHelpers");
        // Every activity's helper becomes the stub, paired with true, so the purchase below goes
        // through it whichever activity is current.
        helpers.replaceAll((activity, helper) -> new Pair<IabHelper, Boolean>(store, true));
        GalnofenWrapper.purchaseProductPackage("2");
        // Two consumes: the failed first one and its retry.
        assertTrue(SdkSession.await(() -> consumed.size() == 2));
        SdkSession.host.run(500);
        // Both went through the list form with the same single owned purchase.
        assertEquals(List.of(List.of(owned), List.of(owned)), consumed);
    }

    private static FruitCCInAppPurchase find(CCNode n)
    {
        // Depth-first search that checks a node before its children; the first match is kept, and
        // later children are still visited but cannot replace it.
        FruitCCInAppPurchase found = n instanceof FruitCCInAppPurchase ? (FruitCCInAppPurchase) n : null;
        for (CCNode c : n.getChildren()) found = found != null ? found : find(c);
        return found;
    }
}
