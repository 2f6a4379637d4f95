/*
 * A cafe game facility configured per DNA ID from the "DNADict/<id>" entry of FacilityDNA.plist.
 * Both constructors read flags, queue layout and screen-scaled offsets from that entry. They then
 * take service stats from the "level/<n>" entry, or compute them from formulas when the level has
 * no entry, and price the next upgrade the same way. At runtime, update slides users along the
 * conveyors (DNA 1 and 11) in proportion to elapsed time, using mPrevStageTime carried between
 * calls. The entry and service overrides add a pairing rule for DNA 42 and sprite and z-order
 * swaps for DNA 43, and finishServingFacilityUser undoes the DNA 43 swap.
 */
package com.sd.google.helloKittyCafe;

import android.util.Log;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.gamesystem.GAMEOBJECT_BUBBLESTYLE;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.FACILITY_STATE;
import com.velvovan.prettytemplate.PrettyFacility;
import com.velvovan.prettytemplate.PrettyFacilityUser;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.prettytemplate.STAFF_STATE;
import com.velvovan.sound.SoundEngine;

import java.util.Locale;

import org.cocos2d.actions.interval.CCTintTo;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

public class FruitPrettyFacility extends PrettyFacility {
	
	/**
	 * Stage time seen by the previous update call. It starts at 0, so the first update measures
	 * its delta from time zero.
	 */
	private float mPrevStageTime = 0;

	@Override
    public void showFacilityUpgrade() {
		// DNA 10, 20 and 40 return here, so they neither change facilityState nor show the upgrade
		// bubble.
		if (mDnaID == 10 || mDnaID == 20 || mDnaID == 40) {
			return;
		}
		else if(mDnaID == 17) {
        	// Capacity is recomputed from the current level (level 4 gives 12), and the sprite is
        	// tinted back to white over 0.1 seconds.
        	maxUserCount = mLevel * 3;
        	mSprite.runAction(CCTintTo.action(0.1f, new ccColor3B(255,255,255)));
        }
        else if(mDnaID == 18) {
        	maxUserCount = mLevel;
        	// Both numbers in the file name are capped at 5, and maxUserCount equals mLevel just
        	// above, so level 7 loads "ttf_jucf_musicbox_lv5_5.png".
        	changeSprite("ttf_jucf_musicbox_lv" + Math.min(5, mLevel) + "_" + Math.min(5, maxUserCount) + ".png");
        }
		
		facilityState = FACILITY_STATE.FACILITY_SHOWING_UPGRADE;    	
    	// The bubble image path comes from "Bubbles/picDict/upgrade" in the same plist. The
    	// displayBubble override below also sets its offset and shows it.
    	displayBubble((String)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData("Bubbles/picDict/upgrade"), GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPROTATE);
    }

