/*
 * Opens the exchange from the top bar and turns points into coins, starting from zero of each.
 * Each confirm either pays, or opens the points store over the exchange when fewer than 10 points
 * remain, leaving both balances unchanged. Back returns from the store to the exchange. The
 * stage's coins are also read from the profile, which shows the exchange is saved at once.
 */
package com.sd.google.helloKittyCafe;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import com.velvovan.dcgt.inapp.CCInAppPurchase;
import com.velvovan.dcgt.stage.CCStageTransferPtView;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.NSNumber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 13: points to coins at 10 points for 500 from the top bar, the store while points are short, saved. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest extends StageSession
{
    @Test
    public void pointsBecomeCoinsTenForFiveHundred() throws Exception
    {
        GamePointManager points = GamePointManager.sharedManager();
        enter();
        tap("Top_03.png");
        assertTrue(top() instanceof CCStageTransferPtView);
        tap("btn_base03.png");
        assertTrue("no points: the store", top() instanceof CCInAppPurchase);
        host.key(KeyEvent.KEYCODE_BACK);
        host.run(500);
        assertTrue(top() instanceof CCStageTransferPtView);
        assertEquals(0, s.mMoney);

        // 25 points allow two exchanges: points go 25 to 15 to 5 while coins go 0 to 500 to 1000.
        points.addGamePoint(25);
        tap("btn_base03.png");
        assertEquals(500, s.mMoney);
        assertEquals(15, points.gamePoint());
        assertNotNull("points shown", find("15"));
        tap("btn_base03.png");
        assertEquals(1000, s.mMoney);
        assertEquals(5, points.gamePoint());
        tap("btn_base03.png");
        // 5 is below the 10 needed, so the store opens and nothing is spent.
        assertTrue("5 points are too few", top() instanceof CCInAppPurchase);
        assertEquals(1000, s.mMoney);
        assertEquals(5, points.gamePoint());
        assertEquals(1000, ((NSNumber) DCProfileManager.sharedManager().getCurrentProfile().dict().getData("stage/4/money")).intValue());
        host.key(KeyEvent.KEYCODE_BACK);
        host.run(500);
        // With the store closed by back, the close button then shuts the exchange.
        tap("Btn_X.png");
        assertNull(top());
    }
}
