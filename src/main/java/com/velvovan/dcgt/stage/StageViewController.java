/*
 * Runs the stage screen. inflateView adds the HUD layout and finds the map button, and
 * viewFirstLoad reads the current profile's stage number and builds the PrettyStage. The other
 * methods drive the top bar, pause, report, transfer and prepare views. Cocos overlays are made by
 * class name through AutoClass, linked back with setStageViewController and kept in fields, so a
 * repeat show call does nothing while one is on the scene. Android buttons are wired by bind to a
 * named public method, and cleanup clears every overlay and the stage layer before the base
 * cleanup runs.
 */
package com.velvovan.dcgt.stage;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.PROGRAM_STATE;
import com.velvovan.dcgt.STAGEVIEW_BTN_TYPE;
import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.standardviewcontroller.StandardViewController;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.PrettyStage;
import com.velvovan.text.TextFormat;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

/**
 * Stage screen: owns the running PrettyStage, the Android HUD over the cocos scene (layout
 * "stageviewcontroller" with the layout prefix) and the stage overlays (pause, transfer, report).
 */
public class StageViewController extends StandardViewController
{
    /**
     * Set in viewFirstLoad and cleared in cleanup; reportOnClick, hideReportView, hidePurchaseView
     * and showPrepareView use it without a null check, so it must be set when they run.
     */
    public PrettyStage mStage;
    protected View mReportView;
    protected Button mReportOKButton;
    protected View mMapButton;
    protected View mTransferBuyPetPoints;
    protected CCStagePauseView mPauseView;
    protected CCStageTransferPtView mTransferView;

    public StageViewController(Context context)
    {
        super(context);
    }

