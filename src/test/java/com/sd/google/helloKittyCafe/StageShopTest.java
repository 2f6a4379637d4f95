/*
 * Works through the skin stores of the prepare screen. reskin opens the facility-skin store, picks
 * an icon and applies it to a table as a preview. A confirm view then decides whether the skin
 * stays: the purchase view for a new skin, the inventory view for an owned one. owned reads stock
 * counts straight from the profile, so the test can see a replaced skin return to stock and a
 * reapplied one leave it. Balances start at zero, so each paid confirm first lands in the exchange
 * or the points store, and backing out must undo the unconfirmed preview.
 */
package com.sd.google.helloKittyCafe;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.inapp.CCInAppPurchase;
import com.velvovan.dcgt.stage.CCStageSkinInventoryView;
import com.velvovan.dcgt.stage.CCStageSkinPurchaseView;
import com.velvovan.dcgt.stage.CCStageStoreView;
import com.velvovan.dcgt.stage.CCStageTransferPtView;
import com.velvovan.dcgt.stage.CCStageVIPPopUpView;
import com.velvovan.dcgt.stage.SHOP_STATE;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.PrettyFacility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 11: the skin stores of the prepare sidebar (tiles, tabs), a skin bought for coins, an owned
 * skin put back on for free, a points skin cancelled by back, READY dropping an unconfirmed skin,
 * and the VIP day offered on day 5.
 */
@RunWith(RobolectricTestRunner.class)
public class StageShopTest extends StageSession
{
    private static int owned(String skin)
    {
        // Stock of one skin for the table DNA (42); a missing entry counts as 0.
        Object n = DCProfileManager.sharedManager().getCurrentProfile().dict().getData("skins/facility/42/" + skin);
        return n == null ? 0 : ((NSNumber) n).intValue();
    }

    /** Picks a table skin in the facility-skin store and puts it on the table. */
    private void reskin(String icon, PrettyFacility table) throws InterruptedException
    {
        // Opens the facility-skin store from the sidebar; the store view must be on top before an
        // icon is picked.
        tap("Btn_base_x3.png");
        assertTrue(top() instanceof CCStageStoreView);
        tap(icon);
        // Picking an icon puts the upgrade view into its reskin-detail state, in which the next
        // table tap applies the skin.
        assertEquals(SHOP_STATE.SHOP_RESKIN_DETAIL, s.UpgradeView.shopState);
        tap(table.sprite());
    }

    @Test
    public void skinsBoughtOwnedCancelledAndTheVipDay() throws Exception
    {
        GamePointManager points = GamePointManager.sharedManager();
        enter();
        PrettyFacility t1 = s.findFacilityByID(4201), t2 = s.findFacilityByID(4202);
        reskin("icon_Table_17.png", t1);
        // The skin shows on the table at once, before anything is paid.
        assertEquals("Table_17.png", t1.getImageName());
        assertTrue(top() instanceof CCStageSkinPurchaseView);
        tap("btn_yes.png");
        assertTrue("coins short: the exchange", top() instanceof CCStageTransferPtView);
        host.key(KeyEvent.KEYCODE_BACK);
        host.run(500);
        // Adding exactly 100 coins and ending at zero shows the skin costs 100.
        s.addMoney(100);
        tap("btn_yes.png");
        assertEquals(0, s.mMoney);
        assertEquals(SHOP_STATE.SHOP_NONE, s.UpgradeView.shopState);
        assertEquals("Table_17.png", t1.getImageName());
        // The skin the table wore before goes back into stock.
        assertEquals("the replaced skin is kept", 1, owned("Table_07.png"));

        reskin("icon_Table_07.png", t1);
        assertTrue(top() instanceof CCStageSkinInventoryView);
        tap("btn_yes.png");
        assertEquals("Table_07.png", t1.getImageName());
        assertEquals("owned: free", 0, s.mMoney);
        // Putting an owned skin back on takes it out of stock and returns the one it replaced.
        assertEquals(0, owned("Table_07.png"));
        assertEquals(1, owned("Table_17.png"));

        // t2 wears Table_17 before this preview, which is the skin the cancel below must restore.
        reskin("icon_Table_21.png", t2);
        assertEquals("Table_21.png", t2.getImageName());
        tap("btn_yes.png");
        assertTrue("points short: the store", top() instanceof CCInAppPurchase);
        // The first back closes the points store and the second closes the purchase view, which
        // drops the preview.
        host.key(KeyEvent.KEYCODE_BACK);
        host.run(500);
        host.key(KeyEvent.KEYCODE_BACK);
        host.run(500);
        assertEquals("back cancels the reskin", "Table_17.png", t2.getImageName());
        assertEquals(SHOP_STATE.SHOP_NONE, s.UpgradeView.shopState);

        // A second store with floor and wall tabs; switching tabs replaces the listed icons rather
        // than adding to them.
        tap("Btn_base_x4.png");
        assertNotNull(find("icon_Floor_012.png"));
        tap("shoptab_wall.png");
        assertNotNull(find("icon_Wall_012.png"));
        assertNull(find("icon_Floor_012.png"));
        tap(470, 310);
        assertNull("a tap beside the store closes it", top());

        // Day 5 makes READY offer the VIP day, and the stage stays in prepare until the offer is
        // answered.
        s.setDay(5);
        reskin("icon_Table_21.png", t2);
        tap("Btn_ready.png");
        assertEquals("READY drops the unconfirmed skin", "Table_17.png", t2.getImageName());
        assertTrue("day 5 offers a VIP day", top() instanceof CCStageVIPPopUpView);
        assertEquals(STAGE_STATE.STAGE_PREPARE, s.stageState);
        // With zero points, YES opens the points store; after back, 5 points are added and the
        // second YES spends exactly them.
        tap("YES");
        assertTrue(top() instanceof CCInAppPurchase);
        host.key(KeyEvent.KEYCODE_BACK);
        host.run(500);
        points.addGamePoint(5);
        tap("YES");
        assertEquals(STAGE_STATE.STAGE_PLAYING, s.stageState);
        assertTrue(s.mIsVIPDay);
        assertEquals(0, points.gamePoint());
        // Waits up to 10 s for a customer at facility 4001, whose money factor then shows the VIP
        // pricing.
        assertTrue(until(10000, () -> !s.findFacilityByID(4001).getFacilityUserArray().isEmpty()));
        assertEquals("VIP customers pay double", 2, s.findFacilityByID(4001).getFacilityUserArray().get(0).getMoneyFactor(), 0);
    }
}
