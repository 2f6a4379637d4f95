/*
 * Shows numbered help pages over a dimmed backdrop and swaps the image and texts as the player
 * pages with the left and right buttons. Subclass hooks set the image paths, font and page count
 * before anything is built. The help image must exist before the labels are attached to it and
 * before goToHelpPage runs, which fixes the constructor's order.
 */
package com.velvovan.dcgt.help;

import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStageView;
import com.velvovan.text.TextFormat;

/**
 * Help pages: page n shows the image Help_nn.png and the texts HELP_n_DESC / HELP_n_DESC2 of the
 * localization table (empty when absent); left and right turn pages.
 */
public class CCHelpPage extends CCStageView {
	protected String layerBgPath, leftButtonPath, rightButtonPath, closeButtonPath;
	protected TextFormat descFont;
	protected DCSprite layerBg, helpBg;
	protected CCButton leftButton, rightButton, closeButton;
	protected CCLabel_iPhone desc, desc2;
	/**
	 * Set by onConfigureNumberOfPages; pages run from 1 to NumberOfPages.
	 */
	protected int NumberOfPages = 1;
	protected int pageNumber = 1;

	public CCHelpPage() {
		super();
		onConfigureImagePaths();
		onConfigureNumberOfPages();
		setupBackgroundSprite();
		setupButtons();
		setupInfoLabels();
		goToHelpPage();
	}

	protected void onConfigureImagePaths() {
	}

	protected void onConfigureNumberOfPages() {
	}

	protected String pageImage() {
		// Uses a two-digit page number: page 3 gives Help_03.png and page 12 gives Help_12.png.
		return String.format("Help_%02d.png", pageNumber);
	}

	protected void setupBackgroundSprite() {
		if (layerBgPath != null) {
			layerBg = new DCSprite(layerBgPath);
			layerBg.setAnchorPoint(0.5f, 0.5f);
			layerBg.setPosition(screenCenter());
			GameUnit.scale(layerBg, GameUnit.ScaleType.STRETCH_TO_FULL_SCREEN);
			// An opacity of 180 out of 255 leaves the backdrop partly see-through.
			layerBg.setOpacity(180);
			addChild(layerBg, 0);
		}
		helpBg = new DCSprite(pageImage());
		helpBg.setAnchorPoint(0.5f, 0.5f);
		helpBg.setPosition(screenCenter());
		GameUnit.scale(helpBg, GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
		addChild(helpBg, 1);
	}

	private CCButton button(String path) {
		if (path == null) return null;
		CCButton b = new CCButton(path);
		willScaleToScreenSize(b, false);
		addChild(b, 2);
		return b;
	}

	protected void setupButtons() {
		leftButton = button(leftButtonPath);
		rightButton = button(rightButtonPath);
		closeButton = button(closeButtonPath);
	}

	protected void setupInfoLabels() {
		if (descFont == null) return;
		desc = CCLabel_iPhone.makeLabel("", descFont, false);
		desc2 = CCLabel_iPhone.makeLabel("", descFont, false);
		// The texts sit inside the help image, at 20% and 10% of its height.
		desc.setPosition(helpBg.getContentSize().width / 2f, helpBg.getContentSize().height * 0.2f);
		desc2.setPosition(helpBg.getContentSize().width / 2f, helpBg.getContentSize().height * 0.1f);
		helpBg.addChild(desc, 1);
		helpBg.addChild(desc2, 1);
	}

	public void goToHelpPage() {
		// Clamps first, so callers may step past the ends. With 4 pages, 5 becomes 4 and 0 becomes
		// 1.
		pageNumber = Math.max(1, Math.min(pageNumber, NumberOfPages));
		helpBg.setTextureWithFilename(pageImage());
		// The arrows hide at the first and last page. Touches check visibility, so a hidden arrow
		// never turns a page.
		if (leftButton != null) leftButton.setVisible(pageNumber > 1);
		if (rightButton != null) rightButton.setVisible(pageNumber < NumberOfPages);
		if (desc != null) desc.setString(Localization.localizingLabel("HELP_" + pageNumber + "_DESC", ""));
		if (desc2 != null) desc2.setString(Localization.localizingLabel("HELP_" + pageNumber + "_DESC2", ""));
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		// Each touch triggers at most one action, tried left, then right, then close. The touch is
		// passed to the parent either way.
		if (leftButton != null && leftButton.getVisible() && leftButton.containsTouch(event)) {
			pageNumber--;
			goToHelpPage();
		} else if (rightButton != null && rightButton.getVisible() && rightButton.containsTouch(event)) {
			pageNumber++;
			goToHelpPage();
		} else if (closeButton != null && closeButton.containsTouch(event)) {
			hideView();
		}
		return super.ccTouchesBegan(event);
	}
}
