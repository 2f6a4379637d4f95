/*
 * Shows a daily rewards panel with a background, a title, a close button and one reward box for
 * each box type the shared rewards manager reports. The constructor sets image paths and fonts,
 * builds every node, then schedules updateTimeLabel about 30 times a second. Each tick compares
 * the current time with each box's last reward time plus its interval and switches the box between
 * a countdown state and a ready state. Touching a ready box calls collectRewardBox, which records
 * the time, credits points or money, saves profiles, shows an Android dialog and posts an update
 * notification. hideView stops the tick and posts onHideNotification so observers learn the panel
 * closed.
 */
package com.sd.google.helloKittyCafe;

import android.app.Dialog;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.GalnofenWrapper;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.dailyRewards.DAILY_REWARDS;
import com.velvovan.dcgt.dailyRewards.DAILY_REWARDS_TYPE;
import com.velvovan.dcgt.dailyRewards.DailyRewardsManager;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStageView;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.sound.SoundEngine;
import com.velvovan.text.TextFormat;
import com.velvovan.utilities.Utilities;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class FruitDailyBonusMenuView extends CCStageView {
	public static final String onHideNotification = "FruitDailyBonusMenuViewOnHideNotification";
	
	protected CCLabel_iPhone mTitleLbl;
	/**
	 * One slot per reward box type, sized in the constructor; a slot stays null when mTimerFont is
	 * null, and updateTimeLabel then logs an error for that box on every tick.
	 */
	protected CCLabel_iPhone[] mTimerLblArray = null;
	protected CCButton mCloseBtn;
	protected CCButton mPointBtn;
	protected CCButton[] mRewardBoxButtonArray = null;
	protected DCSprite mBGImage, mTimerBgImage, mBGDecorationImage;
	
	/**
	 * The setup methods check these paths and skip building an element whose path is null, so an
	 * override of onConfigureImagePaths can leave parts out.
	 */
	protected String mBGImagePath, mBGDecorationImagePath, mCloseBtnImagePath, mTimerBgImagePath, mRewardBoxButtonImagePath = null, mRewardBoxButtonReadyImagePath = null;
	protected String[] mRewardBoxImagePath = null;
	protected DCSprite[] mRewardBoxReadyImage = null;
	protected String mRewardBoxReadyImagePath = "btn_yes.png";
	
	protected TextFormat mTitleFont, mTimerFont;	
	
	protected FruitDailyRewardsManager mRewardManager;
	/**
	 * True while a box shows its ready state; updateTimeLabel changes textures and visibility only
	 * when this flag flips, not on every tick.
	 */
	protected Boolean[] mRewardReadyStateArray;
	
	protected CCButton mVideoButton;
	protected String APP_EVENT_DAILY_VIDEO_OFFERS = "daily_video_offers";
	/**
	 * Controls whether the video button is enabled and pulsing; nothing in this class sets it to
	 * true.
	 */
	protected boolean hasVideoTakeover = false;
	
	/**
	 * Records whether updateTimeLabel is scheduled, so that hideView unschedules it only once.
	 */
	protected boolean isUpdatingTimeLabel;
	
	protected boolean bRewardIsReady = false;
	
	protected String LOG_TAG = "FruitDailyBonusMenuView";
	
	/**
	 * The arrays are sized before the setup calls because setupRewardBoxes fills them by index,
	 * and every ready flag starts false so the first tick moves any already elapsed box into its
	 * ready state.
	 */
	public FruitDailyBonusMenuView() {
		isUpdatingTimeLabel = false;
		mRewardManager = (FruitDailyRewardsManager)DailyRewardsManager.sharedManager();
		
		int rewardType = mRewardManager.getNumberOfRewardBoxType();
		mTimerLblArray = new CCLabel_iPhone[rewardType];
		mRewardBoxButtonArray = new CCButton[rewardType];
		mRewardBoxReadyImage = new DCSprite[rewardType];
		
		mRewardReadyStateArray = new Boolean[rewardType];
		for (int i=0 ; i < rewardType ; i++) {
			mRewardReadyStateArray[i] = false;
		}
		
		onConfigureImagePaths();
		setupElements();
		
		// The selector string must match the method name updateTimeLabel, which is looked up by
		// name.
		schedule("updateTimeLabel", 1.0f/30.0f);
		isUpdatingTimeLabel = true;
		// Registers a handler, by method name, for the video takeover dismiss notification.
		NSNotificationCenter.defaultCenter().addObserver(this, "GalnofenReceiverTakeoverDismiss", "handleDidCloseVideoOffer", null);
	}
	
	@Override
	public void cleanup() {
		super.cleanup();
	}

	/**
	 * Overridable hook for paths and fonts; mRewardBoxImagePath is read by box index, so it needs
	 * at least as many entries as the manager reports box types.
	 */
	protected void onConfigureImagePaths() {
		mBGImagePath = Utilities.isiPad() ? "Base_01.png" : "reward_base_01.png";
		mBGDecorationImagePath = "btn_rewards_gift_wait.png";
		mCloseBtnImagePath = "Btn_X.png";
		mRewardBoxImagePath = new String[] {
				"money_package_01.png",
				"point_package_02.png",
				"point_package_03.png",
				"money_package_04.png",
				"money_package_05.png"
		};
		mRewardBoxButtonImagePath = "reward_timer.png";
		mRewardBoxButtonReadyImagePath = "reward_timer_empty.png";
		
		mTitleFont = FruitTextFormatManager.sharedManager().getTextFormat("REPORT_TITLE");
		mTimerFont = FruitTextFormatManager.sharedManager().getTextFormat("PERIODIC_REWARDS_TIMER");
	}

	/**
	 * Order matters: the decoration and the reward boxes attach to mBGImage, and setupPositions
	 * reads its size and scale, so the background must exist first and positions must come last.
	 */
	protected void setupElements() {
		setupBackgroundSprite();
		setupSprites();
		setupRewardBoxes();
		setupPositions();
	}

	protected void setupBackgroundSprite() {
		if (mBGImagePath != null) {
			mBGImage = new DCSprite(mBGImagePath);
			mBGImage.setAnchorPoint(0.5f, 0.5f);
			// Scaled by screen height and centred on the stage.
			this.willScaleToScreenSize(mBGImage, false);
			GameUnit.scale(mBGImage, GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
			mBGImage.setPosition(STAGESIZE.width/2.0f, STAGESIZE.height/2.0f);
			addChild(mBGImage, 1);
		}
	}
	
	protected void setupSprites() {
		if (mTitleFont != null) {
			// Localized label with a string resource as fallback, then uppercased.
			String titleString = Localization.localizingLabel("Daily_Rewards", GameSetting.getContext().getString(R.string.ui_periodic_rewards_title));
			titleString = titleString.toUpperCase();
			
			mTitleLbl = new CCLabel_iPhone(titleString, mTitleFont);
			mTitleLbl.setAnchorPoint(0.5f, 0.5f);
			if (GameUnit.isUsingHD()) {
				mTitleLbl.setPosition(posFromXIB(240.0f, 50.0f));
			} else {
				mTitleLbl.setPosition(posFromXIB(240.0f, 30.0f));
			}
			mTitleLbl.setScale(1.0f);
			addChild(mTitleLbl, 2);
			
			// On non-HD screens the title is halved after being added, from 1.0 to 0.5.
			if (!GameUnit.isUsingHD()) {
				mTitleLbl.setScale(mTitleLbl.getScale()/2.0f);
			}
		}
		
		if (mCloseBtnImagePath != null) {
			mCloseBtn = new CCButton(mCloseBtnImagePath);
			mCloseBtn.setAnchorPoint(0.5f, 0.5f);
			this.willScaleToScreenSize(mCloseBtn, false);
			GameUnit.scale(mCloseBtn, GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
			// This spot is provisional: setupPositions re-anchors the button at its top-right and
			// moves it to the background's corner.
			mCloseBtn.setPosition(posFromXIB(456.0f, 22.0f));
			mCloseBtn.setVisible(true);
			addChild(mCloseBtn, 2);
		}
		
		if (mBGDecorationImagePath != null) {
			mBGDecorationImage = new DCSprite(mBGDecorationImagePath);
			mBGDecorationImage.setAnchorPoint(0.5f, 0.5f);
			mBGDecorationImage.setScale(1.0f);
			// Added as a child of the background, so setupPositions places it in the background's
			// coordinates.
			mBGImage.addChild(mBGDecorationImage, 2);
		}
	}
	
	/**
	 * Builds one node per box under the background, each holding the box image, a timer button
	 * below it, and on that button a hidden ready sprite and a countdown label.
	 */
	protected void setupRewardBoxes() {
		int rewardType = mRewardManager.getNumberOfRewardBoxType();
		
		CGSize rewardBoxBoundary = CGSize.getZero();
		DCSprite rewardImage;
		CCNode rewardBoxNode;
		if (mBGImage != null) {
			CGSize bgImageContentSize = mBGImage.getContentSize();
			for (int i=0 ; i < rewardType ; i++) {
				rewardBoxNode = CCNode.node();
				
				// set up texture
				rewardImage = new DCSprite(mRewardBoxImagePath[i]);
				rewardImage.setAnchorPoint(CGPoint.ccp(0.5f, 0.5f));
				rewardImage.setScale(1.0f);
				rewardBoxNode.addChild(rewardImage, 1);
				rewardBoxNode.setScale(1.0f);
				
				// set up cooling down timer
				if (mRewardBoxButtonImagePath != null) {
					mRewardBoxButtonArray[i] = new CCButton(mRewardBoxButtonImagePath);
					mRewardBoxButtonArray[i].setAnchorPoint(CGPoint.ccp(0.5f, 0.5f));
					mRewardBoxButtonArray[i].setButtonEnable(true);
					// Touch stays off until updateTimeLabel finds the box ready.
					mRewardBoxButtonArray[i].setUserInteractionEnabled(false);
					// Places the button under the image with a 4-unit gap; for an image 100 high
					// and a button 40 high, y = -50 - 20 - 4 = -74.
					mRewardBoxButtonArray[i].setPosition(CGPoint.ccp(0.0f, -rewardImage.getContentSize().height * 0.5f - mRewardBoxButtonArray[i].getContentSize().height * 0.5f - 4.0f));
					mRewardBoxButtonArray[i].setScale(1.0f);
					rewardBoxNode.addChild(mRewardBoxButtonArray[i]);
					
					// The ready sprite and the label are sized against the button's content size
					// and set in its local coordinates: centred horizontally, slightly above the
					// middle (0.58 and 0.6 of its height).
					rewardBoxBoundary = mRewardBoxButtonArray[i].getContentSize();
					// set up image for collecting reward
					if (mRewardBoxReadyImagePath != null) {
						mRewardBoxReadyImage[i] = new DCSprite(mRewardBoxReadyImagePath);
						mRewardBoxReadyImage[i].setAnchorPoint(CGPoint.ccp(0.5f, 0.5f));
						mRewardBoxReadyImage[i].setPosition(CGPoint.ccp(rewardBoxBoundary.width * 0.5f, rewardBoxBoundary.height * 0.58f));
						mRewardBoxReadyImage[i].setVisible(false);
						mRewardBoxReadyImage[i].setScale(1.0f);
						mRewardBoxButtonArray[i].addChild(mRewardBoxReadyImage[i], 1);
					}
					
					// set up timer label
					if (mTimerFont != null) {
						// The placeholder text is replaced on the first tick.
						mTimerLblArray[i] = new CCLabel_iPhone("Default", mTimerFont);
						mTimerLblArray[i].setAnchorPoint(0.5f, 0.5f);
						mTimerLblArray[i].setPosition(CGPoint.ccp(rewardBoxBoundary.width * 0.5f, rewardBoxBoundary.height * 0.6f));
						mTimerLblArray[i].setScale(1.0f);
						mRewardBoxButtonArray[i].addChild(mTimerLblArray[i], 2);
					}
				}
				
				// Boxes are spaced by 17.5% of the background width starting at 15%; for a width
				// of 1000 the x values are 150, 325, 500, 675 and 850, all at 55% of the height.
				rewardBoxNode.setPosition(bgImageContentSize.width * 0.15f + i * bgImageContentSize.width * 0.175f, bgImageContentSize.height * 0.55f);
				mBGImage.addChild(rewardBoxNode, i+1);
			}
		} else {
			// Without a background no boxes are built, and every slot of the arrays stays null.
			Log.e(LOG_TAG, "mBGImage should not be nil");
		}
	}
	
	@Override
	public void setupPositions() {
		if (mBGDecorationImage != null) {
			mBGDecorationImage.setPosition(mBGImage.getContentSize().width * 0.1f, mBGImage.getContentSize().height * 0.9f);
		}

		if (mCloseBtn != null) {
			mCloseBtn.setAnchorPoint(1.0f, 1.0f);
			mCloseBtn.setPosition(mBGImage.getPosition().x + mBGImage.getContentSize().width * mBGImage.getScaleX()/2.0f,
							mBGImage.getPosition().y + mBGImage.getContentSize().height * mBGImage.getScaleY()/2.0f);
		}	
	}
	
	/**
	 * Each tick computes a box's next reward time as last reward time plus interval; the remaining
	 * difference goes to timeToString, which treats it as milliseconds.
	 */
	public void updateTimeLabel(float dt) {
		long curTime = mRewardManager.getCurrentTime();
		int rewardType = mRewardManager.getNumberOfRewardBoxType();
		long nextRewardTime;
		boolean bHasNetworkConnection = Utilities.haveInternetConnection();
		
		for (int i=0 ; i < rewardType ; i++) {
			if (mTimerLblArray.length > i && mTimerLblArray[i] != null) {
				nextRewardTime = mRewardManager.getLastRewardTime(i) + mRewardManager.getRewardsInterval(i);
				if (curTime < nextRewardTime) {
					// disable the button and display remaining time
					if (mRewardReadyStateArray[i]) {
						mRewardBoxButtonArray[i].setTextureWithFilename(mRewardBoxButtonImagePath);
						mRewardReadyStateArray[i] = false;
						mTimerLblArray[i].setVisible(true);
						mRewardBoxReadyImage[i].setVisible(false);
						mRewardBoxButtonArray[i].setUserInteractionEnabled(false);
					}
					
					// With no internet connection the label shows dashes instead of a countdown.
					if (bHasNetworkConnection) {
						String timeString = timeToString(nextRewardTime - curTime);
						mTimerLblArray[i].setString(timeString);
					} else {
						mTimerLblArray[i].setString("--:--");
					}
				} else {
					// enable the button and display the ready sprite
					if (mRewardBoxReadyImage.length > i && mRewardBoxReadyImage[i] != null) {
						if (!mRewardReadyStateArray[i]) {
							if (mRewardBoxButtonArray[i] != null && mRewardBoxButtonReadyImagePath != null) {
								mRewardBoxButtonArray[i].setTextureWithFilename(mRewardBoxButtonReadyImagePath);
							}
							mRewardReadyStateArray[i] = true;
							mTimerLblArray[i].setVisible(false);
							mRewardBoxReadyImage[i].setVisible(true);
							mRewardBoxButtonArray[i].setUserInteractionEnabled(true);
						}
					} else {
						Log.e(LOG_TAG, "Ready Sprite for reward box " + i + " is not initialized");
					}
				}
				
			} else {
				Log.e(LOG_TAG, "Timer Label for reward box " + i + " is not initialized");
			}
		}	
	}
	
	protected void setUpVideoBonusView() {
		
		mVideoButton = new CCButton("common_ads/Btn_daily_video.png");
		mVideoButton.setAnchorPoint(CGPoint.ccp(0.5f, 0.5f));
		willScaleToScreenSize(mVideoButton,false);
		GameUnit.scale(mVideoButton, GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
		mVideoButton.setPosition(posFromXIB(240f, 140f));
		// The button is enabled only when hasVideoTakeover is set; otherwise it is shown dimmed.
		mVideoButton.setButtonEnable(hasVideoTakeover);
		addChild(mVideoButton, 3);
		
		if (hasVideoTakeover) {
			mVideoButton.setOpacity(255);
			// Pulses forever between the image scale divided by 1.5 and the full image scale, 0.5
			// seconds each way.
			CCIntervalAction scaleAction = CCSequence.actions(CCScaleTo.action(0.5f, GameUnit.getImageScale().width/1.5f),
                                                              CCScaleTo.action(0.5f, GameUnit.getImageScale().width));
			CCAction foreverAction = CCRepeatForever.action(scaleAction);
			mVideoButton.runAction(foreverAction);
		} else {
			mVideoButton.setOpacity(100);
		}
		
		
		// A point icon beside a fixed "18" label.
		DCSprite pointSprit = new DCSprite("point_small.png");
		pointSprit.setAnchorPoint(CGPoint.ccp(0.5f, 0.5f));
		willScaleToScreenSize(pointSprit,false);
		GameUnit.scale(pointSprit, GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
		pointSprit.setPosition(FruitDailyBonusMenuView.this.posFromXIB(220f, 220f));
		this.addChild(pointSprit, 3);
		
		TextFormat mVideoFont = FruitTextFormatManager.sharedManager().getTextFormat("REWARDS_TITLE");
		mVideoFont.color = ccColor3B.ccBLACK;
		CCLabel_iPhone mVideoLbl = new CCLabel_iPhone("18", mVideoFont);
		mVideoLbl.setAnchorPoint(CGPoint.ccp(0.5f, 0.5f));
		mVideoLbl.setPosition(FruitDailyBonusMenuView.this.posFromXIB(250f, 220f));
		mVideoLbl.setScale(this.PIXELSCALE);
		if (!GameUnit.isUsingHD()) {
			mVideoLbl.setScale(mVideoLbl.getScale() * 0.7f);
		}
		this.addChild(mVideoLbl,3);
	}
	
	/**
	 * Builds the video view, then disables and dims the button whatever hasVideoTakeover says.
	 */
	protected void handleConnectingToServer() {
		setUpVideoBonusView();
		
		if (mVideoButton != null) {
			mVideoButton.setButtonEnable(false);
			mVideoButton.setOpacity(100);
		}
	}
	
	protected void handleRewardReady(int boxIndex) {
		// Only an index at or past the array length is logged; a null label is skipped without a
		// message.
		if (mTimerLblArray.length <= boxIndex) {
			Log.e(LOG_TAG, "Try to access mTimerLblArray out of bound boxIndex " + boxIndex + " in handleRewardReady");
		} else if (mTimerLblArray[boxIndex] != null) {
			mTimerLblArray[boxIndex].setVisible(false);
		}
	}
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		if (mCloseBtn != null && mCloseBtn.containsTouch(event)) {
			if (mCloseBtn.getVisible()) {
				hideView();
			}
		}
		
		if (mVideoButton != null && mVideoButton.containsTouch(event)) {
            if (mVideoButton.getVisible()) {
                GalnofenWrapper.reportAppEvent(APP_EVENT_DAILY_VIDEO_OFFERS);
            }
        }
		
		if (mRewardBoxButtonArray != null) {
			for (int i=0 ; i < mRewardBoxButtonArray.length ; i++) {
				if (mRewardBoxButtonArray[i] != null) {
					// withdrawal reward
					if (mRewardBoxButtonArray[i].containsTouch(event) && mRewardBoxButtonArray[i].userInteractionEnabled()) {
						
						// play sound
						SoundEngine.sharedManager().playSoundEffect("click.ogg");
						
						// update last reward time and save the game
						collectRewardBox(i);
						// Touch is turned off at once, so a second touch before the next tick
						// cannot collect the same box twice; the next tick then sees the new last
						// reward time and restores the countdown texture.
						mRewardBoxButtonArray[i].setUserInteractionEnabled(false);
					}
				}
			}
		} 		
		return super.ccTouchesBegan(event);
	}
	
	
	/**
	 * The last reward time is stored before the reward is read and credited, and profiles are
	 * saved before the dialog is shown.
	 */
	protected void collectRewardBox(int boxIndex) {
		final long rewardTime = mRewardManager.getCurrentTime();
		
		String rewardString = "";
		mRewardManager.setLastRewardTime(rewardTime, boxIndex);
		DAILY_REWARDS reward = mRewardManager.getPeriodicRewardsForBox(boxIndex);
		// A reward of any other type credits nothing and leaves the message text empty.
		if (reward.type == DAILY_REWARDS_TYPE.DAILY_REWARDS_POINT) {
			GamePointManager.sharedManager().addGamePoint(reward.value);
			rewardString = Integer.toString(reward.value) + " Points";
		} else if (reward.type == DAILY_REWARDS_TYPE.DAILY_REWARDS_MONEY) {
			mRewardManager.addMoney(reward.value);
			rewardString = Integer.toString(reward.value) + " Coins";
		}

		DCProfileManager.sharedManager().saveAllProfiles();
		// A final copy is needed because the anonymous Runnable captures it.
		final String finalRewardString = rewardString;
		// Android dialogs must be built on the UI thread, hence runOnUiThread; the dialog
		// therefore appears after this method has returned.
		NSObject.sharedActivity.runOnUiThread(new Runnable(){ @Override
			public void run() {
				final Dialog dialog = new Dialog(NSObject.sharedActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialog.setContentView(R.layout.fruitalertdialog);
				
				Window window = dialog.getWindow();
				window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
				window.setGravity(Gravity.CENTER);
							
				// The localized format string takes the reward text, such as "50 Coins", as its
				// argument.
				String msg = String.format(Localization.localizingLabel("Daily_You_ve_just_earned"), finalRewardString);
				TextView contentTextView = (TextView) dialog.findViewById(R.id.contentLabel);
				contentTextView.setText(msg);
				
				TextView titleText = (TextView)dialog.findViewById(R.id.title);
				titleText.setText(Localization.localizingLabel("Daily_Rewards_Received"));
                
				Button confirmButton = (Button) dialog.findViewById(R.id.confirmButton);
				confirmButton.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	// Cancelling dismisses the dialog; nothing else follows the confirm
		            	// button.
		            	dialog.cancel();
		            }
		        });
				
		        // now that the dialog is set up, it's time to show it        
		        dialog.show();
			}});
		
		// Posted right away, so observers may receive it before the dialog is visible.
		NSNotificationCenter.defaultCenter().postNotification("DailyRewardsManagerUpdatedNotification", this, null);
	}
	
	@Override
	public void showView() {
		if (this != null) {
			// Running actions are stopped so the appear animation does not overlap one still in
			// progress.
			stopAllActions();
			CCScaleAppear();
		}
	}

	@Override
	public void hideView() {
		// showView does not reschedule updateTimeLabel, so after hideView the countdowns stay
		// frozen.
		if (isUpdatingTimeLabel) {
			unschedule("updateTimeLabel");
			isUpdatingTimeLabel = false;
		}
		if (this != null) {
			stopAllActions();
			CCScaleDisappear();
		}
		NSNotificationCenter.defaultCenter().postNotification(onHideNotification, this, null);
	}

	/**
	 * Negative time gives "--:--:--"; otherwise milliseconds become days, hours, minutes and
	 * seconds. 3725000 ms is 3725 s, giving D=0, H=1, M=2, m=5, shown as "01:02:05"; 90061000 ms
	 * is 90061 s, giving D=1 and H=(90061-86400)/3600=1, shown as "01D 01H".
	 */
	protected String timeToString(long time) {     	
		String s;   	
    	if (time < 0) {
    		s = "--:--:--";
    	} else {
    		
    		time = time/1000; // convert milliseconds to seconds
	    	int D = ((int)time/86400);
			// Hours are counted after removing whole days, so they stay below 24.
			int H = ((int)(time - D*3600*24) / 3600);
			int M = ((int)(time / 60) % 60);
			int m = ((int)(time % 60));
			
			// The days text is only used when D is positive and is padded to two digits below 10.
			String DString = D > 0 ? ((D < 10) ? "0" + Integer.toString(D) + "D" :  Integer.toString(D) + "D") : "" + Integer.toString(D) + "D";
			String HString = H < 10 ? "0" + Integer.toString(H) : Integer.toString(H);
			String MString = M < 10 ? "0" + Integer.toString(M) : Integer.toString(M);
			String mString = m < 10 ? "0" + Integer.toString(m) : Integer.toString(m);
			
			if (D > 0) {
				s = DString + " " + HString + "H";
			} else {
				s = HString + ":" + MString + ":" + mString;
			}
    	}

		return s;
	}
}
