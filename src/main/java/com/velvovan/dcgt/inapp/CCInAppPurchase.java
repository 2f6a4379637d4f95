/*
 * Builds the points store from image paths and fonts that a subclass sets in
 * onConfigureImagePaths(), then keeps its points label and package buttons in step with purchases.
 * The constructor runs setupElements(), which reads the package count from InAppPurchaseManager
 * before it creates any sprite, button or label, so the paths must already be set by then.
 * enterScene() registers the view as the manager's storeView so that point credits and lock
 * requests reach it, and removeView() drops that link. purchaseOnClick() locks the package
 * buttons, and purchaseDidFail(), observed through the notification center, unlocks them.
 */
package com.velvovan.dcgt.inapp;

import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GalnofenWrapper;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.stage.CCStageView;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.text.TextFormat;

import java.util.HashMap;

/**
 * Points store: one button per package of InAppPurchaseManager (tag = package id 1..packageCount,
 * image packageButtonPaths[id]), the current points, a back button. purchaseOnClick(id) buys the
 * package through the SDK with the buttons locked until the SDK answers.
 */
public class CCInAppPurchase extends CCStageView {
	/**
	 * All of these start null; a path left null means that sprite or button is never created, and
	 * every later use checks for null.
	 */
	protected String bgPath, buttonBackPath, ppStatusPath, earnPPPath;
	protected TextFormat _buttonLabelFont, _earnPPLabelFont, _ppLabelFont, _titleLabelFont;
	protected DCSprite _bg, _ppStatus;
	protected CCButton _buttonBack, _buttonEarnPP;
	protected CCLabel_iPhone _backLabel, _ppLabel, _earnPPLabel, _titleLabel;
	/**
	 * Keyed by package id from 1; an id without a path has no entry, so get() can return null.
	 */
	protected HashMap<Integer, CCButton> packageButtons = new HashMap<Integer, CCButton>();
	protected HashMap<Integer, String> packageButtonPaths = new HashMap<Integer, String>();
	/**
	 * Taken as the highest package id, so ids must run 1..size without gaps: a map with keys 1, 2
	 * and 5 gives 3, and package 5 never gets a button.
	 */
	protected int packageCount;

	/**
	 * Field initializers of this class have already run, so the HashMaps exist when
	 * setupElements() fills them.
	 */
	public CCInAppPurchase() {
		super();
		setupElements();
		// The observer is registered with the method name as a string, so renaming
		// purchaseDidFail() silently stops the unlock.
		NSNotificationCenter.defaultCenter().addObserver(this, GalnofenWrapper.GalnofenPurchaseProductPackageFailNotification, "purchaseDidFail", null);
	}

	protected void setupElements() {
		packageCount = InAppPurchaseManager.sharedManager().getPackageHashMap().size();
		// Must come before setupButtons(), which reads the paths this hook fills.
		onConfigureImagePaths();
		setupButtons();
		setupInfoLabels();
		setupPositions();
	}

	public void onConfigureImagePaths() {
	}

	/**
	 * Centres the anchor and adds the sprite at depth z, returning the same object so callers can
	 * cast a CCButton back.
	 */
	private DCSprite sprite(DCSprite s, int z) {
		s.setAnchorPoint(0.5f, 0.5f);
		addChild(s, z);
		return s;
	}

	protected void setupButtons() {
		if (bgPath != null) _bg = sprite(new DCSprite(bgPath), 0);
		if (ppStatusPath != null) _ppStatus = sprite(new DCSprite(ppStatusPath), 1);
		if (buttonBackPath != null) _buttonBack = (CCButton) sprite(new CCButton(buttonBackPath), 2);
		if (earnPPPath != null) _buttonEarnPP = (CCButton) sprite(new CCButton(earnPPPath), 2);
		for (int i = 1; i <= packageCount; i++) {
			if (packageButtonPaths.get(i) == null) continue;
			CCButton b = (CCButton) sprite(new CCButton(packageButtonPaths.get(i)), 2);
			// The tag carries the package id of this button.
			b.setTag(i);
			packageButtons.put(i, b);
		}
	}

