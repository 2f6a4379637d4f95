/*
 * Builds the bar once in the constructor from image paths a subclass supplies. Any element whose
 * path or font is null is skipped, so each field may stay null and every later use checks for it.
 * update runs each frame but switches the buttons only when the stage moves into or out of
 * prepare. ccTouchesBegan routes a tap to the first matching control and returns true to keep it.
 */
package com.velvovan.prettytemplate;

import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.CHANGE_STYLE;
import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.stage.CCStageReportView;
import com.velvovan.dcgt.stage.CCStageView;
import com.velvovan.dcgt.stage.SHOP_STATE;
import com.velvovan.dcgt.stage.StageViewController;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.text.TextFormat;
import com.velvovan.utilities.Utilities;

import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * The stage's top bar: clock, day, money (tap: coin exchange), level and exp (the stage sets them);
 * pause while the day runs, back and READY during prepare, the report button, and the debug buttons
 * of debuggable builds. Touches off its buttons go on to the stage.
 */
public class PrettyCCStageMenuBar extends CCStageView
{
    protected String mBGImagePath;
    protected String mPauseButtonPath;
    protected String mReportButtonPath;
    protected String mTimeIconPath;
    protected String mDayIconPath;
    protected String mScoreIconPath;
    protected String mMoneyIconPath;
    protected String mBackButtonPath;
    protected String mReadyButtonPath;
    protected String mDebugBtnPath;
    protected String mDebugBtnCharPath;
    protected TextFormat mSmallCharFont;
    protected TextFormat mReadyBtnLblFont;
    protected DCSprite mBGImage;
    protected DCSprite mTimeIcon;
    protected DCSprite mDayIcon;
    protected DCSprite mMoneyIcon;
    protected DCSprite mScoreIcon;
    protected CCButton mPauseButton;
    protected CCButton mReportButton;
    protected CCButton mBackButton;
    protected CCButton mReadyButton;
    protected CCButton iDebugLvUpBtn;
    protected CCButton iDebugAddGamePtBtn;
    protected CCButton iDebugAddMoneyBtn;
    protected CCButton iDebugAddScoreExpBtn;
    protected CCButton iDebugAutoPlayBtn;
    protected CCButton iDebugSpeedBtn;
    protected CCButton iDebugShowAndHideBtn;
    public CCButton mQuestButton;
    protected CCLabel_iPhone mTimeLabel;
    protected CCLabel_iPhone mDayLabel;
    protected CCLabel_iPhone mMoneyLabel;
    protected CCLabel_iPhone mLevelLabel;
    protected CCLabel_iPhone mExpLabel;
    protected CCLabel_iPhone mReadyButtonLabel;
    protected CCLabel_iPhone mReadyButtonLabel2;
    protected CCLabel_iPhone mChangeMoneyLabel;
    protected CCStageReportView reportView;
    /**
     * Null until the first update that has a stage, so that update always applies the first state;
     * after that it holds the prepare flag last shown.
     */
    protected Boolean mPrepareShown;

    public PrettyCCStageMenuBar()
    {
        joinActiveViewList = false;
        // Runs before any element is built, so the paths it sets decide what exists. Because it is
        // called from this constructor, a subclass override runs before that subclass's own field
        // initializers.
        onConfigureImagePaths();
        if (mBGImagePath != null)
        {
            mBGImage = new DCSprite(mBGImagePath);
            // Anchored at its top centre and placed at the stage's top centre, then stretched
            // across the full stage width while its height only follows PIXELSCALE.
            mBGImage.setAnchorPoint(0.5f, 1f);
            mBGImage.setScaleX(STAGESIZE.width / mBGImage.getContentSize().width);
            mBGImage.setScaleY(PIXELSCALE);
            mBGImage.setPosition(STAGESIZE.width / 2, STAGESIZE.height);
            addChild(mBGImage, 0);
        }
        setupButtons();
        setupInfoLabels();
        // Debug buttons exist only in debuggable builds. iDebugSpeedBtn is never created here, so
        // it stays null unless a subclass sets it.
        if (Utilities.isDebuggable())
        {
            iDebugLvUpBtn = debugButton("LV UP");
            iDebugAddGamePtBtn = debugButton("+PT");
            iDebugAddMoneyBtn = debugButton("+$");
            iDebugAddScoreExpBtn = debugButton("+EXP");
            iDebugAutoPlayBtn = debugButton("AUTO");
            iDebugShowAndHideBtn = debugButton("HIDE");
        }
        // Called in every build; null buttons are skipped, so release builds place nothing.
        setupDebugButtonsPositions();
    }

