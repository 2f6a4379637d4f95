/*
 * Pause menu for a stage that can also show one native ad banner. Construction reads the campaign
 * cargo from GalnofenWrapper and walks "placements", then "pauseMenu_ad", then an ad-network id
 * key. If it finds a non-empty id, it registers this view as a callback with that network's
 * manager and asks it to load. onPlacementLoaded builds the banner, logs an impression, fills in
 * the icon and text, and reports an app event. Touches on the banner log clicks, and cleanup
 * unregisters the callback; the two has-flags decide which manager each of these steps uses.
 */
package com.sd.google.helloKittyCafe;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.NativeAds.FacebookNativeAdsManager;
import com.velvovan.NativeAds.InMobiNativeAdsManager;
import com.velvovan.NativeAds.NativeAdsCallbackInterface;
import com.velvovan.NativeAds.NativeAdsInfo;
import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GalnofenWrapper;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStagePauseView;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.json.JSONException;
import org.json.JSONObject;

public class FruitCCStagePauseView extends CCStagePauseView implements NativeAdsCallbackInterface
{
	protected DCSprite mNativeAdsBg;
	protected DCSprite mNativeAdsIcon;
	protected CCLabel_iPhone mNativeAdsTitle;
	protected CCLabel_iPhone mNativeAdsCallToAction;
	protected CCLabel_iPhone mNativeAdsADLbl;
	protected TextFormat mNativeAdsTitleFont;
	protected TextFormat mNativeAdsCallToActionFont;
	
	/**
	 * Stays empty unless initPlacements finds a non-empty id; it is later the key for texture
	 * removal in cleanup and for impression and click logging.
	 */
	protected String 		mPlacementID = "";
	/**
	 * Keys for the nested cargo lookup: placements object, then the pause-menu placement, then one
	 * of the two network id keys.
	 */
	protected String 		mPlacements = "placements";
	protected String 		mPlacementName = "pauseMenu_ad";
	protected String 		mFBNativeAdsID = "fan_pid";
	protected String 		mInMobiNativeAdsID = "inmobi_nativeAd_pid";
	/**
	 * At most one of these flags becomes true, because initPlacements tries the two network keys
	 * with else-if.
	 */
	protected boolean 		hasFBNativeAds = false;
	protected boolean 		hasInMobiNativeAds = false;
	
	public FruitCCStagePauseView()
	{
		// Only the ad request starts here; the banner fields stay null until onPlacementLoaded
		// calls setUpNativeAds.
		initPlacements();
	}
	
	@Override
	public void cleanup()
	{
		
		super.cleanup();
		// Unregistering from the managers stops them from holding this view after cleanup.
		CCTextureCache.sharedTextureCache().removeTexture(mPlacementID);
		if (hasFBNativeAds)
		{
			FacebookNativeAdsManager.sharedManager().removeCallback(this);
		}
		if (hasInMobiNativeAds)
		{
			InMobiNativeAdsManager.sharedManager().removeCallback(this);
		}
	}
	
	@Override
	protected void onConfigureImagePaths() 
	{
		// HD devices get Base_01.png and others Base_Pause.png, while both buttons share one image
		// and one label format.
		mBGImagePath = GameUnit.isUsingHD() ? "Base_01.png" : "Base_Pause.png";
		mResumeButtonPath = "Btn_base_01.png";
		mQuitButtonPath = "Btn_base_01.png";
		
		
		mResumeLabelFont =	FruitTextFormatManager.sharedManager().getTextFormat("MENU_BUTTON_LABEL");
		mQuitLabelFont = FruitTextFormatManager.sharedManager().getTextFormat("MENU_BUTTON_LABEL");
		
		mPauseMenuLabelFont = FruitTextFormatManager.sharedManager().getTextFormat("PURCHASE_ITEM_TITLE");
		
		
	}
	
	@Override
	protected void setupBackgroundSprite()
	{
		if (mBGImagePath != null)
		{
			// setupButtons and showView both read mBGImage, so they depend on this sprite
			// existing, centred on the stage at z-order 1.
			mBGImage = new DCSprite(mBGImagePath);
			mBGImage.setAnchorPoint(0.5f, 0.5f);
			mBGImage.setPosition(STAGESIZE.width/2, STAGESIZE.height/2);
			addChild(mBGImage, 1);
		}
	}
	
