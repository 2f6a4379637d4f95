/*
 * Purchase dialog whose constructor builds the background and the fixed buttons and icons.
 * setPurchaseViewTitle then loads one item and switches between point display and money display.
 * Each update call rechecks affordability, greys or whitens OK, and refreshes the balance labels.
 * OK checks points before money to choose among the points store, the coin exchange or the
 * purchase itself. Cancel closes through the controller when this is the stage's purchase view.
 */
package com.velvovan.dcgt.stage;

import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.text.TextFormat;

import org.cocos2d.types.ccColor3B;

/**
 * Buy / upgrade / hire dialog for the stage's selected object. OK buys through
 * PrettyStage.purchaseOKCallBack when money and points suffice; otherwise it opens the points
 * store (points short) or the coin exchange (money short).
 */
public class CCStagePurchaseView extends CCStageView
{
    protected String mBGImagePath;
    protected String mGamePointIconPath;
    protected String mGetGamePtButtonPath;
    protected String mMoneyIconPath;
    protected String mGetMoneyButtonPath;
    protected String mPurchaseOKButtonPath;
    protected String mPurchaseCancelButtonPath;
    protected String mGamePointBGPath;
    protected TextFormat mPurchaseOKBtnLabelFont;
    protected TextFormat mPurchaseViewTitleFont;
    protected TextFormat mPurchaseItemNameFont;
    protected TextFormat mPurchaseItemDescFont;
    protected TextFormat mPurchaseItemCostFont;
    protected TextFormat mGamePointLabelFont;
    protected TextFormat mGetGamePtBtnLabelFont;
    protected TextFormat mGetMoneyBtnLabelFont;
    protected DCSprite mBGImage;
    protected DCSprite mGamePointBG;
    protected DCSprite mGamePointIcon;
    protected DCSprite mMoneyIcon;
    protected DCSprite mPurchaseItemThumbnail;
    protected DCSprite mDimBackGround;
    protected CCButton mGetGamePtButton;
    protected CCButton mGetMoneyButton;
    protected CCButton mPurchaseOKButton;
    protected CCButton mPurchaseCancelButton;
    protected CCLabel_iPhone mGetGamePtBtnLabel;
    protected CCLabel_iPhone mGetMoneyBtnLabel;
    protected CCLabel_iPhone mPurchaseOKBtnLabel;
    protected CCLabel_iPhone mPurchaseItemCost;
    protected CCLabel_iPhone mPurchaseItemDesc;
    protected CCLabel_iPhone mPurchaseItemName;
    protected CCLabel_iPhone mPurchaseViewTitle;
    protected int _money;
    protected int _gamePt;

    public CCStagePurchaseView()
    {
        onConfigureImagePaths();
        setupBackgroundSprite();
        setupButtons();
    }

    protected void onConfigureImagePaths()
    {
    }

    @Override
    public void showView()
    {
        super.showView();
        showBottomBanner();
    }

    protected void setupBackgroundSprite()
    {
        mBGImage = addCentredBackground(mBGImagePath);
    }

    /**
     * A null path yields a null button instead of failing. Buttons go at z 5 and sprites at z 6,
     * so icons draw over buttons.
     */
    protected CCButton addButton(String path, float x, float y)
    {
        if (path == null)
        {
            return null;
        }
        CCButton b = new CCButton(path);
        b.setPosition(posFromXIB(x, y));
        addChild(b, 5);
        return b;
    }

    protected DCSprite addSprite(String path, float x, float y)
    {
        if (path == null)
        {
            return null;
        }
        DCSprite s = new DCSprite(path);
        s.setPosition(posFromXIB(x, y));
        addChild(s, 6);
        return s;
    }

