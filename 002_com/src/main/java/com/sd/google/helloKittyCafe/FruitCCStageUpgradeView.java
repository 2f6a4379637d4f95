/*
 * Configures the stage upgrade and shop screen: it sets the image paths, builds a column of five
 * buttons at the left edge (staff, facility, facility skin, wall/floor skin, video), charges for
 * and reports reskin purchases, and takes taps on the video button before the base class sees
 * them. setupButtons calls checkVideos first, so hasVideoTakeover is set before the video button's
 * visibility is chosen. purchaseConfirmed reads modifiedID and selectedSkin, then empties
 * modifiedID and resets the skin's inventory. ccTouchesBegan needs setupButtons to have run,
 * because it reads mVideoButton and mButtonXPosition.
 */
package com.sd.google.helloKittyCafe;

import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GalnofenWrapper;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStageUpgradeView;
import com.velvovan.dcgt.stage.SHOP_STATE;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.prettytemplate.PrettyFacility;
import com.velvovan.prettytemplate.PrettyObstacle;
import com.velvovan.sound.SoundEngine;

import java.util.HashMap;

import org.cocos2d.types.CGSize;

public class FruitCCStageUpgradeView extends CCStageUpgradeView {
	
	/**
	 * Assigned only in setupButtons, and only when mButtonBGPath is non-null; ccTouchesBegan reads
	 * it directly, so setupButtons must run before any touch arrives.
	 */
	protected DCSprite mVideoButton;

	
	/**
	 * Event name sent by videoOnClick; checkVideos sets it again each time the buttons are built.
	 */
	protected String APP_EVENT_VIDEO_OFFERS = "video_offers";
	/**
	 * Read once, when the video button is created, to set its visibility; checkVideos sets it to
	 * false, so the button starts hidden.
	 */
	protected boolean hasVideoTakeover = false;
	
