/*
 * Runs the coin-exchange panel. The constructor calls onConfigureImagePaths, then builds the
 * sprites, buttons and labels in that order. Any element whose path or font is null is skipped and
 * stays null, which is why later code checks each one. updateTransferLabels fills the labels from
 * GamePointManager and the stage's money. transferOnClick performs one exchange per tap: it spends
 * points, adds money, saves, animates and notifies the controller.
 */
package com.velvovan.dcgt.stage;

import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.text.TextFormat;

import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.types.ccColor3B;

/**
 * Coin exchange: each OK turns mTransferGamePt game points into mTransferMoney stage money
 * (10 points for 500 coins, 50 coins a point). With fewer points than that it opens the points store.
 */
public class CCStageTransferPtView extends CCStageView
{
    protected String mBGImagePath;
    protected String mGamePtIconPath;
    protected String mMoneyIconPath;
    protected String mTransferOKButtonPath;
    protected String mTransferCancelButtonPath;
    protected String mGetGamePtButtonPath;
    protected TextFormat mTransferTitleFont;
    protected TextFormat mExistingGamePtFont;
    protected TextFormat mExistingMoneyFont;
    protected TextFormat mInputGamePtFont;
    protected TextFormat mOutputMoneyFont;
    protected TextFormat mTransferOKBtnLabelFont;
    protected TextFormat mTransferCancelBtnLabelFont;
    protected TextFormat mGetGamePtBtnLabelFont;
    protected DCSprite mBGImage;
    protected DCSprite mGamePtIcon;
    protected DCSprite mMoneyIcon;
    protected CCButton mTransferOKButton;
    protected CCButton mTransferCancelButton;
    protected CCButton mGetGamePtButton;
    protected CCLabel_iPhone mTransferTitle;
    protected CCLabel_iPhone mExistingGamePt;
    protected CCLabel_iPhone mExistingMoney;
    protected CCLabel_iPhone mInputGamePt;
    protected CCLabel_iPhone mOutputMoney;
    protected CCLabel_iPhone mTransferOKBtnLabel;
    protected CCLabel_iPhone mTransferCancelBtnLabel;
    protected CCLabel_iPhone mGetGamePtBtnLabel;
    /**
     * These defaults are set before this class's constructor body runs, so an
     * onConfigureImagePaths override may change the rate.
     */
    protected int mTransferGamePt = 10;
    protected int mTransferMoney = 500;

    public CCStageTransferPtView()
    {
        onConfigureImagePaths();
        setupBackgroundSprite();
        setupButtons();
        setupInfoLabels();
    }

    protected void onConfigureImagePaths()
    {
    }

    /**
     * Positions are in posFromXIB coordinates. A null path gives no sprite.
     */
    private DCSprite sprite(String path, float x, float y, int z)
    {
        if (path == null)
        {
            return null;
        }
        DCSprite s = new DCSprite(path);
        s.setPosition(posFromXIB(x, y));
        addChild(s, z);
        return s;
    }

    /**
     * Labels go at z 7, above the background (1), icons (2), buttons (4) and the get-points button
     * (6).
     */
    private CCLabel_iPhone label(TextFormat font, String text, float x, float y)
    {
        if (font == null)
        {
            return null;
        }
        CCLabel_iPhone l = CCLabel_iPhone.makeLabel(text, font, false);
        l.setPosition(posFromXIB(x, y));
        addChild(l, 7);
        return l;
    }

    protected void setupBackgroundSprite()
    {
        mBGImage = sprite(mBGImagePath, 240, 160, 1);
        mGamePtIcon = sprite(mGamePtIconPath, 86, 144, 2);
        mMoneyIcon = sprite(mMoneyIconPath, 299, 144, 2);
    }

