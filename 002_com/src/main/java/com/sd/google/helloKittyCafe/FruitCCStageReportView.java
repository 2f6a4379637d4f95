/*
 * Builds the end-of-day report overlay for the stage: a scaled background, a bottom banner strip,
 * four result boxes and a next-level box with icons and numeric labels, a mascot sprite whose
 * texture reflects the day's customers, and an optional native ad. The constructor reads ad
 * placement settings and registers with one native-ad manager, which later calls onPlacementLoaded
 * to build the ad box in the banner area. The setup methods share state in order:
 * setupBackgroundSprite sets mBGImage, setupButtons creates the box sprites, and setupInfoLabels
 * attaches labels to those boxes and sizes text from mBGImage. setStageViewController then fills
 * the values, picks the mascot face and runs the level-up animation, and cleanup unregisters the
 * callback and drops the ad icon texture.
 */
package com.sd.google.helloKittyCafe;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.NativeAds.FacebookNativeAdsManager;
import com.velvovan.NativeAds.InMobiNativeAdsManager;
import com.velvovan.NativeAds.NativeAdsCallbackInterface;
import com.velvovan.NativeAds.NativeAdsInfo;
import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.GalnofenWrapper;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStageReportView;
import com.velvovan.dcgt.stage.StageViewController;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Report view that also serves as the native-ad callback; it is registered in initPlacements and
 * removed again in cleanup.
 */
public class FruitCCStageReportView extends CCStageReportView implements NativeAdsCallbackInterface{
	protected DCSprite mBottomSprite;
	
	/**
	 * Image paths assigned in onConfigureImagePaths; a null path makes setupButtons or
	 * setupInfoLabels skip the matching sprite.
	 */
	protected String mMoneyIconPath;
	protected String mEXPIconPath;
	protected String mHappyIconPath;
	protected String mSadIconPath;
	protected String mLvUpImagePath;
	protected String mInfoBgPath;
	protected String mNextLvReqIconPath;
	protected String mCubyNomalImagePath;
	protected String mCubyGoodImagePath;
	protected String mCubyBadImagePath;
	
	
	/**
	 * Sprites built in setupButtons; each *BgIcon becomes the parent of one value label from
	 * setupInfoLabels, so the label inherits its position and scale.
	 */
	protected DCSprite mMoneyBgIcon;
	protected DCSprite mMoneyIcon;
	protected DCSprite mEXPBgIcon;
	protected DCSprite mEXPIcon;
	protected DCSprite mHappyBgIcon;
	protected DCSprite mHappyIcon;
	protected DCSprite mSadBgIcon;
	protected DCSprite mSadIcon;
	protected DCSprite mNextLvReqBgIcon;
	protected DCSprite mNextLvReqIcon;
	protected DCSprite mLvUpImage;
	/**
	 * Starts with the normal texture and is retextured in setStageViewController, which uses it
	 * without a null check, so it must already exist by then.
	 */
	protected DCSprite mCubyImage;

	
	/**
	 * Placement id read from the cargo JSON; it stays empty when no ad is configured and is also
	 * the texture-cache key removed in cleanup.
	 */
	protected String mPlacementID = "";
	/**
	 * Keys walked by initPlacements: the placements object, then the reportMenu_ad entry, then one
	 * of the two id keys.
	 */
	protected String mPlacements = "placements";
	protected String mPlacementName = "reportMenu_ad";
	protected String mFBNativeAdsID = "fan_pid";
	protected String mInMobiNativeAdsID = "inmobi_nativeAd_pid";
	protected DCSprite mNativeAdsBg;
	protected DCSprite mNativeAdsIcon;
	protected CCLabel_iPhone mNativeAdsTitle;
	protected CCLabel_iPhone mNativeAdsCallToAction;
	protected CCLabel_iPhone mNativeAdsADLbl;
	protected TextFormat mNativeAdsTitleFont;	
	protected TextFormat mNativeAdsCallToActionFont;	
	/**
	 * At most one of these becomes true, because initPlacements looks at the second id key only
	 * when the first is absent; they decide which manager gets click logs and the callback
	 * removal.
	 */
	protected boolean hasFBNativeAds = false;
	protected boolean hasInMobiNativeAds = false;
	/**
	 * Runs the base constructor first, then reads the placements so ad loading starts as soon as
	 * the view exists.
	 */
	public FruitCCStageReportView()
	{
		super();
		initPlacements();
	}
	/**
	 * Removes this view from the manager it registered with, so a later ad callback does not reach
	 * a disposed view, and drops the icon texture cached under the placement id. With no ad
	 * configured, the id is empty and neither flag is set, so only the texture removal runs.
	 */
	@Override
	public void cleanup() {
		super.cleanup();
		CCTextureCache.sharedTextureCache().removeTexture(mPlacementID);
		if (hasFBNativeAds)
            FacebookNativeAdsManager.sharedManager().removeCallback(this);
        if (hasInMobiNativeAds)
            InMobiNativeAdsManager.sharedManager().removeCallback(this);
	}
	/**
	 * Null here switches elements off: no OK button, no share button and no next-level money label
	 * are built from these settings, since each setup step checks its path or font first. HD
	 * devices use a different info box image.
	 */
	@Override
	protected void onConfigureImagePaths() {
		mBGImagePath = "Base_01.png";

        mTodaysReportLabelFont = FruitTextFormatManager.sharedManager().getTextFormat("PURCHASE_ITEM_TITLE");
        mNextLvReqLabelFont = FruitTextFormatManager.sharedManager().getTextFormat("REPORT_NEXTLV");
        mTodayMoneyLabelFont = FruitTextFormatManager.sharedManager().getTextFormat("REPORT_INFO");
        mTodayScoreLabelFont = FruitTextFormatManager.sharedManager().getTextFormat("REPORT_INFO");
        mTodayHappyCusLabelFont = FruitTextFormatManager.sharedManager().getTextFormat("REPORT_INFO");
        mTodaySadCusLabelFont = FruitTextFormatManager.sharedManager().getTextFormat("REPORT_INFO");

        mNextLvMoneyLabelFont = null;
        mNextLvScoreLabelFont = FruitTextFormatManager.sharedManager().getTextFormat("REPORT_INFO");
        mFbShareBtnFont = FruitTextFormatManager.sharedManager().getTextFormat("REPORT_INFO");
        
        mOKButtonPath = null;
        
        mMoneyIconPath =  "money_small.png";
        mEXPIconPath =  "icon_exp.png";
        mHappyIconPath =  "icon_happy.png";
        mSadIconPath =  "icon_unhappy.png";
        mLvUpImagePath = "icon_LvUP.png";
        mInfoBgPath = GameUnit.isUsingHD() ? "base_02.png" : "point_base_02.png";
        mNextLvReqIconPath =  "icon_exp.png";
        mCubyNomalImagePath = "QB3_02.png"; 
        mCubyGoodImagePath = "QB3_01.png"; 
        mCubyBadImagePath = "QB3_03.png"; 
        mFbShareButtonPath = null;
	}

