/*
 * Customizes the daily-reward popup: it picks image and font assets, lays out one RewardCell per
 * cycle day in a row, and marks the current day with the timer label and earlier days with
 * collected marks. updateRewardInterface works out the current cell from the shared manager's last
 * reward day, and it runs at the end of setupPositions and after each successful collect. The
 * timer callbacks switch the label and collect button between a dimmed countdown, READY and
 * connection messages. Touches on the close or collect button hide the view or collect through
 * DailyRewardsManager, and every touch then also goes to the base class.
 */
package com.sd.google.helloKittyCafe;

import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.dailyRewards.DAILY_REWARDS;
import com.velvovan.dcgt.dailyRewards.DailyRewardsManager;
import com.velvovan.dcgt.dailyRewards.DailyRewardsViewController;
import com.velvovan.dcgt.dailyRewards.RewardCell;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.prettytemplate.PrettyStage;
import com.velvovan.sound.SoundEngine;
import com.velvovan.utilities.Utilities;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.types.CGSize;

public class FruitDailyRewardsViewController extends DailyRewardsViewController
{
	public FruitDailyRewardsViewController() {
		super();
		// Left x of the first cell in XIB units; the same 84 offsets the timer in setupRewardCell.
		FirstCellPosX = 84;
	}

	@Override
	protected void onConfigureImagePaths()
	{
		//TODO: change the reward images to those of your game
		// Load Background Image 
		mBGImagePath = Utilities.isiPad()?"Base_01.png":"reward_base_01.png";
	
		//load suggestion image, need to custom image to suit your game 
		mPurchaseSuggestionImagePath = Utilities.isiPad()?"Base_02_ipad.png":"base_02.png";
		
		// The KR build uses its own suggestion image on every device size, replacing the iPad or
		// phone choice above.
		if(FruitGameSetting.getBuildLiscense().equals("KR"))
		{
			mPurchaseSuggestionImagePath = "Base_02_kr.png";
		}	
		
		mCollectRewardsBtnOnImagePath  = Utilities.isiPad()?"btn_base02.png":"dr_btn.png";
		mCollectRewardsBtnOffImagePath = Utilities.isiPad()?"btn_base02.png":"dr_btn.png";
		mCloseBtnImagePath = "Btn_X.png";

		// Text formats
		mTitleFont = FruitTextFormatManager.sharedManager().getTextFormat("REWARDS_TITLE");
		mCollectRewardsBtnFont = FruitTextFormatManager.sharedManager().getTextFormat("MENU_BUTTON_LABEL");
		mTimerFont = FruitTextFormatManager.sharedManager().getTextFormat("TIMELBL_32_W");
	}
	    @Override
	    protected void updateRewardInterface()
	    {
	    	
	    	super.updateRewardInterface();//Important
	    	
		// With last reward day 0 this block is skipped; otherwise the current cell is the one
		// after the last collected day within the cycle, e.g. last day 3 with a cycle of 5 gives
		// 3%5+1 = 4.
		if (DailyRewardsManager.sharedManager().getLastRewardDay() != 0) {
			int currentRewardDay = DailyRewardsManager.sharedManager().getLastRewardDay() % 
					DailyRewardsManager.sharedManager().getDailyRewardsCycleDays() + 1;

			// current day
			if(currentRewardDay <= 5){
				RewardCell currentDayCell = (RewardCell)mRewardsArray.objectAtIndex(currentRewardDay-1);
				
				if(currentDayCell != null)
				{
					if(mTimerLbl != null){
						mTimerLbl.setAlignment(CCLabel.TextAlignment.CENTER);
						mTimerLbl.setAnchorPoint(0.5f, 0.5f);
						// Moves the timer label to the cell's x plus half the background width
						// scaled by the cell, keeps the label's y, and sizes it to the background
						// scaled by all parent scales.
						mTimerLbl.setPosition(currentDayCell.getPosition().x+currentDayCell.mRewardBG.getContentSize().width*currentDayCell.getScaleX()/2, mTimerLbl.getPosition().y);
						mTimerLbl.dimensions = CGSize.make(currentDayCell.mRewardBG.getContentSize().width*DCSprite.getAllParentScaleX(currentDayCell.mRewardBG),currentDayCell.mRewardBG.getContentSize().height*DCSprite.getAllParentScaleY(currentDayCell.mRewardBG));
						mTimerLbl.setString(mTimerLbl.text);
					}
					
					currentDayCell.setIsCurrentBg(true);	
					
					currentDayCell.setFont(true);
					((FruitRewardCell)currentDayCell).hideDayLbl();
					
					
				}
			}
			//last day
			int lastDayIndex = currentRewardDay-1 == 0?DailyRewardsManager.sharedManager().getDailyRewardsCycleDays():currentRewardDay-1;
			// The previous day wraps: when the current day is 1 the last collected cell is the
			// cycle's final one, e.g. last day 5 with a cycle of 5 marks cell index 4.
			RewardCell lastDayCell = (RewardCell)mRewardsArray.objectAtIndex(lastDayIndex-1);
			lastDayCell.setIsCurrentBg(false);

			((FruitRewardCell)lastDayCell).showDayLbl();
			
			lastDayCell.setFont(false);
			
			((FruitRewardCell)lastDayCell).addCollectedMark();
			
		}
		// Whenever the last reward day is a multiple of 5, 0 included, every collected mark is
		// removed again, including the one just added above.
		if(DailyRewardsManager.sharedManager().getLastRewardDay() % 5 == 0){

			for(int i = 0; i<mRewardsArray.count();i++){
				RewardCell temp = (RewardCell)mRewardsArray.objectAtIndex(i);	
				((FruitRewardCell)temp).removeCollectedMark();
			}


		}
	    	//debug
			Log.d("rewardsDay",""+DailyRewardsManager.sharedManager().getLastRewardDay());

	    	
	    }
	@Override
	protected void setupRewardCell(int i) {
		// The type array selects a RewardCell constructor taking the day number and its reward,
		// which AutoClass.newInstance builds by class name.
		Class<?>[] types = new Class[]{int.class, DAILY_REWARDS.class};
		// Customize your Reward Cell
		RewardCell rewardCell = (RewardCell)AutoClass.newInstance("com.velvovan.dcgt.dailyRewards.RewardCell", types, new Object[]{i, DailyRewardsManager.sharedManager().dailyRewardsForDay(i)});
		Log.d("network","i = "+i+ "   dailyRewardsForDay = "+DailyRewardsManager.sharedManager().dailyRewardsForDay(i).value);//test

		rewardCell.setAnchorPoint(0.5f, 0.5f);
		
		willScaleToScreenSize(rewardCell, false);
		GameUnit.scale(rewardCell, GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
		
		// Cells are 1-based and step by cellDistanceApart: cell i sits at XIB x 30 + 81*(i-1),
		// e.g. cell 3 at 192, all at y 175.
		rewardCell.setPosition(posFromXIB(30+cellDistanceApart()*(i-1), 175f));
		
		addChild(rewardCell,2);
		
		mRewardsArray.addObject(rewardCell);
		
		// Same current-day rule as updateRewardInterface: the cell right after the last collected
		// day gets the timer, and lower days get collected marks.
		if(i == DailyRewardsManager.sharedManager().getLastRewardDay()%DailyRewardsManager.sharedManager().getDailyRewardsCycleDays()+1){

				// Timer x is 84 plus the cell step, less half the cell width; when the collect
				// button exists the label is recentered on the cell and sized to 65% of its scaled
				// width.
				setTimerPoisition(84+cellDistanceApart()*(i-1)-rewardCell.getContentSize().width/2);
				
				if(mCollectRewardsBtn != null)
				{	
					((FruitRewardCell)rewardCell).hideDayLbl();
					mTimerLbl.setPosition(rewardCell.getPosition().x+rewardCell.getContentSize().width/2*rewardCell.getScaleX(), mTimerLbl.getPosition().y);
					mTimerLbl.dimensions = CGSize.make(rewardCell.getContentSize().width*rewardCell.getScaleX()*.65f,rewardCell.getContentSize().height);
					mTimerLbl.autoScale = true;
					mTimerLbl.updateString(mTimerLbl.text);
				}
				
			}
		//collected mark
		else if(i < DailyRewardsManager.sharedManager().getLastRewardDay()%DailyRewardsManager.sharedManager().getDailyRewardsCycleDays()+1)
		{
			rewardCell.addCollectedMark();
		}
	}
	@Override
	protected void handleRewardNotReady(long remainTime)
	{
		// From day 5 on, when a timer background exists, only that background is hidden and the
		// base countdown handling and the button dimming are skipped.
		if(mTimerBgImage != null && DailyRewardsManager.sharedManager().getLastRewardDay() >= 5){
			mTimerBgImage.setVisible(false);
		}
		else{
			super.handleRewardNotReady(remainTime);
			if(mCollectRewardsBtn != null)
			{
				mCollectRewardsBtn.setButtonEnable(false);
				// Opacity 100 of 255 dims the disabled button; handleRewardReady restores 255.
				mCollectRewardsBtn.setOpacity(100);
			}
		}
	}
	
	@Override
	protected void handleRewardReady()
	{
		// Nothing changes, the button included, unless the timer label exists.
		if(mTimerLbl != null){
			mTimerLbl.setString("READY");
			if(mCollectRewardsBtn != null)
			{
				mCollectRewardsBtn.setButtonEnable(true);
				mCollectRewardsBtnbl.setString("Collect");
				mCollectRewardsBtn.setOpacity(255);
			}
		}
	
	}
	@Override
	public void setupPositions()
	{
		//settings purchase suggestion
		if(mPurchaseSuggestionImage!= null)
		{
			mPurchaseSuggestionImage.setAnchorPoint(0.5f, 0.5f);
			mPurchaseSuggestionImage.setPosition(STAGESIZE.width/2,mPurchaseSuggestionImage.getPosition().y);
			if(Utilities.isiPad())
			mPurchaseSuggestionImage.setPosition(STAGESIZE.width/2,mPurchaseSuggestionImage.getPosition().y + GameUnit.getImageScale().height*10);
		}
		
		//Settings Collect Rewards Button
		if(mCollectRewardsBtn != null)
		{
			mCollectRewardsBtn.setAnchorPoint(.5f,.5f);
			mCollectRewardsBtn.setPosition (posFromXIB(241f,207f));
		}
		if(mCloseBtn != null)
		{
			mCloseBtn.setAnchorPoint(1, 1);
			// With anchor (1,1) the button's top-right corner lands at the background's position
			// plus half its scaled width and height.
			mCloseBtn.setPosition(mBGImage.getPosition().x+mBGImage.getContentSize().width*mBGImage.getScaleX()/2,mBGImage.getPosition().y+mBGImage.getContentSize().height*mBGImage.getScaleY()/2);
		}
		if(mTimerLbl != null)
		{
			mTimerLbl.setPosition(mTimerLbl.getPosition().x,posFromXIB(0,163).y);
		}
		
		mTitleLbl.setScale(1);
		mCollectRewardsBtnbl.setString("Collect");
		
		
		updateRewardInterface(); 
		
		Log.d("rewards",""+mCollectRewardsBtn.getOpacity());//test
	
	}
		    
	@Override
	protected int cellDistanceApart(){
		return 81;
		
	}
	
	@Override
	protected void handleConnectingToServer()
	{
		if(mTimerLbl != null)
		{
			
			// The text depends on the manager's connection flag: Connecting when online, No
			// internet otherwise.
			if(DailyRewardsManager.sharedManager().getHaveInternetConnection())
			{
				mTimerLbl.setString(" ");
				mTimerLbl.setString("Connecting");
			}
			else
			{
				mTimerLbl.setString(" ");
				mTimerLbl.setString("No internet");
			}
			
		}
	}
	@Override
	public boolean ccTouchesBegan(MotionEvent event)
	{
		if(mCloseBtn != null)
		{
			// Close acts only while the button is visible; the touch still goes on to the collect
			// check and the base handler.
			if(mCloseBtn.containsTouch(event)&& mCloseBtn.getVisible())
			{
				hideView();
			}
		}
		
		if(mCollectRewardsBtn != null)
		{
			if(mCollectRewardsBtn.containsTouch(event))
			{
				PrettyStage tStage = null;
				if(stageViewController != null)
				{
					tStage = stageViewController.mStage;
				}
				// The stage stays null when no stage view controller is attached; the click sound
				// and the refresh happen only when the manager reports a successful collect.
				boolean isCollected = DailyRewardsManager.sharedManager().collectDailyRewardsWithPrettyStage(tStage);
				
				// if successfully collected, update the interface
				if(isCollected)
				{
					
					SoundEngine.sharedManager().playSoundEffect("click.ogg");
					updateRewardInterface();
				}
				
			}
		}
		
		// Every touch is forwarded, so the base controller also handles close and collect touches.
		return super.ccTouchesBegan(event);
	}
	
}
