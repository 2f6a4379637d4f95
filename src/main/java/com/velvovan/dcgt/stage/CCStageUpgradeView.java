/*
 * Runs the prepare-phase sidebar. It has four buttons on a shared background: staff and facility
 * toggle shopState, and the two skin buttons open a new CCStageStoreView. The reskin cycle works
 * like this. The store calls startReskin, which clears modifiedID and enters SHOP_RESKIN_DETAIL.
 * The stage passes tapped objects to reskinObject, which swaps sprites and records their ids. Each
 * change rebuilds the detail panel through refreshSkinPanel. The panel then calls
 * purchaseConfirmed followed by endReskin, or calls restoreSkin, which ends with endReskin.
 */
package com.velvovan.dcgt.stage;

import android.view.MotionEvent;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSMutableArray;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.PrettyFacility;
import com.velvovan.prettytemplate.PrettyObject;
import com.velvovan.prettytemplate.PrettyObstacle;
import com.velvovan.prettytemplate.PrettySkin;

/**
 * Prepare-phase shop sidebar: staff and facility tabs, and the facility-skin and wall/floor stores.
 * A skin chosen in a store starts reskin detail: tapped objects of the skin's type (handed over by
 * the stage through reskinObject) show the skin, a panel shows what it costs beyond the owned
 * skins, confirm charges (purchaseConfirmed) and cancel puts the old skins back (restoreSkin).
 */
public class CCStageUpgradeView extends CCStageView
{
    protected String mBGImagePath;
    protected String mButtonBGPath;
    protected String mStaffIconPath;
    protected String mFacilityIconPath;
    protected String mFacilitySkinIconPath;
    protected String mWallFloorSkinIconPath;
    protected DCSprite mStaffButton;
    protected DCSprite mFacilityButton;
    protected DCSprite mFacilitySkinButton;
    protected DCSprite mWallFloorSkinButton;
    protected float mButtonXPosition;
    public SHOP_STATE shopState = SHOP_STATE.SHOP_NONE;
    /**
     * Holds the ids of changed objects as decimal strings, each at most once, in the order they
     * were changed.
     */
    protected NSMutableArray modifiedID = new NSMutableArray();
    protected PrettySkin selectedSkin;
    protected String mCurCategory;
    public CCStageSkinInventoryView mSkinDetailInventoryView;
    public CCStageSkinPurchaseView mSkinDetailPriceView;

    public CCStageUpgradeView()
    {
        joinActiveViewList = false;
        onConfigureImagePaths();
        setupButtons();
    }

    protected void onConfigureImagePaths()
    {
    }

    private DCSprite sideButton(String icon, float y)
    {
        // Without a button background no sidebar button is made, even if the icon is set. If the
        // staff button is missing, mButtonXPosition stays 0.
        if (mButtonBGPath == null)
        {
            return null;
        }
        DCSprite b = new DCSprite(mButtonBGPath);
        if (icon != null)
        {
            DCSprite i = new DCSprite(icon);
            i.setPosition(b.getContentSize().width * 0.6f, b.getContentSize().height / 2);
            b.addChild(i);
        }
        // All buttons sit at x 0 in posFromXIB coordinates, with rows 44 apart.
        b.setPosition(posFromXIB(0, y));
        addChild(b, 1);
        return b;
    }

    protected void setupButtons()
    {
        mStaffButton = sideButton(mStaffIconPath, 57);
        mFacilityButton = sideButton(mFacilityIconPath, 101);
        mFacilitySkinButton = sideButton(mFacilitySkinIconPath, 145);
        mWallFloorSkinButton = sideButton(mWallFloorSkinIconPath, 189);
        if (mStaffButton != null)
        {
            mButtonXPosition = mStaffButton.getPosition().x;
        }
    }

    /** Staff / facility tab: toggles the state and slides its button out from the edge. */
    protected void select(SHOP_STATE state)
    {
        // Tapping the active tab again clears the state to SHOP_NONE. Passing SHOP_NONE always
        // leaves it SHOP_NONE.
        shopState = shopState == state ? SHOP_STATE.SHOP_NONE : state;
        for (DCSprite b : new DCSprite[] {mStaffButton, mFacilityButton})
        {
            if (b != null)
            {
                boolean out = shopState == (b == mStaffButton ? SHOP_STATE.SHOP_STAFF : SHOP_STATE.SHOP_FACILITY);
                // The selected button moves 20 × its scale to the right of the resting x (30 at
                // scale 1.5), and the other button returns to rest.
                b.setPosition(mButtonXPosition + (out ? 20 * b.getScaleX() : 0), b.getPosition().y);
            }
        }
    }

