/*
 * Builds the title screen and main menu, then routes touches to the game's screens. The
 * constructor calls onConfigureImagePaths() and then setupElements(), which adds the background,
 * the buttons and their labels, the positions and a debug-warning hook. setRootViewController()
 * can put a title overlay on top; while startWithTitle is set, any touch dismisses it, and
 * appearDidFinish() holds back onAppear() until hideTitle() calls it. showView() schedules
 * updateRewards every half second to poll profile, points, Facebook login and daily rewards,
 * redrawing labels only when something differs.
 */
package com.velvovan.dcgt.menu;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.PROGRAM_STATE;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.dailyRewards.DailyRewardsManager;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStageView;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.types.CGPoint;

/**
 * Title screen and main menu. The game sets the image paths and fonts in onConfigureImagePaths();
 * a null path leaves that element out.
 */
public class CCMenuView extends CCStageView {
	protected String mFBBtnOnPath, mFBBtnOffPath;
	protected String mTitleScreenPath, mTitleStartBtnPath, mMenuBackgroundPath;
	protected String mPlayBtnPath, mInAppPurchaseBtnPath, mProfileBtnPath, mSettingBtnPath, mHelpViewBtnPath, mMoreAppsBtnPath;
	protected String privacyButtonPath, privacyPolicyURL;
	protected String privacyButtonText = "PRIVACY POLICY";
	protected String curPoints;
	/**
	 * The default image for the rewards button, so the button exists unless a subclass sets this
	 * path to null.
	 */
	protected String mRewardsGiftIconPath = "btn_rewards_gift_wait.png";
	protected String mRewardsGiftReadyIconPath = "btn_rewards_gift_ready.png";
	protected TextFormat _playBtnLabelFont, _gamePointsLabelFont, _profileBtnLabelFont, _inAppPurchaseBtnLabelFont;
	protected DCSprite mMenuBackground, mTitleScreen, mRewardsGiftIcon;
	protected CCButton mFBBtn, mTitleStartBtn, mPlayBtn, mInAppPurchaseBtn, mProfileBtn, mSettingBtn, mHelpViewBtn, mMoreAppsBtn;
	protected CCButton mRewardsButton, privacyButton;
	protected CCLabel_iPhone mGamePoints, mInAppPurchaseBtnLabel, mProfileBtnLabel, mPlayBtnLabel, privacyLabel, mRewardsTimeLbl;
	protected boolean startWithTitle;
	/**
	 * Set by setRootViewController(); when it is null, root() falls back to rootActivity().
	 */
	private RootActivity root;
	/**
	 * The login state the Facebook button image shows now, compared each tick with the live state.
	 */
	private boolean fbShownLoggedIn;
	/**
	 * The profile index and points the labels show now; -1 means nothing has been shown yet.
	 */
	private int shownProfile = -1, shownPoints = -1;

	public CCMenuView() {
		super();
		joinActiveViewList = false;
		willPauseStage = false;
		// Paths and fonts must be set before setupElements() reads them.
		onConfigureImagePaths();
		setupElements();
	}

	protected void onConfigureImagePaths() {
		// All four fonts share the BUTTON_LABEL format unless a subclass assigns them separately.
		TextFormat label = TextFormatManager.sharedManager().getTextFormat("BUTTON_LABEL");
		_playBtnLabelFont = _gamePointsLabelFont = _profileBtnLabelFont = _inAppPurchaseBtnLabelFont = label;
	}

	protected void setupElements() {
		setMenuBackground();
		setupButtons();
		setupPositions();
		addDebugModeWarning();
	}

	public void setMenuBackground() {
		if (mMenuBackgroundPath == null) return;
		mMenuBackground = new DCSprite(mMenuBackgroundPath);
		mMenuBackground.setAnchorPoint(0.5f, 0.5f);
		mMenuBackground.setPosition(screenCenter());
		willScaleToScreenSize(mMenuBackground, false);
		addChild(mMenuBackground, 0);
	}