	@Override
	protected void setupBackgroundSprite() {
		// Screen size is read before the base call builds mBGImage and is used to centre it.
		CGSize stageSize = GameUnit.getDeviceScreenSize();
		super.setupBackgroundSprite();
		
        if(mBGImage != null){
            // Scaled by screen height; the resulting scale is the reference for the mascot, label
            // widths and setViewScale.
            GameUnit.scale(mBGImage, GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
            mBGImage.setPosition(stageSize.width / 2, stageSize.height / 2);
        }

        mBottomSprite = new DCSprite("common_ads/base_banner_small.png");
        mBottomSprite.setAnchorPoint(0.5f, 0.5f);
        willScaleToScreenSize(mBottomSprite,false);
        
        // posFromXIB takes layout coordinates; 480/2 and 542/2 give the point (240, 271). The
        // banner shares z 10 with the info boxes.
        mBottomSprite.setPosition(posFromXIB(480 / 2, 542 / 2));
        addChild(mBottomSprite, 10);
        
	}

	@Override
	protected void setupButtons() {
		// With the paths from onConfigureImagePaths this is skipped, so mOKButton stays null
		// unless a subclass supplies a path; touches on the background call OKOnClick instead.
		if(mOKButtonPath != null){
        
        mOKButton = new CCButton(mOKButtonPath);
        mOKButton.setAnchorPoint(0.5f, 0.5f);
        willScaleToScreenSize(mOKButton,false);
        mOKButton.setPosition(posFromXIB(240, screenCenter().y));
        addChild(mOKButton,10);
        }
        
        // All five boxes share one image on a grid in layout coordinates: x 149 and x 336 columns,
        // y 114 and 151 rows, plus the next-level box at (242, 219). setupInfoLabels hangs its
        // labels on these sprites, so this method must run before it.
        if(mInfoBgPath != null){
	        mMoneyBgIcon = new DCSprite(mInfoBgPath);
	        mMoneyBgIcon.setAnchorPoint(0.5f, 0.5f);
	        willScaleToScreenSize(mMoneyBgIcon, false);
	        mMoneyBgIcon.setPosition(posFromXIB(149, 114));
	        addChild(mMoneyBgIcon, 10);
	        
	        mEXPBgIcon = new DCSprite(mInfoBgPath);
	        mEXPBgIcon.setAnchorPoint(0.5f, 0.5f);
	        willScaleToScreenSize(mEXPBgIcon, false);
	        mEXPBgIcon.setPosition(posFromXIB(149, 151));
	        addChild(mEXPBgIcon, 10);
	        
	        mHappyBgIcon = new DCSprite(mInfoBgPath);
	        mHappyBgIcon.setAnchorPoint(0.5f, 0.5f);
	        willScaleToScreenSize(mHappyBgIcon, false);
	        mHappyBgIcon.setPosition(posFromXIB(336, 114));
	        addChild(mHappyBgIcon, 10);

	        mSadBgIcon = new DCSprite(mInfoBgPath);
	        mSadBgIcon.setAnchorPoint(0.5f, 0.5f);
	        willScaleToScreenSize(mSadBgIcon, false);
	        mSadBgIcon.setPosition(posFromXIB(336, 151));
	        addChild(mSadBgIcon, 10);

	        mNextLvReqBgIcon = new DCSprite(mInfoBgPath);
	        mNextLvReqBgIcon.setAnchorPoint(0.5f, 0.5f);
	        willScaleToScreenSize(mNextLvReqBgIcon, false);
	        mNextLvReqBgIcon.setPosition(posFromXIB(242, 219));
	        addChild(mNextLvReqBgIcon, 10);
        }
        // Each icon sits left of its box on the same row, e.g. money at x 78 against its box at x
        // 149.
        if(mMoneyIconPath != null){
	        mMoneyIcon = new DCSprite(mMoneyIconPath);
	        mMoneyIcon.setAnchorPoint(0.5f, 0.5f);
	        willScaleToScreenSize(mMoneyIcon, false);
	        mMoneyIcon.setPosition(posFromXIB(78, 114));
	        addChild(mMoneyIcon, 10);
        }
        if(mEXPIconPath != null){
	        mEXPIcon = new DCSprite(mEXPIconPath);
	        mEXPIcon.setAnchorPoint(0.5f, 0.5f);
	        willScaleToScreenSize(mEXPIcon, false);
	        mEXPIcon.setPosition(posFromXIB(78, 150));
	        addChild(mEXPIcon, 10);
        }
        if(mHappyIconPath != null){
	        mHappyIcon = new DCSprite(mHappyIconPath);
	        mHappyIcon.setAnchorPoint(0.5f, 0.5f);
	        willScaleToScreenSize(mHappyIcon, false);
	        mHappyIcon.setPosition(posFromXIB(252, 113));
	        addChild(mHappyIcon, 10);
        }
        if(mSadIconPath != null){
	        mSadIcon = new DCSprite(mSadIconPath);
	        mSadIcon.setAnchorPoint(0.5f, 0.5f);
	        willScaleToScreenSize(mSadIcon, false);
	        mSadIcon.setPosition(posFromXIB(252, 146));
	        addChild(mSadIcon, 10);
        }
        
        if(mNextLvReqIconPath != null){
	        mNextLvReqIcon = new DCSprite(mNextLvReqIconPath);
	        mNextLvReqIcon.setAnchorPoint(0.5f, 0.5f);
	        willScaleToScreenSize(mNextLvReqIcon, false);
	        mNextLvReqIcon.setPosition(posFromXIB(170, 215));
	        addChild(mNextLvReqIcon, 10);
        }
        
        // Placed at (383, 240) in layout coordinates; its label is only made when a share font
        // exists.
        if (mFbShareButtonPath != null)
        {
            mFbShareButton = new CCButton(mFbShareButtonPath);
            mFbShareButton.setAnchorPoint(0.5f, 0.5f);
            willScaleToScreenSize(mFbShareButton, false);
            mFbShareButton.setPosition(posFromXIB(420-37, 320-80));
            addChild(mFbShareButton, 10);

            Log.d("fb", "creat  label" + (mFbShareButton != null ) + (mFbShareBtnFont != null));
            if (mFbShareButton != null && mFbShareBtnFont != null )
            {

                Log.d("fb", "created label");
                // Lowers the share font size by two points before the label is made from it.
                mFbShareBtnFont.fontSize -= 2;
                mFbShareBtnLabel = CCLabel_iPhone.makeLabel("Share", mFbShareBtnFont);
                // Anchor 0.15 across puts the point 15% into the label at the button centre, so
                // most of the text extends to the right.
                mFbShareBtnLabel.setAnchorPoint(0.15f, 0.5f);
                mFbShareButton.setLabel(mFbShareBtnLabel, CGPoint.make(mFbShareButton.getContentSize().width * 0.5f, mFbShareButton.getContentSize().height * 0.5f ));
            }
        }
        
        
	}

	/**
	 * Reads mBGImage without checks, so setupBackgroundSprite must have set it; value labels are
	 * attached only when setupButtons already made their boxes, otherwise a label is created but
	 * never added.
	 */
	@Override
	protected void setupInfoLabels() {
        if(mTodaysReportLabelFont != null){
            mTodaysReportLabel = CCLabel_iPhone.makeLabel("TODAY'S REPORT", mTodaysReportLabelFont);
            mTodaysReportLabel.setAnchorPoint(0.5f, 0.5f);
            mTodaysReportLabel.setPosition(posFromXIB(240, 50));
            mTodaysReportLabel.autoScale = true ;
            
            // Label box is 80% of the background's displayed width, e.g. a 500-wide background at
            // scale 1.2 gives 480. Calling updateString with the label's own text re-lays it out
            // in the new box so autoScale can shrink it.
            mTodaysReportLabel.dimensions = CGSize.make( mBGImage.getContentSize().width * mBGImage.getScaleX() * 0.8f,  GameUnit.getImageScale().height * 100);

            mTodaysReportLabel.updateString(mTodaysReportLabel.text);
            addChild(mTodaysReportLabel,11);
        }
        if(mNextLvReqLabelFont != null){
        mNextLvReqLabel = CCLabel_iPhone.makeLabel("Next Level Requirements", mNextLvReqLabelFont);
        mNextLvReqLabel.setAnchorPoint(0.5f,0.5f);
        mNextLvReqLabel.setPosition(posFromXIB(240, 190));
        mNextLvReqLabel.autoScale = true;
        // Limits how far autoScale may shrink the longer next-level title.
        mNextLvReqLabel.minFontSize = 8;
        
        mNextLvReqLabel.dimensions = CGSize.make( mBGImage.getContentSize().width * mBGImage.getScaleX() * 0.8f,  GameUnit.getImageScale().height * 100);
        
        mNextLvReqLabel.updateString(mNextLvReqLabel.text);
        addChild(mNextLvReqLabel,12);
        }
        if(mTodayMoneyLabelFont != null){
        mTodayMoneyLabel = CCLabel_iPhone.makeLabel("0", mTodayMoneyLabelFont);
        mTodayMoneyLabel.setAnchorPoint(0.5f,0.5f);
        if(mMoneyBgIcon != null){
	        CGSize contentSize = mMoneyBgIcon.getContentSize();
	        // Positioned in the box's own coordinates, centred across and at 52% of its height, so
	        // it follows the box when the box is moved or scaled.
	        mTodayMoneyLabel.setPosition(contentSize.width * 0.5f, contentSize.height * 0.52f );
	        mMoneyBgIcon.addChild(mTodayMoneyLabel, 1);
        }
        }
        if(mTodayScoreLabelFont != null){
        mTodayScoreLabel = CCLabel_iPhone.makeLabel("0", mTodayScoreLabelFont);
        mTodayScoreLabel.setAnchorPoint(0.5f,0.5f);
         
        if(mEXPBgIcon != null){
	        CGSize contentSize = mEXPBgIcon.getContentSize();
	        mTodayScoreLabel.setPosition(contentSize.width * 0.5f, contentSize.height * 0.52f );
	        mEXPBgIcon.addChild(mTodayScoreLabel, 1);
        }
        
        }
        if(mTodayHappyCusLabelFont != null){
        mTodayHappyCusLabel = CCLabel_iPhone.makeLabel("0", mTodayHappyCusLabelFont);
        mTodayHappyCusLabel.setAnchorPoint(0.5f,0.5f);
        
        if(mHappyBgIcon != null){
	        CGSize contentSize = mHappyBgIcon.getContentSize();
	        mTodayHappyCusLabel.setPosition(contentSize.width * 0.5f, contentSize.height * 0.52f );
	        mHappyBgIcon.addChild(mTodayHappyCusLabel, 1);
        }
        
        }
        if(mTodaySadCusLabelFont != null){
        mTodaySadCusLabel = CCLabel_iPhone.makeLabel("0", mTodaySadCusLabelFont);
        mTodaySadCusLabel.setAnchorPoint(0.5f,0.5f);
        
        if(mSadBgIcon != null){
	        CGSize contentSize = mSadBgIcon.getContentSize();
	        mTodaySadCusLabel.setPosition(contentSize.width * 0.5f, contentSize.height * 0.52f );
	        mSadBgIcon.addChild(mTodaySadCusLabel, 1);
        }
        
        }
        // mNextLvMoneyLabelFont is null from onConfigureImagePaths, so this label is not created
        // and the money line of setReportAttributesValues does nothing.
        if(mNextLvMoneyLabelFont != null){
        mNextLvMoneyLabel = CCLabel_iPhone.makeLabel("0", mNextLvMoneyLabelFont);
        mNextLvMoneyLabel.setAnchorPoint(0.5f,0.5f);
        mNextLvMoneyLabel.setPosition(posFromXIB(240, 199));
        mNextLvMoneyLabel.setScale(GameUnit.getImageScale().width);
        
        addChild(mNextLvMoneyLabel,17);
        }
        if(mNextLvScoreLabelFont != null){
        mNextLvScoreLabel = CCLabel_iPhone.makeLabel("0", mNextLvScoreLabelFont);
        mNextLvScoreLabel.setAnchorPoint(0.5f,0.5f);
        
        if(mNextLvReqBgIcon != null){
	        CGSize contentSize = mNextLvReqBgIcon.getContentSize();
	        mNextLvScoreLabel.setPosition(contentSize.width * 0.5f, contentSize.height * 0.52f );
	        mNextLvReqBgIcon.addChild(mNextLvScoreLabel, 1);
        }
        
        }
        
        if(mCubyNomalImagePath != null){
	        mCubyImage = new DCSprite(mCubyNomalImagePath);
	        // Bottom-centre anchor, so the y below is where the mascot's feet go.
	        mCubyImage.setAnchorPoint(0.5f, 0);
	        // The y is the background's bottom edge plus five scaled units: centre y 400, height
	        // 600, scaleY 1 and image scale 1 give 400 - 300 + 5 = 105.
	        mCubyImage.setPosition(
	            posFromXIB(100, 240).x, 
	            mBGImage.getPosition().y - mBGImage.getContentSize().height * mBGImage.getScaleY() * 0.5f + GameUnit.getImageScale().height * 5
	            );
	        mCubyImage.setScale(mBGImage.getScale());
	        addChild(mCubyImage, 19);
        }
	}
	
	/**
	 * A touch inside the ad box only logs a click with the active manager and then falls through.
	 * The visible share button comes first; otherwise a touch inside the visible background closes
	 * the report via OKOnClick. Only touches outside both reach the base class, whose result is
	 * returned; handled touches return true.
	 */
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		boolean isProcessed = true;
        if (mNativeAdsBg != null && mNativeAdsBg.containsTouch(event)) {
            if (hasFBNativeAds)
                FacebookNativeAdsManager.sharedManager().logClickWithPlacementIds(mPlacementID);
            if (hasInMobiNativeAds)
                InMobiNativeAdsManager.sharedManager().logClickWithPlacementIds(mPlacementID);
        }
		
        if (mFbShareButton != null 
        && mFbShareButton.containsTouch(event)
        && mFbShareButton.getVisible()){
            fbShareOnClick();
        }else if(mBGImage != null
	        && mBGImage.containsTouch(event)
	        && mBGImage.getVisible()
        ){
	        OKOnClick();
        }else{
        	isProcessed = super.ccTouchesBegan(event);
        }
        return isProcessed;

	}
	