    protected void openStore(String category)
    {
        // Closes any open staff or facility tab first. A new store is built for each opening.
        select(SHOP_STATE.SHOP_NONE);
        CCStageStoreView store = (CCStageStoreView)AutoClass.newInstance("com.velvovan.dcgt.stage.CCStageStoreView");
        store.setStageViewController(stageViewController);
        store.showCategory(category);
        store.showView();
    }

    /** Called by the store with the chosen skin. */
    public void startReskin(PrettySkin skin)
    {
        selectedSkin = skin;
        mCurCategory = skin.getCategory();
        // Clears old ids so the first panel shows zero changes, which always gives the owned-skins
        // panel (extra ≤ 0).
        modifiedID.removeAllObjects();
        shopState = SHOP_STATE.SHOP_RESKIN_DETAIL;
        refreshSkinPanel();
    }

    private int indexOf(String id)
    {
        // Linear search by string equality. Returns -1 when the id is not present.
        for (int i = 0; i < modifiedID.count(); i++)
        {
            if (id.equals(modifiedID.objectAtIndex(i)))
            {
                return i;
            }
        }
        return -1;
    }

    private static String preSkin(PrettyObject o)
    {
        // Anything that is not a PrettyFacility is cast to PrettyObstacle, so callers must pass
        // only those two kinds.
        return o instanceof PrettyFacility ? ((PrettyFacility)o).getPreSkinName() : ((PrettyObstacle)o).getPreSkinName();
    }

    private static String imageName(PrettyObject o)
    {
        return o instanceof PrettyFacility ? ((PrettyFacility)o).getImageName() : ((PrettyObstacle)o).getImageName();
    }

    /** Reskin detail: a tapped object of the skin's type toggles between the new and its old skin. */
    public void reskinObject(PrettyObject o)
    {
        // The facility category takes only facilities; any other category, such as "wall_floor",
        // takes only obstacles. The object's DNA id must also equal the skin's type.
        boolean fits = "facility".equals(mCurCategory) ? o instanceof PrettyFacility : o instanceof PrettyObstacle;
        if (shopState != SHOP_STATE.SHOP_RESKIN_DETAIL || !fits || o.getDnaID() != selectedSkin.getType())
        {
            return;
        }
        String id = String.valueOf(o.getId());
        int i = indexOf(id);
        // A second tap on a changed object undoes it: the saved sprite goes back and the id is
        // dropped.
        if (i >= 0)
        {
            o.setSpriteWithFile(preSkin(o));
            modifiedID.removeObjectAtIndex(i);
        }
        else if (!selectedSkin.getImageName().equals(imageName(o)))
        {
            if (o instanceof PrettyFacility)
            {
                ((PrettyFacility)o).setPreSkinName(imageName(o));
            }
            else
            {
                ((PrettyObstacle)o).setPreSkinName(imageName(o));
            }
            o.setSpriteWithFile(selectedSkin.getImageName());
            modifiedID.addObject(id);
        }
        refreshSkinPanel();
    }

    protected void closeSkinPanels()
    {
        // Removes both panels, because refreshSkinPanel shows only one at a time.
        if (mSkinDetailInventoryView != null)
        {
            mSkinDetailInventoryView.removeView();
            mSkinDetailInventoryView = null;
        }
        if (mSkinDetailPriceView != null)
        {
            mSkinDetailPriceView.removeView();
            mSkinDetailPriceView = null;
        }
    }

    /** Shows the owned-skins panel while they cover the changes, else the price of the rest. */
    protected void refreshSkinPanel()
    {
        closeSkinPanels();
        int inventory = selectedSkin.getInventory();
        // extra is changed minus owned. For example, 5 changed with 3 owned puts 2 on the price
        // panel. 2 changed with 3 owned gives -1, so the owned panel shows 3.
        int extra = modifiedID.count() - inventory;
        CCStageView panel;
        if (extra <= 0)
        {
            panel = mSkinDetailInventoryView = (CCStageSkinInventoryView)AutoClass.newInstance("com.velvovan.dcgt.stage.CCStageSkinInventoryView",
                    new Class<?>[] {int.class, String.class}, new Object[] {inventory, selectedSkin.getImageName()});
            panel.setStageViewController(stageViewController);
        }
        else
        {
            panel = mSkinDetailPriceView = (CCStageSkinPurchaseView)AutoClass.newInstance("com.velvovan.dcgt.stage.CCStageSkinPurchaseView");
            panel.setStageViewController(stageViewController);
            mSkinDetailPriceView.setupWithItem(selectedSkin.getImageName(), extra, selectedSkin.getPurchaseGamePoint(), selectedSkin.getPurchaseMoney());
        }
        panel.willPauseStageOnEnter(false);
        panel.showView();
    }

    /** Leaves reskin detail (after confirm, or after restoreSkin). */
    public void endReskin()
    {
        closeSkinPanels();
        modifiedID.removeAllObjects();
        selectedSkin = null;
        shopState = SHOP_STATE.SHOP_NONE;
    }