	/**
	 * A null path gives a null button, which is why every position and touch check tests for null.
	 */
	private CCButton button(String path, int z) {
		if (path == null) return null;
		CCButton b = new CCButton(path);
		b.setAnchorPoint(0.5f, 0.5f);
		willScaleToScreenSize(b, false);
		addChild(b, z);
		return b;
	}

	/**
	 * Returns null when the button or the font is missing, leaving that button without a label.
	 */
	private CCLabel_iPhone label(CCButton b, String text, TextFormat font) {
		if (b == null || font == null) return null;
		CCLabel_iPhone l = CCLabel_iPhone.makeLabel(text, font);
		l.setAnchorPoint(0.5f, 0.5f);
		// Places the label at the button's centre.
		b.setLabel(l, CGPoint.ccp(b.getContentSize().width / 2f, b.getContentSize().height / 2f));
		return l;
	}

	public void setupButtons() {
		mPlayBtn = button(mPlayBtnPath, 11);
		mPlayBtnLabel = label(mPlayBtn, "PLAY", _playBtnLabelFont);
		mInAppPurchaseBtn = button(mInAppPurchaseBtnPath, 11);
		mInAppPurchaseBtnLabel = label(mInAppPurchaseBtn, "GET POINTS", _inAppPurchaseBtnLabelFont);
		mProfileBtn = button(mProfileBtnPath, 11);
		mProfileBtnLabel = label(mProfileBtn, DCProfileManager.sharedManager().getCurrentProfile().name, _profileBtnLabelFont);
		if (mProfileBtnLabel != null) mProfileBtnLabel.localize = false;
		if (_gamePointsLabelFont != null) {
			mGamePoints = CCLabel_iPhone.makeLabel("" + GamePointManager.sharedManager().gamePoint(), _gamePointsLabelFont, false);
			mGamePoints.setAnchorPoint(0.5f, 0.5f);
			// Scaled by the width of the image scale.
			mGamePoints.setScale(GameUnit.getImageScale().width);
			addChild(mGamePoints, 12);
		}
		mSettingBtn = button(mSettingBtnPath, 11);
		mHelpViewBtn = button(mHelpViewBtnPath, 11);
		mMoreAppsBtn = button(mMoreAppsBtnPath, 11);
		if (GameSetting.USING_FACEBOOK_PLUGIN) {
			// Records the state the chosen image reflects, so updateRewards can spot a change
			// later.
			fbShownLoggedIn = root() != null && root().isFbLoggedIn();
			mFBBtn = button(fbShownLoggedIn ? mFBBtnOnPath : mFBBtnOffPath, 11);
		}
		// The privacy button exists only when a URL is set, because its touch handler parses
		// privacyPolicyURL; a path with no URL gives no button.
		privacyButton = button(privacyPolicyURL != null ? privacyButtonPath : null, 11);
		// Reuses the play button font.
		privacyLabel = label(privacyButton, privacyButtonText, _playBtnLabelFont);
		if (GameSetting.USING_DAILY_REWARDS) setupDailyRewardsButton();
	}

	public void setupDailyRewardsButton() {
		// Depth 12 puts it above the other menu buttons at 11.
		mRewardsButton = button(mRewardsGiftIconPath, 12);
		if (mRewardsButton == null) return;
		mRewardsGiftIcon = mRewardsButton;
		mRewardsTimeLbl = CCLabel_iPhone.makeLabel("", TextFormatManager.sharedManager().getTextFormat("DAILY_REWARDS_BTN_LBL"), false);
		// The countdown label sits at the bottom centre of the button.
		mRewardsTimeLbl.setPosition(mRewardsButton.getContentSize().width / 2f, 0);
		mRewardsButton.addChild(mRewardsTimeLbl, 2);
		DailyRewardsManager.sharedManager().checkDailyRewards();
	}

