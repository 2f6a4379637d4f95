/*
 * Builds the daily rewards pop-up and keeps it in step with DailyRewardsManager. Subclasses supply
 * image paths and fonts in onConfigureImagePaths, and any element whose path or font stays null is
 * skipped. The constructor adds one RewardCell per cycle day, runs a connection check and
 * schedules updateRewards. On each tick updateRewards picks one of three handlers by connection
 * state and time left.
 */
package com.velvovan.dcgt.dailyRewards;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStageView;
import com.velvovan.iPhoneToAndroid.NSMutableArray;
import com.velvovan.text.TextFormat;

import org.cocos2d.types.CGPoint;

/**
 * Day-streak rewards pop-up: a cell per day of the cycle (setupRewardCell), a timer, a collect
 * button and a close button. Every half second the timer shows the state of DailyRewardsManager.
 */
public class DailyRewardsViewController extends CCStageView {
	protected int FirstCellPosX = 30;
	protected String mBGImagePath, mPurchaseSuggestionImagePath, mCollectRewardsBtnOnImagePath, mCollectRewardsBtnOffImagePath, mCloseBtnImagePath;
	protected TextFormat mTitleFont, mCollectRewardsBtnFont, mTimerFont;
	protected NSMutableArray mRewardsArray = new NSMutableArray();
	protected CCLabel_iPhone mTimerLbl, mTitleLbl, mCollectRewardsBtnbl;
	protected CCButton mCollectRewardsBtn, mCloseBtn;
	protected DCSprite mBGImage, mPurchaseSuggestionImage, mTimerBgImage;

	public DailyRewardsViewController() {
		super();
		// Must come first, because every element below reads the paths and fonts this hook sets.
		onConfigureImagePaths();
		mBGImage = addCentredBackground(mBGImagePath);
		if (mBGImage != null) GameUnit.scale(mBGImage, GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
		if (mPurchaseSuggestionImagePath != null) {
			mPurchaseSuggestionImage = new DCSprite(mPurchaseSuggestionImagePath);
			mPurchaseSuggestionImage.setPosition(posFromXIB(240, 270));
			willScaleToScreenSize(mPurchaseSuggestionImage, false);
			addChild(mPurchaseSuggestionImage, 2);
		}
		if (mCollectRewardsBtnOnImagePath != null) {
			mCollectRewardsBtn = new CCButton(mCollectRewardsBtnOnImagePath);
			willScaleToScreenSize(mCollectRewardsBtn, false);
			addChild(mCollectRewardsBtn, 3);
			if (mCollectRewardsBtnFont != null) {
				mCollectRewardsBtnbl = CCLabel_iPhone.makeLabel("Collect", mCollectRewardsBtnFont);
				mCollectRewardsBtn.setLabel(mCollectRewardsBtnbl, CGPoint.ccp(mCollectRewardsBtn.getContentSize().width / 2f, mCollectRewardsBtn.getContentSize().height / 2f));
			}
		}
		if (mCloseBtnImagePath != null) {
			mCloseBtn = new CCButton(mCloseBtnImagePath);
			willScaleToScreenSize(mCloseBtn, false);
			addChild(mCloseBtn, 3);
		}
		if (mTitleFont != null) {
			mTitleLbl = CCLabel_iPhone.makeLabel("Daily_Rewards", mTitleFont);
			mTitleLbl.setPosition(posFromXIB(240, 60));
			addChild(mTitleLbl, 3);
		}
		if (mTimerFont != null) {
			mTimerLbl = CCLabel_iPhone.makeLabel(" ", mTimerFont, false);
			addChild(mTimerLbl, 4);
		}
		// The number of cells follows the manager's cycle length.
		for (int day = 1; day <= DailyRewardsManager.sharedManager().getDailyRewardsCycleDays(); day++) setupRewardCell(day);
		setupPositions();
		// Runs before scheduling so the first tick already sees the connection state.
		DailyRewardsManager.sharedManager().checkDailyRewards();
		// The tick is found by this name, so the method must keep the name updateRewards.
		schedule("updateRewards", 0.5f);
	}

	protected void onConfigureImagePaths() {
	}

	protected int cellDistanceApart() {
		return 80;
	}

	protected void setupRewardCell(int day) {
		RewardCell cell = new RewardCell(day, DailyRewardsManager.sharedManager().dailyRewardsForDay(day));
		willScaleToScreenSize(cell, false);
		// Cells step right from FirstCellPosX at XIB y 175: day 1 sits at x 30 and day 5 at 30 +
		// 80 * 4 = 350.
		cell.setPosition(posFromXIB(FirstCellPosX + cellDistanceApart() * (day - 1), 175));
		addChild(cell, 2);
		mRewardsArray.addObject(cell);
	}

	protected void setTimerPoisition(float x) {
		// Only the x of the XIB point is used; the label and its backdrop keep their current y.
		if (mTimerLbl != null) mTimerLbl.setPosition(posFromXIB(x, 0).x, mTimerLbl.getPosition().y);
		if (mTimerBgImage != null) mTimerBgImage.setPosition(posFromXIB(x, 0).x, mTimerBgImage.getPosition().y);
	}

	/** Draws every cell as a plain (not current) day; the game marks the current one. */
	protected void updateRewardInterface() {
		for (int i = 0; i < mRewardsArray.count(); i++) {
			RewardCell c = (RewardCell) mRewardsArray.objectAtIndex(i);
			c.setIsCurrentBg(false);
			c.setFont(false);
		}
	}

	public void updateRewards(float dt) {
		DailyRewardsManager m = DailyRewardsManager.sharedManager();
		// Waiting for a connection outranks everything else. Once a connection has been seen, a
		// due reward is handled, otherwise the countdown is shown.
		if (!m.getIsServerTimeReceived()) handleConnectingToServer();
		else if (m.getCurrentTime() >= m.getNextRewardTime()) handleRewardReady();
		else handleRewardNotReady(m.getNextRewardTime() - m.getCurrentTime());
	}

	/**
	 * Left empty here, like handleRewardReady, so nothing changes on screen in these states unless
	 * a subclass overrides them.
	 */
	protected void handleConnectingToServer() {
	}

	protected void handleRewardReady() {
	}

	protected void handleRewardNotReady(long remainTime) {
		if (mTimerLbl == null) return;
		// Negative times show as zero. For example, 3,725,000 ms becomes 3725 s and shows as
		// 01:02:05.
		long s = Math.max(0, remainTime) / 1000;
		mTimerLbl.setString(String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
	}
}
