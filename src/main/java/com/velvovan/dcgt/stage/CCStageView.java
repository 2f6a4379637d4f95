package com.velvovan.dcgt.stage;

import android.view.MotionEvent;

import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCLayer;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.prettytemplate.PrettyStage;
import com.velvovan.utilities.BANNER_POSITION;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * Base of the cocos pop-up views. showView() puts the view on top of the running scene, joins
 * RootActivity's active-view list (back key, resume check) and pauses the stage if asked; the view
 * then swallows the touches it gets. hideView() animates out and removeView() takes it off again.
 * Subclass constructors build their own elements; this constructor calls no hook.
 */
public class CCStageView extends DCLayer {
	private static int topZ = 1000;

	protected StageViewController stageViewController;
	protected PrettyStage stage;
	public boolean isUnderAnimation;
	protected CGSize STAGESIZE;
	protected float PIXELSCALE;
	protected float fontSize = 18;
	protected boolean willPopChildrenOnAppear = true;
	/** False for views that are part of a screen (menu, stage bar): not in the active-view list, touches pass. */
	protected boolean joinActiveViewList = true;
	protected boolean willPauseStage = true;
	private boolean pausedStage;

	public CCStageView() {
		super();
		STAGESIZE = GameUnit.getDeviceScreenSize();
		PIXELSCALE = GameUnit.getImageScale().width;
		setIsTouchEnabled(true);
	}

	public void setStageViewController(StageViewController svc) {
		stageViewController = svc;
		stage = svc != null ? svc.mStage : null;
	}

	public void willPauseStageOnEnter(boolean b) {
		willPauseStage = b;
	}

	public boolean pausedStageOnEnter() {
		return pausedStage;
	}

	public CCNode getParentScene() {
		return getParent();
	}

	protected static RootActivity rootActivity() {
		return NSObject.sharedActivity instanceof RootActivity ? (RootActivity) NSObject.sharedActivity : null;
	}

	public void showView() {
		stopAllActions();
		CCAppear();
	}

	/** A sprite of path centred on the screen at z 1, the background of most pop-ups; null for a null path. */
	protected DCSprite addCentredBackground(String path) {
		if (path == null) return null;
		DCSprite s = new DCSprite(path);
		s.setPosition(screenCenter());
		addChild(s, 1);
		return s;
	}

	/** The report and purchase views ask for the bottom banner while they are open. */
	protected static void showBottomBanner() {
		RootActivity root = rootActivity();
		if (root != null) root.showBannerAdView(BANNER_POSITION.BOTTOM, true);
	}

	public void hideView() {
		stopAllActions();
		CCDisappear();
	}

	/** Adds the view to the scene (once) and registers it. */
	protected void enterScene() {
		if (getParent() == null) {
			DCGraphicEngine.sharedManager().scene().addChild(this, ++topZ);
			schedule("update");
		}
		setVisible(true);
		RootActivity root = rootActivity();
		if (joinActiveViewList && root != null && !root.activeViewList.contains(this)) {
			root.addActiveView(this);
			if (willPauseStage && stage != null && !stage.isPausingGame()) {
				stage.pauseGame();
				pausedStage = true;
			}
		}
	}

	public void CCAppear() {
		enterScene();
		isUnderAnimation = true;
		if (willPopChildrenOnAppear) scaleChildren(true);
		runAction(CCSequence.actions(CCDelayTime.action(0.3f), CCCallFunc.action(this, "appearDidFinish")));
	}

	public void CCScaleAppear() {
		enterScene();
		isUnderAnimation = true;
		scaleChildren(true);
		runAction(CCSequence.actions(CCDelayTime.action(0.3f), CCCallFunc.action(this, "appearDidFinish")));
	}

	public void CCDisappear() {
		isUnderAnimation = true;
		setVisible(false);
		runAction(CCSequence.actions(CCDelayTime.action(0.1f), CCCallFunc.action(this, "removeView")));
	}

	public void CCScaleDisappear() {
		isUnderAnimation = true;
		scaleChildren(false);
		runAction(CCSequence.actions(CCDelayTime.action(0.2f), CCCallFunc.action(this, "removeView")));
	}

	/** Pops the uniformly scaled children in from 0, or shrinks them to 0. */
	private void scaleChildren(boolean in) {
		if (getChildren() == null) return;
		for (CCNode c : getChildren()) {
			float s = c.getScaleX();
			if (s != c.getScaleY() || !c.getVisible()) continue;
			if (in) {
				c.setScale(0);
				c.runAction(CCSequence.actions(CCScaleTo.action(0.2f, s * 1.1f), CCScaleTo.action(0.1f, s)));
			} else {
				c.runAction(CCScaleTo.action(0.2f, 0));
			}
		}
	}

	public void appearDidFinish() {
		isUnderAnimation = false;
		onAppear();
	}

	public void onAppear() {
	}

	/** Takes the view off the scene at once, leaves the active-view list and resumes the stage it paused. */
	public void removeView() {
		if (getParent() != null) getParent().removeChild(this, true);
		RootActivity root = rootActivity();
		if (root != null && root.activeViewList.contains(this)) {
			if (pausedStage && stage != null && root.checkHaveToResume()) stage.resumeGame();
			root.removeActiveView(this);
		}
		pausedStage = false;
		isUnderAnimation = false;
	}

	public void setupPositions() {
	}

	public void update(float dt) {
	}

	/** Modal views swallow every touch they get, so nothing below them reacts. */
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		super.ccTouchesBegan(event);
		return joinActiveViewList && (getVisible() || isUnderAnimation);
	}

	public CGPoint posFromXIB(float x, float y) {
		return GameUnit.posFromXIB(x, y);
	}

	/** A point given in layout points from the top-left corner of parent, in parent's own space. */
	public CGPoint posFromXIBInParent(float x, float y, CCNode parent) {
		return CGPoint.ccp(GameUnit.pixelHeightFromSDScale(x), parent.getContentSize().height - GameUnit.pixelHeightFromSDScale(y));
	}

	public CGPoint screenCenter() {
		return CGPoint.ccp(STAGESIZE.width / 2f, STAGESIZE.height / 2f);
	}

	public void willScaleToScreenSize(CCNode node, boolean fullScreen) {
		node.setScale(GameUnit.getImageScale().width);
		if (fullScreen) GameUnit.scale(node, GameUnit.ScaleType.STRETCH_TO_FULL_SCREEN);
	}
}