	@Override
	public void setupPositions() {
		// Each element is placed only if it was created; the coordinates are passed through
		// posFromXIB.
		if (mPlayBtn != null) mPlayBtn.setPosition(posFromXIB(380, 175));
		if (mInAppPurchaseBtn != null) mInAppPurchaseBtn.setPosition(posFromXIB(380, 120));
		if (privacyButton != null) privacyButton.setPosition(posFromXIB(380, 230));
		if (mProfileBtn != null) mProfileBtn.setPosition(posFromXIB(100, 30));
		if (mGamePoints != null) mGamePoints.setPosition(posFromXIB(100, 60));
		if (mMoreAppsBtn != null) mMoreAppsBtn.setPosition(posFromXIB(58, 294));
		if (mSettingBtn != null) mSettingBtn.setPosition(posFromXIB(122, 294));
		if (mHelpViewBtn != null) mHelpViewBtn.setPosition(posFromXIB(186, 294));
		if (mFBBtn != null) mFBBtn.setPosition(posFromXIB(250, 294));
		if (mRewardsButton != null) mRewardsButton.setPosition(posFromXIB(404, 291));
	}

	protected void addDebugModeWarning() {
	}

	public void setRootViewController(RootActivity rvc, boolean withTitle) {
		root = rvc;
		startWithTitle = withTitle;
		// With a title, the overlay is added at once, and touches go to it until hideTitle().
		if (withTitle) setTitleView();
	}

	private RootActivity root() {
		return root != null ? root : rootActivity();
	}

	public void setTitleView() {
		// The null checks keep repeated calls from stacking a second overlay; depths 1000 and 1001
		// put it above everything else.
		if (mTitleScreen == null && mTitleScreenPath != null) {
			mTitleScreen = new DCSprite(mTitleScreenPath);
			mTitleScreen.setAnchorPoint(0.5f, 0.5f);
			mTitleScreen.setPosition(screenCenter());
			addChild(mTitleScreen, 1000);
		}
		if (mTitleStartBtn == null && mTitleStartBtnPath != null) {
			mTitleStartBtn = button(mTitleStartBtnPath, 1001);
			mTitleStartBtn.setPosition(posFromXIB(240, 266));
		}
	}

	public void hideTitle() {
		// Cleared before onAppear() so that later appear callbacks and touches act on the menu.
		startWithTitle = false;
		if (mTitleScreen != null) removeChild(mTitleScreen, true);
		if (mTitleStartBtn != null) removeChild(mTitleStartBtn, true);
		mTitleScreen = null;
		mTitleStartBtn = null;
		// Finishes the appearance that appearDidFinish() held back while the title was up.
		onAppear();
	}

	protected void titleStartOnClick() {
		hideTitle();
	}

	protected void playMusic() {
	}

	@Override
	public void showView() {
		playMusic();
		super.showView();
		// Points or the profile may have changed while the menu was hidden.
		updateProfileName();
		// Scheduled by method name, so updateRewards(float) must keep that name and signature.
		schedule("updateRewards", 0.5f);
	}

	/** With the title up, the menu appears (onAppear) only once the title is gone. */
	@Override
	public void appearDidFinish() {
		// Ends the animation state without calling onAppear(), which hideTitle() calls later.
		if (startWithTitle) isUnderAnimation = false;
		else super.appearDidFinish();
	}

	@Override
	public void onAppear() {
		super.onAppear();
		// Tells the activity the menu is now on screen.
		if (root() != null) root().enteredMenu(true);
	}

	public void updateProfileName() {
		// Stores what is shown so updateRewards can compare against it.
		shownProfile = DCProfileManager.sharedManager().getCurrentProfileIndex();
		shownPoints = GamePointManager.sharedManager().gamePoint();
		if (mProfileBtnLabel != null) mProfileBtnLabel.setString(DCProfileManager.sharedManager().getCurrentProfile().name);
		if (mGamePoints != null) mGamePoints.setString("" + shownPoints);
	}

