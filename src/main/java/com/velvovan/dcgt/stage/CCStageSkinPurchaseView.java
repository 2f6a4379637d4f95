/*
 * Shows what the changed skins cost beyond the owned ones, and lets the player pay or cancel. The
 * upgrade view constructs it, sets its controller and calls setupWithItem. That call builds the
 * background and buttons, then the labels, then runs checkEnoughMoney. The price is in game points
 * when mGamePoint is positive, and otherwise in the stage's money. The balance comes from
 * GamePointManager or from stage.mMoney. When funds are short, confirm sends the player to getMore
 * instead of charging. When funds are enough, confirm ends the reskin through purchaseConfirmed
 * and then endReskin.
 */
package com.velvovan.dcgt.stage;

import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.text.TextFormat;

import org.cocos2d.types.ccColor3B;

/**
 * Reskin panel while more objects carry the new skin than are owned: amount x price = total, the
 * current points (with "+" to the points store) or "get more money" (coin exchange), confirm and
 * cancel. It takes only the touches on its buttons, so the stage's objects stay tappable.
 */
public class CCStageSkinPurchaseView extends CCStageView
{
    protected String mBGImagePath;
    protected String mConfirmBtnImagePath;
    protected String mCancelBtnImagePath;
    protected String mMoneyIconImagePath;
    protected String mCurGamePointBgPath;
    protected String mGamePointPlusBtnPath;
    protected String mGetMoreMoneyBtnImagePath;
    protected String mItemImagePath;
    protected TextFormat mAmountLblFont;
    protected TextFormat mTotalLblFont;
    protected TextFormat mCurGamePointLblFont;
    protected TextFormat mMoneyPlusBtnLblFont;
    protected DCSprite mBGImage;
    protected DCSprite mItemImage;
    protected DCSprite mMoneyIcon;
    protected DCSprite mCurGamePointBg;
    protected CCButton mGamePointPlusBtn;
    protected CCButton mGetMoreMoneyBtn;
    protected CCButton mConfirmBtn;
    protected CCButton mCancelBtn;
    protected CCLabel_iPhone mCurGamePointLbl;
    protected CCLabel_iPhone mMoneyPlusBtnLbl;
    protected CCLabel_iPhone mAmountLbl;
    protected CCLabel_iPhone mTotalLbl;
    protected int mAmount;
    protected int mGamePoint;
    protected int mMoney;
    protected boolean mEnoughMoney;

    public CCStageSkinPurchaseView()
    {
        onConfigureImagePaths();
    }

    /** Builds the panel for amount skins at a unit price in points (or, when 0, in money). */
    public void setupWithItem(String itemImagePath, int amount, int gamePoint, int money)
    {
        // These values are stored first because setupInfoLabelsAndImages and checkEnoughMoney read
        // them.
        mItemImagePath = itemImagePath;
        mAmount = amount;
        mGamePoint = gamePoint;
        mMoney = money;
        mBGImage = new DCSprite(mBGImagePath);
        willScaleToScreenSize(mBGImage, false);
        mBGImage.setPosition(posFromXIB(240, 250));
        addChild(mBGImage, 1);
        mConfirmBtn = CCStageSkinInventoryView.cornerButton(mBGImage, mConfirmBtnImagePath, 0.85f, 0.3f);
        mCancelBtn = CCStageSkinInventoryView.cornerButton(mBGImage, mCancelBtnImagePath, 0.97f, 0.95f);
        // The labels come last because their positions are taken from mBGImage's size.
        setupInfoLabelsAndImages();
    }

    public void onConfigureImagePaths()
    {
    }

