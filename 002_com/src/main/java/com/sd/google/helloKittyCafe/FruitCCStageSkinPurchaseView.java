/*
 * Customises an inherited purchase dialog. onConfigureImagePaths fills in image paths and text
 * formats, and setupInfoLabelsAndImages then builds sprites, buttons and labels onto mBGImage from
 * those fields. Layout branches on GameUnit.isUsingHD(), and each mode has its own hard-coded
 * coordinates. A positive mGamePoint selects the game-point bar; otherwise the get-more-money
 * button path is tried. After layout it calls checkEnoughMoney and then retitles the money button
 * label.
 */
package com.sd.google.helloKittyCafe;

import android.util.Log;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStageSkinPurchaseView;
import com.velvovan.gamepointmanager.GamePointManager;

import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class FruitCCStageSkinPurchaseView extends CCStageSkinPurchaseView
{

	@Override
	public void onConfigureImagePaths()
	{
		Log.d("store", "setuppath");
		mBGImagePath = "bg_buy.png";
		mConfirmBtnImagePath = "btn_yes.png";
		mCancelBtnImagePath = "Btn_X.png";

		// Formats are looked up by key from FruitTextFormatManager's shared instance;
		// setupInfoLabelsAndImages skips any label whose font field is null.
		mAmountLblFont = FruitTextFormatManager.sharedManager().getTextFormat("DEFAULT_18");
		mTotalLblFont = FruitTextFormatManager.sharedManager().getTextFormat("SKIN_TOTAL_DEFAULT_24");

		mCurGamePointLblFont = FruitTextFormatManager.sharedManager().getTextFormat("DEFAULT_18");
		mMoneyPlusBtnLblFont = FruitTextFormatManager.sharedManager().getTextFormat("DEFAULT_18");

		mMoneyIconImagePath = "point_small.png";
		mCurGamePointBgPath = "btn_get_point.png";
	
        // Only non-HD mode sets the plus-button image here. In HD mode mGamePointPlusBtnPath keeps
        // whatever value it already had, and the plus button is built later only when that path is
        // non-null.
        if (GameUnit.isUsingHD() == false)
        {
            mGamePointPlusBtnPath = "Btn_plus.png";
        }
        
		// No "Get More Money" button
		mGetMoreMoneyBtnImagePath = null;

	}




	/**
	 * Every element hangs off mBGImage, or off a sprite already on it, so mBGImage must exist
	 * before this runs; vertical positions are measured down from its top edge using its content
	 * height.
	 */
	@Override
    protected void setupInfoLabelsAndImages()
	{

		if (GameUnit.isUsingHD() == false) {
	        // Setup item image
	        if (mItemImagePath != null)
	        {
	            mItemImage = new DCSprite(mItemImagePath);
	            // Scales the item to a fixed 40-unit height whatever its source size, so an
	            // 80-tall image gets scale 0.5.
	            mItemImage.setScale(40f/mItemImage.getContentSize().height);
	            mItemImage.setAnchorPoint(0, 0);
	            // With anchor (0,0) this places the item's bottom-left corner 14 units in and 65
	            // below the background's top.
	            mItemImage.setPosition(14, mBGImage.getContentSize().height-65);
	            mBGImage.addChild(mItemImage);
	        }

	        // Setup current game point, or money plus button
	        if (mGamePoint>0)
	        {

	            // Setup money icon
	            if (mMoneyIconImagePath != null)
	            {
	                mMoneyIcon = new DCSprite(mMoneyIconImagePath);
	                mMoneyIcon.setScale(1);
	                mMoneyIcon.setAnchorPoint(0,0);
	                mMoneyIcon.setPosition(119, mBGImage.getContentSize().height-58);
	                mBGImage.addChild(mMoneyIcon);
	            }

	            // Setup current game point background
	            if (mCurGamePointBgPath != null)
	            {
	                 mCurGamePointBg = new DCSprite(mCurGamePointBgPath);
	                mCurGamePointBg.setScale(0.8f);
	                mCurGamePointBg.setAnchorPoint(0, 0.5f);
	                // Anchor (0, 0.5) starts the bar at x 50 and centres it vertically 10 units
	                // below the background's top edge.
	                mCurGamePointBg.setPosition(50, mBGImage.getContentSize().height-10);
	                mBGImage.addChild(mCurGamePointBg);
	                
	                
	                // Setup plus button for game point background
	                if (mGamePointPlusBtnPath != null)
	                {
	                    mGamePointPlusBtn = new CCButton(mGamePointPlusBtnPath);
	                    // Scales the plus button to 30 units wide, so a 60-wide image gets scale
	                    // 0.5.
	                    mGamePointPlusBtn.setScale((30f/mGamePointPlusBtn.getContentSize().width));
	                    mGamePointPlusBtn.setAnchorPoint(1, 0);
	                    // Anchor (1,0) at (bar width, 0) pins the button's bottom-right corner to
	                    // the bar's bottom-right corner.
	                    mGamePointPlusBtn.setPosition(mCurGamePointBg.getContentSize().width, 0);
	                    mCurGamePointBg.addChild(mGamePointPlusBtn);
	                }
	                
	                // Setup current game point label
	                if (mCurGamePointLblFont != null)
	                {
	                    // Shows the player's balance from GamePointManager, not mGamePoint, which
	                    // serves below as the per-item multiplier for the total.
	                    mCurGamePointLbl = CCLabel_iPhone.makeLabel(Integer.toString(GamePointManager.sharedManager().gamePoint()), mCurGamePointLblFont);
	                    mCurGamePointLbl.setScale(1.0f);
	                    mCurGamePointLbl.setAnchorPoint(0.5f, 0.5f);
	                    // Centred half a UNIT_SIZE width right of the bar's middle. Z order 1
	                    // draws it above the plus button, which was added at the default order.
	                    mCurGamePointLbl.setPosition(mCurGamePointBg.getContentSize().width/2 + GameUnit.UNIT_SIZE.width*0.5f, mCurGamePointBg.getContentSize().height/2);
	                    mCurGamePointBg.addChild(mCurGamePointLbl, 1);
	                }
	            }

	        }
	        else
	        {
	            // Reached when mGamePoint is not positive; nothing is built here while the path
	            // stays null as onConfigureImagePaths sets it.
	            if (mGetMoreMoneyBtnImagePath != null)
	            {
	                mGetMoreMoneyBtn = new CCButton(mGetMoreMoneyBtnImagePath);
	                mGetMoreMoneyBtn.setScale(0.8f);
	                mGetMoreMoneyBtn.setAnchorPoint(0, 0.5f);
	                mGetMoreMoneyBtn.setPosition(50, mBGImage.getContentSize().height-10);
	                mBGImage.addChild(mGetMoreMoneyBtn);
	                
	                if (mMoneyPlusBtnLblFont != null)
	                {
	                    mMoneyPlusBtnLbl = CCLabel_iPhone.makeLabel("GET MORE MONEY", mMoneyPlusBtnLblFont);
	                    mMoneyPlusBtnLbl.setScale(1.0f);
	                    mMoneyPlusBtnLbl.setAnchorPoint(0.5f, 0.5f);
	                    mMoneyPlusBtnLbl.autoScale = true;
	                    mMoneyPlusBtnLbl.setPosition(mGetMoreMoneyBtn.getContentSize().width*0.6f, mGetMoreMoneyBtn.getContentSize().height * 0.58f);
	                    mMoneyPlusBtnLbl.dimensions = CGSize.make(mGetMoreMoneyBtn.getContentSize().width*0.6f, mGetMoreMoneyBtn.getContentSize().height/2);
	                    // setLabel receives the same position and box the label was given: centred
	                    // at 60% width and 58% height, with a box 60% as wide and half as tall as
	                    // the button.
	                    mGetMoreMoneyBtn.setLabel(mMoneyPlusBtnLbl, mMoneyPlusBtnLbl.getPosition(), mMoneyPlusBtnLbl.dimensions);
	                }
	                
	            }
	        }

		    // Setup amount label
	        if (mAmountLblFont != null)
	        {
	            mAmountLbl = new CCLabel_iPhone(Integer.toString(mAmount), mAmountLblFont);
	            mAmountLbl.setColor(ccColor3B.ccBLACK);
	            mAmountLbl.setScale(1);
	            mAmountLbl.setAnchorPoint(0.5f, 0.5f);
	            // With a centre anchor, adding half the width and height puts the label's
	            // bottom-left corner at (85, top minus 54); a label 20 wide is centred at x 95.
	            mAmountLbl.setPosition(85+mAmountLbl.getContentSize().width/2, mBGImage.getContentSize().height-54+mAmountLbl.getContentSize().height/2);
	            mBGImage.addChild(mAmountLbl);
	        }

	        // Setup total label
	        if (mTotalLblFont != null)
	        {
	            // Total is count times unit price, with game points taking precedence over money.
	            // For example, mAmount 3 and mGamePoint 50 show 150. The product is an int and
	            // wraps past Integer.MAX_VALUE.
	            if (mGamePoint>0)
	            {
	                mTotalLbl = new CCLabel_iPhone(Integer.toString(mAmount * mGamePoint), mTotalLblFont);
	            }
	            else if (mMoney > 0)
	            {
	                mTotalLbl = new CCLabel_iPhone(Integer.toString(mAmount * mMoney), mTotalLblFont);
	            }

	            // When neither price is positive no label is created here, and this check skips
	            // placement.
	            if (mTotalLbl != null)
	            {
	                mTotalLbl.setColor(ccColor3B.ccBLACK);
	                mTotalLbl.setScale(1);
	                mTotalLbl.setAnchorPoint(1f, 0.5f);
	                // Anchor (1, 0.5) puts the label's right edge at x 175 and its bottom edge 52
	                // below the top.
	                mTotalLbl.setPosition(175, mBGImage.getContentSize().height-52+mTotalLbl.getContentSize().height/2);
	                mBGImage.addChild(mTotalLbl);
	            }

	        }
		}
		else
		{
	        // Setup item image
	        if (mItemImagePath != null)
	        {
	            mItemImage = new DCSprite(mItemImagePath);
	            // HD mode doubles the item height to 80 units and centres it vertically 87 below
	            // the top.
	            mItemImage.setScale(80f/mItemImage.getContentSize().height);
	            mItemImage.setAnchorPoint(0, 0.5f);
	            mItemImage.setPosition(15, mBGImage.getContentSize().height-87);
	            mBGImage.addChild(mItemImage);
	        }

	        // Setup current game point, or money plus button
	        if (mGamePoint>0)
	        {

	            // Setup money icon
	            if (mMoneyIconImagePath != null)
	            {
	                mMoneyIcon = new DCSprite(mMoneyIconImagePath);
	                mMoneyIcon.setScale(1);
	                mMoneyIcon.setAnchorPoint(0.5f,0.5f);
	                // Centre anchor puts the icon's middle at x 256 on the same row as the item
	                // image.
	                mMoneyIcon.setPosition(256, mBGImage.getContentSize().height-88);
	                mBGImage.addChild(mMoneyIcon);
	            }

	            // Setup current game point background
	            if (mCurGamePointBgPath != null)
	            {
	                 mCurGamePointBg = new DCSprite(mCurGamePointBgPath);
	                mCurGamePointBg.setScale(1f);
	                mCurGamePointBg.setAnchorPoint(0.5f, 0.5f);
	                // Centred on the background's top edge, so the bar straddles that border.
	                mCurGamePointBg.setPosition(185, mBGImage.getContentSize().height);
	                mBGImage.addChild(mCurGamePointBg);
	                
	                
	                // Setup plus button for game point background
	                if (mGamePointPlusBtnPath != null)
	                {
	                    mGamePointPlusBtn = new CCButton(mGamePointPlusBtnPath);
	                    // Unlike the non-HD branch, no scale is applied, so the button keeps its
	                    // image size.
	                    mGamePointPlusBtn.setAnchorPoint(1, 0);
	                    mGamePointPlusBtn.setPosition(mCurGamePointBg.getContentSize().width, 0);
	                    mCurGamePointBg.addChild(mGamePointPlusBtn);
	                }
	                
	                // Setup current game point label
	                if (mCurGamePointLblFont != null)
	                {
	                    mCurGamePointLbl = CCLabel_iPhone.makeLabel(Integer.toString(GamePointManager.sharedManager().gamePoint()), mCurGamePointLblFont);
	                    mCurGamePointLbl.setScale(1.0f);
	                    mCurGamePointLbl.setAnchorPoint(0.5f, 0.5f);
	                    // Placed at 60% of the bar's width and 58% of its height.
	                    mCurGamePointLbl.setPosition(mCurGamePointBg.getContentSize().width*0.6f, mCurGamePointBg.getContentSize().height * 0.58f);
	                    mCurGamePointBg.addChild(mCurGamePointLbl, 1);
	                }
	            }

	        }
	        else
	        {
	            if (mGetMoreMoneyBtnImagePath != null)
	            {
	                mGetMoreMoneyBtn = new CCButton(mGetMoreMoneyBtnImagePath);
	                mGetMoreMoneyBtn.setScale(1f);
	                mGetMoreMoneyBtn.setAnchorPoint(0.5f, 0.5f);
	                // Same spot as the game-point bar; the mGamePoint test puts exactly one of the
	                // two there.
	                mGetMoreMoneyBtn.setPosition(185, mBGImage.getContentSize().height);
	                mBGImage.addChild(mGetMoreMoneyBtn);
	                
	                if (mMoneyPlusBtnLblFont != null)
	                {
	                    mMoneyPlusBtnLbl = CCLabel_iPhone.makeLabel("GET MORE MONEY", mMoneyPlusBtnLblFont);
	                    mMoneyPlusBtnLbl.setScale(1.0f);
	                    mMoneyPlusBtnLbl.setAnchorPoint(0.5f, 0.5f);
	                    mMoneyPlusBtnLbl.autoScale = true;
	                    mMoneyPlusBtnLbl.setPosition(mGetMoreMoneyBtn.getContentSize().width/2, mGetMoreMoneyBtn.getContentSize().height / 2);
	                    // The HD label stays centred on the button but gets a wider box, 85% of
	                    // the button width.
	                    mMoneyPlusBtnLbl.dimensions = CGSize.make(mGetMoreMoneyBtn.getContentSize().width*0.85f, mGetMoreMoneyBtn.getContentSize().height/2);
	                    mGetMoreMoneyBtn.setLabel(mMoneyPlusBtnLbl, mMoneyPlusBtnLbl.getPosition(), mMoneyPlusBtnLbl.dimensions);
	                }
	                
	            }
	        }

		    // Setup amount label
	        if (mAmountLblFont != null)
	        {
	            mAmountLbl = new CCLabel_iPhone(Integer.toString(mAmount), mAmountLblFont);
	            mAmountLbl.setColor(ccColor3B.ccBLACK);
	            mAmountLbl.setScale(1);
	            mAmountLbl.setAnchorPoint(0.5f, 0.5f);
	            // Left edge at x 160, centred 87 below the top on the item row.
	            mAmountLbl.setPosition(160+mAmountLbl.getContentSize().width/2, mBGImage.getContentSize().height-87);
	            mBGImage.addChild(mAmountLbl);
	        }

	        // Setup total label
	        if (mTotalLblFont != null)
	        {
	            if (mGamePoint>0)
	            {
	                mTotalLbl = new CCLabel_iPhone(Integer.toString(mAmount * mGamePoint), mTotalLblFont);
	            }
	            else if (mMoney > 0)
	            {
	                mTotalLbl = new CCLabel_iPhone(Integer.toString(mAmount * mMoney), mTotalLblFont);
	            }

	            if (mTotalLbl != null)
	            {
	                mTotalLbl.setColor(ccColor3B.ccBLACK);
	                mTotalLbl.setScale(1);
	                mTotalLbl.setAnchorPoint(1f, 0.5f);
	                // Right edge at x 400 on the same row as the amount label.
	                mTotalLbl.setPosition(400, mBGImage.getContentSize().height-87);
	                mBGImage.addChild(mTotalLbl);
	            }

	        }
		}

        // Called only after either layout has finished, so every element built above already
        // exists when it runs.
        checkEnoughMoney();

        // Applies to the label from either branch. localize is set before setString, so the flag
        // is in place when the text changes.
        if (mMoneyPlusBtnLbl != null)
        {
            mMoneyPlusBtnLbl.localize = true;
            mMoneyPlusBtnLbl.setString("GET MORE COINS");
        }
	}
}
