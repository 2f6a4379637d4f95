/*
 * Drives the prepare-phase purchase dialogs through the shared stage session. Each buy starts from
 * zero coins and zero points, so its first confirm must fall through to the points store. After
 * back, buy adds exactly the price, and the confirm must then empty both balances. The single test
 * chains five such buys and checks each outcome: a level, a hired cook, a cleared obstacle
 * replaced by a table, and that table saved in the profile. Then a cancel, a slot that stays shut
 * and a tap during the running day must each leave 1000 coins untouched.
 */
package com.sd.google.helloKittyCafe;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.inapp.CCInAppPurchase;
import com.velvovan.dcgt.stage.CCStagePurchaseView;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.NSArray;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.PrettyObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 10 in the prepare phase: buy and upgrade facilities, hire and upgrade staff, clear an obstacle,
 * each through its purchase dialog; money and points checked (a price equal to the balance buys), the
 * store when short, back closing the store, cancel, and no dialog once the day runs.
 */
@RunWith(RobolectricTestRunner.class)
public class StagePurchaseTest extends StageSession
{
    /**
     * Shared points balance that both the helper and the test add to; it must be zero whenever buy
     * is entered.
     */
    private final GamePointManager points = GamePointManager.sharedManager();

    /** Taps o, checks its dialog shows, pays exactly the price (coins or points) and buys. */
    private void buy(PrettyObject o, int money, int gamePoints) throws InterruptedException
    {
        tap(o.sprite());
        assertTrue(top() instanceof CCStagePurchaseView);
        tap("btn_hire.png");
        // Both balances are zero at this point, so the confirm cannot pay and opens the points
        // store over the dialog instead.
        assertTrue("short: the store instead", top() instanceof CCInAppPurchase);
        host.key(KeyEvent.KEYCODE_BACK);
        host.run(500);
        assertTrue("back closes the store only", top() instanceof CCStagePurchaseView);
        // Adding exactly the price and then ending at zero proves the charge equals it: for
        // example, 300 coins in and 0 left.
        s.addMoney(money);
        points.addGamePoint(gamePoints);
        tap("btn_hire.png");
        // A completed buy closes the purchase dialog, so no overlay remains.
        assertNull(top());
        assertEquals(0, s.mMoney);
        assertEquals(0, points.gamePoint());
    }

    @Test
    public void buyUpgradeHireAndClearWithTheirPrices() throws Exception
    {
        enter();
        // buy relies on this zero balance at its first call.
        assertEquals(0, s.mMoney);
        buy(s.findFacilityByID(4201), 300, 0);
        assertEquals("table upgraded", 2, s.findFacilityByID(4201).getLevel());
        buy(s.findStaffByDNAID(12), 300, 0);
        assertEquals("cook hired", 1, s.findStaffByDNAID(12).getLevel());
        buy(s.findStaffByDNAID(11), 500, 0);
        assertEquals("waiter upgraded", 2, s.findStaffByDNAID(11).getLevel());
        buy(s.findObstacleByID(4203), 200, 0);
        assertNull("slot cleared", s.findObstacleByID(4203));
        assertEquals("a table in its place", 42, s.findFacilityByID(4203).getDnaID());
        boolean saved = false;
        // An entry with ID 4203 anywhere in the saved list is enough; |= keeps the flag once it is
        // set, so the order of entries does not matter.
        for (Object e : (NSArray) DCProfileManager.sharedManager().getCurrentProfile().dict().getData("stage/4/changes/addFacilities")) {
            saved |= ((NSNumber) ((NSDictionary) e).getData("ID")).intValue() == 4203;
        }
        assertTrue(saved);
        // Paid in points only: no coins are added, and 10 points are.
        buy(s.findFacilityByID(1801), 0, 10);
        assertEquals("music box bought with points", 2, s.findFacilityByID(1801).getLevel());

        // Coins for the three checks below, each of which must leave the 1000 unchanged.
        s.addMoney(1000);
        tap(s.findFacilityByID(4202).sprite());
        tap("Btn_X.png");
        assertNull("cancel buys nothing", top());
        assertEquals(1, s.findFacilityByID(4202).getLevel());
        assertEquals(1000, s.mMoney);
        tap(s.findObstacleByID(4204).sprite());
        assertNull("this slot opens at level 3", top());

        // READY starts the day; after it, a facility tap must open nothing and spend nothing.
        tap("Btn_ready.png");
        assertEquals(STAGE_STATE.STAGE_PLAYING, s.stageState);
        tap(s.findFacilityByID(4202).sprite());
        assertNull("no purchases while the day runs", top());
        assertEquals(1000, s.mMoney);
    }
}