    public FruitPrettyFacility(int pDNAID, int pID, int pLevel, CGPoint pPosition) {
    	super(pDNAID, pID, pLevel, pPosition);
        // These fields are assigned again after super, and mDnaID must be set before the DNA entry
        // is looked up on the next line.
        mDnaID = pDNAID;
        mID = pID;
        mLevel = pLevel;
        staff = null;    
        // Keys read with an unconditional cast and floatValue/intValue (staff and user offsets,
        // snapDistance, per-level stats) must exist in the entry, or a NullPointerException is
        // thrown. Keys behind a null check keep the inherited defaults when absent.
        NSDictionary dnaDict = (NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData("DNADict/" + mDnaID);
        name = (String)dnaDict.getData("name");
        if (dnaDict.getData("requireStaffToServe") != null) {
        	requireStaffToServe = ((NSNumber)dnaDict.getData("requireStaffToServe")).boolValue();
        }
        if (dnaDict.getData("autoSummonUser") != null) {
        	autoSummonUser = ((NSNumber)dnaDict.getData("autoSummonUser")).boolValue();
        }
        if (dnaDict.getData("alwaysEnterable") != null) {
        	alwaysEnterable = ((NSNumber)dnaDict.getData("alwaysEnterable")).boolValue();
        }
        if (dnaDict.getData("facilityUserQueueAble") != null) {
        	mFacilityUserQueueAble = ((NSNumber)dnaDict.getData("facilityUserQueueAble")).boolValue();
        }
        // Queue keys are read only when queueing is enabled. Without pet-specific keys, the pet
        // queue reuses the same point objects as the user queue.
        if (mFacilityUserQueueAble) {
        	mFacilityUserQueueMaxCount = ((NSNumber)dnaDict.getData("facilityUserQueue/maxCount")).intValue();
        	mFacilityUserQueuePos = CGPoint.make(((NSNumber)dnaDict.getData("facilityUserQueue/posX")).floatValue(), ((NSNumber)dnaDict.getData("facilityUserQueue/posY")).floatValue() );
        	mFacilityUserQueueGap = CGPoint.make(((NSNumber)dnaDict.getData("facilityUserQueue/gapX")).floatValue(), ((NSNumber)dnaDict.getData("facilityUserQueue/gapY")).floatValue() );
        	if (dnaDict.getData("facilityUserQueue/petPosX") != null) {
        		mFacilityUserQueuePetPos = CGPoint.make(((NSNumber)dnaDict.getData("facilityUserQueue/petPosX")).floatValue(), ((NSNumber)dnaDict.getData("facilityUserQueue/petPosY")).floatValue() );
        		mFacilityUserQueuePetGap = CGPoint.make(((NSNumber)dnaDict.getData("facilityUserQueue/petGapX")).floatValue(), ((NSNumber)dnaDict.getData("facilityUserQueue/petGapY")).floatValue() );
        	}
        	else {
        		mFacilityUserQueuePetPos = mFacilityUserQueuePos;
        		mFacilityUserQueuePetGap = mFacilityUserQueueGap;
        	}
        } 
             
        // The snap offset is taken as stored, unlike the offsets below, which are scaled to the
        // screen.
        if (dnaDict.getData("offsets/snapX") != null)
            mSnapPosOffset = CGPoint.make(((NSNumber)dnaDict.getData("offsets/snapX")).floatValue(), ((NSNumber)dnaDict.getData("offsets/snapY")).floatValue() );
        // Offsets are authored for a 480x320 screen and scaled per axis. For example, staffX 24 on
        // a 960-wide screen becomes 48.
        staffPosOffset = CGPoint.make(((NSNumber)dnaDict.getData("offsets/staffX")).floatValue() * GameUnit.getDeviceScreenSize().width / 480, ((NSNumber)dnaDict.getData("offsets/staffY")).floatValue() * GameUnit.getDeviceScreenSize().height / 320 );
        facilityUserPosOffset = CGPoint.make(((NSNumber)dnaDict.getData("offsets/facilityUserX")).floatValue() * GameUnit.getDeviceScreenSize().width / 480, ((NSNumber)dnaDict.getData("offsets/facilityUserY")).floatValue() * GameUnit.getDeviceScreenSize().height / 320 );
        
        if (dnaDict.getData("offsets/facilityUserPetX") != null)
            facilityUserPetPosOffset = CGPoint.make(((NSNumber)dnaDict.getData("offsets/facilityUserPetX")).floatValue() * GameUnit.getDeviceScreenSize().width / 480, ((NSNumber)dnaDict.getData("offsets/facilityUserPetY")).floatValue() * GameUnit.getDeviceScreenSize().height / 320 );
        else
            facilityUserPetPosOffset = facilityUserPosOffset;
        // snapDistance is scaled by the width ratio only, on both axes.
        snapDistance = ((NSNumber)dnaDict.objectForKey("snapDistance")).floatValue() * GameUnit.getDeviceScreenSize().width / 480;
        
        mStartingPosition = pPosition;
        mPosition = pPosition;

        // Defaults used when the level has no table entry and the branch below does not override
        // them.
        maxUserCount = 1;
        serviceTimeNeeded = 3.0f;
        mServiceFailedExp = -mLevel;
        mServiceScore = mLevel;
        // When the table has an entry for this level, every stat comes from it. This is the only
        // place this constructor sets imageName.
        if (dnaDict.getData("level/" + mLevel) != null)
        {
            setSpriteWithFile((String)dnaDict.getData("level/" + mLevel + "/pic"));
            imageName = (String)dnaDict.getData("level/" + mLevel + "/pic");
            mSprite.setPosition(GameUnit.pixelFromUnit(pPosition));
            mSprite.setAnchorPoint(CGPoint.make(((NSNumber)dnaDict.getData("level/" + mLevel + "/anchorX")).floatValue(), ((NSNumber)dnaDict.getData("level/" + mLevel + "/anchorY")).floatValue()));
            serviceTimeNeeded = ((NSNumber)dnaDict.getData("level/" + mLevel + "/serviceTimeNeeded")).floatValue();
            patientTimeIncreased = ((NSNumber)dnaDict.getData("level/" + mLevel + "/patientTimeIncreased")).floatValue();
            maxUserCount = ((NSNumber)dnaDict.getData("level/" + mLevel + "/maxUserCount")).intValue();
            mServiceProfit = ((NSNumber)dnaDict.getData("level/" + mLevel + "/serviceProfit")).floatValue();
            mServiceFinishedExp  = ((NSNumber)dnaDict.getData("level/" + mLevel + "/serviceFinishedExp")).floatValue();
            mServiceFailedExp = ((NSNumber)dnaDict.getData("level/" + mLevel + "/serviceFailedExp")).floatValue();
            mServiceScore = ((NSNumber)dnaDict.getData("level/" + mLevel + "/serviceScore")).floatValue();
        }
        else
        {
            // Levels past the table reuse the level 5 artwork and anchor, and the stats follow
            // formulas. At level 7, patientTimeIncreased is 6 and mServiceProfit is (7-1)*2 = 12.
            setSpriteWithFile((String)dnaDict.getData("level/5/pic"));
            mSprite.setPosition(GameUnit.pixelFromUnit(pPosition));
            mSprite.setAnchorPoint(CGPoint.make(((NSNumber)dnaDict.getData("level/5/anchorX")).floatValue(), ((NSNumber)dnaDict.getData("level/5/anchorY")).floatValue()));
            patientTimeIncreased = mLevel - 1;
            mServiceProfit = (mLevel - 1) * 2;
            mServiceFinishedExp  = 0;
            
            
            // This range is checked before the chain below, which only sets patientTimeIncreased
            // in this branch, so 999 sticks.
            if(mDnaID >= 400 && mDnaID <=410){
            	patientTimeIncreased = 999;
            }
            
            // Unlimited capacity with zero service time, and no failed experience or score.
            if(mDnaID == 1 || mDnaID == 11 || mDnaID == 40) {
            	maxUserCount = 99999;
            	serviceTimeNeeded = 0;
            	mServiceFailedExp = 0;
            	mServiceScore = 0;
            }
            else if(mDnaID == 41) {
            	serviceTimeNeeded = 0;
            	mServiceFailedExp = 0;
            	mServiceScore = 0;
            }
            else if(mDnaID == 17) {
            	maxUserCount = mLevel * 3;
            }
            else if(mDnaID == 18) {
            	maxUserCount = mLevel;
            	serviceTimeNeeded = 15.0f;
            }
            else if(mDnaID == 50) {
            	// Service time shrinks by 5% per level. Level 7 gives 1.5 * 0.95^6 ≈ 1.10 seconds.
            	serviceTimeNeeded = (float)(1.5 * Math.pow(0.95, mLevel - 1));
            }
            else {
            	if (mDnaID == 9 || mDnaID == 19) {
            		maxUserCount = 5;
            	}
            	else {
            		maxUserCount = 1;
            	}
            	// Level 7 gives 3.0 * 0.95^6 ≈ 2.21 seconds. The experience and score lines
            	// restate the defaults set before the level lookup.
            	serviceTimeNeeded = (float)(3.0 * Math.pow(0.95, mLevel- 1));
            	mServiceFailedExp = -mLevel;
            	mServiceScore = mLevel;
            }
            
        }
        
        // When the next level has a table entry, its cost, picture and description are read from
        // "level/<n+1>".
        if(dnaDict.getData("level/" + (mLevel + 1)) != null){
            upgradeMoney = dnaDict.getNSNumber("level/" + (mLevel + 1) + "/upgrade/money").floatValue();
            upgradeGamePoint = dnaDict.getNSNumber("level/" + (mLevel + 1) + "/upgrade/gamePoint").floatValue();
            upgradePic = (String)dnaDict.getData(String.format(Locale.US, "level/%d/pic", mLevel + 1));
            upgradeDesc = (String)dnaDict.getData("level/" + (mLevel + 1) + "/upgrade/desc");
        }
        else
        {
            // Otherwise the cost doubles with each level: level 7 costs 1000 * 2^5 = 32000, and
            // DNA 1, 11, 9 and 19 double that to 64000. A level-5 facility with no level 6 entry
            // costs 8000.
            upgradeMoney = (float)(1000.0 * Math.pow(2, mLevel - 2));
            if (mDnaID == 1 || mDnaID == 11 || mDnaID == 9 || mDnaID == 19)
            	upgradeMoney *= 2.0f;
            upgradeGamePoint = 0;
            upgradePic = getImageName();
            if(mDnaID == 1 || mDnaID == 11) {
            	// Each format gets the next level and level * 2 (or another pair of values) as its
            	// arguments, in the order the resource string expects.
            	upgradeDesc = String.format(GameSetting.getContext().getString(R.string.upgrade_conveyor_desc),mLevel + 1,mLevel * 2);
            }
            else if(mDnaID == 9 || mDnaID == 19) {
            	upgradeDesc = String.format(GameSetting.getContext().getString(R.string.upgrade_truck_desc),mLevel + 1,mLevel * 2);
            }
            else if(mDnaID == 17) {
            	// This upgrade costs 20 game points and no money. The description shows the next
            	// level and its capacity, for example level 3 gives 4 and 12.
            	maxUserCount = mLevel * 3;
            	upgradeMoney = 0;
            	upgradeGamePoint = 20;
            	upgradeDesc = String.format(GameSetting.getContext().getString(R.string.upgrade_vacuum_desc),mLevel + 1,(mLevel + 1) * 3);
            }
            else if(mDnaID == 18) {
            	upgradeMoney = 0;
            	upgradeGamePoint = 100;
            	maxUserCount = mLevel;
            	upgradeDesc = String.format(GameSetting.getContext().getString(R.string.upgrade_music_desc),mLevel + 1);
            }
            else if(mDnaID == 40) {
            	upgradeDesc = String.format(GameSetting.getContext().getString(R.string.upgrade_carpet_desc),mLevel + 1,name);
            }
            else if(mDnaID == 41) {
            	// The sprite is replaced with the level 10 artwork, and upgradePic is then taken
            	// from the image name after that change.
            	setSpriteWithFile((String)dnaDict.getData("level/10/pic"));
            	upgradePic = getImageName();
            	upgradeDesc = String.format(GameSetting.getContext().getString(R.string.upgrade_sofa_desc),mLevel + 1,name);
            }
            else if(mDnaID == 42) {
            	// Experience and score grow with level here, for example level 6 gives 10 each.
            	mServiceFinishedExp  = (mLevel - 1) * 2;
            	mServiceScore = (mLevel - 1) * 2;
            	upgradeDesc = String.format(GameSetting.getContext().getString(R.string.upgrade_dinner_desc),mLevel + 1,name);
            }
            else if(mDnaID == 43) {
            	upgradeDesc = String.format(GameSetting.getContext().getString(R.string.upgrade_washroom_desc),name,mLevel + 1);
            }
            else if(mDnaID == 50) {
            	upgradeDesc = String.format(GameSetting.getContext().getString(R.string.upgrade_cashier_desc),name,mLevel + 1);
            }
            else {
            	upgradeDesc = String.format(GameSetting.getContext().getString(R.string.upgrade_generic_desc),mLevel + 1,mLevel * 2);
            }
        }
        
        // On HD, this DNA's sprite is shifted by (-5, -20) after its position was set from
        // pPosition above.
        if(mDnaID == 43 && mSprite != null) {
        	if(GameUnit.isUsingHD()) {
        		mSprite.setPosition(mSprite.getPosition().x - 5, mSprite.getPosition().y - 20);
        	}
        }
        
    }
    
  
    
    /**
     * Same setup as the other constructor, plus a caller-supplied image. Here the DNA entry is
     * looked up before mDnaID is reassigned, so the lookup uses the value super left in mDnaID.
     */
    public FruitPrettyFacility(int pDNAID, int pID, int pLevel, CGPoint pPosition, String pImageName) {
    	super(pDNAID, pID, pLevel, pPosition, pImageName);
    	NSDictionary dnaDict = (NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData("DNADict/" + mDnaID);
        mDnaID = pDNAID;
        mID = pID;
        mLevel = pLevel;
        staff = null;    
        
        name = (String)dnaDict.getData("name");
        if (dnaDict.getData("requireStaffToServe") != null) {
        	requireStaffToServe = ((NSNumber)dnaDict.getData("requireStaffToServe")).boolValue();
        }
        if (dnaDict.getData("autoSummonUser") != null) {
        	autoSummonUser = ((NSNumber)dnaDict.getData("autoSummonUser")).boolValue();
        }
        if (dnaDict.getData("alwaysEnterable") != null) {
        	alwaysEnterable = ((NSNumber)dnaDict.getData("alwaysEnterable")).boolValue();
        }
        if (dnaDict.getData("facilityUserQueueAble") != null) {
        	mFacilityUserQueueAble = ((NSNumber)dnaDict.getData("facilityUserQueueAble")).boolValue();
        }
        if (mFacilityUserQueueAble) {
        	mFacilityUserQueueMaxCount = ((NSNumber)dnaDict.getData("facilityUserQueue/maxCount")).intValue();
        	mFacilityUserQueuePos = CGPoint.make(((NSNumber)dnaDict.getData("facilityUserQueue/posX")).floatValue(), ((NSNumber)dnaDict.getData("facilityUserQueue/posY")).floatValue() );
        	mFacilityUserQueueGap = CGPoint.make(((NSNumber)dnaDict.getData("facilityUserQueue/gapX")).floatValue(), ((NSNumber)dnaDict.getData("facilityUserQueue/gapY")).floatValue() );
        	if (dnaDict.getData("facilityUserQueue/petPosX") != null) {
        		mFacilityUserQueuePetPos = CGPoint.make(((NSNumber)dnaDict.getData("facilityUserQueue/petPosX")).floatValue(), ((NSNumber)dnaDict.getData("facilityUserQueue/petPosY")).floatValue() );
        		mFacilityUserQueuePetGap = CGPoint.make(((NSNumber)dnaDict.getData("facilityUserQueue/petGapX")).floatValue(), ((NSNumber)dnaDict.getData("facilityUserQueue/petGapY")).floatValue() );
        	}
        	else {
        		mFacilityUserQueuePetPos = mFacilityUserQueuePos;
        		mFacilityUserQueuePetGap = mFacilityUserQueueGap;
        	}
        } 
             
        if (dnaDict.getData("offsets/snapX") != null)
            mSnapPosOffset = CGPoint.make(((NSNumber)dnaDict.getData("offsets/snapX")).floatValue(), ((NSNumber)dnaDict.getData("offsets/snapY")).floatValue() );
        staffPosOffset = CGPoint.make(((NSNumber)dnaDict.getData("offsets/staffX")).floatValue() * GameUnit.getDeviceScreenSize().width / 480, ((NSNumber)dnaDict.getData("offsets/staffY")).floatValue() * GameUnit.getDeviceScreenSize().height / 320 );
        facilityUserPosOffset = CGPoint.make(((NSNumber)dnaDict.getData("offsets/facilityUserX")).floatValue() * GameUnit.getDeviceScreenSize().width / 480, ((NSNumber)dnaDict.getData("offsets/facilityUserY")).floatValue() * GameUnit.getDeviceScreenSize().height / 320 );
        
        if (dnaDict.getData("offsets/facilityUserPetX") != null)
            facilityUserPetPosOffset = CGPoint.make(((NSNumber)dnaDict.getData("offsets/facilityUserPetX")).floatValue() * GameUnit.getDeviceScreenSize().width / 480, ((NSNumber)dnaDict.getData("offsets/facilityUserPetY")).floatValue() * GameUnit.getDeviceScreenSize().height / 320 );
        else
            facilityUserPetPosOffset = facilityUserPosOffset;
        snapDistance = ((NSNumber)dnaDict.objectForKey("snapDistance")).floatValue() * GameUnit.getDeviceScreenSize().width / 480;
        
        mStartingPosition = pPosition;
        mPosition = pPosition;

        maxUserCount = 1;
        serviceTimeNeeded = 3.0f;
        mServiceFailedExp = -mLevel;
        mServiceScore = mLevel;
        if (dnaDict.getData("level/" + mLevel) != null)
        {
        	// Reskinned entries (isReskin true) use the passed image when one is given, both for a
        	// table level and for the fallback below.
        	if(pImageName != null && dnaDict.getData("isReskin") != null && dnaDict.getNSNumber("isReskin").boolValue()) {
        		imageName = pImageName;
        	}
        	else if(mLevel == 1 && mDnaID == 41) {
        		// At level 1, the mID parity picks between two images: mID 3 gives "Seat_14.png"
        		// and mID 4 gives "Seat_01.png".
        		if (mID % 2 == 1) {
        			imageName = "Seat_14.png";
        		} else if (mID % 2 == 0) {
        			imageName = "Seat_01.png";
        		}
        	}
        	else if(mLevel == 1 && mDnaID == 42) {
        		// At level 1, the parity choice here is the reverse: even mID gives "Table_17.png"
        		// and odd gives "Table_07.png".
        		if (mID % 2 == 0) {
        			imageName = "Table_17.png";
        		} else if (mID % 2 == 1) {
        			imageName = "Table_07.png";
        		}
        	}
        	else
        		imageName = (String)dnaDict.getData(String.format(Locale.US, "level/%d/pic", mLevel));
            // The sprite is created only after imageName is settled, so the chosen image is the
            // one displayed.
            setSpriteWithFile(imageName);
            mSprite.setPosition(GameUnit.pixelFromUnit(pPosition));
            mSprite.setAnchorPoint(CGPoint.make(((NSNumber)dnaDict.getData("level/" + mLevel + "/anchorX")).floatValue(), ((NSNumber)dnaDict.getData("level/" + mLevel + "/anchorY")).floatValue()));
            serviceTimeNeeded = ((NSNumber)dnaDict.getData("level/" + mLevel + "/serviceTimeNeeded")).floatValue();
            patientTimeIncreased = ((NSNumber)dnaDict.getData("level/" + mLevel + "/patientTimeIncreased")).floatValue();
            maxUserCount = ((NSNumber)dnaDict.getData("level/" + mLevel + "/maxUserCount")).intValue();
            mServiceProfit = ((NSNumber)dnaDict.getData("level/" + mLevel + "/serviceProfit")).floatValue();
            mServiceFinishedExp  = ((NSNumber)dnaDict.getData("level/" + mLevel + "/serviceFinishedExp")).floatValue();
            mServiceFailedExp = ((NSNumber)dnaDict.getData("level/" + mLevel + "/serviceFailedExp")).floatValue();
            mServiceScore = ((NSNumber)dnaDict.getData("level/" + mLevel + "/serviceScore")).floatValue();
        }
        else
        {
        	if(pImageName != null && dnaDict.getData("isReskin") != null && dnaDict.getNSNumber("isReskin").boolValue()) {
        		imageName = pImageName;
        	}
        	else
        		imageName = (String)dnaDict.getData("level/5/pic");
            setSpriteWithFile(imageName);
            mSprite.setPosition(GameUnit.pixelFromUnit(pPosition));
            mSprite.setAnchorPoint(CGPoint.make(((NSNumber)dnaDict.getData("level/5/anchorX")).floatValue(), ((NSNumber)dnaDict.getData("level/5/anchorY")).floatValue()));
            patientTimeIncreased = mLevel - 1;
            // This constructor's fallback profit is (level - 1) * 3, so level 7 gives 18.
            mServiceProfit = (mLevel - 1) * 3;
            mServiceFinishedExp  = 0;
            
            // This check precedes the DNA chain, which does not touch patientTimeIncreased in this
            // branch, so the 999 stays.
            if(mDnaID >= 400 && mDnaID <=410){
            	patientTimeIncreased = 999;
            }
            
            if(mDnaID == 1 || mDnaID == 11 || mDnaID == 40) {
            	maxUserCount = 99999;
            	serviceTimeNeeded = 0;
            	mServiceFailedExp = 0;
            	mServiceScore = 0;
            }
            else if(mDnaID == 41) {
            	serviceTimeNeeded = 0;
            	mServiceFailedExp = 0;
            	mServiceScore = 0;
            }
            else if(mDnaID == 17) {
            	maxUserCount = mLevel * 3;
            }
            else if(mDnaID == 18) {
            	maxUserCount = mLevel;
            	serviceTimeNeeded = 15.0f;
            }
            else if(mDnaID == 50) {
            	serviceTimeNeeded = (float)(1.5 * Math.pow(0.95, mLevel - 1));
            }
            else {
            	if (mDnaID == 9 || mDnaID == 19) {
            		maxUserCount = 5;
            	}
            	else {
            		maxUserCount = 1;
            	}
            	serviceTimeNeeded = (float)(3.0 * Math.pow(0.95, mLevel - 1));
            	mServiceFailedExp = -mLevel;
            	mServiceScore = mLevel;
            }
            
        }
        
        if(dnaDict.getData("level/" + (mLevel + 1)) != null){
            upgradeMoney = dnaDict.getNSNumber("level/" + (mLevel + 1) + "/upgrade/money").floatValue();
            upgradeGamePoint = dnaDict.getNSNumber("level/" + (mLevel + 1) + "/upgrade/gamePoint").floatValue();
            // A reskin keeps its current image as the upgrade preview instead of the next level's
            // table picture.
            if(dnaDict.getData("isReskin") != null && dnaDict.getNSNumber("isReskin").boolValue()) {
            	upgradePic = imageName;
            }
            else
            	upgradePic = (String)dnaDict.getData(String.format(Locale.US, "level/%d/pic", mLevel + 1));
            upgradeDesc = (String)dnaDict.getData("level/" + (mLevel + 1) + "/upgrade/desc");
        }
        else
        {
            // The same doubling cost as in the other constructor: level 6 gives 16000, or 32000
            // for DNA 1, 11, 9 and 19.
            upgradeMoney = (float)(1000.0 * Math.pow(2, mLevel - 2));
            if (mDnaID == 1 || mDnaID == 11 || mDnaID == 9 || mDnaID == 19)
            	upgradeMoney *= 2.0f;
            upgradeGamePoint = 0;
            // The preview falls back to the level 5 picture unless the entry is a reskin.
            if(dnaDict.getData("isReskin") != null && dnaDict.getNSNumber("isReskin").boolValue()) {
            	upgradePic = imageName;
            }
            else
            	upgradePic = (String)dnaDict.getData("level/5/pic");
            if(mDnaID == 18) {
            	upgradeMoney = 0;
            	upgradeGamePoint = 100;
            	maxUserCount = mLevel;
            	// The description format comes from the entry's "ultUpgradeDesc" and receives the
            	// next level twice. Upgrades cost 100 game points and no money.
            	upgradeDesc = String.format((String)dnaDict.getData("ultUpgradeDesc"), mLevel + 1 , mLevel + 1);
            }
            else if(mDnaID == 40) {
            	upgradeDesc = String.format(GameSetting.getContext().getString(R.string.upgrade_carpet_desc),mLevel + 1,name);
            }
            else if(mDnaID == 41) {
            	upgradeDesc = String.format((String)dnaDict.getData("ultUpgradeDesc"), mLevel + 1, name);
            }
            else if(mDnaID == 42) {
            	mServiceFinishedExp  = (mLevel - 1) * 2;
            	mServiceScore = (mLevel - 1) * 2;
            	upgradeDesc = String.format((String)dnaDict.getData("ultUpgradeDesc"), mLevel + 1, name);
            }
            else if(mDnaID == 43) {
            	upgradeDesc = String.format((String)dnaDict.getData("ultUpgradeDesc"), mLevel + 1, name);
            }
            else if(mDnaID == 50) {
            	// This format takes the name first and then the next level, so "ultUpgradeDesc"
            	// for this DNA must use that argument order.
            	upgradeDesc = String.format((String)dnaDict.getData("ultUpgradeDesc"), name, mLevel + 1);
            }
            else {
            	// Every DNA not matched above lands here, including 1, 11, 9, 17 and 19. It uses
            	// "ultUpgradeDesc" with (next level, level - 2) when present, otherwise the
            	// generic resource string with (next level, level * 2).
            	if (dnaDict.getData("ultUpgradeDesc") != null) {
            		upgradeDesc = String.format((String)dnaDict.getData("ultUpgradeDesc"), mLevel + 1, mLevel - 2);
            	} 
            	else {
            		upgradeDesc = String.format(GameSetting.getContext().getString(R.string.upgrade_generic_desc), mLevel + 1, mLevel * 2);
            	}
            }
        }
        
        // On HD, the same (-5, -20) sprite shift as in the other constructor.
        if(mDnaID == 43 && mSprite != null) {
        	if(GameUnit.isUsingHD()) {
        		mSprite.setPosition(mSprite.getPosition().x - 5, mSprite.getPosition().y - 20);
        	}
        }
        
    }
    
    @Override
    public void initSpriteWithFile(String filename){
    	super.initSpriteWithFile(filename);
    	
    	// Only DNA 10 and 20 get the extra child sprites, and only once a sprite exists.
    	if((mDnaID != 10 && mDnaID != 20) || mSprite == null){
    		return;
    	}
    	
    	// Adds mLevel + 1 hidden lights tagged 1 to mLevel + 1. On HD they sit 18 apart from x 36
    	// at y 68, so level 3 places them at 36, 54, 72 and 90. Otherwise they sit 8 apart from x
    	// 17 at y 34.
    	for(int i= 1; i <= mLevel + 1; i++){
    		DCSprite light = new DCSprite("ttf_board_light.png");
            light.setScale(1);
            mSprite.addChild(light);
            light.setTag(i);
            if(GameUnit.isUsingHD()) {
            	light.setPosition(CGPoint.make((i -1) * 18 + 36, 68));
            }
            else {
            	light.setPosition(CGPoint.make((i -1) * 8 + 17, 34));
            }
            light.setVisible(false);
    	}
    	
    	DCSprite GO = new DCSprite("ttf_board_GO.png");
    	GO.setScale(1);
		GO.setVisible(false);
		if(GameUnit.isUsingHD()) {
			// On HD, the GO marker's x is (level - 1) * 18 + 118, capped at 172 above level 4.
			// Level 4 already gives 172, and level 5 would give 190.
			if(mLevel>4){
				GO.setPosition(CGPoint.make(172 , 98));
			}
			else {
				GO.setPosition(CGPoint.make((mLevel -1) * 18 + 118 , 98));
			}	
		}
		else {
			GO.setPosition(CGPoint.make((mLevel -1) * 8 + 54 , 44));
		}
    	
		// Tag 100 keeps the marker apart from the light tags, which start at 1.
		GO.setTag(100);
		mSprite.addChild(GO);
    }

    @Override
    public void update(float stageTime) {
    	super.update(stageTime);
    	
    	float refDeltaTime =0.025f;
    	float deltaTime = stageTime - mPrevStageTime;
    	// Movement is normalised to a 0.025 second frame. A 0.05 second gap gives speedFactor 2,
    	// so a user moves twice the base step.
    	float speedFactor = deltaTime / refDeltaTime;
    	mPrevStageTime = stageTime;
    	
    	// The base step is 0.5 image-scale units per reference frame.
    	if(mDnaID == 1){ //conveyor belt: move user from left to right
    		float pipelineSpeed = 0.5f * GameUnit.getImageScale().width;
    		float sumWidth = 0;
    		PrettyFacilityUser prevFacilityUser = null;
    		for(int i= 0; i < facilityUserArray.size(); i++) {
    			PrettyFacilityUser facilityUser = facilityUserArray.get(i);
    			// sumWidth is the width of this user and of every earlier user in the array, each
    			// plus a 5-unit gap. Earlier entries therefore stop closer to the right end and
    			// later ones stack behind them.
    			sumWidth += facilityUser.sprite().getContentSize().width * facilityUser.sprite().getScaleX() + 5 * GameUnit.getImageScale().width; 
    			// A user advances only while not being dragged and while left of its slot: the
    			// facility's right edge minus sumWidth minus a 10-unit margin.
    			if(!facilityUser.isDragging() && facilityUser.sprite().getPosition().x < mSprite.getPosition().x + mSprite.getContentSize().width * mSprite.getScaleX() - sumWidth - 10 * GameUnit.getImageScale().width){
    				// A user also waits until it is more than 20 units behind the previous array
    				// entry, so users do not overlap while moving.
    				if(prevFacilityUser == null || facilityUser.sprite().getPosition().x < prevFacilityUser.sprite().getPosition().x - 20 * GameUnit.getImageScale().width){
    					facilityUser.sprite().setPosition(CGPoint.make(facilityUser.sprite().getPosition().x + speedFactor * pipelineSpeed, facilityUser.sprite().getPosition().y));
    				}
    			}
    			// The previous user is updated whether or not this one moved, so gaps are always
    			// measured against the array neighbour.
    			prevFacilityUser = facilityUser;
    		}	
    	}
    	else if(mDnaID == 11){ //conveyor belt: move user from right to left
    		float pipelineSpeed = 0.5f * GameUnit.getImageScale().width;
    		float sumWidth = 0;
    		PrettyFacilityUser prevFacilityUser = null;
    		for(int i= 0; i < facilityUserArray.size(); i++) {
    			PrettyFacilityUser facilityUser = facilityUserArray.get(i);
    			sumWidth += facilityUser.sprite().getContentSize().width * facilityUser.sprite().getScaleX() + 5 * GameUnit.getImageScale().width;
    			// The mirror of DNA 1: slots are counted from the left edge plus the 10-unit
    			// margin plus sumWidth, and users move left while right of that slot.
    			if(!facilityUser.isDragging() && facilityUser.sprite().getPosition().x > mSprite.getPosition().x + 10 * GameUnit.getImageScale().width + sumWidth){  			
    				//keep a gap to the previous user
    				if(prevFacilityUser == null || facilityUser.sprite().getPosition().x > prevFacilityUser.sprite().getPosition().x + 20 * GameUnit.getImageScale().width){
    					facilityUser.sprite().setPosition(CGPoint.make(facilityUser.sprite().getPosition().x - pipelineSpeed * speedFactor, facilityUser.sprite().getPosition().y));
    				}
    			}
    			prevFacilityUser = facilityUser;
    		}
    	}
    	else if(mDnaID == 9 || mDnaID == 19){
    		for(int i= 0; i < facilityUserArray.size(); i++) {
    			PrettyFacilityUser facilityUser = facilityUserArray.get(i);
    			// Each user receives the current stage time every frame.
    			facilityUser.setStateTimer(stageTime);
    		}    		    		
    	}
    }

    @Override
    public boolean canFacilityUserEnter(PrettyFacilityUser pPrettyFacilityUser) {
    	// At DNA 42, users with DNA 401 to 410 get their own rule: they may enter only when
    	// exactly one user is present and their DNA equals that occupant's matching DNA. The
    	// occupant is cast to FruitPrettyFacilityUser, so it must be one.
    	if (pPrettyFacilityUser != null && mDnaID == 42 && pPrettyFacilityUser.getDnaID() >= 401 && pPrettyFacilityUser.getDnaID() <= 410) {
    		if (facilityUserArray.size() == 1 && pPrettyFacilityUser.getDnaID() == ((FruitPrettyFacilityUser)facilityUserArray.get(0)).getMatchingFacilityUserDNAID()) {
    			return true;
    		}
    		return false;
    	}
    	return super.canFacilityUserEnter(pPrettyFacilityUser);
    }
    
    @Override
    public boolean canStartService() {
    	// Conveyors return true here before the state, staff and occupancy checks below.
    	if (mDnaID == 1 || mDnaID == 11) {
    		//conveyor can keep serving no matter the state
    		return true;
    	}
    	
    	if (mDnaID != 42 || facilityUserArray.size() <= 0) {
    		//works with default rule
    		return super.canStartService();
    	}
    	
    	// A DNA 400 user as the most recent entry starts service at once.
    	if (facilityUserArray.lastElement().getDnaID() == 400) {
    		return true;
    	}	
    	
    	if (facilityUserArray.get(0).isCharacter()) {
			FruitPrettyFacilityUser cafeCustomer = (FruitPrettyFacilityUser)facilityUserArray.get(0);
			// A first user with matching DNA 0 needs no partner. It needs the facility available
			// and a staff member present who is not walking.
			if (cafeCustomer.getMatchingFacilityUserDNAID() == 0) {
				if (facilityState != FACILITY_STATE.FACILITY_AVAILABLE || staff == null || staff.getStaffState() == STAFF_STATE.STAFF_WALKING) {
					return false;
				}
				return true;
			}
			else {
				// Otherwise service waits until the most recent entry is the first user's matching
				// partner.
				if(facilityUserArray.lastElement().getDnaID() == cafeCustomer.getMatchingFacilityUserDNAID()) {
					return true;
				}
				else {
					return false;
				}
			}
		}  	
    	
    	// Reached when the first user is not a character.
    	return false;
    }
    
    @Override
    public void checkAndSetAvailable(float stageTime) {
        // The facility becomes available only when it is empty and its sprite has no running
        // actions, so a running action such as the upgrade tint delays it. DNA 18 never becomes
        // available here; finishServingFacilityUser sets it instead.
        if (facilityUserArray.size() == 0 && mSprite.numberOfRunningActions() == 0 && mDnaID != 18) {
            facilityState = FACILITY_STATE.FACILITY_AVAILABLE;
        }
    }

    @Override
    public void startServingFacilityUser(float gameTime) {
        super.startServingFacilityUser(gameTime);

    }

    @Override
    public void finishServingFacilityUser() {
        super.finishServingFacilityUser();
        
        if(mDnaID == 18) {
        	// DNA 18 becomes available as soon as service ends, and the music volume is faded with
        	// arguments 0.8 and 2.0.
        	facilityState = FACILITY_STATE.FACILITY_AVAILABLE;
        	SoundEngine.sharedManager().fadeToVolumeMusicTrack(0.8f, 2.0f);
        }
        else if(mDnaID == 43) {
        	// Restores the plain sprite (level capped at 5) and lowers the z-order by 1000. This
        	// undoes the swap and +1000 made in facilityUserEntered, so each entry and finish must
        	// pair up or the z-order drifts.
        	changeSprite(String.format(Locale.US, "WC_lv%d.png", Math.min(5,mLevel)));
        	sprite().getParent().reorderChild(sprite(),sprite().getZOrder()-1000);
        }
        
    }
    

    @Override
    public void facilityUserEntered(PrettyFacilityUser pPrettyFacilityUser, float stageTime) {
        super.facilityUserEntered(pPrettyFacilityUser, stageTime);
        if(pPrettyFacilityUser.getDnaID()>=401 && pPrettyFacilityUser.getDnaID() <=420){
        	// Users with DNA 401 to 420 are drawn one z-level above the facility sprite.
        	pPrettyFacilityUser.sprite().getParent().reorderChild(pPrettyFacilityUser.sprite(), mSprite.getZOrder()+1);
        }
        for (int i = 0; i<facilityUserArray.size(); i++) {
        	Log.d("store" , "id"+facilityUserArray.get(i).getDnaID());
		}
        
        if(mDnaID == 42 ) {
        	// Once a character is first and a second user has joined, the second user's profit is
        	// folded into the first (for example 10 + 4 gives 14). The second user's money factor
        	// is set to 0 before service starts for the facility and the entering user.
        	if (facilityUserArray.size() >= 2 && facilityUserArray.get(0).isCharacter()) {
        		Log.d("store" , "profit before   " + facilityUserArray.get(0).getProfit() +  "    "+ facilityUserArray.get(0).getDnaID());
        		facilityUserArray.get(0).setProfit(facilityUserArray.get(0).getProfit() + facilityUserArray.get(1).getProfit());
        		Log.d("store" , "profit after   " + facilityUserArray.get(0).getProfit());
        		facilityUserArray.get(1).setMoneyFactor(0);
    			startServingFacilityUser(stageTime);
        		pPrettyFacilityUser.startServiceAtFacility(this);
        	}
        }else if(mDnaID == 43) {
        	// Swaps to the "_b" sprite and raises it 1000 z-levels. finishServingFacilityUser
        	// reverses both changes.
        	changeSprite(String.format(Locale.US, "WC_lv%d_b.png", Math.min(5,mLevel)));
        	sprite().getParent().reorderChild(sprite(),sprite().getZOrder()+1000);
        }
        
    }

    @Override
    public void displayBubble(String bubbleFile, GAMEOBJECT_BUBBLESTYLE style) {
    	super.displayBubble(bubbleFile,style);
    	
      	// The bubble offset ratio is set after the base call, centred horizontally for the
      	// conveyors and vertically for DNA 5 to 7. showBubble then runs for every DNA, so each
      	// call both places and shows the bubble.
      	if(mDnaID == 1 || mDnaID == 11) { //for conveyor
      		setBubbleOffsetInRatio(CGPoint.make(0.5f, 0));
      	} 
      	else if(mDnaID >= 5 && mDnaID <= 7){
      		setBubbleOffsetInRatio(CGPoint.make(0, 0.5f));
      	}

		this.showBubble();
        
    }
}