    /** Charges the skins beyond the owned ones and returns the replaced skins to the inventory. */
    public void purchaseConfirmed()
    {
        // Charges nothing when not in reskin detail or when nothing changed.
        if (shopState != SHOP_STATE.SHOP_RESKIN_DETAIL || modifiedID.count() == 0)
        {
            return;
        }
        // With 5 changed and 3 owned, quantity is 2, charged at the points price (20 gives 40
        // points) or, without a points price, at the money price. A quantity of 0 or less is free.
        int quantity = modifiedID.count() - selectedSkin.getInventory();
        if (quantity > 0 && selectedSkin.getPurchaseGamePoint() > 0)
        {
            GamePointManager.sharedManager().spendGamePoint(selectedSkin.getPurchaseGamePoint() * quantity);
        }
        else if (quantity > 0)
        {
            stage.addMoney(-selectedSkin.getPurchaseMoney() * quantity);
        }
        for (int i = 0; i < modifiedID.count(); i++)
        {
            int id = Integer.valueOf((String)modifiedID.objectAtIndex(i));
            PrettyObject o = "facility".equals(mCurCategory) ? stage.findFacilityByID(id) : stage.findObstacleByID(id);
            // Each replaced old skin adds 1 to the profile inventory under the selected skin's
            // category and type. The pre-skin is then set to the new image, so a later restore
            // keeps the new skin.
            changeSkinInventory(selectedSkin.getCategory(), selectedSkin.getType(), preSkin(o), 1);
            if (o instanceof PrettyFacility)
            {
                ((PrettyFacility)o).setPreSkinName(imageName(o));
            }
            else
            {
                ((PrettyObstacle)o).setPreSkinName(imageName(o));
            }
        }
        modifiedID.removeAllObjects();
        // Remaining owned count is max(0, −quantity). With 3 owned and 2 used, quantity is −1,
        // leaving 1; with 5 used, quantity is 2, leaving 0.
        selectedSkin.setInventory(Math.max(0, -quantity));
    }

    /** Adds delta to the owned count of a skin (profile skins/category/type/imageName). */
    public void changeSkinInventory(String category, int type, String imageName, int delta)
    {
        NSMutableDictionary d = DCProfileManager.sharedManager().getCurrentProfile().dict();
        // Walks the profile dictionary through skins → category → type, creating any missing
        // level, so the first write for a new type builds the whole path.
        for (String key : new String[] {"skins", category, String.valueOf(type)})
        {
            NSMutableDictionary next = (NSMutableDictionary)d.objectForKey(key);
            if (next == null)
            {
                next = new NSMutableDictionary();
                d.setObject(next, key);
            }
            d = next;
        }
        NSNumber n = (NSNumber)d.objectForKey(imageName);
        // The count is floored at 0, so 1 with delta −3 stores 0. All profiles are saved on every
        // call, once per object in purchaseConfirmed.
        d.setObject(NSNumber.numberWithInt(Math.max(0, (n == null ? 0 : n.intValue()) + delta)), imageName);
        DCProfileManager.sharedManager().saveAllProfiles();
    }

    /** Puts the old skins back on the changed objects and leaves reskin detail. */
    public void restoreSkin()
    {
        for (int i = 0; i < modifiedID.count(); i++)
        {
            int id = Integer.valueOf((String)modifiedID.objectAtIndex(i));
            PrettyObject o = "facility".equals(mCurCategory) ? stage.findFacilityByID(id) : stage.findObstacleByID(id);
            // Ids whose object can no longer be found are skipped. The others get back the
            // pre-skin that reskinObject saved before swapping.
            if (o != null)
            {
                o.setSpriteWithFile(preSkin(o));
            }
        }
        endReskin();
    }

    /** Sidebar taps; everything else (and all taps in reskin detail) goes on to the stage. */
    @Override
    public boolean ccTouchesBegan(MotionEvent event)
    {
        // Returns false whenever the sidebar is hidden or in reskin detail, so object taps reach
        // the stage's reskinObject path.
        if (shopState == SHOP_STATE.SHOP_RESKIN_DETAIL || !getVisible())
        {
            return false;
        }
        if (StageViewController.touched(mStaffButton, event))
        {
            select(SHOP_STATE.SHOP_STAFF);
        }
        else if (StageViewController.touched(mFacilityButton, event))
        {
            select(SHOP_STATE.SHOP_FACILITY);
        }
        else if (StageViewController.touched(mFacilitySkinButton, event))
        {
            openStore("facility");
        }
        else if (StageViewController.touched(mWallFloorSkinButton, event))
        {
            openStore("wall_floor");
        }
        else
        {
            return false;
        }
        return true;
    }
}