    protected void setupButtons()
    {
        // The points background, the get-points button and the get-money button share (373, 68),
        // and both price icons share (260, 270). setPurchaseViewTitle makes only one of each set
        // visible.
        mGamePointBG = addSprite(mGamePointBGPath, 373, 68);
        mGetGamePtButton = addButton(mGetGamePtButtonPath, 373, 68);
        mGetMoneyButton = addButton(mGetMoneyButtonPath, 373, 68);
        mPurchaseOKButton = addButton(mPurchaseOKButtonPath, 300, 270);
        mPurchaseCancelButton = addButton(mPurchaseCancelButtonPath, 440, 40);
        mGamePointIcon = addSprite(mGamePointIconPath, 260, 270);
        mMoneyIcon = addSprite(mMoneyIconPath, 260, 270);
        // The balance labels start empty and are filled by update.
        mGetGamePtBtnLabel = StageViewController.labelOn(mGetGamePtButton, "", mGetGamePtBtnLabelFont);
        mGetMoneyBtnLabel = StageViewController.labelOn(mGetMoneyButton, "", mGetMoneyBtnLabelFont);
        mPurchaseOKBtnLabel = StageViewController.labelOn(mPurchaseOKButton, "OK", mPurchaseOKBtnLabelFont);
    }

    /**
     * Creates the label on first use and only changes its text afterwards. A null font or text
     * returns the label unchanged, which may still be null, so callers must store the result.
     */
    private CCLabel_iPhone text(CCLabel_iPhone label, String s, TextFormat font, int z)
    {
        if (font == null || s == null)
        {
            return label;
        }
        if (label == null)
        {
            label = CCLabel_iPhone.makeLabel(s, font, false);
            addChild(label, z);
        }
        else
        {
            label.setString(s);
        }
        return label;
    }

    /** itemCost is the money price, itemCostType the point price (a point price wins). */
    public void setPurchaseViewTitle(String title, String itemImageName, String itemName, String itemDescription, int itemCost, int itemCostType)
    {
        // itemCost goes to _money and itemCostType to _gamePt; any point price above 0 selects
        // point display.
        _money = itemCost;
        _gamePt = itemCostType;
        boolean points = _gamePt > 0;
        mPurchaseViewTitle = text(mPurchaseViewTitle, title, mPurchaseViewTitleFont, 9);
        mPurchaseItemName = text(mPurchaseItemName, itemName, mPurchaseItemNameFont, 9);
        mPurchaseItemDesc = text(mPurchaseItemDesc, itemDescription, mPurchaseItemDescFont, 9);
        // The previous thumbnail is removed so repeated calls do not stack pictures.
        if (mPurchaseItemThumbnail != null)
        {
            mPurchaseItemThumbnail.removeFromParentAndCleanup(true);
            mPurchaseItemThumbnail = null;
        }
        if (itemImageName != null)
        {
            mPurchaseItemThumbnail = addSprite(itemImageName, 125, 180);
            // addSprite places it at z 6; reordering lifts it to z 8.
            reorderChild(mPurchaseItemThumbnail, 8);
        }
        // The cost label is made only once. It becomes a child of the OK button when that exists,
        // so it moves with the button.
        if (mPurchaseItemCostFont != null && mPurchaseItemCost == null)
        {
            mPurchaseItemCost = CCLabel_iPhone.makeLabel("", mPurchaseItemCostFont, false);
            if (mPurchaseOKButton != null)
            {
                mPurchaseOKButton.addChild(mPurchaseItemCost, 2);
            }
            else
            {
                addChild(mPurchaseItemCost, 9);
            }
        }
        if (mPurchaseItemCost != null)
        {
            // For example, itemCost 500 with itemCostType 20 shows "20", and itemCostType 0 shows
            // "500".
            mPurchaseItemCost.setString(String.valueOf(points ? _gamePt : _money));
        }
        // Point-related nodes are visible only for a point price, and the money nodes in the next
        // loop only for a money price.
        for (DCSprite s : new DCSprite[] {mGamePointIcon, mGetGamePtButton, mGamePointBG})
        {
            if (s != null)
            {
                s.setVisible(points);
            }
        }
        for (DCSprite s : new DCSprite[] {mMoneyIcon, mGetMoneyButton})
        {
            if (s != null)
            {
                s.setVisible(!points);
            }
        }
        setupPositions();
    }