	/** Labels: points on _ppStatus, back, earn and title, and each package's quantity as its button's first label. */
	protected void setupInfoLabels() {
		if (_ppStatus != null && _ppLabelFont != null) {
			// The points label sits on the status sprite, so it exists only when both the sprite
			// and its font do.
			_ppLabel = CCLabel_iPhone.makeLabel("" + GamePointManager.sharedManager().gamePoint(), _ppLabelFont, false);
			_ppStatus.addChild(_ppLabel, 1);
		}
		if (_buttonBack != null && _buttonLabelFont != null) {
			_backLabel = CCLabel_iPhone.makeLabel("BACK", _buttonLabelFont);
			_buttonBack.addChild(_backLabel, 1);
		}
		if (_buttonEarnPP != null && _earnPPLabelFont != null) {
			_earnPPLabel = CCLabel_iPhone.makeLabel("EARN FREE POINTS", _earnPPLabelFont);
			// Centres the label inside the earn button.
			_earnPPLabel.setPosition(_buttonEarnPP.getContentSize().width / 2f, _buttonEarnPP.getContentSize().height / 2f);
			_buttonEarnPP.addChild(_earnPPLabel, 1);
		}
		if (_titleLabelFont != null) {
			_titleLabel = CCLabel_iPhone.makeLabel("GET POINTS", _titleLabelFont);
			addChild(_titleLabel, 3);
		}
		for (int i = 1; i <= packageCount; i++) {
			CCButton b = packageButtons.get(i);
			if (b == null || _buttonLabelFont == null) continue;
			// The package for id i must be in the manager's map; with 500 points the text reads "x
			// 500", placed at 20% of the button height.
			CCLabel_iPhone q = CCLabel_iPhone.makeLabel("x " + InAppPurchaseManager.sharedManager().getInAppPurchasePackage(i).points, _buttonLabelFont, false);
			q.setPosition(b.getContentSize().width / 2f, b.getContentSize().height * 0.2f);
			b.addChild(q, 1);
		}
	}

	@Override
	protected void enterScene() {
		super.enterScene();
		// From here on, manager callbacks such as gamePointsDidReceive() update this view.
		InAppPurchaseManager.sharedManager().storeView = this;
		// Points may have changed while the store was closed, so the label is refreshed on every
		// entry.
		updatePoints();
	}

	public void updatePoints() {
		if (_ppLabel != null) _ppLabel.setString("" + GamePointManager.sharedManager().gamePoint());
	}

	/**
	 * Only the package buttons are affected; back and earn stay usable while a purchase is
	 * pending.
	 */
	public void lockInAppButtons(boolean lock) {
		for (CCButton b : packageButtons.values()) {
			if (lock) b.btnLock();
			else b.btnUnLock();
		}
	}

	/**
	 * Called by name through the notification center when the SDK reports a failed purchase.
	 */
	public void purchaseDidFail() {
		lockInAppButtons(false);
	}

	public void purchaseOnClick(int packageId) {
		// Locking first keeps a second tap from starting another purchase before the SDK answers.
		lockInAppButtons(true);
		// The SDK gets the id as a decimal string, e.g. package 3 becomes "3".
		GalnofenWrapper.purchaseProductPackage(String.valueOf(packageId));
	}

	/** Leaving the store lets RootActivity rebuild the screen under it. */
	@Override
	public void removeView() {
		// Read before super.removeView() so it tells whether the view was attached when removal
		// began.
		boolean shown = getParent() != null;
		super.removeView();
		// Cleared only if this view is still the registered one, so a newer store view keeps its
		// registration.
		if (InAppPurchaseManager.sharedManager().storeView == this) InAppPurchaseManager.sharedManager().storeView = null;
		RootActivity r = rootActivity();
		// The dismiss callback fires only for a store that was actually shown.
		if (shown && r != null) r.iapDidDismiss();
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		// The back button hides the store and tells the activity; the touch still goes to the base
		// class below.
		if (_buttonBack != null && _buttonBack.containsTouch(event)) {
			hideView();
			if (rootActivity() != null) rootActivity().hideInAppPurchaseView();
		}
		return super.ccTouchesBegan(event);
	}
}
