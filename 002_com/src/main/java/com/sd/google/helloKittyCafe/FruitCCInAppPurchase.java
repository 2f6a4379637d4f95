/*
 * Builds the points-purchase screen on top of the shared in-app purchase view. It sets image
 * paths, fonts and layout, and adds a price sprite under each package button. The hooks share
 * state through maps keyed by package number 1 to packageCount. setupElements creates the maps and
 * setupButtons adds price sprites showing default prices. setupInfoLabels moves each quantity
 * label onto its price sprite, and setupPositions lays everything out using the takeover flags
 * from checkVideos. update swaps in store-localized prices once, and a touch on a price sprite
 * starts that package's purchase.
 */
package com.sd.google.helloKittyCafe;

import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GalnofenWrapper;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.inapp.CCInAppPurchase;
import com.velvovan.dcgt.inapp.InAppPurchaseManager;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.text.TextFormat;
import com.velvovan.utilities.Utilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galnofen.android.virtualgood.AppStoreLocalizedData;
import galnofen.android.virtualgood.PriceAndCurrency;
import galnofen.android.virtualgood.VirtualGood;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class FruitCCInAppPurchase extends CCInAppPurchase
{
    protected DCSprite mOfferImage;
    protected DCSprite mVideoImage;
    protected CCButton mVideoButton;
    protected CCButton mOfferButton;
    protected CCLabel_iPhone mVideoBtnLabel;
    protected CCLabel_iPhone mOfferBtnLabel;
    protected TextFormat mVideoBtnLabelFont;
    protected TextFormat mOfferBtnLabelFont;
    /**
     * These event names are used both to ask whether a takeover exists and to report a touch on
     * the matching button.
     */
    protected String APP_EVENT_VIDEO_OFFERS = "video_offers";
    protected String APP_EVENT_OTHER_OFFERS = "other_offers";
    /**
     * Set by checkVideos; setupPositions reads them to place the video and offer buttons side by
     * side or centred.
     */
    protected boolean hasVideoTakeover = false;
    protected boolean hasOtherTakeover = false;
    protected String mCrownPath;
    protected DCSprite mCrownImage;
	/**
	 * Default price for package i sits at index i-1; it is shown until update writes the localized
	 * price.
	 */
	String[] packageDefaultPriceArray;
	/**
	 * Price sprites keyed by package number; a missing entry makes setupInfoLabels, setupPositions
	 * and touch handling skip the price-sprite path for that package.
	 */
	HashMap<Integer, DCSprite> packagePriceButtonSpritesMap;
	HashMap<Integer, String> packagePriceButtonSpritesPath;
	/**
	 * Filled in setupInfoLabels with the first CCLabel_iPhone child found on each package button.
	 */
	HashMap<Integer, CCLabel_iPhone> packageQuantityLabel;
	HashMap<Integer, CCLabel_iPhone> packagePriceLabel;
	/**
	 * Becomes true after update has written localized prices, so the cache is no longer polled
	 * each frame.
	 */
	boolean bLocalizedPriceAcquired = false;

    @Override
    protected void setupElements() {	
		packageDefaultPriceArray = new String[] { "HKD 8.00", "HKD 15.00",
				"HKD 28.00", "HKD 78.00", "HKD 158.00" };
		packageQuantityLabel = new HashMap<Integer, CCLabel_iPhone>();
		packagePriceLabel = new HashMap<Integer, CCLabel_iPhone>();
		packagePriceButtonSpritesMap = new HashMap<Integer, DCSprite>();
		// The maps are created before the superclass setup runs, so the overridden hooks below
		// find them non-null if they are called from it.
		super.setupElements();
    }
    
    @Override
    public void onConfigureImagePaths()
    {
        super.onConfigureImagePaths();
        this.bgPath = "Base_01.png";
        this.buttonBackPath = "Btn_X.png";
        this.ppStatusPath = "base_point.png";
        this.earnPPPath = "Btn_GetMorePoints.png";
        this.mCrownPath = "icon_king.png";
		// Created here rather than in setupElements, with one entry per package known to the
		// purchase manager.
		packagePriceButtonSpritesPath = new HashMap<Integer, String>();
		for(int i = 1; i <= InAppPurchaseManager.sharedManager().getPackageHashMap().size(); ++i){
			// Package 3, for example, gets "point_package_03.png" and "btn_buy_03.png".
			this.packageButtonPaths.put(i, "point_package_0"+i+".png");
			this.packagePriceButtonSpritesPath.put(i, "btn_buy_0"+i+".png");
		}

        // The chained assignment gives the item-label format to the offer, video, earn-points and
        // button fonts.
        mOfferBtnLabelFont = mVideoBtnLabelFont = _buttonLabelFont = _earnPPLabelFont = FruitTextFormatManager.sharedManager().getTextFormat("IN_APP_PURCHASE_ITEM_LABEL");
        // The button font is then overwritten with the quantity format, so only the other three
        // keep the item format.
        _buttonLabelFont = FruitTextFormatManager.sharedManager().getTextFormat("IN_APP_PURCHASE_QUANTITY_LABEL");
        _ppLabelFont = FruitTextFormatManager.sharedManager().getTextFormat("PURCHASE_BTN_LABEL");
        
        _titleLabelFont = FruitTextFormatManager.sharedManager().getTextFormat("ARIAL_BOLD_24_TITLE");
    }
    
    @Override
    protected void setupButtons()
    {
    	super.setupButtons();
    	
        for(int i=1; i<=packageCount; i++)
        {
	        // price sprite below each package button, holding the default price label
			if (packagePriceLabel.get(i) == null && packageButtons.get(i) != null
					&& packagePriceButtonSpritesPath.get(i) != null && packageDefaultPriceArray.length >= packageCount) {
				// The guard skips packages that already have a price label, so repeated calls add
				// no duplicates. It also skips every package when there are fewer default prices
				// than packages.
				DCSprite packagePriceButtonSprite = new DCSprite(packagePriceButtonSpritesPath.get(i));
				packagePriceButtonSprite.setAnchorPoint(0.5f, 0.5f);
				packagePriceButtonSprite.setScale(1);
				packagePriceButtonSpritesMap.put(i, packagePriceButtonSprite);
				CGSize btnSize = packageButtons.get(i).getContentSize();
				// Centred horizontally on the package button, with its centre half a button height
				// below the button's origin.
				packagePriceButtonSprite.setPosition(btnSize.getWidth() * 0.5f, -btnSize.height * 0.5f);
				packageButtons.get(i).addChild(packagePriceButtonSprite, 1);

				CCLabel_iPhone temp_priceLabel = new CCLabel_iPhone(packageDefaultPriceArray[i-1], FruitTextFormatManager.sharedManager().getTextFormat("IN_APP_PURCHASE_PRICE_LABEL"));
				temp_priceLabel.setAnchorPoint(0.5f, 0.5f);
				CGSize temp_priceBtnSize = packagePriceButtonSprite.getContentSize();
				// This 80% height is replaced by the 37% placement in setupPositions whenever that
				// runs afterwards.
				temp_priceLabel.setPosition(temp_priceBtnSize.width * 0.5f, temp_priceBtnSize.height * 0.8f);
				packagePriceButtonSprite.addChild(temp_priceLabel, 1);
				packagePriceLabel.put(i, temp_priceLabel);
			}
        }
        
        // Refreshes the takeover flags before positions are computed from them.
        this.checkVideos();
    }
   
    @Override
    protected void setupInfoLabels()
    {
    	super.setupInfoLabels();
    	if(_ppLabel != null)
        {
    		_ppLabel.setPosition(_ppStatus.getContentSize().width*0.6f, _ppStatus.getContentSize().height*0.58f);
        }



		for (int i = 1; i <= packageCount; i++) {
			CCButton tPackageButton = packageButtons.get(i);
			if (tPackageButton != null) {
				List<CCNode> childrenArray = tPackageButton.getChildren();
				for (int j = 0; j < childrenArray.size(); ++j)
				{
					CCNode childNode = childrenArray.get(j);
					// Only the first label child of each button counts as its quantity label.
					if(childNode != null && childNode instanceof CCLabel_iPhone)
					{
						// get quantity label from the package button
						packageQuantityLabel.put(i, (CCLabel_iPhone)childNode);
						if(packagePriceButtonSpritesMap.get(i) != null){
							// The label is detached without cleanup and re-added to the price
							// sprite at z 3. This makes its later positions relative to that
							// sprite.
							tPackageButton.removeChild(childNode, false);
							packagePriceButtonSpritesMap.get(i).addChild(childNode, 3);
							((CCLabel_iPhone)childNode).setColor(ccColor3B.ccc3(145, 48, 58));
						}
						// Stopping right after the move means the children list is not read again
						// after it changes.
						break;
					}
				}
			}
		}
    }

    @Override
    public void setupPositions()
    {
    	if(_bg != null)
    	{
    		_bg.setPosition(STAGESIZE.width/2, STAGESIZE.height/2);
    	}
    	if(_buttonBack != null)
    	{
    		_buttonBack.setAnchorPoint(1.0f, 1.0f);
    		// Anchored at its top-right corner, this puts the close button on the background's
    		// top-right corner: half the scaled size plus the background's centre position.
    		_buttonBack.setPosition(_bg.getContentSize().width*_bg.getScaleX()/2+_bg.getPosition().x, _bg.getContentSize().height*_bg.getScaleY()/2+_bg.getPosition().y);
    		_buttonBack.setScale(1.5f);
    	}
    	
    	if(_backLabel != null)
    	{
    		_backLabel.setString("");
    	}
    	
    	if(_ppLabel != null)
    	{
    	}
    	
    	if(_ppStatus != null)
    	{
    		_ppStatus.setPosition(posFromXIB(240, 90));
    	}
    	
    	if(_buttonEarnPP != null)
    	{
    		_buttonEarnPP.setPosition(posFromXIB(242, 244));
    		// The earn-points button is placed but hidden.
    		_buttonEarnPP.setVisible(false);
    	}
    	
    	if(_earnPPLabel != null)
    	{
    		//special cc label parameters
    		
    		_earnPPLabel.setPosition(_buttonEarnPP.getContentSize().width/2+_buttonEarnPP.getContentSize().width*50.f/420.f, _earnPPLabel.getPosition().y);
    		// Both branches use font size 30 and autoScale, and the label is limited to 75% of the
    		// button width. Only the non-HD branch multiplies that size by the button's scale.
    		_earnPPLabel.minFontSize = 5;
    		if(GameUnit.isUsingHD())
    		{
    			_earnPPLabel.fontSize = 30;
    			_earnPPLabel.dimensions = CGSize.make(_buttonEarnPP.getContentSize().width*0.75f, _buttonEarnPP.getContentSize().height);
    		}
    		else
    		{
    			_earnPPLabel.fontSize = 30;
    			_earnPPLabel.dimensions = CGSize.make(_buttonEarnPP.getContentSize().width*_buttonEarnPP.getScaleX()*0.75f, _buttonEarnPP.getContentSize().height*_buttonEarnPP.getScaleY());
    		}
    		_earnPPLabel.autoScale = true;
    		_earnPPLabel.wordWrap = false;
    		_earnPPLabel.setString("EARN FREE POINTS");
    	}
    	
    	if(_titleLabel != null)
    	{
    		_titleLabel.setAnchorPoint(0.5f, 0.5f);
    		_titleLabel.setPosition(posFromXIB(240, 45));
    		_titleLabel.setString("GET POINTS");
    	}
    	
    	for(int i=1; i<=packageCount; i++)
    	{
    		CCButton tPackageButton = packageButtons.get(i);
    		if(tPackageButton != null)
    		{
    			// Packages sit 82 units apart starting at x 75, so packages 1 to 5 land at 75,
    			// 157, 239, 321 and 403.
    			tPackageButton.setPosition(posFromXIB((i-1)*82+75, 160));
    			GameUnit.scale(tPackageButton, GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
    			
    			// Only the last package gets the crown, centred on the top edge of its button at z
    			// 10.
    			if(i == packageCount && mCrownPath != null) //best value
    			{
    				mCrownImage = new DCSprite(mCrownPath);
    				mCrownImage.setScale(1f);
    				mCrownImage.setAnchorPoint(0.5f, 0.5f);
    				mCrownImage.setPosition(tPackageButton.getContentSize().width/2, tPackageButton.getContentSize().height);
    				tPackageButton.addChild(mCrownImage, 10);
    			}

    			CGSize buttonSize;
    			// Labels are laid out against the price sprite when it exists, because
    			// setupInfoLabels moved the quantity label onto it.
    			DCSprite buttonSprite = packagePriceButtonSpritesMap.get(i);
    			if(buttonSprite != null) {
    				buttonSize = buttonSprite.getContentSize();
    			} else {
    				buttonSize = tPackageButton.getContentSize();
    			}
    			CCLabel_iPhone quantityLabel = packageQuantityLabel.get(i);

    			if(quantityLabel != null)
    			{
                    ccColor3B color;
					switch (i) {
						case 1:
							color = ccColor3B.ccc3(145, 48, 58);
							break;
						case 2:
							color = ccColor3B.ccc3(145, 48, 58);
							break;
						case 3:
							color = ccColor3B.ccc3(145, 48, 58);
							break;
						case 4:
							color = ccColor3B.ccc3(145, 48, 58);
							break;
						case 5:
							color = ccColor3B.ccc3(145, 48, 58);
							break;
						default:
							color = ccColor3B.ccc3(145, 48, 58);
					}
    				
    				quantityLabel.setColor(color);
			    	// Shows the package's point count, e.g. 100 points becomes "x 100".
			    	quantityLabel.setString("x "+ Integer.toString(InAppPurchaseManager.sharedManager().getInAppPurchasePackage(i).points));
    				quantityLabel.setPosition(buttonSize.width*0.5f, buttonSize.height*0.72f);
    			}

				CCLabel_iPhone priceLabel = packagePriceLabel.get(i);
				if(priceLabel != null){
					priceLabel.setPosition(buttonSize.width*0.5f, buttonSize.height*0.37f);
				}

    		}
    	}
    	
    	// With both kinds of takeover, the second setPosition decides: video at x 140 and offers
    	// at x 340. Otherwise both share the centre position.
    	if(hasVideoTakeover && hasOtherTakeover)
    	{
	        if(mVideoButton != null)
	        {
	            mVideoButton.setPosition(posFromXIB(242, 244));
	            mVideoButton.setPosition(posFromXIB(140, 264));
	        }
	        if(mOfferButton != null)
	        {
	            mOfferButton.setPosition(posFromXIB(242, 244));
	        	mOfferButton.setPosition(posFromXIB(340, 264));
	        }
    	}
    	else
    	{
    		if(mVideoButton != null)
	        {
	            mVideoButton.setPosition(posFromXIB(240, 264));
	        }
	        if(mOfferButton != null)
	        {
	        	mOfferButton.setPosition(posFromXIB(240, 264));
	        }
    	}
    }
    
    public void setViewScale(float s)
    {
    	// Every direct child gets scale s, then the video and offer buttons are set to 90% of s.
    	for(CCNode c : children_)
        {
        	c.setScale(s);
        }
    	if(mVideoButton != null)
        {
        	mVideoButton.setScale(s*0.9f);
        }
        if(mOfferButton != null)
        {
        	mOfferButton.setScale(s*0.9f);
        }
    }
    
    @Override
    public void showView()
    {
    	// The scale is applied before the base view is shown.
    	setViewScale(GameUnit.getImageScale().height);
        super.showView();
    }
    
    @Override
    public void updatePoints()
    {
        if(_ppLabel != null)
          _ppLabel.setString(""+GamePointManager.sharedManager().gamePoint());
    }
    
    protected void checkVideos()
    {
        // Both event names are reset here before being used to query takeovers.
        APP_EVENT_VIDEO_OFFERS = "video_offers";
        APP_EVENT_OTHER_OFFERS = "other_offers";
        hasVideoTakeover = GalnofenWrapper.hasTakeover(APP_EVENT_VIDEO_OFFERS); //check if there are any video offers
        hasOtherTakeover =  GalnofenWrapper.hasTakeover(APP_EVENT_OTHER_OFFERS); //check if there are any other offers
    }
    
    @Override
	public boolean ccTouchesBegan(MotionEvent event)
	{
	    // Touches on visible takeover buttons are only reported here; the event still reaches the
	    // superclass below.
	    if(mVideoButton != null && mVideoButton.containsTouch(event) && mVideoButton.getVisible())
	    {
	    	GalnofenWrapper.reportAppEvent(APP_EVENT_VIDEO_OFFERS);
	    }
	    if(mOfferButton != null && mOfferButton.containsTouch(event) && mOfferButton.getVisible())
	    {
	        GalnofenWrapper.reportAppEvent(APP_EVENT_OTHER_OFFERS);
	    }
	    
        // start a purchase when a package's price sprite is touched
        for(int i=1; i<=packageCount; i++)
        {
        	DCSprite packagePriceButtonSprite = packagePriceButtonSpritesMap.get(i);
		    CCButton tPackageButton = packageButtons.get(i);
		    // A purchase needs an existing, unlocked package button and a visible price sprite
		    // that contains the touch.
		    if(tPackageButton != null && !tPackageButton.getIsLocked() && (packagePriceButtonSprite != null && packagePriceButtonSprite.containsTouch(event) && packagePriceButtonSprite.getVisible()))
			    {
			    	if(!Utilities.haveInternetConnection())
			    	{
			    		Utilities.showInternetConnectionAlert();
			    		// Without a connection, an alert is shown and the method returns at once,
			    		// so no later package is checked.
			    		return super.ccTouchesBegan(event);
			    	}
				    else {
					    Log.i("iap", "pk" + tPackageButton.getTag());
					    tPackageButton.buttonAnimation();
					    // The purchase is keyed by the button's tag, not by the loop index.
					    this.purchaseOnClick(tPackageButton.getTag());
				    }
			    }
        }
	    // Every touch is passed on to the superclass after the checks above.
	    return super.ccTouchesBegan(event);
	}
    
    @Override
    public void lockInAppButtons(boolean lock)
    {
        super.lockInAppButtons(lock);
        // Takeover buttons are disabled while the in-app buttons are locked, and enabled again on
        // unlock.
        if(mVideoButton != null)
            mVideoButton.setButtonEnable(!lock);
        if(mOfferButton != null)
            mOfferButton.setButtonEnable(!lock);
    }

	@Override
	public void update(float deltaTime)
	{
		super.update(deltaTime);

		if(!bLocalizedPriceAcquired){
			Map<String, VirtualGood> virtualGoodCache = GalnofenWrapper.getInstance().getVirtualGoodCache();

			// replace the default prices with the store's localized ones once they are available
			if(virtualGoodCache != null && virtualGoodCache.size() >= packageCount && packagePriceLabel.size() >= packageCount){
				// Runs only when the cache and the label map each hold at least packageCount
				// entries.
				for(int i=1; i<=packageCount; ++i){
					CCLabel_iPhone label = packagePriceLabel.get(i);
					if(label != null){
						// Cache keys are the package numbers as strings, "1" to packageCount.
						VirtualGood virtualGood = virtualGoodCache.get(Integer.toString(i));
						if(virtualGood != null){
							AppStoreLocalizedData data = virtualGood.getAppStoreLocalizedData();
							if(data != null){
								PriceAndCurrency pAndC = data.getPriceAndCurrency();
								String price = pAndC.getPrice();
								label.setString(price);
							}
						}
					}
				}
				// The flag is set after a single pass. Labels whose good or localized data was
				// absent keep their default price.
				bLocalizedPriceAcquired = true;
			}
		}
	}
}