    public void withDimBackGroundShown(boolean b)
    {
        // The dim sprite is created once and reused. Passing false before it exists does nothing,
        // and z 0 keeps it beneath every other child. Opacity 128 out of 255 is about half.
        if (b && mDimBackGround == null)
        {
            mDimBackGround = new DCSprite("black.png");
            mDimBackGround.setOpacity(128);
            mDimBackGround.setPosition(screenCenter());
            GameUnit.scale(mDimBackGround, GameUnit.ScaleType.STRETCH_TO_FULL_SCREEN);
            addChild(mDimBackGround, 0);
        }
        if (mDimBackGround != null)
        {
            mDimBackGround.setVisible(b);
        }
    }

    protected boolean hasEnoughMoney()
    {
        // Without a stage, money counts as enough. For example, _money 300 against mMoney 250
        // gives false.
        return stage == null || _money <= stage.mMoney;
    }

    protected boolean hasEnoughPoints()
    {
        // A point price of 0 passes whenever the balance is 0 or more, so money-only items are
        // judged by money alone.
        return _gamePt <= GamePointManager.sharedManager().gamePoint();
    }

    /** Greys the OK button while the price is not affordable. */
    public boolean checkItemCanBuy()
    {
        // Both prices are checked, even though only one is displayed.
        boolean can = hasEnoughMoney() && hasEnoughPoints();
        if (mPurchaseOKButton != null)
        {
            mPurchaseOKButton.setColor(can ? ccColor3B.ccWHITE : ccColor3B.ccGRAY);
        }
        return can;
    }

    public void OKOnClick()
    {
        RootActivity root = rootActivity();
        // Points are checked first, so an item short on both opens the points store.
        if (!hasEnoughPoints())
        {
            if (root != null)
            {
                root.showInAppPurchaseView(stageViewController);
            }
        }
        else if (!hasEnoughMoney())
        {
            // This is reached only when points suffice but money does not.
            stageViewController.showTransferPointView();
        }
        else
        {
            // The stage is told of the purchase before the dialog hides.
            stage.purchaseOKCallBack();
            hideView();
        }
    }

    private static void show(CCLabel_iPhone label, String s)
    {
        // setString is skipped when the text is unchanged, so per-update calls only touch the
        // label when a balance moves.
        if (label != null && !s.equals(label.text))
        {
            label.setString(s);
        }
    }

    @Override
    public void update(float dt)
    {
        // OK is recoloured on every update, so it turns white as soon as the balances become large
        // enough.
        checkItemCanBuy();
        show(mGetGamePtBtnLabel, String.valueOf(GamePointManager.sharedManager().gamePoint()));
        if (stage != null)
        {
            show(mGetMoneyBtnLabel, String.valueOf(stage.mMoney));
        }
    }

    @Override
    public boolean ccTouchesBegan(MotionEvent event)
    {
        if (!isUnderAnimation)
        {
            if (StageViewController.touched(mPurchaseOKButton, event))
            {
                OKOnClick();
            }
            else if (StageViewController.touched(mPurchaseCancelButton, event))
            {
                // Only the instance registered as the stage's purchase view closes through the
                // controller; any other instance calls hideView.
                if (stageViewController != null && stage.purchaseView == this)
                {
                    stageViewController.hidePurchaseView();
                }
                else
                {
                    hideView();
                }
            }
            else if (StageViewController.touched(mGetGamePtButton, event) && rootActivity() != null)
            {
                rootActivity().showInAppPurchaseView(stageViewController);
            }
            else if (StageViewController.touched(mGetMoneyButton, event))
            {
                stageViewController.showTransferPointView();
            }
        }
        return super.ccTouchesBegan(event);
    }
}