	/**
	 * Gives every child the same scale, then overrides the banner: 1.07 times the image height
	 * scale on HD, 1.01 elsewhere, where it is also moved to (240, 268). Children added after this
	 * call, such as an ad box from a late callback, keep their own scale.
	 */
	public void setViewScale(float scale) {
		for (CCNode i : children_) {
			i.setScale(scale);
		}
		if(GameUnit.isUsingHD()){
			mBottomSprite.setScale(GameUnit.getImageScale().height * 1.07f);
		}else{
			mBottomSprite.setScale(GameUnit.getImageScale().height * 1.01f);
			mBottomSprite.setPosition(posFromXIB(240, 268));
		}
	}
	
	@Override
	public void showView() {
        // Matches every element to the background's screen-height scale before the base class
        // shows the view.
        setViewScale(mBGImage.getScale());
		super.showView();
	}
	
	/**
	 * Reads the day's results from stage, which the base call is relied on to set. A level-up exp
	 * of 0 or below becomes -1, which setReportAttributesValues shows as "coming soon".
	 */
	@Override
    public void setStageViewController(StageViewController pStageViewController) {
        super.setStageViewController(pStageViewController);
        if(pStageViewController != null){
            _nextLvScore = stage.getLevelUpExp() <= 0 ? -1 : stage.getLevelUpExp();
            // Pick the mascot expression from today's customer results
            if(stage.todayWastedFacilityUser >= 5){
            	mCubyImage.setTextureWithFilename(mCubyBadImagePath);
            }else if(stage.todayPerfectFacilityUser >= (Math.min(30, stage.mLevel * 2))){
            	mCubyImage.setTextureWithFilename(mCubyGoodImagePath);
            }else{
            	mCubyImage.setTextureWithFilename(mCubyNomalImagePath);
            }
            Log.d("result", _isLvUp + "will show image!");
            // The badge rises 20 units over 2 seconds, fades for 0.5 seconds, then the sequence
            // calls showFbBtn by name, so renaming that method breaks the callback. The share
            // button stays hidden for the animation.
            if(mLvUpImagePath != null && _isLvUp){
	            mLvUpImage = new DCSprite(mLvUpImagePath);
	            mLvUpImage.setAnchorPoint(0.5f, 0.5f);
	            willScaleToScreenSize(mLvUpImage, false);
	            mLvUpImage.setPosition(posFromXIB(380, 243));
	            addChild(mLvUpImage, 100);
	            if (mFbShareButton != null) {
	            	mFbShareButton.setVisible(false);
	            }
	            Log.d("result", "will show image!");
	        	CGPoint pos = mLvUpImage.getPosition();
	            CCIntervalAction action = CCSequence.actions(
	            	CCMoveTo.action(2.0f, CGPoint.make(pos.x, pos.y + 20)),
	            	CCFadeOut.action(0.5f),
	            	CCCallFunc.action(this, "showFbBtn")
	            	);
	            mLvUpImage.runAction(action);
            }
            // Score comes from the stage's exp for today before the values are pushed to the
            // labels.
            _todayScore = pStageViewController.mStage.todayExp;
            // This call hides the share button again, so here the button only reappears through
            // showFbBtn at the end of the level-up animation.
            setReportAttributesValues(_isLvUp, _level, _todayMoney, _todayScore, _todayHappyCus, _todaySadCus, _nextLvMoney, _nextLvScore);
        }
    }
	
