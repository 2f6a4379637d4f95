package com.sd.google.helloKittyCafe;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.NativeAds.FacebookNativeAdsManager;
import com.velvovan.NativeAds.InMobiNativeAdsManager;
import com.velvovan.NativeAds.NativeAdsCallbackInterface;
import com.velvovan.NativeAds.NativeAdsInfo;
import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.GalnofenWrapper;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.dailyRewards.DailyRewardsManager;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.menu.CCMenuView;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSNotification;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.sound.SoundEngine;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;
import com.velvovan.utilities.Utilities;

import java.util.Locale;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor4B;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives native ad results through NativeAdsCallbackInterface from whichever manager
 * initPlacements registered with, and overrides base hooks to change asset paths, layout and
 * reward display.
 */
public class FruitCCMenuView extends CCMenuView implements NativeAdsCallbackInterface
{
    String LicenseKrPath;
    String LicenseUSPath;
    String LicenseotherPath;
    String LicenseEUPath;
    
    /**
     * Video bonus button assets; setupVideoBonusButton skips a piece when its path or font is
     * null.
     */
    protected String mVideoBonusButtonPath;
    protected String mVideoBonusGiftIconPath;
    protected String mVideoBonusGiftReadyIconPath;
    /**
     * onConfigureImagePaths sets this to null, and while it stays null the "Rewards" label block
     * in setupVideoBonusButton is skipped.
     */
    protected TextFormat mVideoBonusButtonLblFont;
    protected TextFormat mVideoBonusTimeLblFont;

    protected DCSprite mVideoBonusGiftIcon;
    protected CCButton mVideoBonusButton;
    protected CCLabel_iPhone mVideoBonusButtonLbl;
    protected CCLabel_iPhone mVideoBonusTimeLbl;
    protected String APP_EVENT_DAILY_VIDEO_OFFERS = "daily_video_offers";

    //Native Ads
    protected String mPlacementID = "";
    /**
     * JSON keys walked by initPlacements: cargo, then the "placements" object, then the "menu_ad"
     * object, then one provider-specific id key.
     */
    protected String mPlacements = "placements";
    protected String mPlacementName = "menu_ad";
    protected String mFBNativeAdsID = "fan_pid";
    protected String mInMobiNativeAdsID = "inmobi_nativeAd_pid";
    /**
     * At most one of these becomes true, because initPlacements uses else-if; they decide which
     * manager cleanup detaches from and which one receives click logs.
     */
    protected boolean hasFBNativeAds = false;
    protected boolean hasInMobiNativeAds = false;

    //native ads objects
    protected DCSprite mNativeAdsBg;
    /**
     * Ad panel nodes are created only in setUpNativeAds after a matching load, so they stay null
     * until then; this is why ccTouchesBegan checks mNativeAdsBg first.
     */
    protected DCSprite mNativeAdsIcon;
    protected CCLabel_iPhone mNativeAdsTitle;
    protected TextFormat mNativeAdsTitleFont;
    protected CCLabel_iPhone mNativeAdsADLbl;
    protected CCLabel_iPhone mNativeAdsCallToAction;
    protected TextFormat mNativeAdsCallToActionFont;

    //variable for use with the Daily Rewards system
    protected boolean RewardsSpriteIsAnimated = false;
    protected boolean VideoBonusSpriteIsAnimated = false;

    /**
     * Not assigned in this class; while it is null, setupButtons skips building mProfileIcon.
     */
    protected String mProfileIconPath;
    protected DCSprite mProfileIcon;

    protected String mGamePointsIconPath;
    protected DCSprite mGamePointsIcon;

    /**
     * Cake badge drawn on the Facebook button; fbLoggedOut starts its bounce and fbLoggedIn stops
     * it.
     */
    protected String mCakeSpritePath;
    protected DCSprite mCakeSprite;
    /**
     * Top banner strip added by setMenuBackground at z 9, one level under the ad panel at z 10.
     */
    protected DCSprite mTopSprite;
    
    /**
     * True while the daily bonus menu is open; it stops a bonus-button touch from opening a second
     * one and is cleared by the hide notification.
     */
    protected boolean bTreasureBoxMenuOpened = false;

    //--------------------------------------
    // Constructors
    //--------------------------------------
    public FruitCCMenuView()
    {
        super();


        //---------------------
        // Galnofen Product Package
        //---------------------
        GalnofenWrapper.queryProductPackage();
        // Runs after super() returns and after the field initializers, so mPlacements and the
        // other key fields already hold their strings; an earlier call would see them as null.
        initPlacements();
    }

    //--------------------------------------
    // Class Methods
    //--------------------------------------
    @Override
    public void cleanup()
    {
        // The ad icon texture was cached under the loaded placement id, which equals mPlacementID
        // because onPlacementLoaded checks for that, so removing by mPlacementID frees that
        // texture.
        super.cleanup();
        // Delete preloaded texture for Native Ads
        CCTextureCache.sharedTextureCache().removeTexture(mPlacementID);

        // Only the manager that initPlacements registered with is detached, so no more ad
        // callbacks reach this view after cleanup.
        if(hasFBNativeAds)
        {
            FacebookNativeAdsManager.sharedManager().removeCallback(this);
        }
        if(hasInMobiNativeAds)
        {
            InMobiNativeAdsManager.sharedManager().removeCallback(this);
        }
    }

    //--------------------------------------
    // Inherited Methods
    //--------------------------------------
    @Override
    protected void setupElements() {
        //setup background
        setMenuBackground();

        //setup the buttons
        setupButtons();

        //position all the elements
        setupPositions();
        
        // Added after layout, at z 10002, so the debug label sits above every other element.
        addDebugModeWarning();
    }

    /**
     * The schedule is stopped only when daily rewards are on, matching setupButtons, which only
     * then calls setupVideoBonusButton and schedules updateVideoBonus.
     */
    @Override
    public void removeView()
    {
        //Unscheduling tasks
        if (GameSetting.USING_DAILY_REWARDS)
        {
            unschedule("updateVideoBonus");
        }
        
        super.removeView();
    }

