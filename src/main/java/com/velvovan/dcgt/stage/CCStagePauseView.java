/*
 * Pause overlay built in a fixed order: paths, then background, then buttons, then labels, which
 * are placed on the buttons made just before. Touches are ignored while isUnderAnimation is set,
 * apart from the base call. A resume touch only hides the view, while a quit touch hides it and
 * then asks the stage to quit. hideView goes through the controller when this instance is its
 * registered pause view.
 */
package com.velvovan.dcgt.stage;

import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.text.TextFormat;

/**
 * Pause overlay: Resume hides it (the stage resumes as the view leaves), Quit ends the stage
 * (PrettyStage.quitGame saves and goes back to the main menu).
 */
public class CCStagePauseView extends CCStageView
{
    protected String mBGImagePath;
    protected String mResumeButtonPath;
    protected String mQuitButtonPath;
    protected TextFormat mResumeLabelFont;
    protected TextFormat mQuitLabelFont;
    protected TextFormat mPauseMenuLabelFont;
    protected DCSprite mBGImage;
    protected CCButton mQuitButton;
    protected CCButton mResumeButton;
    protected CCLabel_iPhone mPauseMenuLabel;
    protected CCLabel_iPhone mQuitLabel;
    protected CCLabel_iPhone mResumeLabel;

    public CCStagePauseView()
    {
        // onConfigureImagePaths runs first so a subclass can set the path and font fields the
        // later steps read.
        onConfigureImagePaths();
        setupBackgroundSprite();
        setupButtons();
        setupInfoLabels();
    }

    protected void onConfigureImagePaths()
    {
    }

    protected void setupBackgroundSprite()
    {
        mBGImage = addCentredBackground(mBGImagePath);
    }

    protected void setupButtons()
    {
        if (mResumeButtonPath != null)
        {
            mResumeButton = new CCButton(mResumeButtonPath);
            // Both buttons sit at x 240 in XIB coordinates and differ only in y (148 and 214).
            mResumeButton.setPosition(posFromXIB(240, 148));
            addChild(mResumeButton, 2);
        }
        if (mQuitButtonPath != null)
        {
            mQuitButton = new CCButton(mQuitButtonPath);
            mQuitButton.setPosition(posFromXIB(240, 214));
            addChild(mQuitButton, 2);
        }
    }

    protected void setupInfoLabels()
    {
        if (mPauseMenuLabelFont != null)
        {
            mPauseMenuLabel = CCLabel_iPhone.makeLabel("PAUSE", mPauseMenuLabelFont);
            mPauseMenuLabel.setPosition(posFromXIB(240, 60));
            addChild(mPauseMenuLabel, 3);
        }
        // Needs setupButtons to have run; each button is null when its path was not set.
        mResumeLabel = StageViewController.labelOn(mResumeButton, "RESUME", mResumeLabelFont);
        mQuitLabel = StageViewController.labelOn(mQuitButton, "QUIT", mQuitLabelFont);
    }

    /** As the controller's pause view, closes through the controller (the game hides its banner there). */
    @Override
    public void hideView()
    {
        // Identity check: only the instance registered as the controller's pause view closes
        // through the controller, and any other instance uses the base path.
        if (stageViewController != null && stageViewController.mPauseView == this)
        {
            // Returning here keeps the base hideView from running as well.
            stageViewController.hidePauseView(true);
            return;
        }
        super.hideView();
    }

    public void resumeOnClick()
    {
        hideView();
    }

    public void quitOnClick()
    {
        // The view is hidden before the stage quits; with no stage only the hide happens.
        hideView();
        if (stage != null)
        {
            stage.quitGame();
        }
    }

    @Override
    public boolean ccTouchesBegan(MotionEvent event)
    {
        // Resume is tested before quit, so one touch triggers at most one of them.
        if (!isUnderAnimation && StageViewController.touched(mResumeButton, event))
        {
            resumeOnClick();
        }
        else if (!isUnderAnimation && StageViewController.touched(mQuitButton, event))
        {
            quitOnClick();
        }
        return super.ccTouchesBegan(event);
    }
}
