/*
 * Options pop-up that first copies the sound-effect and music flags from SoundEngine, then builds
 * its optional background and runs hooks a subclass overrides to create buttons and labels.
 * Touches are tested in a fixed order and only the first matching branch acts. The toggles flip
 * the local flag, write it back to SoundEngine and call updateButton so the subclass can redraw.
 * The root activity is the one given to setRootViewController, falling back to rootActivity().
 */
package com.velvovan.dcgt.setting;

import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStageView;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.sound.SoundEngine;

import java.util.HashMap;

/**
 * Options pop-up: sound and music toggles, language, customer service and HD/SD buttons, close.
 * The game builds the buttons and labels (setupButtons, setupInfoLabels, setPosition, updateButton);
 * this class makes the background and does what the buttons are for.
 */
public class CCSettingView extends CCStageView {
	protected String settingBgPath, soundButtonOnPath, musicButtonOnPath, soundButtonOffPath, musicButtonOffPath;
	protected String closeButtonPath, CSButtonPath, languageSettingButtonPath, HDButtonPath;
	protected String soundOn = "SOUND ON", soundOff = "SOUND OFF", musicOn = "MUSIC ON", musicOff = "MUSIC OFF";
	protected boolean bSfxEnable, bBgmEnable;
	protected DCSprite settingBg;
	protected CCButton soundButton, musicButton, closeButton, CSButton, languageSettingButton, HDButton;
	protected CCLabel_iPhone soundLabel, musicLabel, mTitle, languageSettingLabel, HDButtonLabel;
	private RootActivity root;

	public CCSettingView() {
		super();
		// These flags are read before the hooks run, so the constructor's updateButton call can
		// already show the current state.
		bSfxEnable = SoundEngine.sharedManager().isSoundEffectEnabled();
		bBgmEnable = SoundEngine.sharedManager().isMusicTrackEnabled();
		onConfigureImagePaths();
		if (settingBgPath != null) {
			settingBg = new DCSprite(settingBgPath);
			settingBg.setAnchorPoint(0.5f, 0.5f);
			settingBg.setPosition(screenCenter());
			willScaleToScreenSize(settingBg, false);
			addChild(settingBg, 1);
		}
		setupButtons();
		setupInfoLabels();
		setPosition();
		updateButton();
	}

	protected void onConfigureImagePaths() {
	}

	protected void setupButtons() {
	}

	protected void setupInfoLabels() {
	}

	public void setPosition() {
	}

	public void updateButton() {
	}

	/**
	 * An explicit root takes precedence in ccTouchesBegan; passing null falls back to
	 * rootActivity().
	 */
	public void setRootViewController(RootActivity rvc) {
		root = rvc;
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		RootActivity r = root != null ? root : rootActivity();
		if (soundButton != null && soundButton.containsTouch(event)) {
			// For example, true becomes false and sound effects are switched off in the engine,
			// then updateButton refreshes the look.
			bSfxEnable = !bSfxEnable;
			SoundEngine.sharedManager().setSoundEffectEnabled(bSfxEnable);
			updateButton();
		} else if (musicButton != null && musicButton.containsTouch(event)) {
			bBgmEnable = !bBgmEnable;
			SoundEngine.sharedManager().setMusicTrackEnabled(bBgmEnable);
			updateButton();
		} else if (closeButton != null && closeButton.containsTouch(event)) {
			hideView();
		} else if (CSButton != null && CSButton.containsTouch(event) && r != null) {
			r.showCustomerServiceReport();
		} else if (languageSettingButton != null && languageSettingButton.containsTouch(event)) {
			// The created object is cast, so it must be a CCLanguageSettingView; it gets this
			// view's controller before it is shown.
			CCLanguageSettingView v = (CCLanguageSettingView) AutoClass.newInstance("com.velvovan.dcgt.setting.CCLanguageSettingView");
			v.setStageViewController(stageViewController);
			v.showView();
		} else if (HDButton != null && HDButton.containsTouch(event) && r != null) {
			HashMap<String, String> change = new HashMap<String, String>();
			// Requests the opposite resolution: "SD" while HD is in use, otherwise "HD".
			change.put("RESOLUTION_KEY", GameUnit.isUsingHD() ? "SD" : "HD");
			r.showForceCloseAlertBox(change);
		}
		return super.ccTouchesBegan(event);
	}
}
