/*
 * Opens the points store from the menu and checks that each of its five package buttons holds its
 * own quantity and price labels. It then locks all buttons and reports a purchase for package 6,
 * one past the five listed, after which every button must be unlocked.
 */
package com.sd.google.helloKittyCafe;

import static org.junit.Assert.*;

import com.velvovan.dcgt.GalnofenWrapper;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.inapp.InAppPurchaseManager;

import org.cocos2d.nodes.CCNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 3: the points store as the menu opens it (VirtualGoodsTest buys through it and sees the
 * unpaid purchase cancelled).
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest extends PlayerSession
{
    private static boolean locked(int i)
    {
        // Looks the button up by its two-digit sprite name, so i must be 1 to 9.
        return ((CCButton) find("point_package_0" + i + ".png")).getIsLocked();
    }

    @Test
    public void storeShowsEachPackageWithItsPriceAndAFailedPurchaseUnlocksIt() throws Exception
    {
        menu();
        tap(380, 120);
        String[] quantity = {"x 100", "x 210", "x 460", "x 1250", "x 3000"};
        String[] price = {"$0.99", "$1.99", "$3.99", "$9.99", "$19.99"};
        // Each buy button must sit inside its package and hold its own labels; package 1, for
        // example, holds x 100 and $0.99.
        for (int i = 1; i <= 5; i++) {
            CCNode buy = find("btn_buy_0" + i + ".png");
            assertTrue(find("point_package_0" + i + ".png").getChildren().contains(buy));
            assertTrue(buy.getChildren().contains(find(quantity[i - 1])));
            assertTrue(buy.getChildren().contains(find(price[i - 1])));
        }
        assertTrue(find("point_package_05.png").getChildren().contains(find("icon_king.png")));

        InAppPurchaseManager.sharedManager().lockInAppButtons(true);
        // Only packages 1 and 5 are sampled for the lock.
        assertTrue(locked(1) && locked(5));
        GalnofenWrapper.purchaseProductPackage("6");
        for (int i = 1; i <= 5; i++) assertFalse(locked(i));

        tap("Btn_X.png");
        assertNull(find("btn_buy_01.png"));
    }
}