    protected void setupInfoLabelsAndImages()
    {
        float w = mBGImage.getContentSize().width, h = mBGImage.getContentSize().height;
        if (mItemImagePath != null)
        {
            mItemImage = new DCSprite(mItemImagePath);
            // Uses the same 60%-of-height scale as the owned-skins panel, but placed further left,
            // at 12% of the width.
            mItemImage.setScale(h * 0.6f / mItemImage.getContentSize().height);
            mItemImage.setPosition(w * 0.12f, h * 0.5f);
            mBGImage.addChild(mItemImage);
        }
        // The current-points label appears only for points pricing, centred on the background's
        // top edge (y = h).
        if (mGamePoint > 0 && mCurGamePointLblFont != null)
        {
            mCurGamePointLbl = CCLabel_iPhone.makeLabel(Integer.toString(GamePointManager.sharedManager().gamePoint()), mCurGamePointLblFont, false);
            mCurGamePointLbl.setPosition(w * 0.5f, h);
            mBGImage.addChild(mCurGamePointLbl, 1);
        }
        if (mAmountLblFont != null)
        {
            mAmountLbl = CCLabel_iPhone.makeLabel("x" + mAmount, mAmountLblFont, false);
            mAmountLbl.setPosition(w * 0.35f, h * 0.5f);
            mBGImage.addChild(mAmountLbl);
        }
        if (mTotalLblFont != null)
        {
            // The total is amount times unit price. For example, 3 extra skins at 20 points shows
            // "60". With mGamePoint 0 and mMoney 150, the same 3 skins show "450".
            mTotalLbl = CCLabel_iPhone.makeLabel(Integer.toString(mAmount * (mGamePoint > 0 ? mGamePoint : mMoney)), mTotalLblFont, false);
            mTotalLbl.setPosition(w * 0.6f, h * 0.5f);
            mBGImage.addChild(mTotalLbl);
        }
        checkEnoughMoney();
    }

    /** Compares the total with the points (or the stage's money); a short total shows in red. */
    protected void checkEnoughMoney()
    {
        // Compares the total against the points balance for points pricing, and otherwise against
        // the stage's money. With no stage the balance counts as 0, so any positive money total is
        // short.
        int have = mGamePoint > 0 ? GamePointManager.sharedManager().gamePoint() : (stage == null ? 0 : stage.mMoney);
        mEnoughMoney = mAmount * (mGamePoint > 0 ? mGamePoint : mMoney) <= have;
        // The label only ever turns red here. The whole panel is rebuilt after each change in the
        // upgrade view.
        if (mTotalLbl != null && !mEnoughMoney)
        {
            mTotalLbl.setColor(ccColor3B.ccc3(255, 0, 0));
        }
    }

    /** Gets the missing points (store) or money (coin exchange). */
    protected void getMore()
    {
        // Points pricing opens the in-app purchase view, but only when a root activity exists;
        // otherwise nothing happens. Money pricing opens the coin exchange through the controller.
        if (mGamePoint > 0 && rootActivity() != null)
        {
            rootActivity().showInAppPurchaseView(stageViewController);
        }
        else if (mGamePoint <= 0)
        {
            stageViewController.showTransferPointView();
        }
    }

    public void confirmOnClick()
    {
        // The balance is checked again at click time because it may have changed since the panel
        // was built, for example after a coin exchange.
        checkEnoughMoney();
        if (!mEnoughMoney)
        {
            getMore();
            return;
        }
        // Same order as the owned-skins panel: charge while the reskin state still holds the ids,
        // then leave reskin detail.
        stage.UpgradeView.purchaseConfirmed();
        stage.UpgradeView.endReskin();
    }

    public void cancelOnClick()
    {
        stage.UpgradeView.restoreSkin();
    }

    /** Back key: same as cancel. */
    @Override
    public void hideView()
    {
        cancelOnClick();
    }

    @Override
    public boolean ccTouchesBegan(MotionEvent event)
    {
        // Buttons are tested in this order and only the first hit acts. A touch on none of them
        // returns false, so it passes on.
        if (StageViewController.touched(mConfirmBtn, event))
        {
            confirmOnClick();
        }
        else if (StageViewController.touched(mCancelBtn, event))
        {
            cancelOnClick();
        }
        else if (StageViewController.touched(mGamePointPlusBtn, event) || StageViewController.touched(mGetMoreMoneyBtn, event))
        {
            getMore();
        }
        else
        {
            return false;
        }
        return true;
    }
}