	/**
	 * Target of the CCCallFunc in setStageViewController; it must keep this name and take no
	 * arguments.
	 */
	public void showFbBtn(){
		if (mFbShareButton != null) {
			mFbShareButton.setVisible(true);
		}
        
	}
	/**
	 * Formats the inherited underscore fields, not the parameters, so those fields must be set
	 * first; setStageViewController sets _nextLvScore and _todayScore. Scores are cut to whole
	 * numbers, e.g. 12.7 shows as 12, and a negative next-level value shows "coming soon". Ends by
	 * hiding the share button when one exists.
	 */
	@Override
	public void setReportAttributesValues(		boolean isLvUp
												,int level
												,int todayMoney
												,float todayScore
												,int todayHappyCus
												,int todaySadCus
												,int nextLvMoney
												,float nextLvScore
		) {
        if(mTodayMoneyLabel != null){
            mTodayMoneyLabel.setString(Integer.toString(_todayMoney));
        }
        if(mTodayScoreLabel != null){
            mTodayScoreLabel.setString(Integer.toString((int)_todayScore));
        }
        if(mTodayHappyCusLabel != null){
            mTodayHappyCusLabel.setString(Integer.toString(_todayHappyCus));
        }
        if(mTodaySadCusLabel != null){
            mTodaySadCusLabel.setString(Integer.toString(_todaySadCus));
        }
        if(mNextLvMoneyLabel != null){
            mNextLvMoneyLabel.setString(_nextLvMoney >= 0 ? Integer.toString(_nextLvMoney) : "coming soon");
        }
        if(mNextLvScoreLabel != null){
            mNextLvScoreLabel.setString(_nextLvScore >= 0 ? Integer.toString((int)_nextLvScore) : "coming soon");
        }
        
        if (mFbShareButton != null) {
        	mFbShareButton.setVisible(false);
        }
    }

    
	/**
	 * Builds the level-up share payload: the app link, an icon picture chosen by whether the build
	 * license is "JP", a title formatted with the current level, and localized caption and
	 * description. It reads stage, so the stage view controller must be set first.
	 */
	@Override
	public Bundle setupLvUpFeedContent() {
		Bundle returnBundle = new Bundle();
        returnBundle.putString("link",  FruitGameSetting.getShareLink());
        if (FruitGameSetting.getBuildLiscense().equals("JP"))
        {
	        returnBundle.putString("picture","http://cdn.example/a/icon256x256.png");
        }
        else
        {
            returnBundle.putString("picture","https://images.example/app-icon=w124");
        }
        returnBundle.putString("name",String.format(Localization.localizingLabel("FB_LEVEL_UP_TITLE"), Integer.valueOf(stage.mLevel)));
        returnBundle.putString("caption",Localization.localizingLabel("FB_LEVEL_UP_CAPTION"));
        returnBundle.putString("description",Localization.localizingLabel("FB_LEVEL_UP_DESC"));
        return returnBundle;
	}

