package com.sd.google.helloKittyCafe;

import static org.junit.Assert.*;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GalnofenWrapper;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.inapp.InAppPurchaseManager;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.NSNotification;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.Callbacks;
import galnofen.android.virtualgood.RestoreVirtualGoodsCallback;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

/** Job 19: catalogue and prices, purchases (the store answers unpaid), restore, purchase tracking. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VirtualGoodsTest
{
    private final List<String> failures = new ArrayList<String>();

    public void failed(NSNotification n)
    {
        failures.add(String.valueOf(n.userinfo()));
    }

    /** Runs first: it starts the game, so it sees the restore that follows the first catalogue query. */
    @Test
    public void catalogueRestoreAndAnUnpaidPurchaseThroughTheStore() throws Exception
    {
        List<Object> restored = new ArrayList<Object>();
        Callbacks.add((RestoreVirtualGoodsCallback) (goods, context, e) -> restored.add(e != null ? e : goods));
        GameHost h = SdkSession.menu();
        NSNotificationCenter.defaultCenter().addObserver(this, GalnofenWrapper.GalnofenPurchaseProductPackageFailNotification, "failed", null);
        assertEquals("nothing owned", "[[]]", restored.toString());
        h.touch(320, 120, 320, 120);
        h.run(2000);
        FruitCCInAppPurchase store = find(CCDirector.sharedDirector().getRunningScene());
        assertEquals("$0.99", store.packagePriceLabel.get(1).getString());
        assertEquals("$19.99", store.packagePriceLabel.get(5).getString());
        int points = GamePointManager.sharedManager().gamePoint();
        DCSprite price = store.packagePriceButtonSpritesMap.get(1);
        CGPoint at = price.convertToWorldSpace(CGPoint.make(price.getContentSize().width / 2, price.getContentSize().height / 2));
        h.touch(at.x, 320 - at.y, at.x, 320 - at.y);
        assertTrue(SdkSession.await(() -> SdkSession.events("SELECT ev FROM events").contains("galnofen:iap:purchaseRequested")));
        h.run(1000);
        assertFalse("cancelled: unlocked again", ((CCButton) price.getParent()).getIsLocked());
        assertEquals(points, GamePointManager.sharedManager().gamePoint());
        assertTrue(failures.isEmpty());
    }

    @Test
    public void failedPurchasesAreReportedToTheGame() throws Exception
    {
        SdkSession.menu();
        NSNotificationCenter.defaultCenter().addObserver(this, GalnofenWrapper.GalnofenPurchaseProductPackageFailNotification, "failed", null);
        GalnofenWrapper.purchaseProductPackage("9");
        assertEquals("not in the catalogue", "[null]", failures.toString());
        GalnofenWrapper.purchaseProductPackage("2");
        GalnofenWrapper.purchaseProductPackage("2");
        assertTrue("the store is busy with the first", SdkSession.await(() -> failures.size() == 2));
        assertEquals("{\"error\":\"210\"}", failures.get(1));
        assertTrue(SdkSession.await(() -> SdkSession.events("SELECT params FROM events WHERE ev = ?", "GalnofenInApp")
            .contains("{\"Package Dismissed\":\"210 " + InAppPurchaseManager.sharedManager().getCurrencyName() + "\"}")));
        SdkSession.host.run(1000);
        assertEquals("the first is cancelled", 2, failures.size());
    }

    private static FruitCCInAppPurchase find(CCNode n)
    {
        FruitCCInAppPurchase found = n instanceof FruitCCInAppPurchase ? (FruitCCInAppPurchase) n : null;
        for (CCNode c : n.getChildren()) found = found != null ? found : find(c);
        return found;
    }
}