	@Override
	protected void setupButtons()
	{
		super.setupButtons();
		
		if (mQuitButton != null)
		{
			// The later setPosition call is the one that holds: quit at layout point (340, 270)
			// and resume at (140, 270), each passed through posFromXIB.
			mQuitButton.setPosition(mBGImage.getPosition().x, posFromXIB(218.0f, 214.0f).y);
			mQuitButton.setPosition(posFromXIB(340.0f, 270.0f));
		}
		if (mResumeButton != null)
		{
			mResumeButton.setPosition(mBGImage.getPosition().x, posFromXIB(218.0f, 148.0f).y);
			mResumeButton.setPosition(posFromXIB(140.0f, 270.0f));
		}
	}
	
	@Override
	protected void setupInfoLabels()
	{
		super.setupInfoLabels();
		
		// The title sits at layout y 60 on non-HD and at 50 on HD.
		if (GameUnit.isUsingHD() == false)
			mPauseMenuLabel.setPosition(posFromXIB(240.0f, 60.0f));
		else
			mPauseMenuLabel.setPosition(posFromXIB(240.0f, 50.0f));
		mPauseMenuLabel.setString("PAUSE");
		
		if (mQuitLabel != null)
		{
			mQuitLabel.setString("QUIT");
			// Keeps x and sets y to 0.6 of the button's content height, so a 50-high button gives
			// 30; this reads mQuitButton, so setupButtons must have created it.
			mQuitLabel.setPosition(mQuitLabel.getPosition().x, mQuitButton.getContentSize().height * 0.6f);
		}
		
		if (mResumeLabel != null)
		{
			mResumeLabel.setString("RESUME");
			mResumeLabel.setPosition(mResumeLabel.getPosition().x, mResumeButton.getContentSize().height * 0.6f);
		}
	}
	
	@Override
	public void showView()
	{
		// Non-HD enlarges the background by 1.3 on top of the image scale, so a height scale of
		// 0.5 gives 0.65; the scale is set before the base shows the view.
		if (GameUnit.isUsingHD())
			mBGImage.setScale(GameUnit.getImageScale().height);
		else
			mBGImage.setScale(GameUnit.getImageScale().height*1.3f);
		
		super.showView();
	}
	
