/*
 * Draws one reward day as a background sprite with an icon, a value label and a day label attached
 * to it. Subclasses set paths and fonts in onConfigureImagePaths, and without a background image
 * nothing else is built. setFont and setIsCurrentBg switch between the plain look and the
 * current-day look.
 */
package com.velvovan.dcgt.dailyRewards;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.text.TextFormat;

import org.cocos2d.nodes.CCNode;

/** One day of the day-streak rewards: background, reward icon and value, day label. */
public class RewardCell extends CCNode {
	protected TextFormat mRewardValueFont, mCurrentRewardValueFont, mCurrentRewardDayFont, mRewardDayFont;
	protected String mGamePointIconImagePath, mMoneyIconImagePath, mRewardGainedImagePath;
	protected String mRewardBGImagePath, mCollectedIconPath, mCurrentRewardBGImagePath;
	protected CCLabel_iPhone dayLbl, moneyValueLbl;
	protected DCSprite moneyIcon, mCollectedIcon;
	public DCSprite mRewardBG;
	protected int order;

	public RewardCell() {
		super();
	}

	public RewardCell(int day, DAILY_REWARDS reward) {
		super();
		order = day;
		onConfigureImagePaths();
		setupBackgroundSprite();
		// The icon and labels are children of the background, so they move with it.
		if (mRewardBG != null) {
			float w = mRewardBG.getContentSize().width, h = mRewardBG.getContentSize().height;
			// Points and money each get their own icon. The icon sits at 60% of the background
			// height, the value at 30% and the day label at 85%.
			String icon = reward.type == DAILY_REWARDS_TYPE.DAILY_REWARDS_POINT ? mGamePointIconImagePath : mMoneyIconImagePath;
			if (icon != null) {
				moneyIcon = new DCSprite(icon);
				moneyIcon.setPosition(w / 2f, h * 0.6f);
				mRewardBG.addChild(moneyIcon, 1);
			}
			if (mRewardValueFont != null) {
				moneyValueLbl = CCLabel_iPhone.makeLabel("" + reward.value, mRewardValueFont, false);
				moneyValueLbl.setPosition(w / 2f, h * 0.3f);
				mRewardBG.addChild(moneyValueLbl, 2);
			}
			if (mRewardDayFont != null) {
				dayLbl = CCLabel_iPhone.makeLabel("DAY " + day, mRewardDayFont, false);
				dayLbl.setPosition(w / 2f, h * 0.85f);
				mRewardBG.addChild(dayLbl, 2);
			}
		}
		setupPosition();
	}

	protected void onConfigureImagePaths() {
	}

	protected void setupBackgroundSprite() {
		if (mRewardBGImagePath == null) return;
		mRewardBG = new DCSprite(mRewardBGImagePath);
		addChild(mRewardBG);
		// The cell takes the image's size and centres the image within itself.
		setContentSize(mRewardBG.getContentSize().width, mRewardBG.getContentSize().height);
		mRewardBG.setPosition(getContentSize().width / 2f, getContentSize().height / 2f);
	}

	protected void setupPosition() {
	}

	public void addCollectedMark() {
	}

	public void removeCollectedMark() {
	}

	private static void apply(CCLabel_iPhone l, TextFormat f) {
		// A missing label or format leaves the label as it is. A null colour keeps the current
		// colour.
		if (l == null || f == null) return;
		l.fontSize = f.fontSize;
		if (f.color != null) l.setColor(f.color);
		l.updateString(l.text);
	}

	public void setFont(boolean current) {
		apply(moneyValueLbl, current ? mCurrentRewardValueFont : mRewardValueFont);
		apply(dayLbl, current ? mCurrentRewardDayFont : mRewardDayFont);
	}

	public void setIsCurrentBg(boolean current) {
		// With no current-day image, the plain image is used for both states.
		String path = current && mCurrentRewardBGImagePath != null ? mCurrentRewardBGImagePath : mRewardBGImagePath;
		if (mRewardBG != null && path != null) mRewardBG.setTextureWithFilename(path);
	}
}
