/*
 * Offers a VIP day before a stage day. The constructor first lets a subclass hook set paths and
 * fonts, then builds the background, the optional title and the Yes and No buttons. A touch on
 * either button outside an animation calls answer. For Yes without enough points, answer opens the
 * store. Otherwise it hides the view, spends the points and sets the VIP flag for Yes, then hands
 * control to stagePrepareEnd.
 */
package com.velvovan.dcgt.stage;

import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.text.TextFormat;

/**
 * VIP-day offer the stage makes at READY: Yes spends mVIPGamePoint points and makes the coming day
 * a VIP day (PrettyStage.mIsVIPDay), or opens the points store when they are short; No starts a
 * normal day. The answer goes back to PrettyStage.stagePrepareEnd.
 */
public class CCStageVIPPopUpView extends CCStageView
{
    protected String mBGImagePath;
    protected String mYesButtonPath;
    protected String mNoButtonPath;
    protected TextFormat mYesLabelFont;
    protected TextFormat mNoLabelFont;
    protected TextFormat mVIPPopIpViewTitleFont;
    /**
     * Cost of a VIP day; with the default 5, a balance of 5 is enough and 4 is not.
     */
    protected int mVIPGamePoint = 5;
    protected DCSprite mBGImage;
    protected CCButton mYesButton;
    protected CCButton mNoButton;

    public CCStageVIPPopUpView()
    {
        // Must run before anything is built: the paths and fonts stay null without it, and each
        // element whose path or font is null is skipped.
        onConfigureImagePaths();
        mBGImage = addCentredBackground(mBGImagePath);
        if (mVIPPopIpViewTitleFont != null)
        {
            CCLabel_iPhone title = CCLabel_iPhone.makeLabel("VIP DAY: " + mVIPGamePoint + " POINTS?", mVIPPopIpViewTitleFont, false);
            title.setPosition(posFromXIB(240, 110));
            addChild(title, 2);
        }
        mYesButton = button(mYesButtonPath, 160, "YES", mYesLabelFont);
        mNoButton = button(mNoButtonPath, 320, "NO", mNoLabelFont);
    }

    /**
     * A null result counts as never touched, because touched() rejects null sprites.
     */
    private CCButton button(String path, float x, String text, TextFormat font)
    {
        if (path == null)
        {
            return null;
        }
        CCButton b = new CCButton(path);
        b.setPosition(posFromXIB(x, 220));
        addChild(b, 3);
        StageViewController.labelOn(b, text, font);
        return b;
    }

    protected void onConfigureImagePaths()
    {
    }

    private boolean canAfford()
    {
        return GamePointManager.sharedManager().gamePoint() >= mVIPGamePoint;
    }

    public void answer(boolean vip)
    {
        // Returns without hiding, so the offer stays up behind the store and can be answered
        // again.
        if (vip && !canAfford())
        {
            rootActivity().showInAppPurchaseView(stageViewController);
            return;
        }
        hideView();
        if (vip)
        {
            // Points are spent only after canAfford has passed.
            GamePointManager.sharedManager().spendGamePoint(mVIPGamePoint);
            stage.mIsVIPDay = true;
        }
        stage.stagePrepareEnd();
    }

    @Override
    public boolean ccTouchesBegan(MotionEvent event)
    {
        if (!isUnderAnimation && StageViewController.touched(mYesButton, event))
        {
            answer(true);
        }
        else if (!isUnderAnimation && StageViewController.touched(mNoButton, event))
        {
            answer(false);
        }
        // The base result decides whether the touch is swallowed; buttons ignore taps during the
        // 0.3 s appear animation because of the isUnderAnimation checks.
        return super.ccTouchesBegan(event);
    }
}