    protected void onConfigureImagePaths()
    {
    }

    private CCButton button(String path, float x, float y)
    {
        if (path == null)
        {
            return null;
        }
        CCButton b = new CCButton(path);
        b.setScale(PIXELSCALE);
        // Placed through posFromXIB. Z-order 10 keeps buttons above the icons (4) and the value
        // labels (5).
        b.setPosition(posFromXIB(x, y));
        addChild(b, 10);
        return b;
    }

    private CCButton debugButton(String text)
    {
        // Every debug button starts at the same point; setupDebugButtonsPositions moves them into
        // a column afterwards.
        CCButton b = button(mDebugBtnPath, 440, 60);
        if (b != null)
        {
            CCLabel_iPhone l = CCLabel_iPhone.makeLabel(text, CGSize.make(0, 0), CCLabel.TextAlignment.CENTER, mDebugBtnCharPath, 14, ccColor3B.ccWHITE);
            l.localize = false;
            b.setLabel(l, CGPoint.make(b.getContentSize().width / 2, b.getContentSize().height / 2));
        }
        return b;
    }

    protected void setupButtons()
    {
        // Pause and back share one spot, and update shows only one of them at a time: back during
        // prepare, pause otherwise.
        mPauseButton = button(mPauseButtonPath, 20, 20);
        mBackButton = button(mBackButtonPath, 20, 20);
        mReportButton = button(mReportButtonPath, 455, 295);
        mReadyButton = button(mReadyButtonPath, 440, 25);
        // READY gets two lines: the word at 60% of the button's height and an empty label under it
        // at 30%, since cocos2d's y grows upward.
        if (mReadyButton != null && mReadyBtnLblFont != null)
        {
            CGSize s = mReadyButton.getContentSize();
            mReadyButtonLabel = CCLabel_iPhone.makeLabel("", mReadyBtnLblFont, false);
            mReadyButtonLabel.setPosition(s.width / 2, s.height * 0.3f);
            mReadyButton.addChild(mReadyButtonLabel, 2);
            mReadyButtonLabel2 = CCLabel_iPhone.makeLabel("READY", mReadyBtnLblFont, false);
            mReadyButtonLabel2.setPosition(s.width / 2, s.height * 0.6f);
            mReadyButton.addChild(mReadyButtonLabel2, 2);
        }
    }

    private DCSprite icon(String path, float x)
    {
        if (path == null)
        {
            return null;
        }
        DCSprite s = new DCSprite(path);
        s.setScale(PIXELSCALE);
        s.setPosition(posFromXIB(x, 20));
        addChild(s, 4);
        return s;
    }

    private CCLabel_iPhone value(DCSprite icon, String text)
    {
        if (icon == null || mSmallCharFont == null)
        {
            return null;
        }
        CCLabel_iPhone l = CCLabel_iPhone.makeLabel(text, mSmallCharFont, false);
        l.setAnchorPoint(0, 0.5f);
        // Anchored at its left middle and started 0.6 of the icon's scaled width to the right of
        // the icon's position; a 30-wide icon at scale 2 puts the label 36 to the right.
        l.setPosition(icon.getPosition().x + icon.getContentSize().width * icon.getScaleX() * 0.6f, icon.getPosition().y);
        addChild(l, 5);
        return l;
    }

