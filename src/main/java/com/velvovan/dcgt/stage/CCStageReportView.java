/*
 * Day report whose figures are taken from the stage when setStageViewController is called and
 * shown through setReportAttributesValues. OK follows one of two paths chosen by _isAfterDayEnd,
 * and _closed lets it act only once per instance. The constructor builds the background, buttons
 * and labels in that order, so the share label can sit on its button. Sharing gets its content
 * from setupLvUpFeedContent, which returns null here, so sharing does nothing unless a subclass
 * overrides it.
 */
package com.velvovan.dcgt.stage;

import android.os.Bundle;
import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GalnofenWrapper;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.newday.CCNewDay;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.text.TextFormat;

import java.util.HashMap;

/**
 * The day's report. Opened at the day's end (stage in STAGE_RESULT) its OK goes on to the level-up
 * check, the next day and the new-day banner; opened during the day it only closes and resumes.
 */
public class CCStageReportView extends CCStageView
{
    protected String mBGImagePath;
    protected String mOKButtonPath;
    protected String mFbShareButtonPath;
    protected TextFormat mTodaysReportLabelFont;
    protected TextFormat mNextLvReqLabelFont;
    protected TextFormat mTodayMoneyLabelFont;
    protected TextFormat mTodayScoreLabelFont;
    protected TextFormat mTodayHappyCusLabelFont;
    protected TextFormat mTodaySadCusLabelFont;
    protected TextFormat mNextLvMoneyLabelFont;
    protected TextFormat mNextLvScoreLabelFont;
    protected TextFormat mFbShareBtnFont;
    protected DCSprite mBGImage;
    protected CCButton mOKButton;
    protected CCButton mFbShareButton;
    protected CCLabel_iPhone mFbShareBtnLabel;
    protected CCLabel_iPhone mTodaysReportLabel;
    protected CCLabel_iPhone mNextLvReqLabel;
    protected CCLabel_iPhone mTodayMoneyLabel;
    protected CCLabel_iPhone mTodayScoreLabel;
    protected CCLabel_iPhone mTodayHappyCusLabel;
    protected CCLabel_iPhone mTodaySadCusLabel;
    protected CCLabel_iPhone mNextLvMoneyLabel;
    protected CCLabel_iPhone mNextLvScoreLabel;
    protected boolean _isLvUp;
    protected int _level;
    protected int _todayMoney;
    protected int _todayHappyCus;
    protected int _todaySadCus;
    protected int _nextLvMoney;
    protected float _todayScore;
    protected float _nextLvScore;
    protected boolean _isAfterDayEnd;
    protected boolean _closed;

    public CCStageReportView()
    {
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
        if (mOKButtonPath != null)
        {
            mOKButton = new CCButton(mOKButtonPath);
            mOKButton.setPosition(posFromXIB(240, 270));
            // Buttons sit at z 10 and labels at z 11, above the background.
            addChild(mOKButton, 10);
        }
        if (mFbShareButtonPath != null)
        {
            mFbShareButton = new CCButton(mFbShareButtonPath);
            mFbShareButton.setPosition(posFromXIB(383, 240));
            addChild(mFbShareButton, 10);
            mFbShareBtnLabel = StageViewController.labelOn(mFbShareButton, "Share", mFbShareBtnFont);
        }
    }

    /**
     * A null font gives a null label, which set() later skips.
     */
    private CCLabel_iPhone label(TextFormat font, String text, float x, float y)
    {
        if (font == null)
        {
            return null;
        }
        CCLabel_iPhone l = CCLabel_iPhone.makeLabel(text, font, false);
        l.setPosition(posFromXIB(x, y));
        addChild(l, 11);
        return l;
    }

    protected void setupInfoLabels()
    {
        mTodaysReportLabel = label(mTodaysReportLabelFont, "TODAY'S REPORT", 240, 50);
        mTodayMoneyLabel = label(mTodayMoneyLabelFont, "0", 149, 114);
        mTodayScoreLabel = label(mTodayScoreLabelFont, "0", 149, 151);
        mTodayHappyCusLabel = label(mTodayHappyCusLabelFont, "0", 336, 114);
        mTodaySadCusLabel = label(mTodaySadCusLabelFont, "0", 336, 151);
        mNextLvReqLabel = label(mNextLvReqLabelFont, "Next Level Requirements", 240, 190);
        mNextLvMoneyLabel = label(mNextLvMoneyLabelFont, "0", 180, 219);
        mNextLvScoreLabel = label(mNextLvScoreLabelFont, "0", 300, 219);
    }

    @Override
    public void showView()
    {
        super.showView();
        showBottomBanner();
    }

