/*
 * Shop item cell whose buy button sits inside the item background, with the item picture at the
 * top. The price icon and cost label are added as children of the buy button. setupPriceIcon and
 * setupCostLbl attach their nodes only if setupItemImage has already created mBuyButtonImage. Both
 * scale their nodes by the inverse of the button's scale to cancel what the button passes down.
 */
package com.sd.google.helloKittyCafe;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.stage.CCStageShopItem;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.types.CGSize;

public class FruitCCStageShopItem extends CCStageShopItem
{
	/**
	 * Set in onConfigureImagePaths; a null path skips the button, and then neither the price icon
	 * nor the cost label is attached.
	 */
	protected String 	mBuyButtonImagePath;
	protected DCSprite 	mBuyButtonImage;
	
	public FruitCCStageShopItem()
	{
		super();
	}
	
	public FruitCCStageShopItem(float w, float h, String category, String itemImageName, int dnaUnlockID, int gamePointCost, int moneyCost, int inventory, boolean lock, int unLockLevel, boolean beingUsed, boolean newItem)
	{
		super(w, h, category, itemImageName, dnaUnlockID, gamePointCost, moneyCost, inventory, lock, unLockLevel, beingUsed, newItem);
	}
	
	@Override
	protected void onConfigureImagePaths()
	{
		mOwnedItemBGImage = "item_bg_buy.png";
		mBuyItemBGImage = "item_bg_buy.png";
		
		mLockImagePath = "icon_lock.png";
		mLockDimImagePath = "black.png";
		mUnlockLevelLblFont = TextFormatManager.sharedManager().getTextFormat("ARIAL_BOLD_11");
		mGamePointIconImagePath = "icon_point.png";
		mMoneyIconImagePath = "icon_money.png";
		
		mCostLblFont = TextFormatManager.sharedManager().getTextFormat("ARIAL_BOLD_12_WHITE");
		
		mInventoryLblFont = TextFormatManager.sharedManager().getTextFormat("ARIAL_BOLD_14");
		
		mUsingIconImagePath = "icon_used.png";
		mBuyIconImagePath = null;
		mNewIconImagePath = "icon_new.png";
		
		mBuyButtonImagePath = "Btn_base_01.png";
		
	}
	
	@Override
	protected  void setupItemImage()
	{
		if (mBuyButtonImagePath != null)
		{
			mBuyButtonImage = new DCSprite(mBuyButtonImagePath);
			// Placed at centre x and 15% of the background height, and scaled to 80% of the
			// background width: a 100-wide background with a 160-wide button gives 0.5.
			mBuyButtonImage.setPosition(mBGImage.getContentSize().width/2, mBGImage.getContentSize().height * 0.15f);
			mBuyButtonImage.setScale((mBGImage.getContentSize().width * 0.8f) / mBuyButtonImage.getContentSize().width);
			mBuyButtonImage.setAnchorPoint(0.5f, 0.5f);
			mBGImage.addChild(mBuyButtonImage);
		}
		
		if (mItemImageName != null)
		{
			CGSize bgSize = mBGImage.getContentSize();
			// The picture is 75% of the background width tall (60% for wall_floor), anchored
			// top-centre 2 units below the top; 75 over a 150-high image gives scale 0.5.
			float imageHeight = bgSize.width * 0.75f;
			
			if (mCategory.equals("wall_floor"))
				imageHeight = bgSize.width * 0.6f;
			
			mItemImage = new DCSprite(mItemImageName);
			mItemImage.setPosition(mBGImage.getContentSize().width/2, mBGImage.getContentSize().height-2);
			mItemImage.setScale(imageHeight / mItemImage.getContentSize().height);
			mItemImage.setAnchorPoint(0.5f, 1.0f);
			mBGImage.addChild(mItemImage);
		}
	}
	
	@Override
	protected void setupPriceIcon()
	{
		//	Price Icon
		if (mGamePoint > 0 && mGamePointIconImagePath != null)
		{//add point icon
			mPriceIconImage = new DCSprite(mGamePointIconImagePath);
		}
		else if (mMoney > 0 && mMoneyIconImagePath != null)
		{//add money icon
			mPriceIconImage = new DCSprite(mMoneyIconImagePath);
		}
		
		if (mPriceIconImage != null && mBuyButtonImage != null) 
		{
			mPriceIconImage.setAnchorPoint(0.5f, 0.5f);
			CGSize buyBtnSize = mBuyButtonImage.getContentSize();
			mPriceIconImage.setPosition(buyBtnSize.width*0.2f, buyBtnSize.height*0.6f);
			// Undoes the button's inherited scale, so with a button scale of 0.5 the icon gets 2
			// and draws at native size.
			mPriceIconImage.setScale(1/mBuyButtonImage.getScale());
			mBuyButtonImage.addChild(mPriceIconImage);
		}
	}
	
	@Override
	protected void setupCostLbl()
	{
		//	Cost Label
		if (mCostLblFont != null) 
		{
			boolean isFloor = false;
			
			// An owned or in-use wall_floor item shows the owned text centred at 50% of the button
			// width instead of the price at 60% beside the icon.
			if (mCategory.equals("wall_floor") && (mInventory > 0 || mIsUsing))
			{
				mCostLbl = CCLabel_iPhone.makeLabel(GameSetting.getContext().getString(R.string.ui_item_owned), mCostLblFont.dimensions, mCostLblFont.alignment, mCostLblFont.fontFile, mCostLblFont.fontSize, mCostLblFont.color);
				isFloor = true;
			}
			else if (mGamePoint > 0)
			{
				mCostLbl = CCLabel_iPhone.makeLabel(Integer.toString(mGamePoint), mCostLblFont.dimensions, mCostLblFont.alignment, mCostLblFont.fontFile, mCostLblFont.fontSize, mCostLblFont.color);
			}
			else if (mMoney > 0) 
			{
				mCostLbl = CCLabel_iPhone.makeLabel(Integer.toString(mMoney), mCostLblFont.dimensions, mCostLblFont.alignment, mCostLblFont.fontFile, mCostLblFont.fontSize, mCostLblFont.color);
			}
			
			if (mCostLbl != null && mBuyButtonImage != null)
			{
				mCostLbl.setAnchorPoint(0.5f, 0.5f);
				CGSize buyBtnSize = mBuyButtonImage.getContentSize();
				mCostLbl.setPosition(isFloor ? buyBtnSize.width * 0.5f : buyBtnSize.width * 0.6f, buyBtnSize.height * 0.6f);
				mCostLbl.setScale(1/mBuyButtonImage.getScale());
				mBuyButtonImage.addChild(mCostLbl);
			}
		}
	}

	@Override
	protected void setupInventoryLbl()
	{
		super.setupInventoryLbl();
		
		if (mInventoryLbl != null)
		{
			// Keeps the base x and puts the label 60 units below the top of the background.
			mInventoryLbl.setPosition(mInventoryLbl.getPosition().x, 
					mBGImage.getContentSize().height - 60);
		}
	}
}