    protected void setupInfoLabels()
    {
        mTimeIcon = icon(mTimeIconPath, 70);
        mDayIcon = icon(mDayIconPath, 160);
        mMoneyIcon = icon(mMoneyIconPath, 290);
        mScoreIcon = icon(mScoreIconPath, 370);
        mTimeLabel = value(mTimeIcon, "0:00");
        mDayLabel = value(mDayIcon, "1");
        mMoneyLabel = value(mMoneyIcon, "0");
        mExpLabel = value(mScoreIcon, "0");
        // The level has no icon, so only the font decides whether its label exists.
        if (mSmallCharFont != null)
        {
            mLevelLabel = CCLabel_iPhone.makeLabel("1", mSmallCharFont, false);
            mLevelLabel.setPosition(posFromXIB(240, 20));
            addChild(mLevelLabel, 5);
        }
    }

    /** A column of debug buttons under the bar on the right. */
    protected void setupDebugButtonsPositions()
    {
        // The column starts 60 × PIXELSCALE below the top, and each button sits flush with the
        // right edge. Each step down is 1.1 button heights, so with height 320, scale 1 and
        // 30-high buttons, the first two centres land at 260 and 227.
        float y = STAGESIZE.height - 60 * PIXELSCALE;
        for (CCButton b : new CCButton[] {iDebugLvUpBtn, iDebugAddGamePtBtn, iDebugAddMoneyBtn, iDebugAddScoreExpBtn, iDebugAutoPlayBtn, iDebugSpeedBtn, iDebugShowAndHideBtn})
        {
            if (b != null)
            {
                b.setPosition(STAGESIZE.width - b.getContentSize().width * b.getScaleX() / 2, y);
                y -= b.getContentSize().height * b.getScaleY() * 1.1f;
            }
        }
    }

    /** Back during prepare: leave the stage. */
    public void backOnClick()
    {
        if (stage != null && stage.stageState == STAGE_STATE.STAGE_PREPARE)
        {
            stage.quitGame();
        }
    }

    /** READY: drops unconfirmed skins, then ends the prepare phase (the stage may offer a VIP day first). */
    public void readyOnClick()
    {
        // stage is not null-checked here; the touch path that calls this has already returned
        // early when stage is null.
        if (stage.UpgradeView != null && stage.UpgradeView.shopState == SHOP_STATE.SHOP_RESKIN_DETAIL)
        {
            stage.UpgradeView.restoreSkin();
        }
        stage.stagePrepareEnd();
    }

    public void reportOnClick()
    {
        stageViewController.reportOnClick(mReportButton);
    }

    private static void text(CCLabel_iPhone label, String s)
    {
        // Null-safe, so the setters below do nothing for a label this skin never built.
        if (label != null)
        {
            label.setString(s);
        }
    }

    public void setTimeDisplay(String s)
    {
        text(mTimeLabel, s);
    }

    public void setMoneyDisplay(String s)
    {
        text(mMoneyLabel, s);
    }

    public void setExpDisplay(String s)
    {
        text(mExpLabel, s);
    }

    public void setLevelDisplay(String s)
    {
        text(mLevelLabel, s);
    }

    public void setDayDisplay(String s)
    {
        text(mDayLabel, s);
    }

    /** Floating "+money" text over the money label that rises and fades. */
    public void showChangeMoney(String s, CHANGE_STYLE style)
    {
        if (mMoneyIcon == null || mSmallCharFont == null)
        {
            return;
        }
        // One label is made on first use and then reused; stopAllActions restarts the animation
        // when a new change arrives before the last one ends.
        if (mChangeMoneyLabel == null)
        {
            mChangeMoneyLabel = CCLabel_iPhone.makeLabel(s, mSmallCharFont, false);
            addChild(mChangeMoneyLabel, 20);
        }
        mChangeMoneyLabel.stopAllActions();
        mChangeMoneyLabel.setString(s);
        // Green for CHANGE_STYLE_UP, red for any other style.
        mChangeMoneyLabel.setColor(style == CHANGE_STYLE.CHANGE_STYLE_UP ? ccColor3B.ccc3(0, 160, 0) : ccColor3B.ccc3(200, 0, 0));
        mChangeMoneyLabel.setOpacity(255);
        // Starts 20 × PIXELSCALE below the money icon's position, then moves a further 20 ×
        // PIXELSCALE down over one second while fading out completely.
        mChangeMoneyLabel.setPosition(mMoneyIcon.getPosition().x, mMoneyIcon.getPosition().y - 20 * PIXELSCALE);
        mChangeMoneyLabel.runAction(CCSpawn.actions(CCMoveBy.action(1f, CGPoint.make(0, -20 * PIXELSCALE)), CCFadeOut.action(1f)));
    }

