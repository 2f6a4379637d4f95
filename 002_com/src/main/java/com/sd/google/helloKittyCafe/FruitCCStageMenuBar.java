/*
 * Builds and lays out the stage's top menu bar. onConfigureImagePaths first sets the image paths,
 * fonts and HD-dependent char-map scale. setupButtons and setupInfoLabels then create and place
 * the icons, labels and buttons from those values, mostly through posFromXIB. The display setters
 * refresh label text and keep the labels left-anchored, and setExpDisplay also stretches a level
 * progress sprite. A Ready-button touch is recorded in ccTouchesBegan, read through
 * isReadyButtonContainTouch and cleared when pause is disabled. The report button posts work to
 * the stage view controller that pauses the stage and opens a fresh report view.
 */
package com.sd.google.helloKittyCafe;

import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.prettytemplate.PrettyCCStageMenuBar;
import com.velvovan.sound.SoundEngine;
import com.velvovan.text.TextFormat;
import com.velvovan.utilities.Utilities;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class FruitCCStageMenuBar extends PrettyCCStageMenuBar {
	
	/**
	 * Scaled horizontally by setExpDisplay to show how much of the current level's experience has
	 * been earned; skipped while null.
	 */
	protected DCSprite mLevelIndicator; 
	protected String mLevelIndicatorPath; 
	protected TextFormat mLevelLblFont;
	/**
	 * Multiplied with the image-scale width to give each info label's scale: 1.0 in HD, 0.5
	 * otherwise, so a 1.0 image scale gives 0.5 outside HD.
	 */
	protected float mCharMapScale;
	protected float mSmallCharMapScale;
	
	/**
	* Whether ready button is touched during stage
	*/
	protected boolean isReadyTouched = false;	
	
	@Override
	protected void onConfigureImagePaths()
	{		
		// The base defaults are set first so that every assignment below overrides them.
		super.onConfigureImagePaths();
		
		mBGImagePath="Top_06.png"; 
		
		mPauseButtonPath="Btn_pause.png"; 
		mReportButtonPath="Top_05.png"; 

		mTimeIconPath="Top_01.png"; 
		mDayIconPath="Top_02.png"; 
		mScoreIconPath="Top_04.png"; 
		mMoneyIconPath="Top_03.png"; 
		
		mBackButtonPath="Btn_return.png";
		mReadyButtonPath="Btn_ready.png";
		
		mLevelIndicatorPath=null;
		
		//text formats		 
		mLevelLblFont = FruitTextFormatManager.sharedManager().getTextFormat("MENU_BAR_FONT_LV");
		// Shared by the time, day, money and experience labels; if it is null, none of those
		// labels is created in setupInfoLabels.
		mSmallCharFont = FruitTextFormatManager.sharedManager().getTextFormat("MENU_BAR_FONT");
		mReadyBtnLblFont = FruitTextFormatManager.sharedManager().getTextFormat("REPORT_INFO");
		
		if (GameUnit.isUsingHD()) {
			mCharMapScale = 1.0f;
			mSmallCharMapScale =  1.0f;
		}else {
			mCharMapScale = 0.5f;
			mSmallCharMapScale =  0.5f;
		}
		
		//debug buttons
		mDebugBtnPath="Btn_ready.png";
		mDebugBtnCharPath="arial16.fnt";
	}
	
	@Override
	protected void setupDebugButtonsPositions()
	{
		// Any debug button may be absent, so each is null-checked and halved before the base
		// positioning runs.
		if (iDebugLvUpBtn!=null) {
			iDebugLvUpBtn.setScale(0.5f);}
		if (iDebugAddGamePtBtn!=null) {
			iDebugAddGamePtBtn.setScale(0.5f);}
		if (iDebugAddMoneyBtn!=null) {
			iDebugAddMoneyBtn.setScale(0.5f);}
		if (iDebugAddScoreExpBtn!=null) {
			iDebugAddScoreExpBtn.setScale(0.5f);}
		if (iDebugAutoPlayBtn!=null) {
			iDebugAutoPlayBtn.setScale(0.5f);}
		if (iDebugSpeedBtn!=null) {
			iDebugSpeedBtn.setScale(0.5f);}
		if (iDebugShowAndHideBtn!=null) {
			iDebugShowAndHideBtn.setScale(0.5f);}
		
		super.setupDebugButtonsPositions();
	}
	
	@Override
	public void backOnClick() {
		 // The click sound plays before the base back handling.
		 SoundEngine.sharedManager().playSoundEffect("click.wav");
		super.backOnClick();
	}	
	
	public void reportOnClick()
	{
		Log.d("CCStageMenuBar","reportOnClick");
		
		
		if (stageViewController!=null) {
			// The report work is queued as a Runnable on the stage view controller rather than run
			// inline, and nothing happens if there is no controller.
			stageViewController.post(new Runnable() {
				public void run() {
			 
					// Any previous report view is removed first, so only one is shown at a time.
					if (reportView!=null)			
						reportView.removeView();
						
					// The stage is paused before the report appears.
					stageViewController.mStage.mBPause=true;
					reportView = new FruitCCStageReportView();
					reportView.setStageViewController(stageViewController);
					reportView.isAfterDayEnd(false);
					// When both the level-up money and score targets are 0, both are passed to the
					// report as -1 instead of 0.
					boolean noMoreLv= (stageViewController.mStage.getLevelUpMoney ()==0 && stageViewController.mStage.getLevelUpScore()==0 );
					reportView.setReportAttributesValues(false, stageViewController.mStage.mLevel, stageViewController.mStage.todayMoney, stageViewController.mStage.todayScore, stageViewController.mStage.todayPerfectFacilityUser+stageViewController.mStage.todayNormalFacilityUser, stageViewController.mStage.todayWastedFacilityUser, (noMoreLv ? -1 : stageViewController.mStage.getLevelUpMoney()), (noMoreLv ? -1.0f : stageViewController.mStage.getLevelUpScore()));
					reportView.showView();												
				}// void run			
			});// stageViewController.post
		}// stageViewController!=null
	}
	
	protected void setupButtons()
	{
		super.setupButtons();
		
		final CGSize s=GameUnit.getDeviceScreenSize();		
		
		if (mReadyButton!=null) {
			
			if (mReadyButtonLabel2!=null) {
				
				// The label area is 85% of the button width and 80% of its height, both scaled by
				// the image-scale height; a 100x40 button at scale 1 gives 85x32.
				final float ratio = 0.85f;
				mReadyButtonLabel2.autoScale=true;
				mReadyButtonLabel2.dimensions=CGSize.make(mReadyButton.getContentSize().width*ratio*GameUnit.getImageScale().height, mReadyButton.getContentSize().height*0.8f*GameUnit.getImageScale().height);
				mReadyButtonLabel2.setString("READY");
				mReadyButtonLabel2.setScale(1.0f);

				// The position is in the button's local space, centred horizontally and 60% of the
				// way up.
				mReadyButtonLabel2.setPosition( mReadyButton.getContentSize().width*0.5f, mReadyButton.getContentSize().height*0.6f);
			}
			
			// The Ready button is raised to z 20 in its parent so it draws above lower siblings.
			mReadyButton.getParent().reorderChild(mReadyButton, 20);
			// The top-right anchor pins the button to the screen's top-right corner.
			mReadyButton.setAnchorPoint(1.0f, 1.0f);
			mReadyButton.setPosition( s.width, s.height);

		}
		
		if (mPauseButton!=null) {
			// The top-left anchor pins pause to the top-left corner, and the 0.9 factors shrink
			// whatever scale the base already applied.
			mPauseButton.setAnchorPoint(0, 1.0f);
			mPauseButton.setScaleX(mPauseButton.getScaleX()*0.9f);
			mPauseButton.setScaleY(mPauseButton.getScaleY()*0.9f);
			mPauseButton.setPosition( 0, s.height);			
		}

		
		if (mBackButton!=null) {
			mBackButton.setScaleX(mBackButton.getScaleX()*0.9f);
			mBackButton.setScaleY(mBackButton.getScaleY()*0.9f);
		}
	}
	protected void setupInfoLabels()
	{
		final CGSize s=GameUnit.getDeviceScreenSize();
		
		// This path is only logged; the labels take their fonts from the text formats.
		String charmapPath = "arial14purple.fnt";
		Log.i("CCStageMenuBar","charmap:"+charmapPath);
		
		if (mTimeIconPath!=null) {
			mTimeIcon= new DCSprite(mTimeIconPath);
			addChild(mTimeIcon,4);
			mTimeIcon.setAnchorPoint(0.5f, 0.5f );
			
			if (!GameUnit.isUsingHD()){
				// The bar row's Y is the screen height minus a third of the scaled background
				// height, so mBGImage must already exist; screen 320 and a 60-high bar at scale 1
				// give 300.
				mTimeIcon.setPosition( posFromXIB( 62, 30).x, GameUnit.getDeviceScreenSize().height - mBGImage.getContentSize().height * mBGImage.getScaleY()/3.0f );
			}else {
				mTimeIcon.setPosition( posFromXIB( 114, 25).x, GameUnit.getDeviceScreenSize().height - mBGImage.getContentSize().height * mBGImage.getScaleY()/3.0f );	
			}
			if (mSmallCharFont!=null) {
				String closedString = GameSetting.getContext().getString(R.string.stage_ui_shop_closed);
				mTimeLabel = CCLabel_iPhone.makeLabel(closedString,mSmallCharFont.dimensions,mSmallCharFont.alignment,mSmallCharFont.fontFile,mSmallCharFont.fontSize,mSmallCharFont.color);
				mTimeLabel.setScale(GameUnit.getImageScale().width*mCharMapScale);addChild(mTimeLabel,5);
				mTimeLabel.alignment=CCLabel.TextAlignment.LEFT;
				mTimeLabel.setAnchorPoint(0,0.5f);
				mTimeLabel.localize=false;
				if (!GameUnit.isUsingHD()) {
					// The label starts 10 image-scaled units past the icon's right edge: an icon
					// at x 62 and 30 wide at scale 1 puts it at 62+15+10=87.
					mTimeLabel.setPosition(mTimeIcon.getPosition().x+mTimeIcon.getContentSize().width*0.5f*mTimeIcon.getScaleX()+GameUnit.getImageScale().width*10,mTimeIcon.getPosition().y);
				}else{
					mTimeLabel.setPosition(mTimeIcon.getPosition().x+mTimeIcon.getContentSize().width*0.5f*mTimeIcon.getScaleX()+GameUnit.getImageScale().width*10,mTimeIcon.getPosition().y);
				}
			}		
		}
		
		if (mDayIconPath!=null) {
			mDayIcon= new DCSprite(mDayIconPath);
			addChild(mDayIcon,6); 
			mDayIcon.setAnchorPoint(0.5f,0.5f );

			if (!GameUnit.isUsingHD()) {
				// Every other icon reuses the time icon's Y, so this code relies on mTimeIcon
				// having been created above.
				mDayIcon.setPosition( posFromXIB( 160, 30).x, mTimeIcon.getPosition().y );
			}else {
				mDayIcon.setPosition( posFromXIB( 295, 25).x, mTimeIcon.getPosition().y );
			}
			
			if (mSmallCharFont!=null) {
				mDayLabel = CCLabel_iPhone.makeLabel("0000",mSmallCharFont.dimensions,mSmallCharFont.alignment,mSmallCharFont.fontFile,mSmallCharFont.fontSize,mSmallCharFont.color);
				mDayLabel.setScale(GameUnit.getImageScale().width*mCharMapScale);addChild(mDayLabel,7);
				mDayLabel.alignment=CCLabel.TextAlignment.LEFT;
				mDayLabel.localize=false;
				if (!GameUnit.isUsingHD()) {
					mDayLabel.setPosition(mDayIcon.getPosition().x+mDayIcon.getContentSize().width*mDayIcon.getScaleX()/2.0f+GameUnit.getImageScale().width*10,mDayIcon.getPosition().y);
				}else{
					// In HD the gap after the day icon is 20 image-scaled units instead of 10.
					mDayLabel.setPosition(mDayIcon.getPosition().x+mDayIcon.getContentSize().width*mDayIcon.getScaleX()/2.0f+GameUnit.getImageScale().width*20,mDayIcon.getPosition().y);
				}
			}		
		}
		
		if (mMoneyIconPath!=null) {
			mMoneyIcon= new DCSprite(mMoneyIconPath);
			addChild(mMoneyIcon,11);
			mMoneyIcon.setAnchorPoint( 0.5f, 0.5f );
			if (!GameUnit.isUsingHD()) {
				mMoneyIcon.setPosition( posFromXIB( 300, 30).x, mTimeIcon.getPosition().y );
			}else {
				mMoneyIcon.setPosition( posFromXIB( 640, 25).x, mTimeIcon.getPosition().y );
			}
			if (mSmallCharFont!=null) {
				mMoneyLabel= CCLabel_iPhone.makeLabel("0000000", mSmallCharFont.dimensions, mSmallCharFont.alignment, mSmallCharFont.fontFile, mSmallCharFont.fontSize, mSmallCharFont.color);
				mMoneyLabel.setScale(GameUnit.getImageScale().width*mCharMapScale);addChild(mMoneyLabel,12);
				mMoneyLabel.alignment=CCLabel.TextAlignment.LEFT;
				mMoneyLabel.setAnchorPoint(0, 0.5f );
				mMoneyLabel.localize=false;
				if (!GameUnit.isUsingHD()) {
					mMoneyLabel.setPosition(mMoneyIcon.getPosition().x+mMoneyIcon.getContentSize().width*mMoneyIcon.getScaleX()*0.5f+GameUnit.getImageScale().width*10,mMoneyIcon.getPosition().y);
				}else{
					mMoneyLabel.setPosition(mMoneyIcon.getPosition().x+mMoneyIcon.getContentSize().width*mMoneyIcon.getScaleX()*0.5f+GameUnit.getImageScale().width*10,mMoneyIcon.getPosition().y);
				}
			}		
		}
		
				
		//------level label
		
		if (mLevelLblFont!=null) {
			mLevelLabel = CCLabel_iPhone.makeLabel("00",mLevelLblFont.dimensions,mLevelLblFont.alignment,mLevelLblFont.fontFile,mLevelLblFont.fontSize,mLevelLblFont.color);
			mLevelLabel.setScale(GameUnit.getImageScale().width*mCharMapScale);addChild(mLevelLabel,11);
			mLevelLabel.localize=false;
			// The level label is centred horizontally on the bar row.
			mLevelLabel.setPosition( s.width/2f,mTimeIcon.getPosition().y);
		}
		
		
		if (mScoreIconPath!=null) {
			mScoreIcon= new DCSprite(mScoreIconPath);addChild(mScoreIcon,12);
			mScoreIcon.setAnchorPoint(0.5f, 0.5f);			
			if (!GameUnit.isUsingHD()) {
				mScoreIcon.setPosition( posFromXIB( 369, 30).x, mTimeIcon.getPosition().y );
			}else {
				mScoreIcon.setPosition( posFromXIB( 788, 25).x, mTimeIcon.getPosition().y );
			}
			
			if (mSmallCharFont!=null) {
				mExpLabel = CCLabel_iPhone.makeLabel("0000000",mSmallCharFont.dimensions,mSmallCharFont.alignment,mSmallCharFont.fontFile,mSmallCharFont.fontSize,mSmallCharFont.color);
				mExpLabel.setScale(GameUnit.getImageScale().width*mCharMapScale);addChild(mExpLabel,12);
				mExpLabel.alignment=CCLabel.TextAlignment.LEFT;
				mExpLabel.setAnchorPoint(0,0.5f ); 
				mExpLabel.localize=false;
				if (!GameUnit.isUsingHD()) {
					mExpLabel.setPosition(mScoreIcon.getPosition().x+mScoreIcon.getContentSize().width*mScoreIcon.getScaleX()*0.5f+GameUnit.getImageScale().width*10,mScoreIcon.getPosition().y);
				}else{
					mExpLabel.setPosition(mScoreIcon.getPosition().x+mScoreIcon.getContentSize().width*mScoreIcon.getScaleX()*0.5f+GameUnit.getImageScale().width*10,mScoreIcon.getPosition().y);
				}				
			}	
		}	
		
		if (mReadyButtonLabel!=null) {
			
			mReadyButtonLabel.setString("");			
		}

		if (mReadyButtonLabel2!=null) {
			// With autoScale on, a minimum size of 1 lets the text shrink as far as needed to fit.
			mReadyButtonLabel2.minFontSize=1;
			mReadyButtonLabel2.autoScale=true;
			mReadyButtonLabel2.setString("READY");
		}
		
		// The money label's width is capped at 68% of the distance from the money icon to the
		// score icon; with SD positions 300 and 369 at scale 1 that is 69*0.68≈46.9. This step
		// uses the money and score icons and labels without null checks.
		mMoneyLabel.autoScale=true;
		mMoneyLabel.dimensions = CGSize.make( (mScoreIcon.getPosition().x-mMoneyIcon.getPosition().x)*0.68f , mMoneyLabel.dimensions.height);
		
		mTimeLabel.localize=false;
		// The time label may use 65% of the gap to the day icon and 85% of the scaled bar height.
		mTimeLabel.dimensions = CGSize.make((mDayIcon.getPosition().x-mTimeIcon.getPosition().x)*0.65f , mBGImage.getContentSize().height*mBGImage.getScaleY()*0.85f);
		
	}
	
	public void setTimeDisplay(String timeStr)
	{
		super.setTimeDisplay(timeStr);
		if (mTimeLabel!=null) {
			// The left anchor is applied again after the base setter, so the text keeps growing
			// rightward from the icon.
			mTimeLabel.setAnchorPoint( 0, 0.5f );
		}
	}
	public void setMoneyDisplay(String moneyStr)
	{
		super.setMoneyDisplay(moneyStr);
		if (mMoneyLabel!=null) {
			mMoneyLabel.setAnchorPoint(0, 0.5f );
		}
	}	
	
	public void setExpDisplay(String expStr)
	{
		if (mExpLabel!=null) {
			mExpLabel.setString(expStr);
		}
		// Unlike the string update above, this call is not null-guarded.
		mExpLabel.setAnchorPoint(0, 0.5f);
		
		// Progress is measured inside the current level: exp 150, previous threshold 100 and next
		// threshold 300 give 50/200=0.25. The stage must be a FruitPrettyStage for the cast.
		float currentLevelExp=(stageViewController.mStage.mExp-((FruitPrettyStage)(stageViewController.mStage)).getPreviousLevelupExp());
		float exp_needed_for_levelup= (stageViewController.mStage.getLevelUpExp()-((FruitPrettyStage)(stageViewController.mStage)).getPreviousLevelupExp());
		
		if (mLevelIndicator!=null) {
			// The ratio is clamped to [0,1] before the image-scale width is applied. A zero
			// denominator with a positive numerator gives float Infinity, which is clamped to 1.
			mLevelIndicator.setScaleX( GameUnit.getImageScale().width * Math.max(0, Math.min(1.0f, currentLevelExp/(exp_needed_for_levelup)) ) ); 
		}
	}
	
	
	/**
	 * Override to take into Ready button into account.
	 * @param bEnable enable pause or not
	 */
	public void setPauseEnable(boolean bEnable) 
	{
		// Only disabling pause clears the Ready flag; enabling pause leaves it as it was.
		if (!bEnable) {
			isReadyTouched=false;
		}		
		super.setPauseEnable(bEnable);
		
	}
	
	/**
	 * For converting iPhone stage xib position to screen location
	 */
	public CGPoint posFromXIB(float x, float y)
	{		
		CGPoint point;
		// On iPad, X is the image-scale width times x, and Y comes from GameUnit's own conversion.
		if (Utilities.isiPad()) {
			point = CGPoint.make(GameUnit.getImageScale().width*x, GameUnit.posFromXIB(x, y).y);
		}else {
			
			
			// Inside this branch isiPad is false, so these resolve to a 480x320 layout.
			float myWidth=(Utilities.isiPad()? 1024f:480f);
			float myHeight=(Utilities.isiPad()? 768f:320f);
			
			float pixelX,pixelY;
			// A screen narrower than 3:2 scales the layout by the image-scale width; otherwise it
			// scales by the height and centres the 480-wide layout. For example, on 800x480 with
			// height scale 1.5, pixelX=(800-720)/2+1.5x=40+1.5x and pixelY=480-1.5y.
			if (GameUnit.getDeviceScreenSize().width/GameUnit.getDeviceScreenSize().height<myWidth/myHeight) {
			
				pixelX= (GameUnit.getDeviceScreenSize().width-GameUnit.getImageScale().width*myWidth)/2 + GameUnit.getImageScale().width*x ;
				pixelY= GameUnit.getDeviceScreenSize().height - GameUnit.getImageScale().height*y;
				
			}else {

				pixelX= (GameUnit.getDeviceScreenSize().width-GameUnit.getImageScale().height*myWidth)/2 + GameUnit.getImageScale().height*x ;
				pixelY= GameUnit.getDeviceScreenSize().height - GameUnit.getImageScale().height*y;
				
			}
			point = CGPoint.ccp( pixelX, pixelY );
		}
		
		return point;
	}
	
	/**
	* Return true if ready button is touched. False otherwise.
	*/
	public boolean isReadyButtonContainTouch()
	{
		// The flag is set only by ccTouchesBegan and cleared only by setPauseEnable(false), so it
		// stays true across touches until then.
		return isReadyTouched;
	}
	
	/**
	 * Override to take account for ready button
	 */
	public boolean ccTouchesBegan(MotionEvent event)
	{
		// A touch counts only while the button is visible, and the event is still passed to the
		// base handler either way.
		if (mReadyButton!=null &&  mReadyButton.containsTouch(event) && mReadyButton.getVisible() ) {
			isReadyTouched=true;
		}
		return super.ccTouchesBegan(event);
	}

}