    /** Reads today's figures from the stage; a report of a finished day also checks the level-up. */
    @Override
    public void setStageViewController(StageViewController svc)
    {
        super.setStageViewController(svc);
        if (stage == null)
        {
            return;
        }
        // Whether this is an end-of-day report is decided from the stage state at the moment the
        // controller is set. isAfterDayEnd can still change it afterwards.
        _isAfterDayEnd = stage.stageState == STAGE_STATE.STAGE_RESULT;
        // Because of &&, checkLevelUp is only called for a finished day.
        _isLvUp = _isAfterDayEnd && stage.checkLevelUp();
        _level = stage.mLevel;
        _todayMoney = stage.todayMoney;
        _todayScore = stage.todayScore;
        // Happy customers are perfect plus normal users; for example, 7 and 5 give 12.
        _todayHappyCus = stage.todayPerfectFacilityUser + stage.todayNormalFacilityUser;
        _todaySadCus = stage.todayWastedFacilityUser;
        _nextLvMoney = stage.getLevelUpMoney();
        _nextLvScore = stage.getLevelUpScore();
        // The stored values are passed back through the setter so the labels show them.
        setReportAttributesValues(_isLvUp, _level, _todayMoney, _todayScore, _todayHappyCus, _todaySadCus, _nextLvMoney, _nextLvScore);
    }

    /**
     * A call made before setStageViewController is overwritten there.
     */
    public void isAfterDayEnd(boolean b)
    {
        _isAfterDayEnd = b;
    }

    /** Negative next-level figures mean there is no next level. */
    public void setReportAttributesValues(boolean isLvUp, int level, int todayMoney, float todayScore, int todayHappyCus, int todaySadCus, int nextLvMoney, float nextLvScore)
    {
        // Every figure is stored and then written to the labels. Scores are cut to int, so 87.9
        // shows "87", and a next-level figure below zero, such as -1, shows "coming soon".
        _isLvUp = isLvUp;
        _level = level;
        _todayMoney = todayMoney;
        _todayScore = todayScore;
        _todayHappyCus = todayHappyCus;
        _todaySadCus = todaySadCus;
        _nextLvMoney = nextLvMoney;
        _nextLvScore = nextLvScore;
        set(mTodayMoneyLabel, Integer.toString(todayMoney));
        set(mTodayScoreLabel, Integer.toString((int)todayScore));
        set(mTodayHappyCusLabel, Integer.toString(todayHappyCus));
        set(mTodaySadCusLabel, Integer.toString(todaySadCus));
        set(mNextLvMoneyLabel, nextLvMoney >= 0 ? Integer.toString(nextLvMoney) : "coming soon");
        set(mNextLvScoreLabel, nextLvScore >= 0 ? Integer.toString((int)nextLvScore) : "coming soon");
    }

    /**
     * Labels are null when their font was not set, and those are skipped.
     */
    private static void set(CCLabel_iPhone label, String s)
    {
        if (label != null)
        {
            label.setString(s);
        }
    }

    /** Closes the report once (the controller hides the banner); after the day's end: level-up check, next day, new-day banner. */
    public void OKOnClick()
    {
        // _closed stops a second touch from repeating the day change. A null stage returns without
        // setting _closed.
        if (_closed || stage == null)
        {
            return;
        }
        _closed = true;
        // Both the view's own hideView and the controller's hideReportView run.
        hideView();
        stageViewController.hideReportView();
        if (!_isAfterDayEnd)
        {
            // For a mid-day report, OK resumes a paused stage and re-enables the pause button.
            if (stage.isPausingGame())
            {
                stage.resumeGame();
            }
            stageViewController.setPauseButtonEnabled(true);
            return;
        }
        // Level-up is checked again at this point rather than using the stored _isLvUp.
        if (stage.checkLevelUp())
        {
            stage.stageLevelUp();
        }
        // The next day starts before the new-day banner, created by class name and cast, gets the
        // controller and is shown.
        stage.stageNextDay();
        CCNewDay banner = (CCNewDay)AutoClass.newInstance("com.velvovan.dcgt.newday.CCNewDay");
        banner.setStageViewController(stageViewController);
        banner.showView();
    }

    /** Shares the level-up: logs in to Facebook first if needed, then reports the feed. */
    public void fbShareOnClick()
    {
        RootActivity root = rootActivity();
        Bundle feed = setupLvUpFeedContent();
        // With the base null feed, or no root activity, nothing happens.
        if (root == null || feed == null)
        {
            return;
        }
        if (!root.isFbLoggedIn())
        {
            // When not logged in, only the login is started and the feed is not reported in this
            // call.
            root.fbLogin();
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // Each key is copied with Bundle.getString, so a value that is not a String comes through
        // as null.
        for (String key : feed.keySet())
        {
            params.put(key, feed.getString(key));
        }
        GalnofenWrapper.reportAppEvent("levelUpShare", params);
    }

    public Bundle setupLvUpFeedContent()
    {
        return null;
    }

    @Override
    public boolean ccTouchesBegan(MotionEvent event)
    {
        if (!isUnderAnimation)
        {
            // Share is tested before OK, so one touch triggers at most one of them.
            if (StageViewController.touched(mFbShareButton, event))
            {
                fbShareOnClick();
            }
            else if (StageViewController.touched(mOKButton, event))
            {
                OKOnClick();
            }
        }
        return super.ccTouchesBegan(event);
    }
}