    public void setPauseEnable(boolean b)
    {
        if (mPauseButton != null)
        {
            mPauseButton.setVisible(b);
        }
    }

    /** Follows the stage: back and READY during prepare, pause (and no quit button) while the day runs. */
    @Override
    public void update(float dt)
    {
        boolean prepare = stage != null && stage.stageState == STAGE_STATE.STAGE_PREPARE;
        // Acting only on a change limits hidePrepareView to one call per exit from prepare rather
        // than one per frame. With no stage, nothing changes.
        if (stage != null && (mPrepareShown == null || mPrepareShown != prepare))
        {
            mPrepareShown = prepare;
            setPauseEnable(!prepare);
            for (CCButton b : new CCButton[] {mReadyButton, mBackButton})
            {
                if (b != null)
                {
                    b.setVisible(prepare);
                }
            }
            if (!prepare)
            {
                stageViewController.hidePrepareView();
            }
        }
    }

    private void debugOnClick(CCButton b)
    {
        if (b == iDebugLvUpBtn)
        {
            stage.stageLevelUp();
        }
        else if (b == iDebugAddGamePtBtn)
        {
            // Debug amounts are 100 game points here, 1000 money below, and 100 score plus 100 exp
            // after that.
            GamePointManager.sharedManager().addGamePoint(100);
        }
        else if (b == iDebugAddMoneyBtn)
        {
            stage.addMoney(1000);
        }
        else if (b == iDebugAddScoreExpBtn)
        {
            stage.addScore(100);
            stage.setExp(stage.mExp + 100);
        }
        else if (b == iDebugAutoPlayBtn)
        {
            stage.isAutoPlay = !stage.isAutoPlay;
        }
        else
        {
            // The remaining case is the show/hide button: it flips the visibility of every other
            // debug button but stays visible itself.
            for (CCButton other : new CCButton[] {iDebugLvUpBtn, iDebugAddGamePtBtn, iDebugAddMoneyBtn, iDebugAddScoreExpBtn, iDebugAutoPlayBtn, iDebugSpeedBtn})
            {
                if (other != null)
                {
                    other.setVisible(!other.getVisible());
                }
            }
        }
    }

    /** Bar taps are taken here; all other touches go on to the stage. */
    @Override
    public boolean ccTouchesBegan(MotionEvent event)
    {
        // super runs for every touch, before the early return below.
        super.ccTouchesBegan(event);
        // A hidden bar, or one with no stage, keeps no touch.
        if (stage == null || !getVisible())
        {
            return false;
        }
        // Checks run in this order and the first hit wins; a tap on the money icon opens the
        // transfer point view.
        if (StageViewController.touched(mPauseButton, event))
        {
            stageViewController.pauseOnClick(this);
        }
        else if (StageViewController.touched(mReadyButton, event))
        {
            readyOnClick();
        }
        else if (StageViewController.touched(mBackButton, event))
        {
            backOnClick();
        }
        else if (StageViewController.touched(mReportButton, event))
        {
            reportOnClick();
        }
        else if (StageViewController.touched(mMoneyIcon, event))
        {
            stageViewController.showTransferPointView();
        }
        else
        {
            // Debug buttons are checked only when no main control was hit. iDebugSpeedBtn is not
            // in this list, so a tap on it returns false.
            for (CCButton b : new CCButton[] {iDebugLvUpBtn, iDebugAddGamePtBtn, iDebugAddMoneyBtn, iDebugAddScoreExpBtn, iDebugAutoPlayBtn, iDebugShowAndHideBtn})
            {
                if (StageViewController.touched(b, event))
                {
                    debugOnClick(b);
                    return true;
                }
            }
            return false;
        }
        return true;
    }
}