	@Override
	protected void onConfigureImagePaths() {
		// Every button is drawn on the same base image, and each icon path is laid over that base
		// as a child sprite; a null icon path leaves a bare base.
		mBGImagePath = "black.png";
		mButtonBGPath = "Btn_base.png";
		mStaffIconPath = "Btn_base_x1.png";
		mFacilityIconPath = "Btn_base_x2.png";
		mFacilitySkinIconPath = "Btn_base_x3.png";
		mWallFloorSkinIconPath = "Btn_base_x4.png";
		
	}
	@Override
	protected void setupButtons() 
	{
		// Must come before any button is built, since the video button's visibility reads
		// hasVideoTakeover.
		checkVideos();
		
		// The non-HD layout places the buttons 44 units apart, starting 57 units below the top of
		// the screen; the HD branch uses 88-unit steps starting at 152.
		if (!GameUnit.isUsingHD())
		{
			CGSize stageSize = GameUnit.getDeviceScreenSize();
			// Create the staffButton Button
			if (mButtonBGPath != null)
			{
				mStaffButton = new DCSprite(mButtonBGPath);
				if (mStaffIconPath != null)
				{
					DCSprite staffIcon = new DCSprite(mStaffIconPath);
					staffIcon.setScale(1);
					// The icon's anchor point at x 1.2 is placed on the button's right edge, so
					// the icon's right side ends 0.2 icon widths inside that edge.
					staffIcon.setAnchorPoint(1.2f, 0.5f);
					staffIcon.setPosition(mStaffButton.getContentSize().width, mStaffButton.getContentSize().height / 2);
					mStaffButton.addChild(staffIcon);
				}
				// The scale is 0.9 of the device image scale; an image scale of 2.0 gives 1.8.
				mStaffButton.setScale(GameUnit.getImageScale().width * 0.9f);
				mStaffButton.setAnchorPoint(0.5f, 0.5f);
				// Offsets are multiplied by the scale: at 1.8 the centre sits 57*1.8 = 102.6 below
				// the top and 18 units left of the screen edge, so part of the button lies
				// off-screen.
				mStaffButton.setPosition(-10 * mStaffButton.getScaleX(), stageSize.height - 57 * mStaffButton.getScaleY());
				addChild(mStaffButton, 1);
				mStaffButton.setVisible(true);
			}
			
			// Create the facilityButton Button
			if (mButtonBGPath != null)
			{
				mFacilityButton = new DCSprite(mButtonBGPath);
				if (mFacilityIconPath != null)
				{
					DCSprite facilityIcon = new DCSprite(mFacilityIconPath);
					facilityIcon.setScale(1);
					facilityIcon.setAnchorPoint(1.2f, 0.5f);
					facilityIcon.setPosition(mFacilityButton.getContentSize().width, mFacilityButton.getContentSize().height / 2);
					mFacilityButton.addChild(facilityIcon);
				}
				mFacilityButton.setScale(GameUnit.getImageScale().width * 0.9f);
				mFacilityButton.setAnchorPoint(0.5f, 0.5f);
				// This uses the staff button's scale, which matches this button's own; the staff
				// button exists here because every block checks the same mButtonBGPath.
				mFacilityButton.setPosition(-10 * mStaffButton.getScaleX(), stageSize.height - 101 * mStaffButton.getScaleY());
				addChild(mFacilityButton, 1);
				mFacilityButton.setVisible(true);
			}
			
			// Create the FacilitySkinButton Button
			if (mButtonBGPath != null)
			{
				mFacilitySkinButton = new DCSprite(mButtonBGPath);
				if (mFacilitySkinIconPath != null)
				{
					DCSprite FacilitySkinIcon = new DCSprite(mFacilitySkinIconPath);
					FacilitySkinIcon.setScale(1);
					FacilitySkinIcon.setAnchorPoint(1.2f, 0.5f);
					FacilitySkinIcon.setPosition(mFacilitySkinButton.getContentSize().width, mFacilitySkinButton.getContentSize().height / 2);
					mFacilitySkinButton.addChild(FacilitySkinIcon);
				}
				mFacilitySkinButton.setScale(GameUnit.getImageScale().width * 0.9f);
				mFacilitySkinButton.setAnchorPoint(0.5f, 0.5f);
				mFacilitySkinButton.setPosition(-10 * mStaffButton.getScaleX(), stageSize.height - 145 * mStaffButton.getScaleY());
				addChild(mFacilitySkinButton, 1);
				mFacilitySkinButton.setVisible(true);
			}
			
			// Create the WallFloor Button
			if (mButtonBGPath != null)
			{
				mWallFloorSkinButton = new DCSprite(mButtonBGPath);
				if (mWallFloorSkinIconPath != null)
				{
					DCSprite wallFloorSkinIcon = new DCSprite(mWallFloorSkinIconPath);
					wallFloorSkinIcon.setScale(1);
					wallFloorSkinIcon.setAnchorPoint(1.2f, 0.5f);
					wallFloorSkinIcon.setPosition(mWallFloorSkinButton.getContentSize().width, mWallFloorSkinButton.getContentSize().height / 2);
					mWallFloorSkinButton.addChild(wallFloorSkinIcon);
				}
				mWallFloorSkinButton.setScale(GameUnit.getImageScale().width * 0.9f);
				mWallFloorSkinButton.setAnchorPoint(0.5f, 0.5f);
				mWallFloorSkinButton.setPosition(-10 * mStaffButton.getScaleX(), stageSize.height - 189 * mStaffButton.getScaleY());
				addChild(mWallFloorSkinButton, 1);
				mWallFloorSkinButton.setVisible(true);
			}
			
			// Create the mVideo Button
			if (mButtonBGPath != null)
			{
				// The video icon path is fixed here, not set in onConfigureImagePaths.
				mVideoButton = new DCSprite(mButtonBGPath);
				DCSprite mVideoIcon = new DCSprite("common_ads/Btn_base_video.png");
				mVideoIcon.setScale(1);
				mVideoIcon.setAnchorPoint(1.2f, 0.5f);
				mVideoIcon.setPosition(mVideoButton.getContentSize().width, mVideoButton.getContentSize().height / 2);
				mVideoButton.addChild(mVideoIcon);
				mVideoButton.setScale(GameUnit.getImageScale().width * 0.9f);
				mVideoButton.setAnchorPoint(0.5f, 0.5f);
				mVideoButton.setPosition(-10 * mStaffButton.getScaleX(), stageSize.height - 233 * mStaffButton.getScaleY());
				addChild(mVideoButton, 1);
				// The button is visible only if checkVideos set hasVideoTakeover.
				mVideoButton.setVisible(hasVideoTakeover);
				
				
				// ccTouchesBegan accepts a tap on the video button only while its x still equals
				// this value.
				mButtonXPosition = mStaffButton.getPosition().x;
			}
		}
		
		else
		{
			// Same build steps as the non-HD branch; only the vertical offsets differ.
			CGSize stageSize = GameUnit.getDeviceScreenSize();
			// Create the staffButton Button
			if (mButtonBGPath != null)
			{
				mStaffButton = new DCSprite(mButtonBGPath);
				if (mStaffIconPath != null)
				{
					DCSprite staffIcon = new DCSprite(mStaffIconPath);
					staffIcon.setScale(1);
					staffIcon.setAnchorPoint(1.2f, 0.5f);
					staffIcon.setPosition(mStaffButton.getContentSize().width, mStaffButton.getContentSize().height / 2);
					mStaffButton.addChild(staffIcon);
				}
				mStaffButton.setScale(GameUnit.getImageScale().width * 0.9f);
				mStaffButton.setAnchorPoint(0.5f, 0.5f);
				// With a scale of 1.8, the centre sits 152*1.8 = 273.6 below the top.
				mStaffButton.setPosition(-10 * mStaffButton.getScaleX(), stageSize.height - 152 * mStaffButton.getScaleY());
				addChild(mStaffButton, 1);
				mStaffButton.setVisible(true);
			}
			
			// Create the facilityButton Button
			if (mButtonBGPath != null)
			{
				mFacilityButton = new DCSprite(mButtonBGPath);
				if (mFacilityIconPath != null)
				{
					DCSprite facilityIcon = new DCSprite(mFacilityIconPath);
					facilityIcon.setScale(1);
					facilityIcon.setAnchorPoint(1.2f, 0.5f);
					facilityIcon.setPosition(mFacilityButton.getContentSize().width, mFacilityButton.getContentSize().height / 2);
					mFacilityButton.addChild(facilityIcon);
				}
				mFacilityButton.setScale(GameUnit.getImageScale().width * 0.9f);
				mFacilityButton.setAnchorPoint(0.5f, 0.5f);
				mFacilityButton.setPosition(-10 * mStaffButton.getScaleX(), stageSize.height - 240 * mStaffButton.getScaleY());
				addChild(mFacilityButton, 1);
				mFacilityButton.setVisible(true);
			}
			
			// Create the FacilitySkinButton Button
			if (mButtonBGPath != null)
			{
				mFacilitySkinButton = new DCSprite(mButtonBGPath);
				if (mFacilitySkinIconPath != null)
				{
					DCSprite FacilitySkinIcon = new DCSprite(mFacilitySkinIconPath);
					FacilitySkinIcon.setScale(1);
					FacilitySkinIcon.setAnchorPoint(1.2f, 0.5f);
					FacilitySkinIcon.setPosition(mFacilitySkinButton.getContentSize().width, mFacilitySkinButton.getContentSize().height / 2);
					mFacilitySkinButton.addChild(FacilitySkinIcon);
				}
				mFacilitySkinButton.setScale(GameUnit.getImageScale().width * 0.9f);
				mFacilitySkinButton.setAnchorPoint(0.5f, 0.5f);
				mFacilitySkinButton.setPosition(-10 * mStaffButton.getScaleX(), stageSize.height - 328 * mStaffButton.getScaleY());
				addChild(mFacilitySkinButton, 1);
				mFacilitySkinButton.setVisible(true);
			}
			
			// Create the WallFloor Button
			if (mButtonBGPath != null)
			{
				mWallFloorSkinButton = new DCSprite(mButtonBGPath);
				if (mWallFloorSkinIconPath != null)
				{
					DCSprite wallFloorSkinIcon = new DCSprite(mWallFloorSkinIconPath);
					wallFloorSkinIcon.setScale(1);
					wallFloorSkinIcon.setAnchorPoint(1.2f, 0.5f);
					wallFloorSkinIcon.setPosition(mWallFloorSkinButton.getContentSize().width, mWallFloorSkinButton.getContentSize().height / 2);
					mWallFloorSkinButton.addChild(wallFloorSkinIcon);
				}
				mWallFloorSkinButton.setScale(GameUnit.getImageScale().width * 0.9f);
				mWallFloorSkinButton.setAnchorPoint(0.5f, 0.5f);
				mWallFloorSkinButton.setPosition(-10 * mStaffButton.getScaleX(), stageSize.height - 416 * mStaffButton.getScaleY());
				addChild(mWallFloorSkinButton, 1);
				mWallFloorSkinButton.setVisible(true);
			}
			
			// Create the mVideo Button
			if (mButtonBGPath != null)
			{
				mVideoButton = new DCSprite(mButtonBGPath);
				DCSprite mVideoIcon = new DCSprite("common_ads/Btn_base_video.png");
				mVideoIcon.setScale(1);
				mVideoIcon.setAnchorPoint(1.2f, 0.5f);
				mVideoIcon.setPosition(mVideoButton.getContentSize().width, mVideoButton.getContentSize().height / 2);
				mVideoButton.addChild(mVideoIcon);
				mVideoButton.setScale(GameUnit.getImageScale().width * 0.9f);
				mVideoButton.setAnchorPoint(0.5f, 0.5f);
				mVideoButton.setPosition(-10 * mStaffButton.getScaleX(), stageSize.height - 504 * mStaffButton.getScaleY());
				addChild(mVideoButton, 1);
				mVideoButton.setVisible(hasVideoTakeover);
				
				
				// Same column x used by the touch check as in the non-HD branch.
				mButtonXPosition = mStaffButton.getPosition().x;
			}
		}
		
	}