	protected void initPlacements()
	{
		//	Get Campaigns from Galnofen
		JSONObject 				allCampaign 				= GalnofenWrapper.getCargo();
		
		// length() counts keys, so an empty cargo means no ad is requested and both flags stay
		// false.
		if (allCampaign.length() <= 0) // Empty Cargo
			return;
		
		try
		{
			// getJSONObject throws JSONException when a key is missing or not an object; the catch
			// below only prints it, leaving no ad.
			JSONObject 				allPlacements 				= allCampaign.getJSONObject(mPlacements);
			
			if (allPlacements.length() <= 0) // Empty Placements
				return;
			
			JSONObject				targetPlacementObj			= allPlacements.getJSONObject(mPlacementName);
			
			if (targetPlacementObj.length() <= 0) // Empty Placements
				return;
			
			// The Facebook key wins when both keys are present; the InMobi key is read only when
			// the Facebook key is absent.
			if (targetPlacementObj.has(mFBNativeAdsID))
			{
				mPlacementID = targetPlacementObj.getString(mFBNativeAdsID);
				
				// An empty id sets no flag and registers no callback.
				if (mPlacementID.length() > 0)
				{
					hasFBNativeAds = true;
					FacebookNativeAdsManager.sharedManager().addCallback(this);
					FacebookNativeAdsManager.sharedManager().loadNativeAdsWithPlacementId(mPlacementID);
				}
			}
			else if (targetPlacementObj.has(mInMobiNativeAdsID))
			{
				mPlacementID = targetPlacementObj.getString(mInMobiNativeAdsID);
				
				if (mPlacementID.length() > 0)
				{
					hasInMobiNativeAds = true;
					InMobiNativeAdsManager.sharedManager().addCallback(this);
					InMobiNativeAdsManager.sharedManager().loadNativeAdsWithPlacementId(mPlacementID);
				}
			}
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
	}
	
	protected void setUpNativeAds()
	{
		// Z-order 10 draws the banner above the background at 1; only the vertical scale follows
		// the image scale.
		mNativeAdsBg = new DCSprite("common_ads/base_banner_middle.png");
		mNativeAdsBg.setAnchorPoint(0.5f, 0.5f);
		mNativeAdsBg.setPosition(posFromXIB(240, 170));
		mNativeAdsBg.setScaleY(GameUnit.getImageScale().height);
		addChild(mNativeAdsBg, 10);
		mNativeAdsIcon = new DCSprite();
		mNativeAdsIcon.setAnchorPoint(0.5f, 0.5f);
		if (GameUnit.isUsingHD())
		{
			mNativeAdsIcon.setPosition(posFromXIBInParent(40.0f, 37.0f, mNativeAdsBg));
		}
		else
		{
			mNativeAdsIcon.setPosition(posFromXIBInParent(40.0f, 43.0f, mNativeAdsBg));
		}
		mNativeAdsBg.addChild(mNativeAdsIcon);
		
		mNativeAdsTitleFont = TextFormatManager.sharedManager().getTextFormat("NATIVE_ADS_TITLE");
		// The title font is forced to size 22; its box is 270 x 45 times the image scale on HD and
		// half that otherwise, e.g. 135 x 22.5 at scale 1.
		mNativeAdsTitleFont.fontSize = 22;
		if (GameUnit.isUsingHD())
		{
			mNativeAdsTitleFont.dimensions = CGSize.make(270.0f*GameUnit.getImageScale().width, 45.0f*GameUnit.getImageScale().height);
		}
		else
		{
			mNativeAdsTitleFont.dimensions = CGSize.make(270.0f*GameUnit.getImageScale().width/2, 45.0f*GameUnit.getImageScale().height/2);
		}
		mNativeAdsTitle = new CCLabel_iPhone("", mNativeAdsTitleFont);
		mNativeAdsTitle.setAnchorPoint(0.5f, 0.5f);
		mNativeAdsBg.addChild(mNativeAdsTitle);
		if (GameUnit.isUsingHD())
		{
			mNativeAdsTitle.setPosition(posFromXIBInParent(166.0f, 26.0f, mNativeAdsBg));
			// Children inherit the banner's scale, so dividing by it leaves an effective scale
			// equal to the image-scale height: with height 2 and banner scaleY 2, the label gets
			// 1.
			mNativeAdsTitle.setScaleX(GameUnit.getImageScale().height / mNativeAdsBg.getScaleX());
			mNativeAdsTitle.setScaleY(GameUnit.getImageScale().height / mNativeAdsBg.getScaleY());
		}
		else
		{
			mNativeAdsTitle.setPosition(posFromXIBInParent(176.0f, 26.0f, mNativeAdsBg));
			mNativeAdsTitle.setScaleX((GameUnit.getImageScale().height/2)/mNativeAdsBg.getScaleX());
			mNativeAdsTitle.setScaleY((GameUnit.getImageScale().height/2)/mNativeAdsBg.getScaleY());
		}
		
		mNativeAdsCallToActionFont = TextFormatManager.sharedManager().getTextFormat("NATIVE_ADS_CALLTOACTION");
		mNativeAdsCallToAction = new CCLabel_iPhone("", mNativeAdsCallToActionFont);
		mNativeAdsCallToAction.setAnchorPoint(0.5f, 0.5f);
		mNativeAdsBg.addChild(mNativeAdsCallToAction);
		if (GameUnit.isUsingHD())
		{
			mNativeAdsCallToAction.setPosition(posFromXIBInParent(166.0f, 55.0f, mNativeAdsBg));
			mNativeAdsCallToAction.setScaleX(GameUnit.getImageScale().height / mNativeAdsBg.getScaleX());
			mNativeAdsCallToAction.setScaleY(GameUnit.getImageScale().height / mNativeAdsBg.getScaleY());
		}
		else
		{
			mNativeAdsCallToAction.setPosition(posFromXIBInParent(176.0f, 65.0f, mNativeAdsBg));
			mNativeAdsCallToAction.setScaleX((GameUnit.getImageScale().height / 2)/mNativeAdsBg.getScaleX());
			mNativeAdsCallToAction.setScaleY((GameUnit.getImageScale().height / 2)/mNativeAdsBg.getScaleY());
		}
		
		// The "AD" tag reuses the title font as changed above and draws at half the image scale on
		// HD and a quarter otherwise.
		mNativeAdsADLbl = new CCLabel_iPhone("AD", mNativeAdsTitleFont);
		mNativeAdsADLbl.setAnchorPoint(0.5f, 0.5f);
		mNativeAdsBg.addChild(mNativeAdsADLbl);
		if (GameUnit.isUsingHD())
		{
			mNativeAdsADLbl.setPosition(posFromXIBInParent(270, 10, mNativeAdsBg));
			mNativeAdsADLbl.setScaleX((GameUnit.getImageScale().height / 2) /mNativeAdsBg.getScaleX());
			mNativeAdsADLbl.setScaleY((GameUnit.getImageScale().height / 2) /mNativeAdsBg.getScaleY());		
		}
		else
		{
			mNativeAdsADLbl.setPosition(posFromXIBInParent(285, 10, mNativeAdsBg));
			mNativeAdsADLbl.setScaleX((GameUnit.getImageScale().height / 4) /mNativeAdsBg.getScaleX());
			mNativeAdsADLbl.setScaleY((GameUnit.getImageScale().height / 4) /mNativeAdsBg.getScaleY());		
		}
	}
		
	
	//	NativeAdsManagerDelegate for FB & InMobi
	@Override
	public void onPlacementLoaded(String placementId, NativeAdsInfo adsInfo)
	{
		// A null info object is ignored, so nothing is built.
		if (adsInfo != null)
		{
			Log.d("FruitCCInMenuView", "onPlacementLoaded: " + placementId);
			
			setUpNativeAds();
			
			if (adsInfo.getType() == NativeAdsInfo.NativeAdType.Facebook) 
			{
				// The impression is logged with the id stored by initPlacements, not the
				// placementId argument.
				FacebookNativeAdsManager.sharedManager().logImpressionWithPlacementId(mPlacementID);
			}
			else if (adsInfo.getType() == NativeAdsInfo.NativeAdType.InMobi) 
			{
				InMobiNativeAdsManager.sharedManager().logImpressionWithPlacementId(mPlacementID);
			}
			
			Bitmap 					iconImage = adsInfo.getIconImage();
			
			if (iconImage != null)
			{
				Log.d("FruitCCInAppPurchase", "onPlacementLoaded: icon Image not null");
				// The bitmap is cached under the placementId argument as its texture key.
				CCTexture2D iconTexture = CCTextureCache.sharedTextureCache().addImage(iconImage, placementId);
				if (iconTexture != null)
				{
					mNativeAdsIcon.setTexture(iconTexture);
					// Using the full texture rect makes the content size equal the texture size,
					// which the scaling below divides by.
					mNativeAdsIcon.setTextureRect(CGRect.make(0, 0, iconTexture.getWidth(), iconTexture.getHeight()));
					//	Scale the icon to 64 * 64 pt
					mNativeAdsIcon.setScaleX((GameUnit.getImageScale().height*GameUnit.pixelHeightFromSDScale(64))/mNativeAdsIcon.getContentSize().width / mNativeAdsBg.getScaleX());
					mNativeAdsIcon.setScaleY((GameUnit.getImageScale().height*GameUnit.pixelHeightFromSDScale(64))/mNativeAdsIcon.getContentSize().height / mNativeAdsBg.getScaleY());
				}
			}
			// Title and call-to-action are set even when no icon bitmap came with the ad.
			mNativeAdsTitle.setString(adsInfo.getTitle());
			mNativeAdsCallToAction.setString(adsInfo.getCallToAction());
			
			Log.d("FruitCCInMenuView", "adInfo: title:  " + adsInfo.getTitle());
			Log.d("FruitCCInMenuView", "adInfo: bodyText:  " + adsInfo.getBodyText());
			Log.d("FruitCCInMenuView", "adInfo: socialText:  " + adsInfo.getSocialContext());
			Log.d("FruitCCInMenuView", "adInfo: CallToAction:  " + adsInfo.getCallToAction());
			
			//	Monetize - Report placement called
			GalnofenWrapper.reportAppEvent("Placement: " + mPlacementName);
		}
	}

	/**
	 * On failure the banner is never built, so mNativeAdsBg stays null and touches skip ad click
	 * logging.
	 */
	@Override
	public void onPlacementLoadFailed(String placementId, String errorMsg)
	{
		
	}

	@Override
	public void onPlacementClicked(String placementId)
	{
		Log.d("FruitCCInMenuView", "onPlacementClicked: " + placementId);
		// The click is logged through FacebookNativeAdsManager with the id passed in.
		FacebookNativeAdsManager.sharedManager().logClickWithPlacementIds(placementId);
	}
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event)
	{
		
		// A touch inside the banner logs a click for whichever network is active, then still goes
		// to the base class, so the buttons keep receiving it.
		if (mNativeAdsBg != null)
		{
			if (mNativeAdsBg.containsTouch(event))
			{
				if (hasFBNativeAds)
				{
					FacebookNativeAdsManager.sharedManager().logClickWithPlacementIds(mPlacementID);
				}
				if (hasInMobiNativeAds)
				{
					InMobiNativeAdsManager.sharedManager().logClickWithPlacementIds(mPlacementID);
				}
			}
		}
		return super.ccTouchesBegan(event);
	}
}