    /**
     * getJSONObject throws JSONException when a key is missing or is not an object, so a cargo
     * without "placements" or "menu_ad" lands in the catch and no ads manager is registered. The
     * Facebook key is checked first, so when both ids are present InMobi is never used. An empty
     * id string leaves both flags false and nothing is loaded.
     */
    protected void initPlacements()
    {
        JSONObject cargoObj = GalnofenWrapper.getCargo();
        if (cargoObj.length() > 0)
        {
            try
            {
                JSONObject placementObj = cargoObj.getJSONObject(mPlacements);
                if (placementObj.length() > 0)
                {
                    JSONObject menu_ad = placementObj.getJSONObject(mPlacementName);
                    if(menu_ad.length() > 0)
                    {
                        // Once the Facebook key is present, the InMobi branch is skipped even when
                        // the Facebook id turns out to be empty.
                        if(menu_ad.has(mFBNativeAdsID)) //Facebook ads
                        {
                            mPlacementID = menu_ad.getString(mFBNativeAdsID);
                            if(mPlacementID.length() > 0)
                            {
                                hasFBNativeAds = true;
                                // Registering before requesting the load lets the manager route
                                // the result of that load back to onPlacementLoaded.
                                FacebookNativeAdsManager.sharedManager().addCallback(this);
                                FacebookNativeAdsManager.sharedManager().loadNativeAdsWithPlacementId(mPlacementID);
                            }
                        }
                        else if(menu_ad.has(mInMobiNativeAdsID))  //InMobi ads
                        {
                            mPlacementID = menu_ad.getString(mInMobiNativeAdsID);
                            if(mPlacementID.length() > 0)
                            {
                                hasInMobiNativeAds = true;
                                InMobiNativeAdsManager.sharedManager().addCallback(this);
                                InMobiNativeAdsManager.sharedManager().loadNativeAdsWithPlacementId(mPlacementID);
                            }
                        }
                    }

                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the ad panel: a background at design (120,30) on z 10, with icon, title,
     * call-to-action and "AD" labels as its children. Children inherit the background's scale, so
     * each label divides its scale by the background's scale to cancel it; for example, with an
     * image scale height of 2 and a background scaleY of 2, the HD title gets scaleY 2/2 = 1 and
     * shows at an overall scale of 2.
     */
    protected void setUpNativeAds()
    {
        //--------------------------
        // Native Ads
        //--------------------------
        mNativeAdsBg = new DCSprite("common_ads/base_banner_large_box.png");
        mNativeAdsBg.setAnchorPoint(.5f, .5f);
        mNativeAdsBg.setPosition(posFromXIB(120,30));
        // Only Y is stretched by the image height scale; X keeps the sprite's own scale, and the
        // child scale math divides by both.
        mNativeAdsBg.setScaleY(GameUnit.getImageScale().height);
        addChild(mNativeAdsBg, 10);

        mNativeAdsIcon = new DCSprite();
        mNativeAdsIcon.setAnchorPoint(0.5f, 0.5f);
        // HD and SD use separate design offsets inside the panel; the icon is created empty and
        // gets its texture in onPlacementLoaded.
        if(GameUnit.isUsingHD())
        {
            mNativeAdsIcon.setPosition(posFromXIBInParent(30, 21.5f,mNativeAdsBg));
        }
        else
        {
            mNativeAdsIcon.setPosition(posFromXIBInParent(33, 26, mNativeAdsBg));
        }

        mNativeAdsBg.addChild(mNativeAdsIcon);

        // The title box is 250x45 design units times the image scale, halved on SD; with an image
        // scale of 2x2 that gives 500x90 on HD and 250x45 on SD.
        mNativeAdsTitleFont = TextFormatManager.sharedManager().getTextFormat("NATIVE_ADS_TITLE");
        if(GameUnit.isUsingHD())
        {
            mNativeAdsTitleFont.dimensions = CGSize.make(250*GameUnit.getImageScale().width, 45*GameUnit.getImageScale().height);
        }
        else
        {
            mNativeAdsTitleFont.dimensions = CGSize.make(250*GameUnit.getImageScale().width/2, 45*GameUnit.getImageScale().height/2);
        }

        // Created with empty text; onPlacementLoaded fills in the title and the call-to-action.
        mNativeAdsTitle = new CCLabel_iPhone("", mNativeAdsTitleFont);
        mNativeAdsTitle.setAnchorPoint(0.5f, 0.5f);
        mNativeAdsBg.addChild(mNativeAdsTitle);
        if(GameUnit.isUsingHD())
        {
            mNativeAdsTitle.setPosition(posFromXIBInParent(130, 14, mNativeAdsBg));
            mNativeAdsTitle.setScaleX(GameUnit.getImageScale().height/mNativeAdsBg.getScaleX());
            mNativeAdsTitle.setScaleY(GameUnit.getImageScale().height/mNativeAdsBg.getScaleY());
        }
        else
        {
            mNativeAdsTitle.setPosition(posFromXIBInParent(141, 18, mNativeAdsBg));
            mNativeAdsTitle.setScaleX(GameUnit.getImageScale().height/2/mNativeAdsBg.getScaleX());
            mNativeAdsTitle.setScaleY(GameUnit.getImageScale().height/2/mNativeAdsBg.getScaleY());
        }


        mNativeAdsCallToActionFont = TextFormatManager.sharedManager().getTextFormat("NATIVE_ADS_CALLTOACTION");
        mNativeAdsCallToAction = new CCLabel_iPhone("", mNativeAdsCallToActionFont);
        mNativeAdsCallToAction.setAnchorPoint(0.5f, 0.5f);
        mNativeAdsBg.addChild(mNativeAdsCallToAction);
        if(GameUnit.isUsingHD())
        {
            mNativeAdsCallToAction.setPosition(posFromXIBInParent(130, 33, mNativeAdsBg));
            mNativeAdsCallToAction.setScaleX(GameUnit.getImageScale().height / mNativeAdsBg.getScaleX());
            mNativeAdsCallToAction.setScaleY(GameUnit.getImageScale().height / mNativeAdsBg.getScaleY());
        }
        else
        {
            mNativeAdsCallToAction.setPosition(posFromXIBInParent(141, 42, mNativeAdsBg));
            mNativeAdsCallToAction.setScaleX(GameUnit.getImageScale().height / 2 / mNativeAdsBg.getScaleX());
            mNativeAdsCallToAction.setScaleY(GameUnit.getImageScale().height / 2 / mNativeAdsBg.getScaleY());
        }

        // The "AD" tag reuses the title font at half the title's scale: height/2 on HD and
        // height/4 on SD before the background scale is cancelled.
        mNativeAdsADLbl = new CCLabel_iPhone("AD", mNativeAdsTitleFont);
        mNativeAdsADLbl.setAnchorPoint(0.5f, 0.5f);
        mNativeAdsBg.addChild(mNativeAdsADLbl);
        if(GameUnit.isUsingHD())
        {
            mNativeAdsADLbl.setPosition(posFromXIBInParent(213, 7, mNativeAdsBg));
            mNativeAdsADLbl.setScaleX(GameUnit.getImageScale().height/2 / mNativeAdsBg.getScaleX());
            mNativeAdsADLbl.setScaleY(GameUnit.getImageScale().height/2 / mNativeAdsBg.getScaleY());
        }
        else
        {
            mNativeAdsADLbl.setPosition(posFromXIBInParent(228, 7, mNativeAdsBg));
            mNativeAdsADLbl.setScaleX(GameUnit.getImageScale().height/4 / mNativeAdsBg.getScaleX());
            mNativeAdsADLbl.setScaleY(GameUnit.getImageScale().height / 4 / mNativeAdsBg.getScaleY());
        }
    }

    /**
     * Ignores null info and results for any placement other than mPlacementID. For a match it
     * builds the panel, logs an impression with the manager for the ad's type, loads the icon
     * bitmap into a texture, fills in the text and reports an app event.
     */
    @Override
    public void onPlacementLoaded(String placementId,NativeAdsInfo adsInfo)
    {
        if(adsInfo !=null && mPlacementID!=null && adsInfo.getPlacementId().equals(mPlacementID))
        {
            Log.d("FruitCCInMenuView", "onPlacementLoaded: " + placementId);
            //---------------------------
            // Native Ads
            //---------------------------
            setUpNativeAds();

            //log impression
            if(adsInfo.getType() == NativeAdsInfo.NativeAdType.Facebook)
            {
                // The impression goes to the manager that matches the ad's type, not the one
                // chosen by the flags.
                FacebookNativeAdsManager.sharedManager().logImpressionWithPlacementId(mPlacementID);
            }
            else if(adsInfo.getType() == NativeAdsInfo.NativeAdType.InMobi)
            {
                InMobiNativeAdsManager.sharedManager().logImpressionWithPlacementId(mPlacementID);
            }

            //Load texture for Icon
            Bitmap iconBitmap = adsInfo.getIconImage();
            if(iconBitmap != null)
            {
                Log.d("FruitCCInAppPurchase", "onPlacementLoaded: icon Image not null");
                // Cached under placementId, which equals mPlacementID here, so cleanup can remove
                // it by that key.
                CCTexture2D iconTexture = CCTextureCache.sharedTextureCache().addImage(iconBitmap,placementId);
                if (iconTexture != null)
                {
                    mNativeAdsIcon.setTexture(iconTexture);
                    // The texture rect is set to the whole bitmap because the icon sprite was
                    // created without a texture.
                    mNativeAdsIcon.setTextureRect(CGRect.make(0, 0, iconTexture.getWidth(), iconTexture.getHeight()));
                    // Target icon size in SD units, different for HD and SD layouts.
                    float iconWidth = 0;
                    if(GameUnit.isUsingHD())
                    {
                        iconWidth = 36;
                    }
                    else
                    {
                        iconWidth = 46;
                    }
                    // Scale = image height scale times target pixels, divided by the texture size
                    // and by the background's scale; for example, if the target is 72 pixels, the
                    // icon is 144 wide and both other scales are 1, scaleX = 72/144 = 0.5.
                    mNativeAdsIcon.setScaleX(GameUnit.getImageScale().height * GameUnit.pixelHeightFromSDScale(iconWidth) / mNativeAdsIcon.getContentSize().width / mNativeAdsBg.getScaleX());
                    mNativeAdsIcon.setScaleY(GameUnit.getImageScale().height * GameUnit.pixelHeightFromSDScale(iconWidth) / mNativeAdsIcon.getContentSize().height / mNativeAdsBg.getScaleY());
                }
            }

            //load text content
            mNativeAdsTitle.setString(adsInfo.getTitle());
            mNativeAdsCallToAction.setString(adsInfo.getCallToAction());


            Log.d("FruitCCInMenuView","adInfo: title:  "+adsInfo.getTitle());
            Log.d("FruitCCInMenuView","adInfo: bodyText:  "+adsInfo.getBodyText());
            Log.d("FruitCCInMenuView", "adInfo: socialText:  " + adsInfo.getSocialContext());
            Log.d("FruitCCInMenuView","adInfo: CallToAction:  "+adsInfo.getCallToAction());
            //Report impression
            GalnofenWrapper.reportAppEvent("Placement: " + mPlacementName);
        }
    }

    /**
     * Failures are ignored; the panel is never built, so mNativeAdsBg stays null and touch click
     * logging is skipped.
     */
    @Override
    public void onPlacementLoadFailed(String placementId, String error)
    {

    }

    /**
     * Only logs; clicks are reported to the ads manager from ccTouchesBegan instead.
     */
    @Override
    public void onPlacementClicked(String placementId)
    {
        //Log click events on the ad
        Log.d("FruitCCInMenuView", "onPlacementClicked: " + placementId);
    }

    /**
     * Only in debuggable builds: shows the HD or SD mode, the device model and the package name,
     * centered at design x 240 with y equal to the label's own height.
     */
    @Override
    protected void addDebugModeWarning()
    {
        if(Utilities.isDebuggable())
        {
            String msg="Debug Ver."+(GameUnit.isUsingHD()?"_HD":"_SD")+"_MODLE:"+Build.MODEL+"\n"+NSObject.sharedActivity.getApplicationInfo().packageName;
            CCLabel_iPhone mDebugModeWarning =  CCLabel_iPhone.makeLabel(msg, TextFormatManager.sharedManager().getTextFormat("NORMAL_TEXT"), false);

            mDebugModeWarning.setAnchorPoint(0.5f,0.5f);
            mDebugModeWarning.setScale(GameUnit.getImageScale().height);
            mDebugModeWarning.setPosition(posFromXIB(240, mDebugModeWarning.getContentSize().height));
            addChild(mDebugModeWarning,10002);
        }
    }
    
    /**
     * Sets asset paths, fonts and the privacy link from the build license. Each license chain ends
     * in a default branch, so an unknown license still gets a title, a cover and a privacy link;
     * EU and JP have no title or cover branch of their own and use the defaults.
     */
    @Override
    protected void onConfigureImagePaths()
    {
        this.mFBBtnOnPath = "Btn_facebook_on.png";
        this.mFBBtnOffPath = "Btn_facebook_off.png";
        this.mCakeSpritePath = "Btn_facebook_cake-1.png";

        if (GameUnit.isUsingHD())
        {
            // On HD this turns off the base class's willPopChildrenOnAppear flag; SD keeps the
            // base value.
            this.willPopChildrenOnAppear = false;
        }


        if(FruitGameSetting.getBuildLiscense().equals("US"))
        {
        	this.mTitleScreenPath = "UI_titleScreen_bg.jpg";
        }
        else if(FruitGameSetting.getBuildLiscense().equals("KR"))
        {
        	this.mTitleScreenPath = "UI_titleScreen_bg_kr.jpg";	
        }
        else
        {
        	this.mTitleScreenPath = "UI_titleScreen_bg_other.jpg";
        }
                
        
        this.mTitleStartBtnPath = "taptostart.png";
        if(FruitGameSetting.getBuildLiscense().equals("KR"))
        {
          this.mMenuBackgroundPath = "cover_kr.png";
        }
        else if( FruitGameSetting.getBuildLiscense().equals("US"))
        {
          this.mMenuBackgroundPath = "cover_us.png";
        }
        else
        {
          this.mMenuBackgroundPath = "cover.png";
        }
        this.mPlayBtnPath = "btn_play.png";
        this.mInAppPurchaseBtnPath = "Btn_GetMorePoints.png";
        this.mGamePointsIconPath = "point_small.png";
        this.mProfileBtnPath = "base_name.png";
        this.mSettingBtnPath = "Btn_setting.png";
        this.mHelpViewBtnPath = "Btn_help.png";
        this._playBtnLabelFont = TextFormatManager.sharedManager().getTextFormat("MENU_BUTTON_LABEL");
        // Chained assignment: the game points label and the profile label get the same TextFormat
        // object.
        this._gamePointsLabelFont = this._profileBtnLabelFont = TextFormatManager.sharedManager().getTextFormat("MENU_PROFILE_LABEL");
        this._inAppPurchaseBtnLabelFont = TextFormatManager.sharedManager().getTextFormat("PURCHASE_BTN_LABEL");

        this.mVideoBonusButtonPath = "Btn_base_00.png";
        this.mVideoBonusGiftIconPath = "btn_rewards_gift_wait.png";
        this.mVideoBonusGiftReadyIconPath = "btn_rewards_gift_ready.png";
        this.mVideoBonusButtonLblFont = null;
        this.mVideoBonusTimeLblFont = FruitTextFormatManager.sharedManager().getTextFormat("DAILY_REWARDS_BTN_LBL");

        mMoreAppsBtnPath = "Btn_MoreAPPS.png";

        this.LicenseotherPath = "copyright_other.png";
        this.LicenseEUPath = "copyright_EU.png";
        this.LicenseKrPath = "copyright_KR.png";
        this.LicenseUSPath = "copyright_US.png";
        
		// Masking screenLayout with SCREENLAYOUT_SIZE_MASK isolates the size bits; the category is
		// only logged and changes no path.
		if ((NSObject.sharedActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
                Configuration.SCREENLAYOUT_SIZE_XLARGE) {
		    Log.i("screen size category", "XLARGE");
		}
		else if ((NSObject.sharedActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
	            Configuration.SCREENLAYOUT_SIZE_LARGE) {
            Log.i("screen size category", "LARGE");
		} 
	 	else if ((NSObject.sharedActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
                Configuration.SCREENLAYOUT_SIZE_NORMAL) {
          Log.i("screen size category", "NORMAL");
        } 
        else if ((NSObject.sharedActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
                Configuration.SCREENLAYOUT_SIZE_SMALL) {
          Log.i("screen size category", "SMALL");
        } 
	 	else {
            Log.i("screen size category", "UNKNOWN");
          } 
	
		 // The privacy button reuses the play button artwork.
		 this.privacyButtonPath = "btn_play.png";
		    if(FruitGameSetting.getBuildLiscense().equals("EU"))
		    {
		      this.privacyPolicyURL = "http://studio.example/mobile/PrivacyPolicy.php?r=eu";
		    }
		    else if( FruitGameSetting.getBuildLiscense().equals("US"))
		    {
		      this.privacyPolicyURL = "http://studio.example/mobile/PrivacyPolicy.php?r=us";
		    }
		    else if( FruitGameSetting.getBuildLiscense().equals("KR"))
		    {
		      this.privacyPolicyURL = "http://studio.example/mobile/PrivacyPolicy.php?r=kr";
		    }
		    else if( FruitGameSetting.getBuildLiscense().equals("JP"))
		    {
		      this.privacyPolicyURL = "http://studio.example/mobile/PrivacyPolicy.php?r=jp";
		    }
		    else
		    {
		      this.privacyPolicyURL = "http://studio.example/mobile/PrivacyPolicy.php?r=other";
		    }
		    if(GameUnit.isUsingHD())
		    {
		      // Only HD overrides fontSize; SD keeps the base value.
		      this.fontSize = 26;
		    }
    }

    /**
     * After the base builds the background, it is scaled to fill the whole screen and centered,
     * then the top banner is added at design (240,0).
     */
    @Override
    public void setMenuBackground() {
        super.setMenuBackground();

        if (mMenuBackground != null)
        {
            GameUnit.scale(mMenuBackground, GameUnit.ScaleType.FIT_OUTSIDE_FULL_SCREEN);
            mMenuBackground.setAnchorPoint(0.5f, 0.5f);
            mMenuBackground.setPosition( GameUnit.getDeviceScreenSize().width / 2, GameUnit.getDeviceScreenSize().height / 2);
        }

        //Top Sprite
        mTopSprite = new DCSprite("common_ads/base_banner_large.png");
        mTopSprite.setAnchorPoint(0.5f, 0.5f);
        mTopSprite.setPosition(posFromXIB(240,0));
        addChild(mTopSprite, 9);
    }

    /**
     * The base creates the standard buttons first; each block below checks the nodes it reads for
     * null, because the base may not have created them.
     */
    @Override
    public void setupButtons()
    {
        super.setupButtons();

        //game points icon
        if (mGamePointsIconPath != null && mGamePoints != null)
        {
            mGamePointsIcon = new DCSprite(mGamePointsIconPath);
            mGamePointsIcon.setAnchorPoint(0.5f,0.5f);

            // x is a quarter of the screen width minus half the counter's scaled width, and y is
            // at three quarters of the height; for example, on a 1280-wide screen with a 200-wide
            // counter at scale 1, x = 320 - 100 = 220. setupPositions later moves the icon to a
            // design position.
            mGamePointsIcon.setPosition(GameUnit.getDeviceScreenSize().width/4 - mGamePoints.getContentSize().width/2*mGamePoints.getScaleX() + mGamePointsIcon.getContentSize().width * 0f * mGamePointsIcon.getScaleX(),
                    GameUnit.getDeviceScreenSize().height * 6f/ 8f);

            mGamePointsIcon.setTag(4);
            addChild(mGamePointsIcon,10);
        }

        // The profile icon needs mGamePointsIcon as well, because its x formula reads that
        // sprite's size.
        if (mProfileIconPath != null && mProfileBtn != null && mGamePointsIcon != null)
        {
            mProfileIcon = new DCSprite(mProfileIconPath);
            mProfileIcon.setAnchorPoint(0.5f, 0.5f);
            mProfileIcon.setPosition(GameUnit.getDeviceScreenSize().width / 4 - mProfileBtn.getContentSize().width / 2 * mProfileBtn.getScaleX() + mGamePointsIcon.getContentSize().width * 0f * mGamePointsIcon.getScaleX(), mProfileBtn.getPosition().y);
            mProfileIcon.setTag(3);
            addChild(mProfileIcon, 13);
        }
        if (mFBBtn != null && mCakeSpritePath != null)
        {
            mCakeSprite = new DCSprite(mCakeSpritePath);
            // Positioned at the button's local top-right corner with anchor (0.8, 0.7), so most of
            // the cake sits inside the corner and the rest hangs past it.
            mCakeSprite.setAnchorPoint(0.8f, 0.7f);
            mCakeSprite.setScale(1.0f);
            mCakeSprite.setPosition(mFBBtn.getContentSize().width, mFBBtn.getContentSize().height);
            mFBBtn.addChild(mCakeSprite);
            // Starts the bounce at once, treating the state as logged out until fbLoggedIn stops
            // it.
            this.fbLoggedOut();
        }

        if (GameSetting.USING_DAILY_REWARDS)
        {
            setupVideoBonusButton();
        }

        if (mInAppPurchaseBtnLabel != null)
        {
            // Below 1000 the points show as a plain number; from 1000 up they show in thousands
            // with one decimal, so 1234 becomes "1.2k" and 15999 becomes "16.0k". String.format
            // uses the default locale, so the decimal mark can be a comma.
            curPoints = "" + GamePointManager.sharedManager().gamePoint();
            if (GamePointManager.sharedManager().gamePoint() >= 1000)
            {
                curPoints = String.format("%.1fk", GamePointManager.sharedManager().gamePoint() / 1000f);
            }
            mInAppPurchaseBtnLabel.setString(curPoints);
        }
        if (mProfileBtnLabel != null && FruitGameSetting.USING_HD_ASSETS)
        {
            // On HD the label box is the button's scaled width minus 12 SD units of padding on
            // each side, at the full scaled height.
            mProfileBtnLabel.dimensions = CGSize.make(mProfileBtn.getContentSize().width * GameUnit.getImageScale().height - GameUnit.pixelHeightFromSDScale(12.0f) * 2, mProfileBtn.getContentSize().height * GameUnit.getImageScale().height);
        }
        // Replaces the privacy label with localized upper-case text, falling back to the string
        // resource; it auto-scales on one line inside 80% of the button width and 30 units of
        // height.
        if(privacyLabel != null && privacyButton != null)
        {
          privacyButtonText = Localization.localizingLabel("PRIVACY_POLICY", GameSetting.getContext().getString(R.string.ui_privacy_policy));
          privacyButtonText = privacyButtonText.toUpperCase();
        privacyLabel = CCLabel_iPhone.makeLabel(this.privacyButtonText, TextFormatManager.sharedManager().getTextFormat("MENU_BUTTON_LABEL"));
        privacyLabel.dimensions = CGSize.make(privacyButton.getContentSize().width * 0.80f, 30);
        privacyLabel.autoScale = true;
        privacyLabel.wordWrap = false;
        privacyLabel.setAutoScaleString(this.privacyButtonText);
        privacyButton.setLabel(privacyLabel, CGPoint.make(privacyButton.getContentSize().width / 2, privacyButton.getContentSize().height * 0.61f));
        }
    }

    /**
     * After the base refresh, it reformats the points label with the same under-1000 and "k" rule
     * as setupButtons.
     */
    @Override
    public void updateProfileName()
    {
        super.updateProfileName();

        if (mInAppPurchaseBtnLabel != null)
        {
            curPoints = "" + GamePointManager.sharedManager().gamePoint();
            if (GamePointManager.sharedManager().gamePoint() >= 1000)
            {
                curPoints = String.format("%.1fk", GamePointManager.sharedManager().gamePoint() / 1000f);
            }
            mInAppPurchaseBtnLabel.setString(curPoints);
        }
    }

    /**
     * Nulling mRewardsButton makes setupPositions skip the base rewards button; the video bonus
     * button takes its place at the same design point.
     */
    @Override
    public void setupDailyRewardsButton()
    {
        //the daily rewards button is replaced by the video bonus button
        mRewardsButton = null;
    }

    /**
     * Creates the bonus button at design (420,237), which setupPositions later moves to (404,291).
     * It adds the gift icon near the left edge at 55% of the height and a time label centered at
     * 60% with placeholder text. It then triggers a rewards check and schedules updateVideoBonus
     * about 30 times per second.
     */
    public void setupVideoBonusButton()
    {
        if (mVideoBonusButtonPath != null)
        {
            mVideoBonusButton = new CCButton(mVideoBonusButtonPath);
            mVideoBonusButton.setAnchorPoint(0.5f, 0.5f);
            mVideoBonusButton.setPosition(posFromXIB(420,237));
            mVideoBonusButton.setTag(8);
            addChild(mVideoBonusButton, 12);

            if (mVideoBonusGiftIconPath != null)
            {
                mVideoBonusGiftIcon = new DCSprite(mVideoBonusGiftIconPath);
                mVideoBonusGiftIcon.setAnchorPoint(0.5f, 0.5f);
                mVideoBonusGiftIcon.setPosition(3, mVideoBonusButton.getContentSize().height*0.55f);
                mVideoBonusGiftIcon.setScale(1.0f);
                mVideoBonusButton.addChild(mVideoBonusGiftIcon);
            }

            if (mVideoBonusTimeLblFont != null)
            {
                mVideoBonusTimeLbl = new CCLabel_iPhone("00:00:00", mVideoBonusTimeLblFont);
                mVideoBonusTimeLbl.setAnchorPoint(0.5f, 0.5f);
                mVideoBonusTimeLbl.setPosition(mVideoBonusButton.getContentSize().width*0.5f, mVideoBonusButton.getContentSize().height*0.60f);
                mVideoBonusTimeLbl.setScale(1.0f);
                mVideoBonusButton.addChild(mVideoBonusTimeLbl);
            }

            // The time label shrinks its font to fit 70% of the button width on one line, down to
            // a minimum size of 2.
            if (mVideoBonusTimeLbl != null)
            {
                //Make label in botton auto scale
                mVideoBonusTimeLbl.autoScale = true;
                mVideoBonusTimeLbl.wordWrap = false;
                mVideoBonusTimeLbl.minFontSize = 2;
                mVideoBonusTimeLbl.dimensions = CGSize.make(mVideoBonusButton.getContentSize().width *0.7f,mVideoBonusButton.getContentSize().height);
            }

            if (mVideoBonusButtonLblFont != null)
            {
                mVideoBonusButtonLbl = new CCLabel_iPhone("Rewards", mVideoBonusButtonLblFont);
                mVideoBonusButtonLbl.setAnchorPoint(0.5f, 0.5f);
                mVideoBonusButtonLbl.setScale(1.0f);
                mVideoBonusButton.addChild(mVideoBonusButtonLbl);
                mVideoBonusButtonLbl.autoScale = true;
                mVideoBonusButtonLbl.minFontSize = 5;
                mVideoBonusButtonLbl.fontSize = 50;
                mVideoBonusButtonLbl.dimensions = mVideoBonusTimeLbl.dimensions;
                mVideoBonusButtonLbl.setPosition(mVideoBonusButtonLbl.getPosition().x+ mVideoBonusButton.getContentSize().width*1.0f/12.0f, mVideoBonusButton.getContentSize().height*0.60f);
                mVideoBonusButtonLbl.setString("Daily_Rewards");
            }

            if (!GameUnit.isUsingHD())
            {
                if (mVideoBonusButtonLbl != null)
                {
                    mVideoBonusButtonLbl.fontSize = 30;
                    Log.d("mVideoBonusButtonLbl", "change dimension ");
                    mVideoBonusButtonLbl.dimensions = mVideoBonusTimeLbl.dimensions;
                }
            }
            // schedule the daily rewards system to update
            DailyRewardsManager.sharedManager().checkDailyRewards();
            // Scheduled by method name: removeView and hideView unschedule the same string, so
            // renaming updateVideoBonus means changing all three.
            this.schedule("updateVideoBonus", (1f/30f));
        }
    }

    /**
     * Three states per tick. If the current time is not positive or server time has not arrived,
     * the button shows the connecting state. Otherwise FruitDailyRewardsManager decides between
     * the ready and not-ready displays.
     */
    public void updateVideoBonus(float dt)
    {
        long timeRemaining = DailyRewardsManager.sharedManager().getCurrentTime();

        // Both conditions are needed: a positive time alone is not trusted until the server time
        // has been received.
        boolean isResponseUpToDate = (timeRemaining > 0 && DailyRewardsManager.sharedManager().getIsServerTimeReceived());

        if (isResponseUpToDate)
        {
            boolean bDailyBonusReady = FruitDailyRewardsManager.sharedManager().canCollectDailyRewards();
            if (bDailyBonusReady)
            {
                handleDailyBonusReady();
            }
            else
            {
                long remainingTimeInMS = 0L;
                handleDailyBonusNotReady(remainingTimeInMS);
            }
        }
        else
        {
            handleDailyBonusConnectingToServer();
        }
    }

    /**
     * While online but still waiting for server time the label reads "Coming_Soon", and offline it
     * reads "No internet"; because this runs every tick, the text follows connection changes
     * within a frame.
     */
    protected void handleDailyBonusConnectingToServer()
    {
        if (mVideoBonusTimeLbl != null)
        {
            // no server time yet: show a waiting or offline string
            if (DailyRewardsManager.sharedManager().getHaveInternetConnection())
            {
                mVideoBonusTimeLbl.setString("Coming_Soon");
            }
            else
            {
                mVideoBonusTimeLbl.setString("No internet");
            }
        }
    }

    /**
     * Sets the label to "READY", swaps in the ready icon and starts an endless bounce: up 12,
     * back, up 8, back, up 4, back, then a 1 s pause, which makes a cycle of
     * 0.1+0.15+0.1+0.05+0.1+0.05+1 = 1.55 s. The flag stops a new action being stacked on each of
     * the roughly 30 calls per second.
     */
    protected void handleDailyBonusReady()
    {
        // let the user know the gift is ready
        if (mVideoBonusTimeLbl != null)
        {
            mVideoBonusTimeLbl.setString("READY");
        }

        if (mVideoBonusGiftReadyIconPath != null && !VideoBonusSpriteIsAnimated)
        {
            mVideoBonusGiftIcon.setTextureWithFilename(mVideoBonusGiftReadyIconPath);

            //start - animate
            CGPoint mOldPosition = mVideoBonusGiftIcon.getPosition();
            CCIntervalAction shakeSeq = CCSequence.actions(CCMoveTo.action(0.1f, CGPoint.make(mOldPosition.x, mOldPosition.y + 12)),
                    CCMoveTo.action(0.15f, mOldPosition),
                    CCMoveTo.action(0.1f, CGPoint.make(mOldPosition.x, mOldPosition.y + 8)),
                    CCMoveTo.action(0.05f, mOldPosition),
                    CCMoveTo.action(0.1f, CGPoint.make(mOldPosition.x, mOldPosition.y + 4)),
                    CCMoveTo.action(0.05f, mOldPosition),
                    CCDelayTime.action(1));

            CCAction repeatAction = CCRepeatForever.action(shakeSeq);
            mVideoBonusGiftIcon.runAction(repeatAction);
            VideoBonusSpriteIsAnimated = true;
            //end
        }
    }

    /**
     * With a positive value the label shows timeToString of the rewards interval minus that value,
     * so an interval of 100 and a value of 30 gives timeToString(70). Otherwise it shows the
     * localized "Coming_Soon". It then stops the bounce, resets the flag and restores the waiting
     * icon, so a later ready state can start the animation again.
     */
    protected void handleDailyBonusNotReady(long nextRewardTime)
    {
        // display the next reward time to the user
        if (mVideoBonusTimeLbl != null)
        {
            if (nextRewardTime > 0)
            {
                mVideoBonusTimeLbl.setString(timeToString(DailyRewardsManager.sharedManager().getDailyRewardsInterval() - nextRewardTime));
            }
            else
            {
                mVideoBonusTimeLbl.setString(Localization.localizingLabel("Coming_Soon", "Coming_Soon"));
            }
        }

        if (mVideoBonusGiftIcon != null)
        {
            mVideoBonusGiftIcon.stopAllActions();
            VideoBonusSpriteIsAnimated = false;
            mVideoBonusGiftIcon.setTextureWithFilename(mVideoBonusGiftIconPath);
        }
    }

    /**
     * After the base layout, it repositions nodes at design coordinates through posFromXIB. The
     * title screen goes at two thirds of the height here, and setTitleView re-centers it to half.
     */
    @Override
    public void setupPositions()
    {
        super.setupPositions();

        //the title screen
        if (mTitleScreen != null)
        {
        	GameUnit.scale(mTitleScreen, GameUnit.ScaleType.FIT_OUTSIDE_FULL_SCREEN);
            mTitleScreen.setAnchorPoint(0.5f, 0.5f);
            mTitleScreen.setPosition(GameUnit.getDeviceScreenSize().width / 2, GameUnit.getDeviceScreenSize().height * 2f/3f );
        }

        if (mProfileBtn != null)
        {
            mProfileBtn.setPosition(posFromXIB(418,28));
        }

        if (mProfileBtnLabel != null)
        {
            // Nudges the profile label right by 5 SD units from where the base placed it.
            mProfileBtnLabel.setPosition(mProfileBtnLabel.getPosition().x  + GameUnit.pixelHeightFromSDScale(5), mProfileBtnLabel.getPosition().y);
        }

        if (mTitleStartBtn != null)
        {
            mTitleStartBtn.setPosition(posFromXIB(240,266));
        }

        //the play button
        if (mPlayBtn != null)
        {
            // Play, purchase and privacy buttons anchor at their left middle, so their left edges
            // line up at design x 320 at y 175, 120 and 230.
            mPlayBtn.setAnchorPoint(0,0.5f);
            mPlayBtn.setPosition(posFromXIB(320,175));
        }

        //the in app purchase button
        if (mInAppPurchaseBtn != null)
        {
            mInAppPurchaseBtn.setAnchorPoint(0,0.5f);
            mInAppPurchaseBtn.setPosition(posFromXIB(320,120));
        }

        //the game points (counter)
        if (mGamePoints != null)
        {
            mGamePoints.setPosition(posFromXIB(268,74));
            mGamePoints.setPosition(posFromXIB(393,64));
        }

        // Game points icon position
        if (mGamePointsIcon != null)
        {
            mGamePointsIcon.setAnchorPoint(0.5f, 0.5f);
            mGamePointsIcon.setPosition(posFromXIB(198,74));
            mGamePointsIcon.setPosition(posFromXIB(323,64));
        }
        
        // the MoreApps button
        if (mMoreAppsBtn != null) {
            mMoreAppsBtn.setAnchorPoint(0.5f, 0.5f);
            mMoreAppsBtn.setPosition(posFromXIB(58, 294));
        }
        
        // the Setting button
        if (mSettingBtn != null) {
            mSettingBtn.setAnchorPoint(0.5f, 0.5f);
            mSettingBtn.setPosition(posFromXIB(122, 294));
        }

        // the Help button
        if (mHelpViewBtn != null) {
            mHelpViewBtn.setAnchorPoint(0.5f, 0.5f);
            mHelpViewBtn.setPosition(posFromXIB(186, 294));
        }
        // the daily rewards button
        if (mRewardsButton != null)
        {
            mRewardsButton.setPosition(posFromXIB(404,291));
        }

        //the video bonus button
        if (mVideoBonusButton != null)
        {
            // Same point the base rewards button would use, which setupDailyRewardsButton leaves
            // null.
            mVideoBonusButton.setPosition(posFromXIB(404,291));
        }

        //the Facebook button
        if (mFBBtn != null)
        {
            mFBBtn.setAnchorPoint(0.5f, 0.5f);
            mFBBtn.setPosition(posFromXIB(250,294));
        }

        //the get more points label
        if (mInAppPurchaseBtnLabel != null)
        {
            mInAppPurchaseBtnLabel.setAnchorPoint(0.5f, 0.5f);
            mInAppPurchaseBtnLabel.autoScale = true;
            mInAppPurchaseBtnLabel.wordWrap = false;
            // The label box is narrowed to 80% of its width so the auto-scaled single-line text
            // keeps a margin inside the button.
            mInAppPurchaseBtnLabel.dimensions = CGSize.make(mInAppPurchaseBtnLabel.dimensions.width *0.80f, mInAppPurchaseBtnLabel.dimensions.height);

            mInAppPurchaseBtnLabel.setString("GET POINTS");

            // Moved 22 units left of its current x and set at 57.5% of the button height.
            mInAppPurchaseBtnLabel.setPosition(CGPoint.ccp(mInAppPurchaseBtnLabel.getPosition().x - 22.0f,mInAppPurchaseBtn.getContentSize().height*0.575f));
        }

        if(privacyButton != null)
        {
          privacyButton.setAnchorPoint(0,0.5f);
          privacyButton.setPosition(posFromXIB(320,230));
        }

        if(privacyLabel != null)
        {
          // Centered on the privacy button at 60% of its height, replacing the 61% offset used in
          // setupButtons.
          privacyLabel.setPosition(privacyButton.getContentSize().width*0.5f, privacyButton.getContentSize().height*0.60f);
        }

        if (mPlayBtnLabel != null)
        {
            mPlayBtnLabel.setString("PLAY");
            mPlayBtnLabel.setPosition(mPlayBtn.getContentSize().width/2, mPlayBtn.getContentSize().height*0.6f);
        }

        CCColorLayer bg = CCColorLayer.node( ccColor4B.ccc4(0, 0, 0, 127));
    }

    @Override
    public void setTitleView()
    {
        super.setTitleView();
        setLicenseImage();
        //reset the title screen background
        if (mTitleScreen != null)
        {
        	GameUnit.scale(mTitleScreen, GameUnit.ScaleType.FIT_OUTSIDE_FULL_SCREEN);
            mTitleScreen.setAnchorPoint(0.5f, 0.5f);
            mTitleScreen.setPosition(GameUnit.getDeviceScreenSize().width / 2, GameUnit.getDeviceScreenSize().height/2);
        }

        //reset the start btn
        if (mTitleStartBtn != null)
        {
            mTitleStartBtn.setPosition(posFromXIB(240,266));
        }
    }

    @Override
    protected void playMusic()
    {
        SoundEngine.sharedManager().playMusicTrack("menu.ogg");
        // The menu track loops until something else changes the music.
        SoundEngine.sharedManager().setMusicTrackLoop(true);
    }

    /**
     * Built at most once while non-null; fadeOutFinish sets it to null, so a later setTitleView
     * builds it again.
     */
    DCSprite titleLicense;
    /**
     * EU and JP builds share the EU image, KR and US get their own, and any other license gets the
     * "other" image. The sprite is added at z 1002 and centered horizontally with its y set to
     * half its scaled height, so its bottom edge sits on the bottom of the screen.
     */
    protected void setLicenseImage()
    {
        if (titleLicense == null)
        {
            boolean isEU = false;
            String[] europeCountryISOCode = {"AL", "AD", "AM", "BY", "BE", "BA", "BG", "CH", "CY", "CZ", "DK", "EE", "FI", "FR", "GB","GR", "HU", "HR","IE","IS","IT",
                    "LT", "LU", "LV", "MC","MK", "MT", "NO","NL","PO","PT", "RO","SI", "SK","TR", "MD","ES","FO", "DE", "LI","PL","RU","UA","ME","RS", "SE", "AT"};
            for (String s : europeCountryISOCode)
            {
                if (s.equals(Locale.getDefault().getCountry()))
                {
                    isEU = true;
                    break;
                }
            }
            if (FruitGameSetting.getBuildLiscense().equals("EU") || 
            		FruitGameSetting.getBuildLiscense().equals("JP"))
            {
                titleLicense = new DCSprite(LicenseEUPath);
            }
            else if (FruitGameSetting.getBuildLiscense().equals("KR"))
            {
                titleLicense = new DCSprite(LicenseKrPath);
            }
            else if (FruitGameSetting.getBuildLiscense().equals("US"))
            {
                titleLicense = new DCSprite(LicenseUSPath);
            }
            else
            {
            	titleLicense = new DCSprite(LicenseotherPath);
            }
            addChild(titleLicense, 1002);
            titleLicense.setPosition(CGPoint.make( GameUnit.getDeviceScreenSize().width / 2,titleLicense.getContentSize().height /2 * titleLicense.getScaleY()));
        }

    }

    /**
     * Reports the "menu" event on every appearance, including the call made from fadeOutFinish.
     */
    @Override
    public void onAppear()
    {
        super.onAppear();
        GalnofenWrapper.reportAppEvent("menu");
    }

    /**
     * Unlike removeView, this unschedules the bonus update whether or not daily rewards are on;
     * unscheduling runs before the base hide.
     */
    @Override
    public void hideView()
    {
        this.setVisible(false);
        //Unscheduling tasks
        this.unschedule("updateVideoBonus");

        super.hideView();
    }
    
    /**
     * After the base handling it uses the same 1.55 s bounce on the base rewards gift icon,
     * guarded by RewardsSpriteIsAnimated so it starts once per ready state.
     */
    @Override
    protected void handleRewardReady()
    {
        super.handleRewardReady();

        if (mRewardsGiftReadyIconPath != null && !RewardsSpriteIsAnimated)
        {
            mRewardsGiftIcon.setTextureWithFilename(mRewardsGiftReadyIconPath);

            //start - animate shaking
            CGPoint mOldPosition = mRewardsGiftIcon.getPosition();
            CCIntervalAction shakeSeq = CCSequence.actions(CCMoveTo.action(0.1f, CGPoint.make(mOldPosition.x, mOldPosition.y + 12)),
                    CCMoveTo.action(0.15f, mOldPosition),
                    CCMoveTo.action(0.1f, CGPoint.make(mOldPosition.x, mOldPosition.y + 8)),
                    CCMoveTo.action(0.05f, mOldPosition),
                    CCMoveTo.action(0.1f, CGPoint.make(mOldPosition.x, mOldPosition.y + 4)),
                    CCMoveTo.action(0.05f, mOldPosition),
                    CCDelayTime.action(1));

            CCAction repeatAction = CCRepeatForever.action(shakeSeq);
            mRewardsGiftIcon.runAction(repeatAction);
            RewardsSpriteIsAnimated = true;
            //end
        }
    }

    /**
     * With a gift icon, it stops the bounce, resets the flag and restores the waiting texture;
     * without one, it clears the time label when the last reward day is 5.
     */
    @Override
    protected void handleRewardNotReady(long nextRewardTime)
    {
        super.handleRewardNotReady(nextRewardTime);

        if (mRewardsGiftIcon != null)
        {
            mRewardsGiftIcon.stopAllActions();
            RewardsSpriteIsAnimated = false;
            mRewardsGiftIcon.setTextureWithFilename(mRewardsGiftIconPath);

        }else if (mRewardsTimeLbl != null) //no gift icon: clear the time label on the last reward day
        {
            if (DailyRewardsManager.sharedManager().getLastRewardDay() == 5)
            {
                mRewardsTimeLbl.setString("");
            }
        }
    }

    @Override
    public void updateRewards(float dt) {
        super.updateRewards(dt);
    }
    
    /**
     * Hides the title; with daily rewards on, it refreshes the rewards check and opens the bonus
     * menu right away when online and a reward can be collected.
     */
    @Override
    protected void titleStartOnClick()
	{
		// On Title menu view
        hideTitle();
        // Start the timer
        if (GameSetting.USING_DAILY_REWARDS)
        {
            DailyRewardsManager.sharedManager().checkDailyRewards();

           if (DailyRewardsManager.sharedManager().getHaveInternetConnection())
            {
               if(FruitDailyRewardsManager.sharedManager().canCollectDailyRewards())
               {
                 showDailyBonusMenuView();
               }
            }
        }
	}
    
	/**
	 * Creates the menu by class name through AutoClass, and a null result does nothing. After
	 * showing it, it sets the open flag and observes the hide notification, which calls
	 * handleTreasureBoxMenuOnHide by name, so renaming that method breaks the link.
	 */
	public void showDailyBonusMenuView()
	{
        FruitDailyBonusMenuView DailyBonusMenuView = (FruitDailyBonusMenuView)AutoClass.newInstance("com.sd.google.helloKittyCafe.FruitDailyBonusMenuView");
        if (DailyBonusMenuView != null)
        {
            DailyBonusMenuView.showView();

            bTreasureBoxMenuOpened = true;
            NSNotificationCenter.defaultCenter().addObserver(this, "FruitDailyBonusMenuViewOnHideNotification" , "handleTreasureBoxMenuOnHide", null);
        }
	}
    
    /**
     * Clearing the flag lets a bonus-button touch open the menu again.
     */
    public void handleTreasureBoxMenuOnHide(NSNotification notification)
    {
        bTreasureBoxMenuOpened = false;
    }
    
    /**
     * Needs mTitleScreen, mTitleStartBtn and titleLicense to be non-null, so it must follow
     * setTitleView and come before fadeOutFinish clears them. The title and start button fade over
     * 0.5 s, while the license is hidden at once.
     */
    @Override
	public void hideTitle()
	{
        startWithTitle = false;
        mTitleScreen.runAction(CCSequence.actions(CCFadeOut.action(0.5f), CCCallFunc.action(this, "fadeOutFinish")));
        mTitleStartBtn.runAction(CCSequence.actions(CCFadeOut.action(0.5f), CCCallFunc.action(this, "fadeOutFinish")));
		titleLicense.runAction(CCSequence.actions(CCFadeOut.action(0.5f), CCCallFunc.action(this, "fadeOutFinish")));
		titleLicense.setVisible(false);
	}
	
    /**
     * Removes the title nodes with cleanup, sets their fields to null so they can be rebuilt, then
     * calls onAppear now that the title is gone.
     */
    public void fadeOutFinish()
    {
        this.removeChild(mTitleScreen, true);
        mTitleScreen = null;
        this.removeChild(mTitleStartBtn, true);
        mTitleStartBtn = null;
        this.removeChild(titleLicense, true);
        titleLicense = null;
        this.onAppear();
    }


    /**
     * Stops the cake bounce while logged in and leaves the cake where it is.
     */
    @Override
    public void fbLoggedIn()
    {
        super.fbLoggedIn();

        if (mCakeSprite != null)
        {
            mCakeSprite.stopAllActions();
        }

    }

    /**
     * Stopping actions first keeps repeated calls from stacking bounces. The rest point is read
     * after stopping, so a bounce cut off mid-move makes the raised spot the new rest point.
     */
    @Override
    public void fbLoggedOut()
    {
        super.fbLoggedOut();

        if (mCakeSprite != null)
        {
            mCakeSprite.stopAllActions();
            //start - animate shaking
            CGPoint mOldPosition = mCakeSprite.getPosition();
            CCIntervalAction shakeSeq = CCSequence.actions(CCMoveTo.action(0.1f, CGPoint.make(mOldPosition.x, mOldPosition.y + 12)),
                    CCMoveTo.action(0.15f, mOldPosition),
                    CCMoveTo.action(0.1f, CGPoint.make(mOldPosition.x, mOldPosition.y + 8)),
                    CCMoveTo.action(0.05f, mOldPosition),
                    CCMoveTo.action(0.1f, CGPoint.make(mOldPosition.x, mOldPosition.y + 4)),
                    CCMoveTo.action(0.05f, mOldPosition),
                    CCDelayTime.action(1));

            CCAction repeatAction = CCRepeatForever.action(shakeSeq);
            mCakeSprite.runAction(repeatAction);
            Log.d("game", "startedAnimation");
            //end
        }
    }

    /**
     * A touch inside the ad panel logs a click with the registered manager, and a touch on the
     * bonus button opens the bonus menu when none is open and the device is online. The event is
     * always passed to super as well.
     */
    @Override
	public boolean ccTouchesBegan(MotionEvent event)
    {
        if(mNativeAdsBg != null)
        {
            if(mNativeAdsBg.containsTouch(event))//When touched - log the ad click
            {
                if(hasFBNativeAds)
                {
                    FacebookNativeAdsManager.sharedManager().logClickWithPlacementIds(mPlacementID);
                }
                if(hasInMobiNativeAds)
                {
                    InMobiNativeAdsManager.sharedManager().logClickWithPlacementIds(mPlacementID);
                }
            }
        }

        if (mVideoBonusButton != null)
        {
            if(mVideoBonusButton.containsTouch(event))
            {
                if (!bTreasureBoxMenuOpened && Utilities.haveInternetConnection())
                {
                    showDailyBonusMenuView();
                }
            }
        }
        
		return super.ccTouchesBegan(event);
	}
}
