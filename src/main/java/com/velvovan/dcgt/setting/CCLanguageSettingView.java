/*
 * Builds a language picker that pairs each button with a locale string in buttonMap, so a touch
 * can be turned back into a locale. The constructor calls onConfigureImagePaths first so a
 * subclass can fill the path, font and colour fields before any sprite is made. It then creates
 * the background, the close button and the flag buttons, and finally calls the overridable
 * setupInfoLabels, setPosition and updateButton hooks. A touch is matched first against the close
 * button, then against each flag in order.
 */
package com.velvovan.dcgt.setting;

import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.stage.CCStageView;
import com.velvovan.text.TextFormat;

import org.cocos2d.types.ccColor3B;

import java.util.HashMap;
import java.util.Map;

/**
 * Language picker: flag i (buttonListImagePath[i]) stands for Localization's availableLocale[i].
 * A tap on another flag asks to restart with that locale.
 */
public class CCLanguageSettingView extends CCStageView {
	protected String settingBgPath, buttonContainerImagePath, closeButtonPath;
	protected String[] buttonListImagePath;
	protected TextFormat titleFont;
	protected ccColor3B buttonContainerColor;
	protected DCSprite settingBg;
	protected CCLabel_iPhone mTitle;
	protected CCButton closeButton;
	protected CCButton[] buttonList;
	protected Map<CCButton, String> buttonMap = new HashMap<CCButton, String>();

	public CCLanguageSettingView() {
		super();
		// Every field read below depends on this call; the base version sets nothing, so without
		// an override all paths stay null and no sprite or button is created.
		onConfigureImagePaths();
		if (settingBgPath != null) {
			settingBg = new DCSprite(settingBgPath);
			settingBg.setAnchorPoint(0.5f, 0.5f);
			settingBg.setPosition(screenCenter());
			addChild(settingBg, 1);
		}
		if (closeButtonPath != null) {
			closeButton = new CCButton(closeButtonPath);
			addChild(closeButton, 3);
		}
		String[] locales = Localization.shareManager().getAvailableLocale();
		// The array is sized by the locale count, but the loop stops at the shorter of locales and
		// image paths. For example, 5 locales and 3 images leave buttonList[3] and buttonList[4]
		// null, and the touch loop skips those entries.
		buttonList = new CCButton[locales.length];
		for (int i = 0; i < locales.length && buttonListImagePath != null && i < buttonListImagePath.length; i++) {
			CCButton b = new CCButton(buttonListImagePath[i]);
			b.setAnchorPoint(0.5f, 0.5f);
			if (buttonContainerImagePath != null) {
				DCSprite box = new DCSprite(buttonContainerImagePath);
				if (buttonContainerColor != null) box.setColor(buttonContainerColor);
				// Centres the container in the button's own coordinate space; z -1 draws it behind
				// the button image.
				box.setPosition(b.getContentSize().width / 2f, b.getContentSize().height / 2f);
				b.addChild(box, -1);
			}
			buttonList[i] = b;
			buttonMap.put(b, locales[i]);
			addChild(b, 3);
		}
		setupInfoLabels();
		setPosition();
		updateButton();
	}

	protected void onConfigureImagePaths() {
	}

	protected void setupInfoLabels() {
		// With no title font, mTitle stays null.
		if (titleFont == null) return;
		mTitle = CCLabel_iPhone.makeLabel("LANGUAGE", titleFont);
		mTitle.setAnchorPoint(0.5f, 0.5f);
		addChild(mTitle, 4);
	}

	public void setPosition() {
	}

	public void updateButton() {
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		if (closeButton != null && closeButton.containsTouch(event)) {
			hideView();
		} else {
			for (CCButton b : buttonList) {
				// The first button containing the touch is handled, and the break below stops the
				// scan even when its locale is already current.
				if (b == null || !b.containsTouch(event)) continue;
				String locale = buttonMap.get(b);
				RootActivity r = rootActivity();
				// Tapping the language already in use, or having no root activity, does nothing.
				if (r != null && !locale.equals(Localization.shareManager().getCurrentLocale())) {
					HashMap<String, String> change = new HashMap<String, String>();
					change.put("currentLocaleKey", locale);
					r.showForceCloseAlertBox(change);
				}
				break;
			}
		}
		return super.ccTouchesBegan(event);
	}
}