    /**
     * Walks cargo, placements, reportMenu_ad and takes the first network id key present. A missing
     * placements or entry object makes getJSONObject throw; the exception is printed and
     * mPlacementID stays empty. An empty id leaves both flags false and registers nothing; a
     * non-empty one registers this view as callback before the load is requested.
     */
    protected void initPlacements()
    {
        JSONObject cargo = GalnofenWrapper.getCargo();
        JSONObject placements;
        JSONObject menu_ad;
        if (cargo.length() > 0)
        {
            try
            {
                placements = cargo.getJSONObject(mPlacements);
                if (placements.length() > 0)
                {
                    menu_ad = placements.getJSONObject(mPlacementName);
                    if (menu_ad.length() > 0)
                    {
                        if ( menu_ad.has(mFBNativeAdsID)) {
                            this.mPlacementID = menu_ad.getString(mFBNativeAdsID);
                            if (mPlacementID.length() > 0) {
                                hasFBNativeAds = true;
                                FacebookNativeAdsManager.sharedManager().addCallback(this);
                                FacebookNativeAdsManager.sharedManager().loadNativeAdsWithPlacementId(mPlacementID);
                            }
                        }else if( menu_ad.has(mInMobiNativeAdsID)) {
                            this.mPlacementID = menu_ad.getString(mInMobiNativeAdsID);
                            if (mPlacementID.length() > 0) {
                                hasInMobiNativeAds = true;
                                InMobiNativeAdsManager.sharedManager().addCallback(this);
                                InMobiNativeAdsManager.sharedManager().loadNativeAdsWithPlacementId(mPlacementID);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the ad box with an icon, title, call-to-action and an "AD" tag, all children of
     * mNativeAdsBg. Each child's scale is divided by the box's scale so its on-screen size follows
     * only the image scale: image scale 2 and box scale 1.6 give an HD title scale of 1.25. Non-HD
     * devices halve the title and call-to-action scale and quarter the tag.
     */
    protected void setUpNativeAds()
    {

        mNativeAdsBg = new DCSprite("common_ads/base_banner_small_box.png");
        mNativeAdsBg.setAnchorPoint(0.5f, 0.5f);
        mNativeAdsBg.setPosition(posFromXIB(300, 272));
        addChild(mNativeAdsBg,10);
        mNativeAdsIcon = new DCSprite();
        mNativeAdsIcon.setAnchorPoint(0.5f,0.5f);
        if(GameUnit.isUsingHD()){
            mNativeAdsIcon.setPosition(posFromXIBInParent(28,22,mNativeAdsBg));
        }else{
            mNativeAdsIcon.setPosition(posFromXIBInParent(28,26,mNativeAdsBg));
        }
        mNativeAdsBg.addChild(mNativeAdsIcon);
        mNativeAdsTitleFont = TextFormatManager.sharedManager().getTextFormat("NATIVE_ADS_TITLE");
        // Title uses font size 20 and a 250 by 45 wrapping box in scaled units, halved on non-HD.
        mNativeAdsTitleFont.fontSize = 20;
        if(GameUnit.isUsingHD()){
            mNativeAdsTitleFont.dimensions = CGSize.make(250 * GameUnit.getImageScale().width,  45 * GameUnit.getImageScale().height);
        }else{
            mNativeAdsTitleFont.dimensions = CGSize.make(250 * GameUnit.getImageScale().width/2,  45 * GameUnit.getImageScale().height/2);
        }

        mNativeAdsTitle = new CCLabel_iPhone("",mNativeAdsTitleFont);
        mNativeAdsTitle.setAnchorPoint(0.5f,0.5f);
        mNativeAdsBg.addChild(mNativeAdsTitle);
        if(GameUnit.isUsingHD()){
            mNativeAdsTitle.setPosition(posFromXIBInParent(130,16,mNativeAdsBg));
            mNativeAdsTitle.setScaleX(GameUnit.getImageScale().height / mNativeAdsBg.getScaleX());
            mNativeAdsTitle.setScaleY(GameUnit.getImageScale().height / mNativeAdsBg.getScaleY());
        }else{
            mNativeAdsTitle.setPosition(posFromXIBInParent(137,16,mNativeAdsBg));
            mNativeAdsTitle.setScaleX(GameUnit.getImageScale().height/ 2 / mNativeAdsBg.getScaleX());
            mNativeAdsTitle.setScaleY(GameUnit.getImageScale().height/ 2 / mNativeAdsBg.getScaleY());
        }

        mNativeAdsCallToActionFont =TextFormatManager.sharedManager().getTextFormat("NATIVE_ADS_CALLTOACTION");
        mNativeAdsCallToAction = new CCLabel_iPhone("",mNativeAdsCallToActionFont);
        mNativeAdsCallToAction.setAnchorPoint(0.5f,0.5f);
        mNativeAdsBg.addChild(mNativeAdsCallToAction);
        if(GameUnit.isUsingHD()){
            mNativeAdsCallToAction.setPosition(posFromXIBInParent(130,36,mNativeAdsBg));
            mNativeAdsCallToAction.setScaleX(GameUnit.getImageScale().height / mNativeAdsBg.getScaleX());
            mNativeAdsCallToAction.setScaleY(GameUnit.getImageScale().height / mNativeAdsBg.getScaleY());
        }else{
            mNativeAdsCallToAction.setPosition(posFromXIBInParent(137,41,mNativeAdsBg));
            mNativeAdsCallToAction.setScaleX(GameUnit.getImageScale().height/ 2 / mNativeAdsBg.getScaleX());
            mNativeAdsCallToAction.setScaleY(GameUnit.getImageScale().height/ 2 / mNativeAdsBg.getScaleY());
        }
        mNativeAdsADLbl = new CCLabel_iPhone("AD", mNativeAdsTitleFont);
        mNativeAdsADLbl.setAnchorPoint(0.5f,0.5f);
        mNativeAdsBg.addChild(mNativeAdsADLbl);
        if(GameUnit.isUsingHD()){
            mNativeAdsADLbl.setPosition(posFromXIBInParent(215,5,mNativeAdsBg));
            mNativeAdsADLbl.setScaleX(GameUnit.getImageScale().height/2 / mNativeAdsBg.getScaleX());
            mNativeAdsADLbl.setScaleY(GameUnit.getImageScale().height/2 / mNativeAdsBg.getScaleY());
        }else{
            mNativeAdsADLbl.setPosition(posFromXIBInParent(228,10,mNativeAdsBg));
            mNativeAdsADLbl.setScaleX(GameUnit.getImageScale().height/4 / mNativeAdsBg.getScaleX());
            mNativeAdsADLbl.setScaleY(GameUnit.getImageScale().height/4 / mNativeAdsBg.getScaleY());
        }
    }

	/**
	 * Ignores a null ad. Otherwise builds the ad box, logs an impression with the manager matching
	 * the ad type, and fills icon, title and call-to-action.
	 */
	@Override
	public void onPlacementLoaded(String aPlacementId, NativeAdsInfo aAdInfo) {
		if (aAdInfo != null ) {
            Log.d("FruitCCInMenuView", "onPlacementLoaded: " + aPlacementId);
            setUpNativeAds();
            if (aAdInfo.getType() == NativeAdsInfo.NativeAdType.Facebook)
                FacebookNativeAdsManager.sharedManager().logImpressionWithPlacementId(mPlacementID);
            else if (aAdInfo.getType() == NativeAdsInfo.NativeAdType.InMobi)
                InMobiNativeAdsManager.sharedManager().logImpressionWithPlacementId(mPlacementID);
            Bitmap bitmap = aAdInfo.getIconImage();
            if (bitmap != null) {
                Log.d("FruitCCInAppPurchase", "onPlacementLoaded: icon Image not null");
                // Icon bitmap is cached under the placement id, the key cleanup removes.
                CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(bitmap, aPlacementId);
                if (texture!= null) {
                    mNativeAdsIcon.setTexture(texture);
                    // Texture rect is reset to the whole new image so the sprite shows all of it.
                    mNativeAdsIcon.setTextureRect(CGRect.make(0, 0, texture.getWidth(), texture.getHeight()));
                    // Fits the icon to a 36 SD-unit square whatever the bitmap size, then divides
                    // out the box's scale; if the target comes to 72 pixels, a 144-wide bitmap in
                    // a box of scale 1 gets scale 0.5.
                    mNativeAdsIcon.setScaleX(GameUnit.getImageScale().height * GameUnit.pixelHeightFromSDScale(36) / mNativeAdsIcon.getContentSize().width / mNativeAdsBg.getScaleX());
                    mNativeAdsIcon.setScaleY(GameUnit.getImageScale().height * GameUnit.pixelHeightFromSDScale(36) / mNativeAdsIcon.getContentSize().height / mNativeAdsBg.getScaleY());

                }
            }

            mNativeAdsTitle.setString(aAdInfo.getTitle());
            mNativeAdsCallToAction.setString(aAdInfo.getCallToAction());


            Log.d("FruitCCInMenuView", "adInfo: title:  "+aAdInfo.getTitle());
            Log.d("FruitCCInMenuView", "adInfo: bodyText:  "+aAdInfo.getBodyText());
            Log.d("FruitCCInMenuView", "adInfo: socialText:  "+ aAdInfo.getSocialContext());
            Log.d("FruitCCInMenuView", "adInfo: CallToAction:  "+aAdInfo.getCallToAction() );

            // Reports an app event naming this placement once the ad content is shown.
            GalnofenWrapper.reportAppEvent("Placement: " + mPlacementName);
        }
	}

	/**
	 * Failure is ignored, leaving the report without an ad box.
	 */
	@Override
	public void onPlacementLoadFailed(String aPlacementId, String aErrorMsg) {
	}
	/**
	 * Logs the reported placement id and records a click through FacebookNativeAdsManager.
	 */
	@Override
	public void onPlacementClicked(String aPlacementId) {
		Log.d("FruitCCInMenuView", "onPlacementClicked: " + aPlacementId);
        FacebookNativeAdsManager.sharedManager().logClickWithPlacementIds(aPlacementId);
	}
}
