/*
 * Builds the game's purchase confirmation popup on top of the base stage purchase view. It swaps
 * in its own image paths and fonts, moves the point and money buttons onto the background image,
 * moves the currency icon and cost label onto the OK button, and lays everything out in XIB
 * coordinates. The constructor checks once whether a video-offer takeover exists; if it does, a
 * video button replaces the get-points and get-money buttons. initPlacements reads a placement id
 * from the cargo JSON and registers this view with one of two native-ad managers, whose
 * onPlacementLoaded callback builds and fills an ad banner, and cleanup unregisters it. Pressing
 * OK opens the in-app purchase screen instead of buying when the player lacks money or points.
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
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.GalnofenWrapper;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStagePurchaseView;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.prettytemplate.PrettyFacility;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.json.JSONException;
import org.json.JSONObject;

public class FruitCCStagePurchaseView extends CCStagePurchaseView implements NativeAdsCallbackInterface
{
	
	/**
	 * Frame sprite drawn behind the item thumbnail at z-order 7; each setPurchaseViewTitle call
	 * creates a new one, as long as mPurchaseItemBgImagePath is non-null.
	 */
	DCSprite mPurchaseItemBgImage;
	String mPurchaseItemBgImagePath;
	
	/**
	 * Event name passed to GalnofenWrapper, both to check for a takeover and to report video
	 * button clicks.
	 */
	protected String APP_EVENT_VIDEO_OFFERS = "video_offers";
	protected CCButton mVideoButton;
	protected DCSprite mVideoImage;
	/**
	 * Set once in the constructor by checkVideos; setPurchaseViewTitle uses it to choose between
	 * the video button and the get-points/get-money buttons.
	 */
	protected boolean hasVideoTakeover = false;
	
	/**
	 * Stays empty until initPlacements finds a non-empty id. It is then used to log clicks and
	 * impressions and as the texture key removed in cleanup.
	 */
	protected String mPlacementID = "";
	/**
	 * Key path into the cargo JSON: root, then mPlacements, then mPlacementName, then one of the
	 * two id keys below.
	 */
	protected String mPlacements = "placements";
	protected String mPlacementName = "purchaseMenu_ad";
	
	protected String mFBNativeAdsID = "fan_pid";
	protected String mInMobiNativeAdsID = "inmobi_nativeAd_pid";
	
	/**
	 * Each flag becomes true only when its id key holds a non-empty value, and the else-if in
	 * initPlacements lets at most one of them be set. cleanup and ccTouchesBegan read them to pick
	 * the manager.
	 */
	protected boolean hasFBNativeAds = false;
	protected boolean hasInMobiNativeAds = false;
	
	/**
	 * Banner nodes stay null until onPlacementLoaded runs setUpNativeAds, which is why
	 * ccTouchesBegan checks mNativeAdsBg for null.
	 */
	protected DCSprite mNativeAdsBg;
	protected DCSprite mNativeAdsIcon;
	protected CCLabel_iPhone mNativeAdsTitle;
	protected CCLabel_iPhone mNativeAdsADLbl;
	protected CCLabel_iPhone mNativeAdsCallToAction;
	protected TextFormat mNativeAdsTitleFont;
	protected TextFormat mNativeAdsCallToActionFont;
	
	protected DCSprite mPlacementSprite;
	protected String mFoodImageName;
	/**
	 * Item picture added as a child of the thumbnail by the seven-argument setPurchaseViewTitle.
	 */
	protected DCSprite mFoodImage;
	
	/**
	 * The takeover flag is read once here, after the base constructor, and kept for the life of
	 * the view.
	 */
	public FruitCCStagePurchaseView()
	{
		super();
		
		checkVideos();
	}
	
	/**
	 * Removes the ad icon texture cached under mPlacementID and detaches this view from whichever
	 * ad manager initPlacements registered it with, so that manager no longer holds this view as a
	 * callback.
	 */
	public void cleanup()
	{
		super.cleanup();
		
		//remove texture
		CCTextureCache.sharedTextureCache().removeTexture(mPlacementID);
		
		if(hasFBNativeAds)
		{
			FacebookNativeAdsManager.sharedManager().removeCallback(this);
		}
		
		if(hasInMobiNativeAds)
		{
			InMobiNativeAdsManager.sharedManager().removeCallback(this);
		}
	}

	/**
	 * Centres the background horizontally at 46.2% of stage height, then sizes the text boxes from
	 * its scaled width. With a scaled width of 400, the description box is 220x120, wraps and is
	 * top-aligned, and the name box is 200x120 and shrinks to fit.
	 */
	@Override
	protected void setupBackgroundSprite()
	{
		super.setupBackgroundSprite();
		
		mBGImage.setPosition(STAGESIZE.width/2f, STAGESIZE.height * 0.462f );
		
		mPurchaseItemDescFont.dimensions = CGSize.make(mBGImage.getScaledSize().width * 0.55f, 120);
		mPurchaseItemDescFont.wordWrap = true;
		mPurchaseItemDescFont.alignmentY = CCLabel_iPhone.TextAlignmentY.TOP;
		
		mPurchaseItemNameFont.dimensions = CGSize.make(mBGImage.getScaledSize().width / 2f, 120);
		mPurchaseItemNameFont.autoScale = true;
	}
	
	/**
	 * super runs first, so these assignments replace the base class's paths and fonts. Both
	 * get-button label fonts are looked up under the same format name.
	 */
	@Override
	protected void onConfigureImagePaths()
	{
		super.onConfigureImagePaths();
		
		mBGImagePath = "Base_01.png";
		mGamePointIconPath = "point_small.png";
		mGetGamePtButtonPath = "btn_get_point.png";
		mMoneyIconPath = "money_small.png";
		mGetMoneyButtonPath = "btn_get_money.png";
		mPurchaseOKButtonPath = "btn_hire.png";
		mPurchaseOKBtnLabelFont = null;
		mPurchaseCancelButtonPath = "Btn_X.png";
		mGamePointBGPath = null;
		
		mPurchaseItemBgImagePath = "thumbnail_device_base.png";
		
		mPurchaseViewTitleFont = TextFormatManager.sharedManager().getTextFormat("PURCHASE_ITEM_TITLE");
		
		mPurchaseItemNameFont = TextFormatManager.sharedManager().getTextFormat("PURCHASE_ITEM_NAME");
		
		mPurchaseItemDescFont = TextFormatManager.sharedManager().getTextFormat("PURCHASE_ITEM_DESC");
		
		mPurchaseItemCostFont = TextFormatManager.sharedManager().getTextFormat("PURCHASE_ITEM_COST");
		
		mGamePointLabelFont = TextFormatManager.sharedManager().getTextFormat("IN_APP_PURCHASE_POINT_LABEL");
		
		mGetGamePtBtnLabelFont = TextFormatManager.sharedManager().getTextFormat("PURCHASE_BTN_LABEL");
		
		mGetMoneyBtnLabelFont = TextFormatManager.sharedManager().getTextFormat("PURCHASE_BTN_LABEL");
	}
	
	protected void checkVideos()
	{
		APP_EVENT_VIDEO_OFFERS = "video_offers";
		hasVideoTakeover = GalnofenWrapper.hasTakeover(APP_EVENT_VIDEO_OFFERS);
	}
	
	/**
	 * Creates the video button, then moves the get-points and get-money buttons under mBGImage
	 * with scale 1, so they inherit its transform and setupPositions can place them in its local
	 * space. Passing false to removeFromParentAndCleanup keeps a node's actions when it is
	 * re-added elsewhere.
	 */
	protected void setupButtons()
	{
		super.setupButtons();
		
		mVideoButton = new CCButton("btn_get_point.png");
		mVideoButton.setAnchorPoint(0.5f, 0.5f);
		willScaleToScreenSize(mVideoButton, false);
		mVideoButton.setPosition(posFromXIB(240, screenCenter().y));
		this.addChild(mVideoButton, 3);
		
		// The get-points button is moved under the background only inside this font check, so it
		// keeps its base parent when the font is null.
		if(mGetGamePtBtnLabelFont != null)
		{
			mGetGamePtBtnLabelFont.autoScale = true;
			mGetGamePtBtnLabelFont.wordWrap = false;
			mGetGamePtBtnLabel = CCLabel_iPhone.makeLabel(GameSetting.getContext().getString(GameSetting.getIdentifier("ui_button_getpp", "string", NSObject.sharedActivity.getPackageName())), mGetGamePtBtnLabelFont);
			mGetGamePtBtnLabel.setAnchorPoint(0.5f, 0.5f);
			// Puts the label at 60% of the button's width and 58% of its height, to the right of
			// the button's centre.
			mGetGamePtButton.setLabel(mGetGamePtBtnLabel, CGPoint.make(mGetGamePtButton.getContentSize().width * 0.6f, mGetGamePtButton.getContentSize().height * 0.58f));
			
			if(mBGImage != null)
			{
				mGetGamePtButton.removeFromParentAndCleanup(false);
				mGetGamePtButton.setScale(1f);
				mBGImage.addChild(mGetGamePtButton,1);
			}
		}
		
		if(mGetMoneyButton != null)
		{
			if(mBGImage != null)
			{
				mGetMoneyButton.removeFromParentAndCleanup(false);
				mGetMoneyButton.setScale(1f);
				mBGImage.addChild(mGetMoneyButton,1);
			}
		}
		
		// The video icon sits at one seventh of the button width, near its left edge and
		// vertically centred.
		mVideoImage = new DCSprite("common_ads/Btn_base_video.png");
		if(mVideoImage != null)
		{
			mVideoImage.setAnchorPoint(0.5f, 0.5f);
			mVideoImage.setScale(1f);
			willScaleToScreenSize(mVideoImage, false);
			mVideoImage.setPosition(mVideoButton.getContentSize().width / 7f, mVideoButton.getContentSize().height / 2f);
			mVideoButton.addChild(mVideoImage);
		}
		
		// The currency icons and the cost label become children of the OK button: icons at 20% of
		// its width, cost at 62%, both at 60% of its height. For a 200x80 button these are (40,48)
		// and (124,48).
		if(mPurchaseOKButton != null)
		{
			CGSize size = mPurchaseOKButton.getContentSize();
			if(mGamePointIcon != null)
			{
				mGamePointIcon.removeFromParentAndCleanup(false);
				mGamePointIcon.setAnchorPoint(0.5f, 0.5f);
				mGamePointIcon.setPosition(size.width * 0.2f, size.height * 0.6f);
				mPurchaseOKButton.addChild(mGamePointIcon);
			}
			if(mMoneyIcon != null)
			{
				mMoneyIcon.removeFromParentAndCleanup(false);
				mMoneyIcon.setAnchorPoint(0.5f, 0.5f);
				mMoneyIcon.setPosition(size.width * 0.2f, size.height * 0.6f);
				mPurchaseOKButton.addChild(mMoneyIcon);
			}
			if(mPurchaseItemCost != null)
			{
				mPurchaseItemCost.setPosition(size.width * 0.62f, size.height * 0.6f);
				mPurchaseOKButton.addChild(mPurchaseItemCost);
			}
		}	
	}
	
	/**
	 * Scales every direct child by the screen-height rule first, then positions each node that
	 * exists. Positions come from posFromXIB, or are relative to a parent's content size for
	 * re-parented nodes.
	 */
	public void setupPositions()
	{
		super.setupPositions();
		for(CCNode child: children_)
		{
			GameUnit.scale(child, GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
		}
		
		// When the stage's selected object is a PrettyFacility, the thumbnail moves 2 XIB units to
		// the right (127 instead of 125).
		boolean isSelectFacility = false;
		if(stageViewController.mStage.selectedObject != null && stageViewController.mStage.selectedObject instanceof PrettyFacility)
		{
			isSelectFacility = true;
		}
		
		if(mPurchaseViewTitle != null)
		{
			mPurchaseViewTitle.setPosition(posFromXIB(240, 60));
		}
		
		if(mGetMoneyBtnLabel != null)
		{
			mGetMoneyBtnLabel.autoScale = true;
			mGetMoneyBtnLabel.wordWrap = false;
			// Cuts the width to 75% of its current value, so 200 becomes 150; another call on the
			// same label cuts it again, to 112.5.
			mGetMoneyBtnLabel.dimensions = CGSize.make(mGetMoneyBtnLabel.dimensions.width * 0.75f, mGetMoneyBtnLabel.dimensions.height);
			// update overwrites this text every frame with the stage's money count.
			mGetMoneyBtnLabel.setString("GET MORE COINS");
			mGetMoneyBtnLabel.setPosition(mGetMoneyButton.getContentSize().width * 0.6f, mGetMoneyButton.getContentSize().height * 0.58f);
		}
		
		CGSize bgSize = mBGImage.getContentSize();
		if(mGamePointBG != null)
		{
			mGamePointBG.setAnchorPoint(0.5f, 0.5f);
			mGamePointBG.setPosition(posFromXIB(373, 68));
		}
		if(mGetGamePtButton != null)
		{
			mGetGamePtButton.setAnchorPoint(0.5f,0.5f);
			// These buttons are children of mBGImage, so (width/2, height) is the top centre of
			// the background in its own space.
			mGetGamePtButton.setPosition(bgSize.width * 0.5f, bgSize.height);
		}
		if(mGetMoneyButton != null)
		{
			mGetMoneyButton.setAnchorPoint(0.5f,0.5f);
			mGetMoneyButton.setPosition(bgSize.width * 0.5f, bgSize.height);
		}
		if(mPurchaseOKButton != null)
		{
			mPurchaseOKButton.setAnchorPoint(0f,0.5f);
			mPurchaseOKButton.setPosition(posFromXIB(270, 270));
		}
		if(mPurchaseItemThumbnail != null)
		{
			mPurchaseItemThumbnail.setAnchorPoint(0.5f, 0.5f);
			mPurchaseItemThumbnail.setPosition(posFromXIB(isSelectFacility ? 127f : 125f, 180));
		}
		
		if(mPurchaseItemBgImage != null)
		{
			mPurchaseItemBgImage.setAnchorPoint(0.5f, 0.5f);
			mPurchaseItemBgImage.setPosition(posFromXIB(125f, 180));
		}
		
		if(mGamePointIcon != null)
		{
			mGamePointIcon.setAnchorPoint(0.5f, 0.5f);
			mGamePointIcon.setScale(1f);
			mGamePointIcon.setPosition(mPurchaseOKButton.getContentSize().width * 0.2f, mPurchaseOKButton.getContentSize().height * 0.6f);
		}
		if(mMoneyIcon != null)
		{
			mMoneyIcon.setAnchorPoint(0.5f, 0.5f);
			mMoneyIcon.setScale(1f);
			mMoneyIcon.setPosition(mPurchaseOKButton.getContentSize().width * 0.2f, mPurchaseOKButton.getContentSize().height * 0.6f);
		}
		if(mPurchaseItemCost != null)
		{
			CGSize size = mPurchaseOKButton.getContentSize();
			// Uses 50% height here, while setupButtons and setPurchaseViewTitle use 60%; whichever
			// of them runs last decides the position.
			mPurchaseItemCost.setPosition(size.width * 0.62f, size.height * 0.5f);
		}
		
		if(mPurchaseItemName != null)
		{
			mPurchaseItemName.setAnchorPoint(0f, 0.5f);
			mPurchaseItemName.setPosition(posFromXIB(195, 128));
		}
		if(mPurchaseItemDesc != null)
		{
			mPurchaseItemDesc.setAnchorPoint(0f, 1f);
			mPurchaseItemDesc.setPosition(posFromXIB(196, 142));
		}
		
		if(mPurchaseCancelButton != null)
		{
			mPurchaseCancelButton.setAnchorPoint(1f,1f);
			// With anchor (1,1), this pins the cancel button's top-right corner to the
			// background's scaled top-right corner. A background at (240,148) with size 400x300
			// and scale 1 gives (440,298).
			mPurchaseCancelButton.setPosition(mBGImage.getPosition().x + mBGImage.getContentSize().width * mBGImage.getScaleX() / 2f, mBGImage.getPosition().y + mBGImage.getContentSize().height * mBGImage.getScaleY() / 2f );
		}
		
		if(mVideoButton != null)
		{
			mVideoButton.setAnchorPoint(0.5f, 0.5f);
			mVideoButton.setPosition(posFromXIB(320, 220));
		}
		
	}
	
	/**
	 * Only direct children are scaled; nested nodes such as the re-parented buttons follow their
	 * parents' scale.
	 */
	public void setViewScale(float scale)
	{
		for(CCNode child : children_)
		{
			child.setScale(scale);
		}
	}
	
	/**
	 * After the base view shows, applies one uniform scale, the image-scale height, to each direct
	 * child. This replaces the per-child scale set in setupPositions.
	 */
	public void showView()
	{
		super.showView();
		
		setViewScale(GameUnit.getImageScale().height);
	}
	
	/**
	 * Disables all five buttons first so that taps during the disappear animation do nothing. It
	 * then hides the banner ad, lets the stage handle the unlock card, and stops running actions
	 * before the scale-out starts.
	 */
	public void hideView()
	{
		if(mPurchaseOKButton != null)
		{
			mPurchaseOKButton.setUserInteractionEnabled(false);
		}
		if(mPurchaseCancelButton != null)
		{
			mPurchaseCancelButton.setUserInteractionEnabled(false);
		}
		if(mGetGamePtButton != null)
		{
			mGetGamePtButton.setUserInteractionEnabled(false);
		}
		if(mGetMoneyButton != null)
		{
			mGetMoneyButton.setUserInteractionEnabled(false);
		}
		if(mVideoButton != null)
		{
			mVideoButton.setUserInteractionEnabled(false);
		}
		((RootActivity)NSObject.sharedActivity).hideBannerAdView(true);
		
		if(this != null)
		{
			stage.handleUnlockCard();
			stopAllActions();
			CCScaleDisappear();
		}
	}
	
	/**
	 * Adds a new frame sprite before delegating to the base class. On HD, if a game-point
	 * background exists, it also adds an extra point icon at z-order 10.
	 */
	public void setPurchaseViewTitle(String purchaseViewtitle, String itemImageName, String itemName, String itemDescription, int itemCost, int itemCostType)
	{
		if(mPurchaseItemBgImagePath != null)
		{
			mPurchaseItemBgImage = new DCSprite(mPurchaseItemBgImagePath);
			mPurchaseItemBgImage.setAnchorPoint(0.5f, 0.5f);
			mPurchaseItemBgImage.setPosition(posFromXIB(240, screenCenter().y));
			this.addChild(mPurchaseItemBgImage , 7);
		}
		
		super.setPurchaseViewTitle(purchaseViewtitle, itemImageName, itemName, itemDescription, itemCost, itemCostType);
		
		if(mGamePointBG != null && GameUnit.isUsingHD())
		{
			DCSprite point = new DCSprite("point_small.png");
			point.setPosition(posFromXIB(320, 66));
			this.addChild(point, 10);
		}
		
		// The video button is shown and touchable only when a takeover exists.
		mVideoButton.setVisible(hasVideoTakeover);
		mVideoButton.setUserInteractionEnabled(hasVideoTakeover);
		
		if(hasVideoTakeover)
		{
			// This branch needs both get buttons to be non-null whenever a takeover exists.
			mGetGamePtButton.setVisible(false);
			mGetGamePtButton.setUserInteractionEnabled(false);
			
			mGetMoneyButton.setVisible(false);
			mGetMoneyButton.setUserInteractionEnabled(false);
		}
		
		// After the base call, the cost label is moved back onto the OK button with scale 1 at
		// 62%/60% of its size, so it ends up inside the button whichever parent it had.
		if(mPurchaseItemCost != null && mPurchaseOKButton != null)
		{
			mPurchaseItemCost.removeFromParentAndCleanup(false);
			mPurchaseItemCost.setScale(1f);
			CGSize size = mPurchaseOKButton.getContentSize();
			mPurchaseItemCost.setPosition(size.width * 0.62f, size.height * 0.6f);
			mPurchaseOKButton.addChild(mPurchaseItemCost);
		}
	}
	
	/**
	 * Passes itemBGImageName to the base class in the image slot, so the thumbnail shows that
	 * image. itemImageName is then layered on top as a separate sprite.
	 */
	public void setPurchaseViewTitle(String purchaseViewtitle, String itemImageName, String itemBGImageName, String itemName, String itemDescription, int itemCost, int itemCostType)
	{
		if(mPurchaseItemBgImagePath != null)
		{
			mPurchaseItemBgImage = new DCSprite(mPurchaseItemBgImagePath);
			mPurchaseItemBgImage.setAnchorPoint(0.5f, 0.5f);
			mPurchaseItemBgImage.setPosition(posFromXIB(240, screenCenter().y));
			this.addChild(mPurchaseItemBgImage , 7);
		}
		
		super.setPurchaseViewTitle(purchaseViewtitle, itemBGImageName, itemName, itemDescription, itemCost, itemCostType);
		

		// The item sprite is anchored at (0.5,0.7) on the thumbnail's top-centre point, so its
		// upper part rises above the thumbnail. This needs mPurchaseItemThumbnail to be non-null.
		if(itemImageName != null)
		{
			mFoodImage = new DCSprite(itemImageName);
			mFoodImage.setAnchorPoint(0.5f, 0.7f);
			mFoodImage.setScale(1f);
			willScaleToScreenSize(mFoodImage, false);
			mFoodImage.setPosition(mPurchaseItemThumbnail.getContentSize().width / 2f, mPurchaseItemThumbnail.getContentSize().height);
			mPurchaseItemThumbnail.addChild(mFoodImage, 9);
		}
		
		mVideoButton.setVisible(hasVideoTakeover);
		mVideoButton.setUserInteractionEnabled(hasVideoTakeover);
		
		if(hasVideoTakeover)
		{
			mGetGamePtButton.setVisible(false);
			mGetGamePtButton.setUserInteractionEnabled(false);
			
			mGetMoneyButton.setVisible(false);
			mGetMoneyButton.setUserInteractionEnabled(false);
		}
		
		if(mPurchaseItemCost != null && mPurchaseOKButton != null)
		{
			mPurchaseItemCost.removeFromParentAndCleanup(false);
			mPurchaseItemCost.setScale(1f);
			CGSize size = mPurchaseOKButton.getContentSize();
			mPurchaseItemCost.setPosition(size.width * 0.62f, size.height * 0.6f);
			mPurchaseOKButton.addChild(mPurchaseItemCost);
		}
	}
	
	/**
	 * Only reports the event name to GalnofenWrapper; nothing else happens on the view.
	 */
	public void videoOnClick()
	{
		GalnofenWrapper.reportAppEvent(APP_EVENT_VIDEO_OFFERS);
	}
	
	/**
	 * Runs every frame from update and always returns true. It resets the OK button to an untinted
	 * white and the OK label to full opacity, so the button never looks disabled; whether the
	 * player can afford the item is checked in OKOnClick.
	 */
	public boolean checkItemCanBuy()
	{	
		if(mPurchaseOKButton != null)
		{
			mPurchaseOKButton.setColor(ccColor3B.ccc3(255,255,255));
		}
		
		if(mPurchaseOKBtnLabel != null)
		{
			mPurchaseOKBtnLabel.setOpacity(255);
		}
		
		return true;
	}
	
	/**
	 * If the item costs 500 money and the stage holds 300, 500 > 300, so the in-app purchase view
	 * opens instead of buying. The same check applies to game points against the point manager.
	 * When stage is null, the base purchase runs.
	 */
	public void OKOnClick()
	{
		if(stage != null && (_money > stage.mMoney || _gamePt > GamePointManager.sharedManager().gamePoint()) )
		{
			if(stageViewController != null)
			{
				((RootActivity)NSObject.sharedActivity).showInAppPurchaseView(stageViewController);
			}
		}else
		{
			super.OKOnClick();
		}
	}
	
	/**
	 * Refreshes both get-button labels every frame, with the current game points and with the
	 * stage's money.
	 */
	public void update(float dt)
	{
		super.update(dt);
		checkItemCanBuy();
		
		if(mGetGamePtBtnLabel != null)
		{
			mGetGamePtBtnLabel.setString(String.valueOf(GamePointManager.sharedManager().gamePoint()));
		}
		if(mGetMoneyBtnLabel != null)
		{
			mGetMoneyBtnLabel.setString(String.valueOf(stageViewController.mStage.mMoney));
		}
	}
	
	/**
	 * A tap on the visible video button reports the video event, and a tap on the ad banner logs a
	 * click with the active manager. handled is always true, so the base handler still runs and
	 * its result is returned.
	 */
	public boolean ccTouchesBegan(MotionEvent event)
    {
    	boolean handled = true;
    	
    	if(mVideoButton != null && mVideoButton.containsTouch(event) && mVideoButton.getVisible())
		{
			videoOnClick();
		}
    	
    	if(mNativeAdsBg != null && mNativeAdsBg.containsTouch(event))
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
    	
    	return handled && super.ccTouchesBegan(event);
    }
	
	/**
	 * Reads the cargo JSON, then the placements object, then this menu's entry. The first-party
	 * key is checked first; the other network's key is read only when that key is absent.
	 */
	protected void initPlacements()
	{
		JSONObject placementDicts = GalnofenWrapper.getCargo();
		
		
		if(placementDicts.length() > 0)
		{
			try {
				// getJSONObject throws JSONException when a key is missing; the catch below prints
				// it, and no ad is set up.
				JSONObject placements = placementDicts.getJSONObject(mPlacements);
				
				if(placements.length() > 0)
				{
					JSONObject purchaseMenu_ad = placements.getJSONObject(mPlacementName);
					
					if(purchaseMenu_ad.length() > 0)
					{
						if(purchaseMenu_ad.has(mFBNativeAdsID) ){
							
							//facebook native ads
							mPlacementID = purchaseMenu_ad.getString(mFBNativeAdsID);
							
							// An empty id string registers nothing and leaves both flags false.
							if(mPlacementID.length() > 0)
							{
								hasFBNativeAds = true;
								
								//setup facebook native ads manager callback
								FacebookNativeAdsManager.sharedManager().addCallback(this);
								
								//load the placement
								FacebookNativeAdsManager.sharedManager().loadNativeAdsWithPlacementId(mPlacementID);
							}
						}
						else if(purchaseMenu_ad.has(mInMobiNativeAdsID)){
							
							mPlacementID = purchaseMenu_ad.getString(mInMobiNativeAdsID);
							
							// inmobi native ads															
							if(mPlacementID.length() > 0)
							{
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
	 * Builds the banner at XIB (250,270), with its Y scale set to 60% of the image-scale height.
	 * Each child divides its target scale by the banner's scale, so its final size does not depend
	 * on the banner's own scaling.
	 */
	protected void setUpNativeAds()
	{
		mNativeAdsBg = new DCSprite("common_ads/base_banner_middle.png");
		mNativeAdsBg.setAnchorPoint(0.5f, 0.5f);
		mNativeAdsBg.setPosition(posFromXIB(250, 270));
		// With an image-scale height of 2, scaleY becomes 1.2. A title scaleY of 2/1.2 ≈ 1.67 then
		// gives a net scale of 2.
		mNativeAdsBg.setScaleY(GameUnit.getImageScale().height * 0.6f);
		this.addChild(mNativeAdsBg, 10);
		
		mNativeAdsIcon = new DCSprite();
		mNativeAdsIcon.setAnchorPoint(0.5f, 0.5f);
		if(GameUnit.isUsingHD())
		{
			mNativeAdsIcon.setPosition(posFromXIBInParent(28, 36, mNativeAdsBg));
		}
		else
		{
			mNativeAdsIcon.setPosition(posFromXIBInParent(28, 44, mNativeAdsBg));
		}
		mNativeAdsBg.addChild(mNativeAdsIcon);

		mNativeAdsTitleFont = TextFormatManager.sharedManager().getTextFormat("NATIVE_ADS_TITLE");
		// Sets the font size to 22 on the TextFormat returned by the manager; the AD label below
		// uses the same format.
		mNativeAdsTitleFont.fontSize = 22;
		if(GameUnit.isUsingHD())
		{
			mNativeAdsTitleFont.dimensions = CGSize.make(300 * GameUnit.getImageScale().width, 45 * GameUnit.getImageScale().height);
		}
		else
		{
			// SD builds use half the HD dimensions, and the SD labels below also halve their
			// scale.
			mNativeAdsTitleFont.dimensions = CGSize.make(300 * GameUnit.getImageScale().width / 2f, 45 * GameUnit.getImageScale().height / 2f);
		}
		
        mNativeAdsTitle = new CCLabel_iPhone("",mNativeAdsTitleFont);
        mNativeAdsTitle.setAnchorPoint(0.5f,0.5f);
        mNativeAdsBg.addChild(mNativeAdsTitle);
        if(GameUnit.isUsingHD())
        {
        	mNativeAdsTitle.setPosition(posFromXIBInParent(162,21,mNativeAdsBg));
        	mNativeAdsTitle.setScaleX(GameUnit.getImageScale().height / mNativeAdsBg.getScaleX());
        	mNativeAdsTitle.setScaleY(GameUnit.getImageScale().height / mNativeAdsBg.getScaleY());
        }
        else
        {
        	mNativeAdsTitle.setPosition(posFromXIBInParent(172,26,mNativeAdsBg));
        	mNativeAdsTitle.setScaleX(GameUnit.getImageScale().height / 2f / mNativeAdsBg.getScaleX());
        	mNativeAdsTitle.setScaleY(GameUnit.getImageScale().height / 2f / mNativeAdsBg.getScaleY());
        }
        
        
        mNativeAdsCallToActionFont = TextFormatManager.sharedManager().getTextFormat("NATIVE_ADS_CALLTOACTION");
        
        mNativeAdsCallToAction = new CCLabel_iPhone("",mNativeAdsCallToActionFont);
        mNativeAdsCallToAction.setAnchorPoint(0.5f,0.5f);
        mNativeAdsBg.addChild(mNativeAdsCallToAction);
        if(GameUnit.isUsingHD())
        {
        	mNativeAdsCallToAction.setPosition(posFromXIBInParent(162,55,mNativeAdsBg));
        	mNativeAdsCallToAction.setScaleX(GameUnit.getImageScale().height / mNativeAdsBg.getScaleX());
        	mNativeAdsCallToAction.setScaleY(GameUnit.getImageScale().height / mNativeAdsBg.getScaleY());
        }
        else
        {
        	mNativeAdsCallToAction.setPosition(posFromXIBInParent(172,65,mNativeAdsBg));
        	mNativeAdsCallToAction.setScaleX(GameUnit.getImageScale().height / 2f / mNativeAdsBg.getScaleX());
        	mNativeAdsCallToAction.setScaleY(GameUnit.getImageScale().height / 2f / mNativeAdsBg.getScaleY());
        }
        
        // The AD marker is drawn at half the title's scale on HD and a quarter of it on SD.
        mNativeAdsADLbl = new CCLabel_iPhone("AD", mNativeAdsTitleFont);
        mNativeAdsADLbl.setAnchorPoint(0.5f, 0.5f);
        mNativeAdsBg.addChild(mNativeAdsADLbl);
        if(GameUnit.isUsingHD())
        {
        	mNativeAdsADLbl.setPosition(posFromXIBInParent(265,10,mNativeAdsBg));
        	mNativeAdsADLbl.setScaleX(GameUnit.getImageScale().height / 2f / mNativeAdsBg.getScaleX());
        	mNativeAdsADLbl.setScaleY(GameUnit.getImageScale().height / 2f / mNativeAdsBg.getScaleY());
        }
        else
        {
        	mNativeAdsADLbl.setPosition(posFromXIBInParent(285,10,mNativeAdsBg));
        	mNativeAdsADLbl.setScaleX(GameUnit.getImageScale().height / 4f / mNativeAdsBg.getScaleX());
        	mNativeAdsADLbl.setScaleY(GameUnit.getImageScale().height / 4f / mNativeAdsBg.getScaleY());
        }                

	}

	/**
	 * Ignores a null adsInfo. Otherwise it builds the banner, logs an impression with the manager
	 * that matches the ad's type, and fills the icon, title and call-to-action.
	 */
	@Override
	public void onPlacementLoaded(String placementId, NativeAdsInfo adsInfo) {
		
		/*The AdsInfo is filled with information,
		 * and you can get infomation from it.*/
		
		if(adsInfo != null)
		{
			Log.d("FruitCCInMenuView", "onPlacementLoaded: " + placementId);
			
			setUpNativeAds();
			
			if(adsInfo.getType() == NativeAdsInfo.NativeAdType.Facebook)
			{
				FacebookNativeAdsManager.sharedManager().logImpressionWithPlacementId(mPlacementID);
			}
			else if(adsInfo.getType() == NativeAdsInfo.NativeAdType.InMobi)
			{
				InMobiNativeAdsManager.sharedManager().logImpressionWithPlacementId(mPlacementID);
			}
			
			//load icon image 
			Bitmap iconBitmap = adsInfo.getIconImage();
			if(iconBitmap != null)
			{
				Log.d("FruitCCInAppPurchase", "onPlacementLoaded: icon Image not null");
				// The icon texture is cached under the placementId passed to this callback.
				CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(iconBitmap, placementId);
				if(texture != null)
				{
					mNativeAdsIcon.setTexture(texture);
					mNativeAdsIcon.setTextureRect(CGRect.make(0, 0, texture.getWidth(), texture.getHeight()));
					// Scales the icon so its width equals the target size, divided by the banner
					// scale. If the image-scale height times pixelHeightFromSDScale(36) is 72, a
					// 144-pixel-wide texture with banner scaleX 1 gets 0.5.
					mNativeAdsIcon.setScaleX(GameUnit.getImageScale().height * GameUnit.pixelHeightFromSDScale(36) / mNativeAdsIcon.getContentSize().width / mNativeAdsBg.getScaleX());
					mNativeAdsIcon.setScaleY(GameUnit.getImageScale().height * GameUnit.pixelHeightFromSDScale(36) / mNativeAdsIcon.getContentSize().height / mNativeAdsBg.getScaleY());
				}
			}
			mNativeAdsTitle.setString(adsInfo.getTitle());
            mNativeAdsCallToAction.setString(adsInfo.getCallToAction());
             
                
            Log.d("FruitCCInMenuView","adInfo: title:  " + adsInfo.getTitle());
            Log.d("FruitCCInMenuView","adInfo: bodyText:  " + adsInfo.getBodyText());
            Log.d("FruitCCInMenuView","adInfo: socialText:  " + adsInfo.getSocialContext());
            Log.d("FruitCCInMenuView","adInfo: CallToAction:  " + adsInfo.getCallToAction());
			
            // Reports that the placement loaded, as an app event named after mPlacementName.
            GalnofenWrapper.reportAppEvent("Placement: " + mPlacementName );
		}
	}

	/**
	 * A failed load builds no banner, so mNativeAdsBg stays null and banner taps are never logged.
	 */
	@Override
	public void onPlacementLoadFailed(String placementId, String errorMsg) {
		
	}

	/**
	 * Logs the click through the first-party manager using the id passed in, whichever network
	 * delivered the ad.
	 */
	@Override
	public void onPlacementClicked(String placementId) {
		
		Log.d("FruitCCInMenuView", "onPlacementClicked: " + placementId);
		
		//icon click
		FacebookNativeAdsManager.sharedManager().logClickWithPlacementIds(placementId);
		
	}
	
}