	@Override
	public void purchaseConfirmed()
	{
		Log.d("skin","purchaseConfirmed");
		// This first pass only reports the purchase; the second pass below, under the same checks,
		// does the charging and the inventory changes.
		if (shopState == SHOP_STATE.SHOP_RESKIN_DETAIL)
		{
			if (modifiedID.count()!=0)
			{
				// Items being reskinned minus copies already owned: 5 modified with 2 owned gives
				// 3 to buy, while 2 modified with 5 owned gives -3.
				int quantity = modifiedID.count() - selectedSkin.getInventory();
				HashMap<String, String> para = new HashMap<String, String>();
				// Every parameter is sent as a string, so numbers are formatted with %d.
				para.put("DNAID", String.format("%d",selectedSkin.getDnaID()));
				para.put("Category", String.format("%s",selectedSkin.getCategory()));
				para.put("Image", String.format("%s",selectedSkin.getImageName()));
				para.put("quantity", String.format("%d",quantity));
				para.put("StageLevel", String.format("%d",stageViewController.mStage.mLevel));
				para.put("StageDay", String.format("%d",stageViewController.mStage.mDay));
				para.put("CurrentMoney", String.format("%d",stageViewController.mStage.mMoney));
				para.put("CurrentPoint", String.format("%d", GamePointManager.sharedManager().gamePoint()));
				// Reported before any game points or money are spent.
				GalnofenWrapper.reportAppEvent("PurchaseSkin", para);
			}
		}
			
		Log.d("skin","purchaseConfirmed");
		// Second pass over the same state: charge, return old skins to inventory, then reset.
		if (shopState == SHOP_STATE.SHOP_RESKIN_DETAIL)
		{
			PrettyObstacle obstacle;
			PrettyFacility f;
			if (modifiedID.count()!=0)
			{
				int quantity = modifiedID.count() - selectedSkin.getInventory();
				
				// Only a positive quantity costs anything; a game point price above zero takes
				// precedence over money, so a price of 10 with quantity 3 spends 30 points.
				if (quantity > 0)
				{
					//Purchase Reskin
					if (selectedSkin.getPurchaseGamePoint() > 0)
					{
						//Use GamePoint to purchase
						int cost = selectedSkin.getPurchaseGamePoint() * quantity;
						GamePointManager.sharedManager().spendGamePoint(cost);
					} 
					else
					{
						//Use Money to purchase
						int cost = selectedSkin.getPurchaseMoney() * quantity;
						// Money is taken away by adding the negated cost.
						stage.addMoney(cost * -1);
					}
				}
				// IDs are stored as strings and parsed here; each modified item returns one copy
				// of its previous skin to inventory and records its current image as the new
				// previous skin.
				for(int i = 0; i < modifiedID.count(); i++)
				{
					if(mCurCategory.equals("facility"))
					{
						f = stage.findFacilityByID(Integer.valueOf((String)(modifiedID.objectAtIndex(i))));
						changeSkinInventory(selectedSkin.getCategory(), selectedSkin.getType(), f.getPreSkinName(), 1);
						// This must follow changeSkinInventory, which needs the old previous name.
						f.setPreSkinName(f.getImageName());
					}
					else if(mCurCategory.equals("wall_floor"))
					{
						obstacle = stage.findObstacleByID(Integer.valueOf((String)(modifiedID.objectAtIndex(i))));
						changeSkinInventory(selectedSkin.getCategory(), selectedSkin.getType(), obstacle.getPreSkinName(), 1);
						// Also return the licence-specific counterpart of the previous skin
						if (!FruitGameSetting.getBuildLiscense().equals("EU") && !FruitGameSetting.getBuildLiscense().equals(""))
						{
							// Among licences that are neither EU nor empty, only US returns a
							// counterpart; any other such licence returns only the previous skin.
							if (FruitGameSetting.getBuildLiscense().equals("US"))
							{
								if (obstacle.getPreSkinName().equals("Wall_011_US.png"))
									changeSkinInventory(selectedSkin.getCategory(), selectedSkin.getType(), "Wall_011.png", 1);
								else if (obstacle.getPreSkinName().equals("Floor_005_us.png"))
									changeSkinInventory(selectedSkin.getCategory(), selectedSkin.getType(), "Floor_005.png", 1);
								else if (obstacle.getPreSkinName().equals("Floor_012_us.png"))
									changeSkinInventory(selectedSkin.getCategory(), selectedSkin.getType(), "Floor_012.png", 1);
							}
						}
						else
						{
							// For an EU or empty licence, returning a base wall or floor also
							// returns its US-suffixed counterpart.
							if (obstacle.getPreSkinName().equals("Wall_011.png"))
								changeSkinInventory(selectedSkin.getCategory(), selectedSkin.getType(), "Wall_011_US.png", 1);
							else if (obstacle.getPreSkinName().equals("Floor_005.png"))
								changeSkinInventory(selectedSkin.getCategory(), selectedSkin.getType(), "Floor_005_us.png", 1);
							else if (obstacle.getPreSkinName().equals("Floor_012.png"))
								changeSkinInventory(selectedSkin.getCategory(), selectedSkin.getType(), "Floor_012_us.png", 1);
						}
						
						// Same bookkeeping as for facilities, done after every inventory return.
						obstacle.setPreSkinName(obstacle.getImageName());
						
					}
				}
				// Emptied so the next confirmation starts with no pending items.
				modifiedID.removeAllObjects();
				// What remains is the surplus of owned copies: quantity -3 leaves 3, and any
				// purchase or exact match leaves 0.
				if (quantity<0)
					selectedSkin.setInventory(quantity * -1);
				else
					selectedSkin.setInventory(0);
			}
		}
	}
	
	@Override
	public boolean ccTouchesBegan( MotionEvent e)
	{
		// If the video button has been pressed, swallows the touch
		if(mVideoButton.containsTouch(e) && mVideoButton.getVisible() && (mVideoButton.getPosition().x == mButtonXPosition))
		{
			// The click sound plays before the event is reported.
			SoundEngine.sharedManager().playSoundEffect("click.wav");
			
			Log.d("store", "staffOnClick");
		
			// Returning true afterwards keeps the base class from handling this touch.
			videoOnClick();
			
			return true;
		}
		else{
			// Any other touch, or a hidden or moved video button, is handled by the base class.
			return super.ccTouchesBegan(e);
		}
	}
	
	/**
	 * Puts the video offer back to its defaults: the standard event name and no takeover.
	 */
	protected void checkVideos()
	{
		APP_EVENT_VIDEO_OFFERS = "video_offers";
		hasVideoTakeover = false;
	}
	
	public void videoOnClick() 
	{
		// Sends the event with no parameters, unlike the purchase report.
		GalnofenWrapper.reportAppEvent(APP_EVENT_VIDEO_OFFERS);
	}
}