    public StageViewController(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StageViewController(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /** True when the touch is on a visible sprite (for buttons: also runs the press effect). */
    public static boolean touched(DCSprite s, MotionEvent e)
    {
        // A null sprite counts as not touched, so callers can pass buttons that were never built.
        return s != null && s.getVisible() && s.containsTouch(e);
    }

    /** A label centred on a button (null without button or font). */
    public static CCLabel_iPhone labelOn(CCButton button, String text, TextFormat font)
    {
        if (button == null || font == null)
        {
            return null;
        }
        // Centred at half the content size, e.g. a 120x40 button gets its label at (60, 20).
        CCLabel_iPhone label = CCLabel_iPhone.makeLabel(text, font);
        button.setLabel(label, CGPoint.make(button.getContentSize().width / 2, button.getContentSize().height / 2));
        return label;
    }

    protected View viewNamed(View root, String name)
    {
        // Ids are looked up by name at run time, so a layout without the id gives null, which the
        // callers and bind check.
        return root.findViewById(GameSetting.getIdentifier(name, "id", getContext().getPackageName()));
    }

    @Override
    protected void inflateView()
    {
        super.inflateView();
        LayoutInflater.from(getContext()).inflate(GameSetting.AutoLayout("stageviewcontroller"), this, true);
        mMapButton = viewNamed(this, "stage_map_button");
    }

    /** Builds the stage of the current profile ("currentStageDNAID", stage 1 when unset). */
    @Override
    public void viewFirstLoad()
    {
        super.viewFirstLoad();
        int dna = 1;
        DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
        Object id = profile == null ? null : profile.dict().getData("currentStageDNAID");
        if (id != null)
        {
            // Accepts a stored number or its text form; e.g. a stored "3" parses to 3, and
            // non-numeric text throws NumberFormatException.
            dna = id instanceof NSNumber ? ((NSNumber)id).intValue() : Integer.parseInt(id.toString());
        }
        try
        {
            // The stage class is built reflectively; any failure is rethrown unchecked, so the
            // screen never runs without a stage.
            mStage = (PrettyStage)GameSetting.getClassByName("PrettyStage", "com.velvovan.prettytemplate.PrettyStage").newInstance();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        // The back link is set before loadStage runs.
        mStage.stageViewController = this;
        mStage.loadStage(dna);
    }

    public void pause()
    {
        pauseOnClick(null);
    }

    /** Shows the pause view while a day runs and nothing else holds the stage paused. */
    public void pauseOnClick(Object sender)
    {
        // No pause view is shown while the game is already paused, while preparing or on the
        // result screen; e.g. a tap during STAGE_PREPARE is ignored.
        if (mStage == null || mStage.isPausingGame() || mStage.stageState == STAGE_STATE.STAGE_PREPARE
                || mStage.stageState == STAGE_STATE.STAGE_RESULT)
        {
            return;
        }
        showPauseView(true);
    }

    public void showPauseView(boolean showLabel)
    {
        // One pause view on the scene at a time; once removeView has run, the old view has no
        // parent, so a new one is made.
        if (mPauseView != null && mPauseView.getParentScene() != null)
        {
            return;
        }
        mPauseView = (CCStagePauseView)AutoClass.newInstance("com.velvovan.dcgt.stage.CCStagePauseView");
        mPauseView.setStageViewController(this);
        if (mPauseView.mPauseMenuLabel != null)
        {
            mPauseView.mPauseMenuLabel.setVisible(showLabel);
        }
        mPauseView.showView();
    }

    public void hidePauseView(boolean hideLabel)
    {
        CCStagePauseView v = mPauseView;
        // The field is cleared before hiding, so showPauseView can build a fresh view while the
        // old one is still animating out.
        mPauseView = null;
        if (v != null)
        {
            if (hideLabel && v.mPauseMenuLabel != null)
            {
                v.mPauseMenuLabel.setVisible(false);
            }
            v.hideView();
        }
    }

    /** Android report button: the stage's report while the day runs; the report's OK closes it. */
    public void reportOnClick(Object sender)
    {
        // Toggles on the stage's pause state: when paused, the press closes the report and
        // re-enables pause; otherwise it pauses and shows the result.
        if (mStage.isPausingGame())
        {
            setPauseButtonEnabled(true);
            hideReportView();
        }
        else
        {
            mStage.pauseGame();
            mStage.displayResult();
            setPauseButtonEnabled(false);
        }
    }

    public void updateGamePointLabel()
    {
        if (mTransferView != null && mTransferView.getParentScene() != null)
        {
            mTransferView.updateTransferLabels();
        }
    }

    public void overAllGamePointDidChange()
    {
        updateGamePointLabel();
    }

    /** Shows the seconds left in the day on the top bar as m:ss. */
    public void setTime(float seconds)
    {
        // Rounds up and clamps at zero, e.g. 75.2 s gives 76 and shows 1:16, and -3 shows 0:00.
        int s = Math.max(0, (int)Math.ceil(seconds));
        if (mStage != null && mStage.topMenuBar != null)
        {
            mStage.topMenuBar.setTimeDisplay(String.format("%d:%02d", s / 60, s % 60));
        }
    }

    public void setPauseButtonEnabled(boolean enabled)
    {
        if (mStage != null && mStage.topMenuBar != null)
        {
            // Pause stays disabled during STAGE_PREPARE whatever the argument.
            mStage.topMenuBar.setPauseEnable(enabled && mStage.stageState != STAGE_STATE.STAGE_PREPARE);
        }
    }

    /** The Android report panel (layout "stagereportview" with the layout prefix). */
    public void showReportView(boolean levelUp)
    {
        if (mReportView == null)
        {
            // Inflated once without attaching, then added; later calls reuse the same panel.
            mReportView = LayoutInflater.from(getContext()).inflate(GameSetting.AutoLayout("stagereportview"), this, false);
            addView(mReportView);
        }
        // Looked up each time the panel shows, so setReportViewButton needs showReportView first;
        // otherwise bind gets null and does nothing.
        mReportOKButton = (Button)viewNamed(mReportView, "ui_report_ok_button");
        mReportView.setVisibility(View.VISIBLE);
    }

    /** Closes whichever report is open: the Android panel or the stage's report view. */
    public void hideReportView()
    {
        if (mReportView != null)
        {
            releaseReportView();
        }
        // Both kinds of report are closed if both are open; the stage's report closes through its
        // own OK handler.
        if (mStage.reportView != null && mStage.reportView.getParentScene() != null)
        {
            mStage.reportView.OKOnClick();
        }
    }

    public void releaseReportView()
    {
        if (mReportView != null)
        {
            removeView(mReportView);
        }
        mReportView = null;
        mReportOKButton = null;
    }

    public void setReportViewButton(STAGEVIEW_BTN_TYPE type, Object target, String selector)
    {
        if (type == STAGEVIEW_BTN_TYPE.STAGEVIEW_BTN_OK)
        {
            // Only the OK type is bound; other types are ignored.
            bind(mReportOKButton, target, selector);
        }
    }

    /** Binds a click on v to target.selector(View). */
    protected void bind(View v, final Object target, String selector)
    {
        if (v == null)
        {
            return;
        }
        try
        {
            // The handler must be public and take one Object; otherwise only a log line is written
            // and the button stays unbound.
            final Method m = target.getClass().getMethod(selector, Object.class);
            v.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        // Errors thrown by the handler are logged, not passed on to the click.
                        m.invoke(target, view);
                    }
                    catch (Exception e)
                    {
                        Log.e("StageViewController", "button handler failed", e);
                    }
                }
            });
        }
        catch (NoSuchMethodException e)
        {
            Log.e("StageViewController", "no handler " + selector, e);
        }
    }

    public void showTransferPointView()
    {
        if (mTransferView != null && mTransferView.getParentScene() != null)
        {
            return;
        }
        mTransferView = (CCStageTransferPtView)AutoClass.newInstance("com.velvovan.dcgt.stage.CCStageTransferPtView");
        mTransferView.setStageViewController(this);
        // Labels are filled before the view appears.
        mTransferView.updateTransferLabels();
        mTransferView.showView();
    }

    public void hideTransferPointView()
    {
        if (mTransferView != null)
        {
            mTransferView.hideView();
            // Cleared at once, so updateGamePointLabel and playTransferAnimation stop reaching the
            // view while it animates out.
            mTransferView = null;
        }
    }

    public void playTransferAnimation()
    {
        if (mTransferView != null)
        {
            mTransferView.playTransferAnimation();
        }
    }

    public void hidePurchaseView()
    {
        if (mStage.purchaseView != null)
        {
            mStage.purchaseView.hideView();
            mStage.purchaseView = null;
        }
    }

    /** Prepare phase: the shop sidebar and the quit (map) button. */
    public void showPrepareView()
    {
        // Built only when missing or off the scene, so repeated calls keep a single sidebar.
        if (mStage.UpgradeView == null || mStage.UpgradeView.getParentScene() == null)
        {
            mStage.UpgradeView = (CCStageUpgradeView)AutoClass.newInstance("com.velvovan.dcgt.stage.CCStageUpgradeView");
            mStage.UpgradeView.setStageViewController(this);
            mStage.UpgradeView.showView();
        }
        if (mMapButton != null)
        {
            mMapButton.setVisibility(View.VISIBLE);
        }
    }

    public void hidePrepareView()
    {
        if (mMapButton != null)
        {
            mMapButton.setVisibility(View.GONE);
        }
    }

    public void setPrepareViewButton(STAGEVIEW_BTN_TYPE type, Object target, String selector)
    {
        if (type == STAGEVIEW_BTN_TYPE.STAGEVIEW_BTN_MAP)
        {
            // Only the map type is bound here.
            bind(mMapButton, target, selector);
        }
    }

    public void dismissAndBackToProgramState(PROGRAM_STATE state)
    {
        // Does nothing once cleanup has cleared rootViewController.
        if (rootViewController != null)
        {
            rootViewController.setNextProgramState(state);
        }
    }

    /** Takes the stage's nodes and every overlay off the scene before the screen is dropped. */
    @Override
    public void cleanup()
    {
        CCNode scene = DCGraphicEngine.sharedManager().scene();
        // Iterates a copy because children are removed inside the loop.
        for (CCNode child : new ArrayList<CCNode>(scene.getChildren()))
        {
            if (child instanceof CCStageView)
            {
                scene.removeChild(child, true);
            }
        }
        // After the overlays, every node on the engine's layer is removed and the stage reference
        // is dropped.
        DCGraphicEngine.sharedManager().layer().removeAllChildren(true);
        mStage = null;
        super.cleanup();
    }
}
