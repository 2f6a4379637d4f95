/*
 * Daily reward cell that supplies its own fonts and images to the base RewardCell. It picks a
 * highlighted background for the next reward to collect, and adds or removes a collected tick on
 * top of that background. Positions are hand-tuned, with a separate iPad layout.
 */
package com.sd.google.helloKittyCafe;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.dailyRewards.DAILY_REWARDS;
import com.velvovan.dcgt.dailyRewards.DailyRewardsManager;
import com.velvovan.dcgt.dailyRewards.RewardCell;
import com.velvovan.utilities.Utilities;

import org.cocos2d.types.CGPoint;

public class FruitRewardCell extends RewardCell {

	public FruitRewardCell() {
		super();
	}

	public FruitRewardCell(int i, DAILY_REWARDS InReward) {
		super(i, InReward);
	}

	@Override
	protected void onConfigureImagePaths() {
		mRewardValueFont = FruitTextFormatManager.sharedManager().getTextFormat("REWARD_CELL_18");
		mCurrentRewardValueFont = FruitTextFormatManager.sharedManager().getTextFormat("REWARD_CELL_18_W");
		mCurrentRewardDayFont = FruitTextFormatManager.sharedManager().getTextFormat("REWARD_CELL_14_W");
		mRewardDayFont = FruitTextFormatManager.sharedManager().getTextFormat("REWARD_CELL_14");
		mGamePointIconImagePath = "point_big.png";
		mMoneyIconImagePath = "money_big.png";
		mRewardGainedImagePath = "rewards_ok_icon.png";
		mRewardBGImagePath = "BG_dR_02.png";
		mCollectedIconPath = "rewards_ok_icon.png";
		// background for the cell of the next reward to collect
		mCurrentRewardBGImagePath = "BG_dR_01.png";
	}
	/**
	 * Show days label in cell.
	 */
	 public void showDayLbl()
	 {
	  // The day label helpers tolerate a cell whose label was never created; in that case
	  // getDayLblPosition reports the origin (0, 0).
	  if (dayLbl != null)
	  {
	   dayLbl.setVisible(true);
	  }
	 }
	 public void hideDayLbl()
	 {
		 if(dayLbl !=null)
		 {
			 dayLbl.setVisible(false);
		 }
	 }
	 public CGPoint getDayLblPosition()
	 {
		 if(dayLbl !=null)
		 {
			 return dayLbl.getPosition();
		 }
		 else
			 return CGPoint.make(0,0);
	 }
	//Daily reward position
	@Override
	protected void setupPosition() {
		
		
		// only the iPad layout is repositioned
		if(Utilities.isiPad())
		{
			// Offsets are measured from the background sprite's size, so they follow whatever
			// image mRewardBG holds; phones keep the base class positions.
			moneyIcon.setPosition(100,  mRewardBG.getContentSize().height);
			
			 moneyValueLbl.setPosition(mRewardBG.getContentSize().width/2,
			 mRewardBG.getContentSize().height - 78);
			 	 
			dayLbl.setPosition(99,
			mRewardBG.getContentSize().height - 140);
		}
	}

	@Override
	public void addCollectedMark() {
		if (mCollectedIconPath != null) {
			// The tick is created only once, so repeated calls add no second one. It is a child of
			// the background at z 1, so it draws above it, at a fixed offset from the background's
			// top that differs on iPad.
			if (mCollectedIcon == null) {
				mCollectedIcon = new DCSprite(mCollectedIconPath);
				mCollectedIcon.setAnchorPoint(0.5f, 0.5f);
				mCollectedIcon.setScale(1.0f);
				if (!Utilities.isiPad()) {

						mCollectedIcon.setPosition(58, mRewardBG.getContentSize().height - 16);

					
				} else {

						mCollectedIcon.setPosition(148, mRewardBG.getContentSize().height - 15);

				}
				this.mRewardBG.addChild(mCollectedIcon, 1);
			}
		}

	}

	@Override
	public void removeCollectedMark() {
		if (mCollectedIcon != null) {
			mCollectedIcon.setVisible(false);
			this.mRewardBG.removeChild(mCollectedIcon, true);
			// Clearing the field lets a later addCollectedMark build and attach a new tick.
			mCollectedIcon = null;
		}
	}

	@Override
	protected void setupBackgroundSprite() {
		if (mRewardBGImagePath != null) {
			// the cell of the next reward to collect
			if (order == DailyRewardsManager.sharedManager().getLastRewardDay()
					% DailyRewardsManager.sharedManager().getDailyRewardsCycleDays() + 1) {
				if (mCurrentRewardBGImagePath != null) {
					mRewardBG = new DCSprite(mCurrentRewardBGImagePath);
				} else {
					mRewardBG = new DCSprite(mRewardBGImagePath);
				}
			} else {
				mRewardBG = new DCSprite(mRewardBGImagePath);
			}

			mRewardBG.setAnchorPoint(0.5f, 0.5f);
			mRewardBG.setScale(1.0f);
			this.addChild(mRewardBG);
			// The cell takes the background's size and centres the background in it, so the cell's
			// bounds match its image.
			this.setContentSize(mRewardBG.getContentSize().width,
					mRewardBG.getContentSize().height);
			this.setScale(1.0f);
			mRewardBG.setPosition(this.getContentSize().width / 2,
					this.getContentSize().height / 2);
		}
	}
}