	/** Every half second: reward button state, Facebook state, and the profile name and points when they changed. */
	public void updateRewards(float dt) {
		// Redraws only on a change, e.g. points going from 120 to 150 or another profile becoming
		// current.
		if (shownProfile != DCProfileManager.sharedManager().getCurrentProfileIndex()
				|| shownPoints != GamePointManager.sharedManager().gamePoint()) updateProfileName();
		// Only when the Facebook button exists and the root's login state differs from the image
		// shown.
		if (mFBBtn != null && root() != null && root().isFbLoggedIn() != fbShownLoggedIn) {
			if (root().isFbLoggedIn()) fbLoggedIn();
			else fbLoggedOut();
		}
		// Without a rewards button there is no reward state to show.
		if (mRewardsButton == null) return;
		DailyRewardsManager m = DailyRewardsManager.sharedManager();
		// Until the server time arrives, the label shows connection status instead of a countdown.
		if (!m.getIsServerTimeReceived()) {
			mRewardsTimeLbl.setString(m.getHaveInternetConnection() ? "Connecting" : "No internet");
		} else if (m.canCollectDailyRewards()) {
			handleRewardReady();
		} else {
			// Passes the remaining milliseconds until the next reward, not an absolute time.
			handleRewardNotReady(m.getNextRewardTime() - m.getCurrentTime());
		}
	}

	protected void handleRewardReady() {
		if (mRewardsTimeLbl != null) mRewardsTimeLbl.setString("READY");
	}

	/**
	 * The argument is a remaining span in milliseconds despite its name.
	 */
	protected void handleRewardNotReady(long nextRewardTime) {
		if (mRewardsTimeLbl != null) mRewardsTimeLbl.setString(timeToString(nextRewardTime));
	}

	public void fbLoggedIn() {
		fbShownLoggedIn = true;
		// The flag changes even without an image path, so the change is not retried on every tick.
		if (mFBBtn != null && mFBBtnOnPath != null) mFBBtn.setTextureWithFilename(mFBBtnOnPath);
	}

	public void fbLoggedOut() {
		fbShownLoggedIn = false;
		if (mFBBtn != null && mFBBtnOffPath != null) mFBBtn.setTextureWithFilename(mFBBtnOffPath);
	}

	/** Milliseconds as "HH:MM:SS"; a negative span as "--:--:--". */
	protected String timeToString(long ms) {
		// E.g. 3,725,000 ms is 3725 s and gives "01:02:05"; hours do not wrap, so 90,000,000 ms
		// gives "25:00:00".
		if (ms < 0) return "--:--:--";
		long s = ms / 1000;
		return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		RootActivity r = root();
		// While the title is up, a touch anywhere dismisses it and no menu button reacts.
		if (startWithTitle) {
			if (mTitleScreen != null || mTitleStartBtn != null) titleStartOnClick();
		} else if (r != null) {
			// Buttons are tested in this order and only the first hit acts.
			if (mPlayBtn != null && mPlayBtn.containsTouch(event)) {
				r.setNextProgramState(PROGRAM_STATE.PROGRAM_LOADING_STATE);
			} else if (mInAppPurchaseBtn != null && mInAppPurchaseBtn.containsTouch(event)) {
				r.showInAppPurchase();
			} else if (mProfileBtn != null && mProfileBtn.containsTouch(event)) {
				r.showProfile();
			} else if (mSettingBtn != null && mSettingBtn.containsTouch(event)) {
				// The settings view is created by class name and needs the root activity before it
				// is shown.
				com.velvovan.dcgt.setting.CCSettingView v = (com.velvovan.dcgt.setting.CCSettingView) AutoClass.newInstance("com.velvovan.dcgt.setting.CCSettingView");
				v.setRootViewController(r);
				v.showView();
			} else if (mHelpViewBtn != null && mHelpViewBtn.containsTouch(event)) {
				((CCStageView) AutoClass.newInstance("com.velvovan.dcgt.help.CCHelpPage")).showView();
			} else if (mMoreAppsBtn != null && mMoreAppsBtn.containsTouch(event)) {
				r.showMoreApps();
			} else if (mFBBtn != null && mFBBtn.containsTouch(event)) {
				r.FBbuttonOnClick();
			} else if (mRewardsButton != null && mRewardsButton.containsTouch(event)) {
				((CCStageView) AutoClass.newInstance("com.velvovan.dcgt.dailyRewards.DailyRewardsViewController")).showView();
			} else if (privacyButton != null && privacyButton.containsTouch(event)) {
				// privacyPolicyURL is non-null here, because the privacy button is created only
				// when it is set.
				r.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyURL)));
			}
		}
		// Every touch also reaches the base class, whether or not a button handled it.
		return super.ccTouchesBegan(event);
	}
}