    protected void setupButtons()
    {
        if (mTransferOKButtonPath != null)
        {
            mTransferOKButton = new CCButton(mTransferOKButtonPath);
            mTransferOKButton.setPosition(posFromXIB(240, 196));
            addChild(mTransferOKButton, 4);
            // The OK caption is attached to the button by StageViewController.labelOn.
            mTransferOKBtnLabel = StageViewController.labelOn(mTransferOKButton, "OK", mTransferOKBtnLabelFont);
        }
        if (mTransferCancelButtonPath != null)
        {
            mTransferCancelButton = new CCButton(mTransferCancelButtonPath);
            mTransferCancelButton.setPosition(posFromXIB(440, 40));
            addChild(mTransferCancelButton, 4);
            mTransferCancelBtnLabel = StageViewController.labelOn(mTransferCancelButton, "CANCEL", mTransferCancelBtnLabelFont);
        }
        if (mGetGamePtButtonPath != null)
        {
            mGetGamePtButton = new CCButton(mGetGamePtButtonPath);
            mGetGamePtButton.setPosition(posFromXIB(350, 98));
            addChild(mGetGamePtButton, 6);
            mGetGamePtBtnLabel = StageViewController.labelOn(mGetGamePtButton, "GET MORE POINTS", mGetGamePtBtnLabelFont);
        }
    }

    protected void setupInfoLabels()
    {
        mTransferTitle = label(mTransferTitleFont, "COIN EXCHANGE", 240, 40);
        // The values start as "0" and show real numbers only once updateTransferLabels runs.
        mExistingGamePt = label(mExistingGamePtFont, "0", 340, 90);
        mExistingMoney = label(mExistingMoneyFont, "0", 140, 90);
        mInputGamePt = label(mInputGamePtFont, "0", 120, 144);
        mOutputMoney = label(mOutputMoneyFont, "0", 360, 144);
    }

    /**
     * Null-tolerant because any label may be missing when its font is null.
     */
    private static void set(CCLabel_iPhone label, int n)
    {
        if (label != null)
        {
            label.setString(Integer.toString(n));
        }
    }

    /** Shows the rate and the current points and money; greys OK while points are short. */
    public void updateTransferLabels()
    {
        int points = GamePointManager.sharedManager().gamePoint();
        set(mInputGamePt, mTransferGamePt);
        set(mOutputMoney, mTransferMoney);
        set(mExistingGamePt, points);
        // The money label is updated only when a stage is set.
        if (stage != null)
        {
            set(mExistingMoney, stage.mMoney);
        }
        if (mTransferOKButton != null)
        {
            // OK is greyed when points fall short, for example 7 points against a rate of 10. It
            // still reacts to taps, and transferOnClick then opens the store instead.
            mTransferOKButton.setColor(points >= mTransferGamePt ? ccColor3B.ccWHITE : ccColor3B.ccGRAY);
        }
    }

    public void transferOnClick()
    {
        // With too few points, opens the points store if an activity exists, and returns without
        // changing anything.
        if (GamePointManager.sharedManager().gamePoint() < mTransferGamePt)
        {
            if (rootActivity() != null)
            {
                rootActivity().showInAppPurchaseView(stageViewController);
            }
            return;
        }
        // Points are spent and money added first. Then the stage data is written into the profile
        // before all profiles are saved, so both balances are stored together. With 25 points and
        // a rate of 10, two taps succeed and leave 5.
        GamePointManager.sharedManager().spendGamePoint(mTransferGamePt);
        stage.addMoney(mTransferMoney);
        stage.saveStageAllDataToProfile();
        DCProfileManager.sharedManager().saveAllProfiles();
        playTransferAnimation();
        stageViewController.overAllGamePointDidChange();
    }

    protected void playTransferAnimation()
    {
        if (mExistingMoney != null)
        {
            // Pulses the money label up by 30% and back over 0.2 s in total, returning to the
            // scale read here.
            float s = mExistingMoney.getScale();
            mExistingMoney.runAction(CCSequence.actions(CCScaleTo.action(0.1f, s * 1.3f), CCScaleTo.action(0.1f, s)));
        }
    }

    @Override
    public boolean ccTouchesBegan(MotionEvent event)
    {
        // Buttons are ignored during animation. Every touch still reaches the base handler.
        if (!isUnderAnimation)
        {
            if (StageViewController.touched(mTransferOKButton, event))
            {
                transferOnClick();
            }
            else if (StageViewController.touched(mTransferCancelButton, event))
            {
                stageViewController.hideTransferPointView();
            }
            else if (StageViewController.touched(mGetGamePtButton, event) && rootActivity() != null)
            {
                rootActivity().showInAppPurchaseView(stageViewController);
            }
        }
        return super.ccTouchesBegan(event);
    }
}
