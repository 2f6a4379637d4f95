/*
 * Runs one café stage on top of the base stage class, which it extends. It reads its map,
 * background, music, day length and customer generators from StageDNA.plist, keyed by stage DNA id
 * and by level, with levels above 11 reusing level 11. loadStage chooses the entry path: resume or
 * auto-start goes through setupStage and then stageStart, and a new day goes through stagePrepare
 * and then setupStage. Each frame, updateStageObjects drives the robot helper, the music-box notes
 * and waiting customers, and the facility-user callbacks handle repeated orders at the table
 * facility. stageEnd, displayResult, stageNextDay and staffUpgrade write running records into the
 * system profile and save them.
 */
package com.sd.google.helloKittyCafe;

import android.util.Log;

import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.CHANGE_STYLE;
import com.velvovan.dcgt.FACILITY_USER_STATE;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.GalnofenWrapper;
import com.velvovan.dcgt.PROGRAM_STATE;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.STAGEVIEW_BTN_TYPE;
import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.gamesystem.GameObject;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStagePurchaseView;
import com.velvovan.dcgt.stage.CCStageReportView;
import com.velvovan.dcgt.stage.SHOP_STATE;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.dcgt.storage.dcprofile.DCSystemProfile;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSArray;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableArray;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.prettytemplate.FACILITY_STATE;
import com.velvovan.prettytemplate.PrettyConsumableItemController;
import com.velvovan.prettytemplate.PrettyFacility;
import com.velvovan.prettytemplate.PrettyFacilityUser;
import com.velvovan.prettytemplate.PrettyFacilityUserGenerator;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.prettytemplate.PrettyObject;
import com.velvovan.prettytemplate.PrettyObstacle;
import com.velvovan.prettytemplate.PrettyStaff;
import com.velvovan.prettytemplate.PrettyStage;
import com.velvovan.prettytemplate.QuestSystem.PrettyQuestController;
import com.velvovan.prettytemplate.STAFF_STATE;
import com.velvovan.sound.SoundEngine;
import com.velvovan.utilities.Utilities;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.ease.CCEaseBackOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCFadeTo;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRepeat;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class FruitPrettyStage extends PrettyStage {
	/**
	 * Static generator used for juice order picks and for the music note image and height. Every
	 * new instance reseeds it from the clock.
	 */
	private static Random mPRNG;
	/**
	 * isEnd is cleared by stageStart and set by stagePrepare and stageEnd.
	 */
	protected boolean isStarted=false;
	protected boolean isEnd=false;
	/**
	 * Stage time of the last music note spawn. facilityOnClick resets it when the music box
	 * starts, and updateStageObjects compares against it so that notes spawn at most once every
	 * 0.5 seconds.
	 */
	private float mMusicNoteTimer;
	/**
	 * Note objects whose sprites are currently on the graphics layer. They are emptied by
	 * cleanArrays and when facility 18 finishes serving, and those are the only places the sprites
	 * leave the layer.
	 */
	private Vector<GameObject> mMusicNoteArray;

	public FruitPrettyStage() {
		super();
		Date date = new Date();
		// Seeding with the current time in milliseconds gives each stage load a different order
		// sequence.
		mPRNG = new Random(date.getTime());
		mMusicNoteArray = new Vector<GameObject>();
	}

	@Override
	public String getProfileVersion() {
		// The profile version string for this stage. updateStageProfile migrates stage data whose
		// old version is "1.0.0".
		return "1.0.0";
	}

	@Override
	public void loadStage(int pDNAID) {
		DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
	    if(profile!=null){
	    	profile.dict().setObjectForKey("4", "currentStageDNAID");
	        mDnaID = 4;
	    }
	    
		// Arrays are cleaned before they are re-initialised, so sprites left over from an earlier
		// load are detached from their parents first. The menu bar exists before
		// loadStageFromProfile runs, so the level and exp setters can update their displays.
		cleanArrays();
		initArrays();
		initMenuBar();
		loadStageFromProfile();

	    NSDictionary iDict = (NSDictionary) PrettyManager.sharedManager().
	    		getDNADict("StageDNA.plist").getData(String.format("DNADict/%d", mDnaID));
	    // Both flags default to false when the stage entry does not define the key.
	    isUsingConsumableItem = ((NSNumber) iDict.objectForKey("usingConsumableItem", NSNumber.numberWithBoolean(false))).boolValue();
	    isUsingQuestSystem = ((NSNumber) iDict.objectForKey("usingQuestSystem", NSNumber.numberWithBoolean(false))).boolValue();
	    
	    // The quest controller is built only once, by looking up the class by name and calling its
	    // no-argument constructor. Reflection failures are only printed.
	    if(mQuestController == null && this.getIsQuestSystemActived()) {
	    	Class<?>[] params = {};
	    	try {		
	    		Class<?> tmpClass = GameSetting.getClassByName("PrettyQuestController", "com.velvovan.prettytemplate.QuestSystem.PrettyQuestController");	
				Constructor<?> ctr = tmpClass.getConstructor(params);
				mQuestController = (PrettyQuestController) ctr.newInstance();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			
	    	mQuestController.loadQuestListName("QuestDNADict.plist");
	    	mQuestController.setQuestDelegate(this);
	    }
	    
	    if(this.getIsQuestSystemActived()) {
	    	mQuestController.loadActiveQuests();
	    	// The quest button shows only while a day is in progress, which is when stageTime is
	    	// above zero.
	    	if(topMenuBar.mQuestButton != null) {
	    		if(stageTime>0) {
	    			topMenuBar.mQuestButton.setVisible(true);
	    		}
	    		else {
	    			topMenuBar.mQuestButton.setVisible(false);
	    		}
	    	}
	    }
	    
	    // A day resumes at once when stageTime is already above zero. Day 1 also starts at once in
	    // non-debuggable builds when the stage entry's day1autoStart flag is true. Otherwise the
	    // stage enters the prepare phase. The start path runs setupStage before stageStart, and
	    // the prepare path runs stagePrepare first and then setupStage.
	    if (stageTime > 0 ||
		(!Utilities.isDebuggable() && mDay == 1 && ((NSNumber)PrettyManager.sharedManager().
				getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/day1autoStart", mDnaID))).boolValue() == true)) {
	    	setupStage();            
	    	stageStart();
	    }
	    else {            
	    	stagePrepare();
	    	setupStage();
	    }
	    
	    // The loading view is taken off the scene and its "process" schedule is stopped. The menu
	    // view is hidden only if it is still attached. The loading screen is then marked as passed
	    // in every case.
	    if(((RootActivity)NSObject.sharedActivity).ccloadingview!=null){
	    	DCGraphicEngine.sharedManager().scene().removeChild(((RootActivity)NSObject.sharedActivity).ccloadingview,true);
			((RootActivity)NSObject.sharedActivity).ccloadingview.unschedule("process");
			if (((RootActivity)NSObject.sharedActivity).mCCMenuView.getParent()!=null){
		    	((RootActivity)NSObject.sharedActivity).mCCMenuView.hideView();
		    }	    
		}
		((RootActivity)NSObject.sharedActivity).setPassedLoadingScreen(true);
		
	    Log.d("PrettyStage","loadStage finished");
	}
	
	@Override
	public void cleanArrays() {
		// The base arrays are cleaned first, and then the note sprites are detached from whatever
		// parent holds them.
		super.cleanArrays();
		// mMusicNoteArray is assigned only after super() returns, so any call that arrives earlier
		// sees null.
		if (mMusicNoteArray != null) {
			Iterator<GameObject> musicNoteIter = mMusicNoteArray.iterator();
			while (musicNoteIter.hasNext()) {
				GameObject musicNote = musicNoteIter.next();
				musicNote.sprite().getParent().removeChild(musicNote.sprite(), true);
			}
			mMusicNoteArray.clear();
		}
	}
	
	
	//added background
	@Override
	public void displayBG()
	{
		// Tag 99 identifies the background, so calling this again replaces the old image instead
		// of stacking a second one.
		if(DCGraphicEngine.sharedManager().layer().getChildByTag(99)!=null)
		{
			DCGraphicEngine.sharedManager().layer().removeChildByTag(99, true);
		}
		String tmpStr = getBGImg();
		DCSprite bg = new DCSprite(tmpStr);
		// The image is centred and stretched to fill the screen, with each axis scaled separately,
		// so the aspect ratio is not kept. For example, a 960×640 image on a 1280×720 screen gets
		// scaleX 1.333 and scaleY 1.125.
		bg.setPosition(CGPoint.make(GameUnit.getDeviceScreenSize().width/2.0f, GameUnit.getDeviceScreenSize().height/2.0f));
		bg.setScaleX(GameUnit.getDeviceScreenSize().width/bg.getContentSize().width);
		bg.setScaleY(GameUnit.getDeviceScreenSize().height/bg.getContentSize().height);
		bg.setTag(99);
		// Z order 0 puts the background under every other child of the layer.
		DCGraphicEngine.sharedManager().layer().addChild(bg,0);
	}
	
	@Override
	public void stageStart() {
		isEnd=false;
		
		if(Utilities.haveInternetConnection())
		{
		}
		// Facility 401 goes back to needing staff before the base start runs, so each day begins
		// in manual mode.
		setCakeAuto(false);
		super.stageStart();
	}
	
	@Override 
	public boolean isStageEndable() {
		// For stage 4, the day can end only when three conditions hold: every facility with a DNA
		// id below 401 is available, no user with a DNA id below 401 remains, and every hired
		// staff member (level above 0) is available. Facilities and users with ids of 401 and
		// above never hold the day open. Other stages use the base rule.
		if (mDnaID == 4) {
			for (int i = 0; i < mFacilityArray.size(); i++) {		
				PrettyFacility facility = mFacilityArray.elementAt(i);
				if ((facility != null) && (facility.getFacilityState() != FACILITY_STATE.FACILITY_AVAILABLE) && (facility.getDnaID() < 401)) {
					return false;
				}
			}
			
			// Check if any user in the stage
			for (int i = 0; i < mFacilityUserArray.size(); i++) {
				PrettyFacilityUser facilityUser = mFacilityUserArray.elementAt(i);
				if (facilityUser.getDnaID() < 401) {
					return false;
					}
			}
			
			for (int i = 0; i < mStaffArray.size(); i++) {
				PrettyStaff staff = mStaffArray.elementAt(i);
				if ((staff != null) && (staff.getLevel() > 0) && (staff.getStaffState() != STAFF_STATE.STAFF_AVAILABLE)) {
					return false;
				}
			}
			
			return true;
		} else {
			return super.isStageEndable();
		}
	}
	
	@Override
	public void facilityUserOnTimeout(PrettyFacilityUser facilityUser) {
		// At facility 42 only the first user in its list runs the normal timeout. If another user
		// at that table times out, the first user is timed out instead.
		if ((facilityUser.getFacility() != null) && (facilityUser.getFacility().getDnaID() == 42)) { // Table
			// The user list is copied, so the check reads a snapshot that timeOut cannot change
			// while it is being read.
			Vector<PrettyFacilityUser> tArray = new Vector<PrettyFacilityUser>(facilityUser.getFacility().getFacilityUserArray());
			if (tArray.size() > 0) {
				PrettyFacilityUser tUser = tArray.elementAt(0);
				if (tUser == facilityUser) {
					super.facilityUserOnTimeout(facilityUser);
				}
				else tUser.timeOut();
			}
		}
		else super.facilityUserOnTimeout(facilityUser);
	}
	
	@Override
	public void facilityUserOnFinishedAllService(PrettyFacilityUser facilityUser) {		
		// The profit and score multiplier starts at 1.0. Only characters without a master are
		// counted as normal or perfect, and only perfect ones raise the multiplier. For example, a
		// bonus percentage of 20 gives a factor of 1.2.
		float factor = 1.0f;
		if (facilityUser.isCharacter()) {
			if (facilityUser.getMaster() == null) {
				if (facilityUser.getPerfect()) {
					todayPerfectFacilityUser++;
					factor += PrettyManager.PERFECT_FACILITY_USER_BONUS_PERCENTAGE/100.0f;
				}
				else todayNormalFacilityUser++;
			}
		}
		
		if (mLevel == 1) {
			// At level 1 the action is reported on every completed service once the day's count
			// reaches five, not only the first time.
			if (todayPerfectFacilityUser+todayNormalFacilityUser >= 5) {
				RootActivity.actionComplete("TJ_SERVE_5_PPL");
			}
		}
		Log.d("store", "bouns"+PrettyManager.PERFECT_FACILITY_USER_BONUS_PERCENTAGE);
		// Money added to the balance is truncated to an int, while todayMoney adds the unrounded
		// float. For example, profit 45 × 1.2 × 1.0 = 54 goes to both, but 45.5 × 1.2 would add 54
		// to the balance and 54.6 to todayMoney.
		addMoney((int)(facilityUser.getProfit()*factor * facilityUser.getMoneyFactor()));
		todayMoney += (facilityUser.getProfit()*factor * facilityUser.getMoneyFactor());
		
		addScore(facilityUser.getScore()*factor * facilityUser.getScoreFactor());
		todayScore += facilityUser.getScore()*factor * facilityUser.getScoreFactor();
		
		// Exp goes through setExp so the top bar display updates.
		setExp((int)(mExp + facilityUser.getFinishedExp()));
		todayExp += facilityUser.getFinishedExp();
	}
	
	@Override
	public void facilityUserPrepareForNextFacility(PrettyFacilityUser facilityUser) {
		// At the table facility, a character cycles through orders. When it has no order (matching
		// id 0), it picks one and re-enters the same table. When an order is served, the order
		// count drops by one, the id is cleared and the character re-enters to pick again. At a
		// count of 0 it continues to the base flow. For example, a count of 2 means pick, serve
		// (count 1), pick, serve (count 0), leave.
		if ((facilityUser.isCharacter()) && (facilityUser.getFacility() != null) && (facilityUser.getFacility().getDnaID() == 42)) { // Table
			if (((FruitPrettyFacilityUser)facilityUser).getMatchingFacilityUserDNAID() == 0) {
				// Pick a random order from the facility users available at the current level
				int[] matchingFacilityUserArray;
				
				// The pool widens with level: level 1 uses 401–402, levels 2–4 add 403, levels 5–7
				// add 404, levels 8–9 add 405, level 10 adds 406, and levels 11 and up add 408.
				// 407 is not in any list.
				if (mLevel == 1) {
					int[] temp = {
						401,
						402
					};
					matchingFacilityUserArray = temp;
				} else if (mLevel <= 4) {
					int[] temp = {
						401,
						402,
						403
					};
					matchingFacilityUserArray = temp;
				} else if (mLevel <= 7) {
					int[] temp = {
						401,
						402,
						403,
						404
					};
					matchingFacilityUserArray = temp;
				} else if (mLevel <= 9) {
					int[] temp = {
						401,
						402,
						403,
						404,
						405
					};
					matchingFacilityUserArray = temp;
				} else if (mLevel <= 10) {
					int[] temp = {
						401,
						402,
						403,
						404,
						405,
						406
					};
					matchingFacilityUserArray = temp;
				} else {
					int[] temp = {
						401,
						402,
						403,
						404,
						405,
						406,
						408
					};
					matchingFacilityUserArray = temp;
				}
				((FruitPrettyFacilityUser)facilityUser).setMatchingFacilityUserDNAID(matchingFacilityUserArray[mPRNG.nextInt(matchingFacilityUserArray.length)]);
				
				// Enter the facility again
				PrettyFacility facility = facilityUser.getFacility();
				// The user leaves and the table is marked available before re-entering, so
				// enterFacility sees a free facility.
				facility.facilityUserLeft(facilityUser);
				facility.setFacilityState(FACILITY_STATE.FACILITY_AVAILABLE);
				facilityUser.enterFacility(facility, stageTime);
				return;
			}
			((FruitPrettyFacilityUser)facilityUser).setJuiceOrderCount(((FruitPrettyFacilityUser)facilityUser).getJuiceOrderCount()-1);
			
			// The id is reset to 0 so that the next call to this method picks a fresh order.
			if (((FruitPrettyFacilityUser)facilityUser).getJuiceOrderCount() > 0) {
				((FruitPrettyFacilityUser)facilityUser).setMatchingFacilityUserDNAID(0);
				PrettyFacility facility = facilityUser.getFacility();
				facility.facilityUserLeft(facilityUser);
				facility.setFacilityState(FACILITY_STATE.FACILITY_AVAILABLE);
				facilityUser.enterFacility(facility, stageTime);
				return;
			}
			else {
				((FruitPrettyFacilityUser)facilityUser).setMatchingFacilityUserDNAID(0);
			}
		}
		// Characters here have finished their last order, and non-table users pass straight
		// through.
		super.facilityUserPrepareForNextFacility(facilityUser);
	}
	
	@Override
	public void updateGenerators() {
		// Special Case: only 1 customer in stage 1 on day 1 and the dialogue has not been skipped
		if ((mDnaID == 1) && 
			(mDay == 1) && 
			(mFacilityUserArray.size() == 1) &&
			(todayPerfectFacilityUser == 0) &&
			(DCProfileManager.sharedManager().getCurrentProfile().dict().getData("dialogue/1.1-skip") == null)) {
		}
		else super.updateGenerators();
	}

	@Override
	public float getLevelUpExp() {
		// Levels from 11 up on stage 4 use a formula instead of the plist: 120000 + 50000 × (level
		// − 11). For example, level 11 needs 120000 and level 13 needs 220000.
		if ((mLevel >= 11) && (mDnaID == 4)) { // juice cafe
			return 120000 + (50000 * (mLevel-11));
		}
		return ((NSNumber)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData("DNADict/" + mDnaID + "/level/" + mLevel + "/levelUpExp")).floatValue();
	}
	
	public float getPreviousLevelupExp() {
		float levelUpExp;
		// From level 12 the juice cafe's previous threshold comes from the formula: level 12 gives
		// 120000. Other levels from 2 up read the previous level's plist entry, and level 1 gives 0.
		if ((mLevel >= 12) && (mDnaID == 4)) {
			// For example, at level 14 this gives 120000 + 50000 × 2 = 220000, which matches
			// getLevelUpExp at level 13.
			levelUpExp = 120000 + (50000 * ((mLevel-1)-11));
		} else if (mLevel >= 2) {
    		int previousLevel = mLevel - 1;
    		levelUpExp = ((NSNumber)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData("DNADict/" + mDnaID + "/level/" + previousLevel + "/levelUpExp")).floatValue();
    	} else levelUpExp = 0.0f;
		return levelUpExp;
	}
	
	@Override
	public String getBGImg() {
		// Levels above 11 reuse level 11's background entry. The same cap applies to the map, day
		// length and music lookups below.
		return (String)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData("DNADict/" + mDnaID + "/level/" + Math.min(mLevel, 11) + "/bg");
	}
	
	@Override
	public String getMapFile() {
		return (String)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData("DNADict/" + mDnaID + "/level/" + Math.min(mLevel, 11) + "/map");
	}
	
	@Override
	public float getDayLengthValue() {
		return ((NSNumber)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData("DNADict/" + mDnaID + "/level/" + Math.min(mLevel, 11) + "/dayLength")).floatValue();
	}
	
	@Override
	public String getBGM() {
		// Even days always play a fixed track. Odd days use the level's bgm entry.
		return (mDay % 2 == 0) ? "CinderellaCafe_gameplay2_v1.ogg" :
			(String)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData("DNADict/" + mDnaID + "/level/" + Math.min(mLevel, 11) + "/bgm");
	}
	
	@Override
	/**
	 * Call by
	 * 	loadStage
	 * 	stageLevelUp
	 */
	public void setupStage() {
		// Generators are cleared first because this runs again on every level up. Without the
		// clear, each level up would add a duplicate set.
		mFacilityUserGeneratorArray.clear();
		
		loadMap(getMapFile());
		
		NSDictionary furnitureDNADict = (NSDictionary)PrettyManager.sharedManager().
				getDNADict("StageDNA.plist").getData("DNADict/" + mDnaID + "/level/" + Math.min(mLevel, 11));
		final NSArray facilityUserGeneratorArray = (NSArray)furnitureDNADict.objectForKey("facilityUserGenerator");
		
		for (int i = 0; i < facilityUserGeneratorArray.count(); i++) {
			PrettyFacilityUserGenerator PFUG = addFacilityUserGenerator((NSDictionary)facilityUserGeneratorArray.objectAtIndex(i));
			// Above level 11 each generator's spawn interval shrinks geometrically per extra level
			// and stops at a per-stage floor. For example, stage 4 at level 14 with a base of 10
			// gives 10 × 0.95³ ≈ 8.57, with a floor of 0.2. Stage 2 uses 0.92 with a floor of 2.5,
			// and stage 3 uses 0.92 with a floor of 2.
			if (mLevel > 11) {
				if (mDnaID == 1) PFUG.setSpawnInterval((float)Math.max((PFUG.getSpawnInterval() * Math.pow(0.95, (mLevel-11))), 0.2));
				else if (mDnaID == 2) PFUG.setSpawnInterval((float)Math.max((PFUG.getSpawnInterval() * Math.pow(0.92, (mLevel-11))), 2.5f));
				else if (mDnaID == 3) PFUG.setSpawnInterval((float)Math.max((PFUG.getSpawnInterval() * Math.pow(0.92, (mLevel-11))), 2));
				else if (mDnaID == 4) PFUG.setSpawnInterval((float)Math.max((PFUG.getSpawnInterval() * Math.pow(0.95, (mLevel-11))), 0.2));
			}
		}
	}
	
	@Override
	public void stagePrepare() {
		// Entering the prepare phase marks the day as ended before the base preparation runs.
		isEnd=true;
		
		for(int i=0; i<mFacilityUserArray.size();i++){
			Log.d("user", ""+mFacilityUserArray.elementAt(i));
		}
		super.stagePrepare();
		
		// After the base preparation, the prepare view gets the map button, which calls quitStage
		// on this stage, and the prepare track starts. The track is paused at once if the activity
		// reports it is paused, so the music does not play in the background.
		if (stageViewController != null) {
			((FruitStageViewController)stageViewController).setPrepareViewButton(STAGEVIEW_BTN_TYPE.STAGEVIEW_BTN_MAP, this, "quitStage");
			SoundEngine.sharedManager().playMusicTrack("prepare.ogg");
			if ( ((RootActivity)NSObject.sharedActivity).onPause == true)
			{
				SoundEngine.sharedManager().pauseMusicTrack();
			}
		}
	}
	
	@Override
	/**
	 * Facilities 9/19 and 10/20 share the higher level of each pair
	 */
	public int sharedFacilityLevel(int pDNAID) {
		// For example, if facility 9 is at level 2 and facility 19 is at level 3, both ids report
		// 3. Every other id uses the base level.
		switch (pDNAID) {
			case 9:
			case 19: return Math.max(super.sharedFacilityLevel(9), super.sharedFacilityLevel(19));
			case 10:
			case 20: return Math.max(super.sharedFacilityLevel(10), super.sharedFacilityLevel(20));
		}
		return super.sharedFacilityLevel(pDNAID);
	}
	
	@Override
	public PrettyFacility addFacility(int pDNAID, int pID, int pLevel, CGPoint pPosition) {
		PrettyFacility facility = super.addFacility(pDNAID, pID, pLevel, pPosition);
		// The cake sprite is flipped and moved left by its scaled texture width, which makes up
		// for the flip changing which side the sprite extends from.
		if (facility.getDnaID() == 11) { // Cake
			facility.sprite().setFlipX(true);
			facility.sprite().setPosition(CGPoint.make(
				facility.sprite().getPosition().x-facility.sprite().getTextureRect().size.width*GameUnit.getImageScale().width,
				facility.sprite().getPosition().y));
		} else if (facility.getDnaID() == 19) { // Instrument
			facility.sprite().setFlipX(true);
		} else if ((facility.getDnaID() == 10) || (facility.getDnaID() == 20)) { // Merge the musical band and music box
			facility.touchBeganSignal().removeListener(this);
			facility.sprite().setUserInteractionEnabled(false);
		}
		
		// A large negative offset is added to facility 43's touch priority. Its base priority
		// comes from position: x + y × 1024, so x 100 and y 200 give 204900.
		if (facility.getDnaID() == 43) { // WC
			facility.sprite().setTouchPriorityOffset(-1048576);
			facility.sprite().resetTouchPriority(Math.round(facility.sprite().getPosition().x + facility.sprite().getPosition().y*1024),true);
		}
		
		return facility;
	}
	
	@Override
	public PrettyFacility facilityUpgrade(PrettyFacility facility) {
		// Instrument
		if ((facility.getDnaID() == 9) || (facility.getDnaID() == 19)) {
			PrettyFacility board = super.findFacilityByDNAID(facility.getDnaID()+1);
			this.addFacility(board.getDnaID(), board.getId(), board.getLevel()+1, GameUnit.unitFromPixel(board.sprite().getPosition()));
			this.hideStageObject(board);
			board.remove();
			
			mStageObjectArray.remove(board);
		} else if (facility.getDnaID() == 11) { // Cake
			// On upgrade the cake is flipped again and moved right by its unscaled texture width.
			facility.sprite().setFlipX(true);
			facility.sprite().setPosition(CGPoint.make(
				facility.sprite().getPosition().x+facility.sprite().getTextureRect().size.width,
				facility.sprite().getPosition().y));
		}
		
		// The touch priority is recomputed from the position on upgrade, the same as when the
		// facility was added.
		if (facility.getDnaID() == 43) { // WC
			facility.sprite().setTouchPriorityOffset(-1048576);
			facility.sprite().resetTouchPriority(Math.round(facility.sprite().getPosition().x + facility.sprite().getPosition().y*1024),true);
		}
		
		// The base upgrade runs last and returns the facility that results.
		return super.facilityUpgrade(facility);
	}
	
	@Override
	public int setExp(int pExp) {
		mExp = pExp;
		
		if(topMenuBar!=null)
		{
			topMenuBar.setExpDisplay(""+Integer.toString(mExp));
		}
		return mExp;
	}
	
	@Override
	/**
	 * Update the mStageObjectArray for the Stage
	 */
	public void updateStageObjects() {
		// Update Objects
		Iterator<PrettyObject> iter = ((Vector<PrettyObject>)mStageObjectArray.clone()).iterator();
		while (iter.hasNext()) {
			PrettyObject object = iter.next();
			// On day 1, facility users are not updated at all, so their state timers do not
			// advance.
			if ((mDay != 1) || !(object instanceof PrettyFacilityUser)) object.update(stageTime);
			
			if (object instanceof PrettyFacilityUser) {
				PrettyFacilityUser facilityUser = (PrettyFacilityUser)object;
				// Users waiting for their next facility walk there on their own when they are
				// characters or auto play is on, but only when that facility exists and
				// auto-summons.
				if (
					((facilityUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY) ||
					(facilityUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY_HURRY))
					&&
					((facilityUser.isCharacter()) || (isAutoPlay == true))
				) {
					PrettyFacility facility = findFacilityByDNAID(facilityUser.getNextFacilityDNAID());
					if ((facility != null) && (facility.getAutoSummonUser())) {
						facilityUserTrytoWalkToNextFacility(facilityUser);
					}
				}
			}
			
			// Handle Facility & Staff
			if (object instanceof PrettyFacility) {
				PrettyFacility tFacility = (PrettyFacility)object;
				// Music Band
				if ((tFacility.getDnaID() == 9) || (tFacility.getDnaID() == 19)) {
					PrettyStaff robot = findStaffByDNAID(6);
					if ((robot != null) && (robot.getLevel() >= 1)) { // Robot
						if (tFacility.getFacilityState() == FACILITY_STATE.FACILITY_AVAILABLE) {
							if ((tFacility.getMaxUserCount() == tFacility.getFacilityUserArray().size()) || 
								((tFacility.getFacilityUserArray().size() == mFacilityUserArray.size()) && (stageState == STAGE_STATE.STAGE_ENDING))) {
								facilityOnClick(tFacility);
							}
						
							if (tFacility.getMaxUserCount() > tFacility.getFacilityUserArray().size()) {
								for (int i = 0; i < mFacilityUserArray.size(); i++) {
									FruitPrettyFacilityUser facilityUser = (FruitPrettyFacilityUser)mFacilityUserArray.get(i);
									if ((facilityUser != null) && (facilityUser.getNextFacilityDNAID() == tFacility.getDnaID()) &&
										(facilityUser.sprite().numberOfRunningActions() == 0) &&
										((facilityUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY) ||
										 (facilityUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY_HURRY))) {
										facilityUser.dragStart(CGPoint.make(0, 0));
										// When robot touch the aperson, set a flag to indicate robot is working on it
										facilityUser.robotDragStart();
										facilityUser.sprite().runAction(CCSequence.actions(
											CCEaseBackOut.action(CCMoveTo.action((float)0.4, tFacility.sprite().getPosition())),
											CCCallFunc.action(facilityUser, "robotDragEnd"),
											CCCallFunc.action(facilityUser, "dragEnd")));
									}
								}
							}
						}
					}
				}
				
				// Music Player
				if (tFacility.getDnaID() == 50) {
					// With the robot hired, facility 50 is clicked automatically whenever it is
					// available and holds at least one user.
					PrettyStaff robot = findStaffByDNAID(6);
					if ((robot != null) && (robot.getLevel() >= 1)) { // Robot
						if (tFacility.getFacilityState() == FACILITY_STATE.FACILITY_AVAILABLE) {
							if (tFacility.getFacilityUserArray().size() > 0) {
								facilityOnClick(tFacility);
							}
						}
					}
				} else if (tFacility.getDnaID() == 18) { // Musical Box
					// While the music box is playing, notes spawn at most every 0.5 seconds, and
					// only during the first 11 seconds of service. For example, service that
					// starts at 100 spawns notes until 111.
					if (tFacility.getFacilityState() == FACILITY_STATE.FACILITY_SERVICE_STARTED) {
												
						// Music Note
						if ((mMusicNoteTimer + 0.5f < stageTime) && (tFacility.getServiceStartedTimer() + 11 > stageTime)) {						
							mMusicNoteTimer = stageTime;
							PrettyObject musicNote = new PrettyObject();
							// Values 51 to 99 choose the first image, so it shows 49 times in 100
							// and the second shows 51 times.
							if (mPRNG.nextInt(100) > 50) {
								musicNote.initSpriteWithFile("music_dot01.png");
							}
							else {
								musicNote.initSpriteWithFile("music_dot02.png");
							}
							// Notes start at the right edge, at a height between half and three
							// quarters of the screen.
							musicNote.sprite().setPosition(CGPoint.make(GameUnit.getDeviceScreenSize().width,
								GameUnit.getDeviceScreenSize().height/2.0f + mPRNG.nextInt((int)(GameUnit.getDeviceScreenSize().height/4.0f))));
							musicNote.sprite().setOpacity(0);
							musicNote.sprite().setRotation(-30);
							musicNote.sprite().setUserInteractionEnabled(false);
							// Over 4 seconds the note drifts to x −20 while it fades to half
							// opacity (128), holds for 3 seconds and fades out. In parallel it
							// rocks ±60° four times, which takes 4.8 seconds. The sprite stays on
							// the layer until facilityOnFinishedServingFacilityUser or cleanArrays
							// removes it.
							musicNote.sprite().runAction(CCSpawn.actions(
								CCMoveTo.action(4, CGPoint.make(-20, musicNote.sprite().getPosition().y)),
								CCSequence.actions(
									CCFadeTo.action((float)0.5, 128),
									CCDelayTime.action(3),
									CCFadeTo.action((float)0.5, 0)),
								CCRepeat.action(CCSequence.actions(
									CCRotateBy.action(0.6f, 60),
									CCRotateBy.action(0.6f, -60)), 4)));
							// Z 500000 draws notes above the stage objects.
							DCGraphicEngine.sharedManager().layer().addChild(musicNote.sprite(), 500000);
							mMusicNoteArray.add(musicNote);
						}
						
						// Keep users waiting while the song plays
						Iterator<PrettyFacilityUser> fua_iter = mFacilityUserArray.iterator();
						while (fua_iter.hasNext() == true) {
							PrettyFacilityUser facilityUser = fua_iter.next();
							if (facilityUser != null) {
								if (facilityUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY) {
									facilityUser.setStateTimer(Math.max(facilityUser.getStateTimer(), stageTime));
								} else if (facilityUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY_HURRY) {
									facilityUser.startWaitingForNextFacility(stageTime);
								} else if (facilityUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE_HURRY) {
									facilityUser.startWaitingForService(stageTime);
								}
							}
						}
					}
				}
				
				// Every facility, not only the special ones above, gets automatic staff handling
				// once per frame.
				handleAutoStaffForFacility(tFacility);
			}
		}
	}

	@Override
	public void facilityOnClick(PrettyFacility facility) {
		if(facility.getDnaID()==43){
			//wc
			Log.d("touch", "WC TOUCHED");
		}
		// During prepare, a touch that lies on the ready button is not treated as a facility
		// click.
		if ((stageState == STAGE_STATE.STAGE_PREPARE) && (topMenuBar != null) && 
				(((FruitCCStageMenuBar)topMenuBar).isReadyButtonContainTouch())) return;
		
		if (DCGraphicEngine.sharedManager().isPausing()) return;
		
		// Each use of the music box starts service, mutes the music track, plays the jingle and
		// takes one use from its max user count. The sprite name uses the level and the remaining
		// uses, each capped at 5. For example, level 3 with 2 uses left gives
		// "ttf_jucf_musicbox_lv3_2.png". At 0 uses nothing starts, and the base click still runs.
		if ((facility.getDnaID() == 18) && (facility.getFacilityState() == FACILITY_STATE.FACILITY_AVAILABLE) && (stageState != STAGE_STATE.STAGE_PREPARE)) {
			if (facility.getMaxUserCount() > 0) {
				mMusicNoteTimer = stageTime;
				facility.startServingFacilityUser(stageTime);
				SoundEngine.sharedManager().setVolumeMusicTrack(0.0f);
				SoundEngine.sharedManager().playSoundEffect("hko_purincafe_v2.wav");
				facility.setMaxUserCount(facility.getMaxUserCount() - 1);
				
				mMusicPlayerUsedCount++;
				facility.changeSprite("ttf_jucf_musicbox_lv" + Math.min(5, facility.getLevel()) + "_" + Math.min(5, facility.getMaxUserCount()) + ".png");
			}
		} else if (((facility.getDnaID() == 9) || (facility.getDnaID() == 19)) && (facility.getFacilityState() != FACILITY_STATE.FACILITY_AVAILABLE) && (facility.getFacilityState() != FACILITY_STATE.FACILITY_SHOWING_UPGRADE)) {
			return;
		}
		
		super.facilityOnClick(facility);
	}

	@Override
	public void obstacleOnClick(PrettyObstacle obstacle) {
		// Obstacles respond only during prepare.
		if ((stageState != STAGE_STATE.STAGE_PREPARE) || (obstacle == null)) return;
		switch (obstacle.getObstacleState()) {
		case OBSTACLE_SHOWING_FACILITY_UPGRADE:
			{
				// selectedObject is set before the view opens, so purchaseOKCallBack knows what
				// was bought.
				selectedObject = obstacle;			
				NSDictionary dnaDict = (NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").
						getData(String.format("DNADict/%d", obstacle.getUpgradeToFacilityDNAID()));
				
				String imageName = "";
				// Seat and table targets alternate their images by obstacle id parity. Seats use
				// Seat_14 for odd ids and Seat_01 for even ids. Tables use Table_17 for even ids
				// and Table_07 for odd ids. Other targets use their level-1 picture.
				if (obstacle.getUpgradeToFacilityDNAID() == 41) {
					if (obstacle.getId() % 2 == 1) {
						imageName = "Seat_14.png";
					}
					else {
						imageName = "Seat_01.png";
					}
				}
				else if (obstacle.getUpgradeToFacilityDNAID() == 42) {
					if (obstacle.getId() % 2 == 0) {
						imageName = "Table_17.png";
					}
					else {
						imageName = "Table_07.png";
					}
				}
				else {
					imageName = (String)dnaDict.getData("level/1/pic");
				}
				
				// A new view is built only when none is showing (null or detached from its scene),
				// so repeated taps do not stack purchase views.
				if ((purchaseView == null) || (purchaseView.getParentScene() == null)) {
					purchaseView = (CCStagePurchaseView)AutoClass.newInstance("com.velvovan.dcgt.stage.CCStagePurchaseView");
					purchaseView.setStageViewController(stageViewController);
					purchaseView.withDimBackGroundShown(false);
					// The price is the target facility's level-1 money and game point cost.
					purchaseView.setPurchaseViewTitle(GameSetting.getContext().getString(R.string.purchase_purchase), imageName,
					String.format("%s Lv1", dnaDict.getData("name")),
					(String)dnaDict.getData("level/1/upgrade/desc"),
					dnaDict.getNSNumber("level/1/upgrade/money").intValue(),
					dnaDict.getNSNumber("level/1/upgrade/gamePoint").intValue());
					purchaseView.showView();
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void showFacilityPurchaseView(PrettyFacility facility) {
		// Facilities 401–408 use the extended purchase view with a preview of the next level's
		// food image, capped at 8. For example, 403 at level 2 gives "403_03.png", and at level 9
		// it gives "403_08.png".
		if ((facility.getDnaID() >= 401) && (facility.getDnaID() <= 408)) {
			selectedObject = facility;
			
			if ((purchaseView == null) || (purchaseView.getParentScene() == null)) {
				String foodName;
				
				// Under the US build license, facility 404 takes the "_us" variant of its image.
				if (FruitGameSetting.getBuildLiscense().equals("US") && (facility.getDnaID() == 404))
				{
					foodName =  String.format("%d_0%d_us.png", (facility.getDnaID()), Math.min(facility.getLevel() + 1, 8));
				}
				else
				{
					foodName =  String.format("%d_0%d.png", (facility.getDnaID()), Math.min(facility.getLevel() + 1, 8));
				}

				purchaseView = (CCStagePurchaseView)AutoClass.newInstance("com.velvovan.dcgt.stage.CCStagePurchaseView");
				purchaseView.setStageViewController(stageViewController);
				purchaseView.withDimBackGroundShown(false);
				((FruitCCStagePurchaseView)purchaseView).setPurchaseViewTitle(GameSetting.getContext().getString(R.string.purchase_upgrade),
						foodName, 
						facility.getUpgradePic(), 
						String.format("%s Lv%d", facility.getName(), facility.getLevel()),
						facility.getUpgradeDesc(), 
						Math.round(facility.getUpgradeMoney()),
						Math.round(facility.getUpgradeGamePoint()));
				purchaseView.showView();
			}
		}
		else {
			// All other facilities use the standard view with their upgrade picture, name, current
			// level and rounded cost.
			Log.d("store", "before show view "+facility.getUpgradePic());
			selectedObject = facility;
			if ((purchaseView == null) || (purchaseView.getParentScene() == null)) {
				purchaseView = (CCStagePurchaseView)AutoClass.newInstance("com.velvovan.dcgt.stage.CCStagePurchaseView");
				purchaseView.setStageViewController(stageViewController);
				purchaseView.withDimBackGroundShown(false);
				purchaseView.setPurchaseViewTitle(GameSetting.getContext().getString(R.string.purchase_upgrade), 
						facility.getUpgradePic(), 
						String.format("%s Lv%d", facility.getName(), facility.getLevel()),
						facility.getUpgradeDesc(), 
						Math.round(facility.getUpgradeMoney()),
						Math.round(facility.getUpgradeGamePoint()));
				purchaseView.showView();
			}
		}
	}

	@Override
	public int addMoney(int pMoney) {
		return super.addMoney(pMoney);
	}
	
	@Override
	public int addBonusMoney(int pMoney) {
		Log.i("FruitPrettyStage", "bonus "+pMoney);
		// The floating "BONUS+" text needs topMenuBar to be non-null here. setExp and setLevel
		// check for null, but this method does not.
		topMenuBar.showChangeMoney("BONUS+"+pMoney, CHANGE_STYLE.CHANGE_STYLE_UP);
		return super.addBonusMoney(pMoney);
	}
	
	@Override
	public float addScore(float pScore) {
		return super.addScore(pScore);
	}
	
	@Override
	public float addBonusScore(float pScore) {
		return super.addBonusScore(pScore);
	}
	
	@Override
	public void displayResult() {
	    if (getLevelUpExp() == -1) {
	    }

	    // Any earlier report view is removed before a new one is created and shown.
	    if(reportView!=null){
	    	reportView.removeView();
	    }
	    
	    reportView = (CCStageReportView)AutoClass.newInstance("com.velvovan.dcgt.stage.CCStageReportView");
	    reportView.setStageViewController(stageViewController);
	    reportView.showView();
	    
	    DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
	    
		if (sysProfile!=null) {
			// The stats dictionary is created empty when the system profile has none, and it is
			// written back before saving.
			NSMutableDictionary statsDict = (NSMutableDictionary)sysProfile.dict().getData("stats");
			if (statsDict == null) {
				statsDict = NSMutableDictionary.dictionaryWithCapacity(10);
			}
			
			// Highest Score
			float total_score = 0f;
			// The stored best score is read back truncated to an int and replaced only when the
			// current score is higher.
			if(statsDict.getData("total_score") != null) {
				total_score = ((NSNumber)statsDict.getData("total_score")).intValue();
			}
			
			if (mScore > total_score) {
				statsDict.setObject(NSNumber.numberWithFloat(mScore), "total_score");
			}
			
			// Money earned in the whole story
			float money_earned = 0f;
			if (statsDict.getData("money_earned") != null) {
				money_earned = ((NSNumber)statsDict.getData("money_earned")).intValue();
			}
			// Money earned accumulates across days. For example, a stored 1000 plus a todayMoney
			// of 250 stores 1250.
			statsDict.setObject(NSNumber.numberWithFloat(money_earned + todayMoney), "money_earned");
			
			int production = 0;
			
			// Stages 1, 2 and 3 each add the day's served users (normal plus perfect) to their own
			// production counter. Stage 4 has no production counter here.
			if (mDnaID == 1) {
				// Fruit Cake production 
				if (statsDict.getData("fruit_production") != null) {
					production = ((NSNumber)statsDict.getData("fruit_production")).intValue();
				}
				statsDict.setObject(NSNumber.numberWithFloat((float)(production + (todayPerfectFacilityUser + todayNormalFacilityUser))), "fruit_production");
			}
			else if (mDnaID == 2) {
				// Juice production 
				if (statsDict.getData("juice_production") != null) {
					production = ((NSNumber)statsDict.getData("juice_production")).intValue();
				}
				production += todayPerfectFacilityUser + todayNormalFacilityUser;
				statsDict.setObject(NSNumber.numberWithFloat((float)production), "juice_production");
				
				// Perfect Juice production in the whole story
				DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
				if (profile != null) {
					NSMutableDictionary profileStatsDict = (NSMutableDictionary)profile.dict().getData("stats");
					if (profileStatsDict == null) {
						profileStatsDict = NSMutableDictionary.dictionaryWithCapacity(10);
					}
					
					production = 0;
					if (profileStatsDict.getData("perfect_juice_production") != null) {
						production = ((NSNumber)profileStatsDict.getData("perfect_juice_production")).intValue();
					}
					
					profileStatsDict.setObject(NSNumber.numberWithFloat((float)(production + todayPerfectFacilityUser)), "perfect_juice_production");
					profile.dict().setObject(profileStatsDict, "stats");
				}
			}
			else if (mDnaID == 3) {
				// Candy production
				if (statsDict.getData("candy_production") != null) {
					production = ((NSNumber)statsDict.getData("candy_production")).intValue();
				}
				statsDict.setObject(NSNumber.numberWithFloat((float)(production + (todayPerfectFacilityUser + todayNormalFacilityUser))), "candy_production");
			}
			sysProfile.dict().setObject(statsDict, "stats");
	        
	        // Everything is saved once at the end, after the system stats and the stage 2 profile
	        // stats are updated.
	        DCProfileManager.sharedManager().saveAllProfiles();
		}
	}

	@Override
	public void stageLevelUp() {
		// setLevel runs first, so applyChangesToStage and the calls that follow see the new level.
		// setExp only refreshes the display.
		setLevel(mLevel+1);
		setExp(mExp);
		applyChangesToStage(mLevel);
	    SoundEngine.sharedManager().playSoundEffect("levelUp.wav");

	    Map<String, String> para = new HashMap<String, String>();
	    para.put("level", String.format("%d", mLevel));
	    para.put("stage", String.format("%d", mDnaID));
	    
	    // Every level threshold up to the current one is reported again on each level up. For
	    // example, reaching level 4 reports levels 2, 3 and 4.
	    if (mDnaID == 4) { // Juice Cafe
	    	if (mLevel >= 2) {
	    		RootActivity.actionComplete("TJ_REACH_LV_2");
	    	}
	    	if (mLevel >= 3) {
	    		RootActivity.actionComplete("TJ_REACH_LV_3");
	    	}
	    	if (mLevel >= 4) {
	    		RootActivity.actionComplete("TJ_REACH_LV_4");
	    	}
	    	if (mLevel >= 5) {
	    		RootActivity.actionComplete("TJ_REACH_LV_5");
	    	}
	    	if (mLevel >= 6) {
	    		RootActivity.actionComplete("TJ_REACH_LV_6");
	    	}
	    	if (mLevel >= 7) {
	    		RootActivity.actionComplete("TJ_REACH_LV_7");
	    	}
	    	if (mLevel >= 8) {
	    		RootActivity.actionComplete("TJ_REACH_LV_8");
	    	}
	    	if (mLevel >= 9) {
	    		RootActivity.actionComplete("TJ_REACH_LV_9");
	    	}
	    	if (mLevel >= 10) {
	    		RootActivity.actionComplete("TJ_REACH_LV_10");
	    	}
	    }

	    if (Utilities.isDebuggable()) {
	    }

	    // setup stage
	    setupStage();       
	}
	
	@Override
	public int setLevel(int pLevel) {
		// Stores the level and refreshes the top bar display when one exists.
		mLevel = pLevel;
		if(topMenuBar!=null)
		{
			topMenuBar.setLevelDisplay(""+Integer.toString(mLevel));
		}
		return mLevel;
	}
	
	/**
	 * Stores the highest day and level reached in the system profile
	 */
	@Override
	public void stageNextDay() {
		// The base day change runs first, so mDay already holds the new day.
		super.stageNextDay();
		
		DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
		if (sysProfile!=null) {
			NSMutableDictionary statsDict = (NSMutableDictionary)sysProfile.dict().getData("stats");
			if (statsDict == null) {
				statsDict = NSMutableDictionary.dictionaryWithCapacity(10);
			}
			boolean update = false;
			int tDay = 0;
			// Each stage has its own day and level record keys, and a record only ever rises. For
			// example, a stored juiceCafe_day of 5 with mDay 6 writes 6, while mDay 4 leaves it
			// alone. Stage ids outside 1–4 never write.
			if (mDnaID == 1) { // Cake
				if(statsDict.getData("farm_day") != null) {
					tDay = ((NSNumber)statsDict.getData("farm_day")).intValue();
				}
				if (mDay > tDay) {
					statsDict.setObject(NSNumber.numberWithFloat(mDay), "farm_day");
					update = true;
				}
			}
			else if (mDnaID == 2) { // Juice
				if(statsDict.getData("juice_day") != null) {
					tDay = ((NSNumber)statsDict.getData("juice_day")).intValue();
				}
				if (mDay > tDay) {
					statsDict.setObject(NSNumber.numberWithFloat(mDay), "juice_day");
					update = true;
				}
			}
			else if (mDnaID == 3) { // Candy
				if(statsDict.getData("candy_day") != null) {
					tDay = ((NSNumber)statsDict.getData("candy_day")).intValue();
				}
				if (mDay > tDay) {
					statsDict.setObject(NSNumber.numberWithFloat(mDay), "candy_day");
					update = true;
				}
			}
			else if (mDnaID == 4) { // Juice Cafe
				if(statsDict.getData("juiceCafe_day") != null) {
					tDay = ((NSNumber)statsDict.getData("juiceCafe_day")).intValue();
				}
				if (mDay > tDay) {
					statsDict.setObject(NSNumber.numberWithFloat(mDay), "juiceCafe_day");
					update = true;
				}
			}
			
			int tLevel = 0;
			if (mDnaID == 1) { // Cake
				if(statsDict.getData("farm_level") != null) {
					tLevel = ((NSNumber)statsDict.getData("farm_level")).intValue();
				}
				if (mLevel > tLevel) {
					statsDict.setObject(NSNumber.numberWithFloat(mLevel), "farm_level");
					update = true;
				}
			}
			else if (mDnaID == 2) { // Juice
				if(statsDict.getData("juice_level") != null) {
					tLevel = ((NSNumber)statsDict.getData("juice_level")).intValue();
				}
				if (mLevel > tLevel) {
					statsDict.setObject(NSNumber.numberWithFloat(mLevel), "juice_level");
					update = true;
				}
			}
			else if (mDnaID == 3) { // Candy
				if(statsDict.getData("candy_level") != null) {
					tLevel = ((NSNumber)statsDict.getData("candy_level")).intValue();
				}
				if (mLevel > tLevel) {
					statsDict.setObject(NSNumber.numberWithFloat(mLevel), "candy_level");
					update = true;
				}
			}
			else if (mDnaID == 4) { // Juice Cafe
				if(statsDict.getData("juiceCafe_level") != null) {
					tLevel = ((NSNumber)statsDict.getData("juiceCafe_level")).intValue();
				}
				if (mLevel > tLevel) {
					statsDict.setObject(NSNumber.numberWithFloat(mLevel), "juiceCafe_level");
					update = true;
				}
			}
			
			// The profile is saved only when at least one record changed.
			if (update) {
				sysProfile.dict().setObject(statsDict, "stats");
				
				DCProfileManager.sharedManager().saveAllProfiles();
			}
		}
	}
	
	@Override
	public void purchaseOKCallBack() {
		// An app event describing the selected object is reported before the base class processes
		// the purchase, so the level, money and points are the values from before the purchase.
		// For an obstacle, the name comes from the target facility and the level is reported as 0.
		if (selectedObject instanceof PrettyObstacle) {
			PrettyObstacle obstacle = (PrettyObstacle)selectedObject;
			NSDictionary dnaDict = (NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData(String.format("DNADict/%d", obstacle.getUpgradeToFacilityDNAID()));
			
		    Map<String, String> para = new HashMap<String, String>();
		    para.put("name", (String)dnaDict.getData("name"));
		    para.put("StaffLevel", "0");
		    para.put("name+level", String.format("%s 0", (String)dnaDict.getData("name")));
		    para.put("StageLevel", String.format("%d", mLevel));
		    para.put("StageDay", String.format("%d", mDay));
		    para.put("CurrentMoney", String.format("%d", mMoney));
		    para.put("CurrentPoint", String.format("%d", GamePointManager.sharedManager().gamePoint()));
		    GalnofenWrapper.reportAppEvent("PurchaseSkin", para);
		    
		} else if (selectedObject instanceof PrettyFacility) {
			PrettyFacility facility = (PrettyFacility)selectedObject;
			
		    Map<String, String> para = new HashMap<String, String>();
		    para.put("name", facility.getName());
		    para.put("StaffLevel", String.format("%d", facility.getLevel()));
		    para.put("name+level", String.format("%s %d", facility.getName(), facility.getLevel()));
		    para.put("StageLevel", String.format("%d", mLevel));
		    para.put("StageDay", String.format("%d", mDay));
		    para.put("CurrentMoney", String.format("%d", mMoney));
		    para.put("CurrentPoint", String.format("%d", GamePointManager.sharedManager().gamePoint()));
		    GalnofenWrapper.reportAppEvent("PurchasedFacility", para);
		} else if (selectedObject instanceof PrettyStaff) {
			PrettyStaff staff = (PrettyStaff)selectedObject;
			
		    Map<String, String> para = new HashMap<String, String>();
		    para.put("name", staff.getName());
		    para.put("StaffLevel", String.format("%d", staff.getLevel()));
		    para.put("name+level", String.format("%s %d", staff.getName(), staff.getLevel()));
		    para.put("StageLevel", String.format("%d", mLevel));
		    para.put("StageDay", String.format("%d", mDay));
		    para.put("CurrentMoney", String.format("%d", mMoney));
		    para.put("CurrentPoint", String.format("%d", GamePointManager.sharedManager().gamePoint()));
		    GalnofenWrapper.reportAppEvent("PurchasedStaff", para);
		}
		
		super.purchaseOKCallBack();
	}
	
	@Override
	public void facilityOnFinishedServingFacilityUser(PrettyFacility facility) {
		// When the music box finishes, every note sprite is removed from the layer and the array
		// is emptied.
		if (facility.getDnaID() == 18) { // Cleanup all musical notes
			Log.i("FruitPretyStage", "Remove all music notes");
			Iterator<GameObject> go_iter = mMusicNoteArray.iterator();
	    	while (go_iter.hasNext() == true) {
	    		GameObject musicNote = go_iter.next();
	    		DCGraphicEngine.sharedManager().layer().removeChild(musicNote.sprite(), true);
	    	}
	    	mMusicNoteArray.clear();
		}
		
		// The user count is captured before the base call, because the base may change the
		// facility's user list.
		final int facilityUserArrayCount = facility.getFacilityUserArray().size();
		
	    super.facilityOnFinishedServingFacilityUser(facility);

	    // A table that served two or more users and now holds none, or only a juice user, gets a
	    // user with DNA 400 placed at its seat position. This is posted to run later on the view
	    // controller, not inside this callback.
	    if ((facility.getDnaID() == 42) && (facilityUserArrayCount >= 2) && 
	        ((facility.getFacilityUserArray().size() == 0) ||
	         ((facility.getFacilityUserArray().size() == 1) && (((FruitPrettyFacilityUser)facility.getFacilityUserArray().get(0)).isJuice())))) {
	    	final PrettyFacility ffacility = facility;
	    	stageViewController.post(new Runnable() {
	    	      public void run() {
	    	        PrettyFacilityUser rubbish = addFacilityUser(400, GameUnit.unitFromPixel(CGPoint.ccpAdd(
	    	                    GameUnit.pixelFromUnit(ffacility.getStartingPosition()), ffacility.getFacilityUserPosOffset())));

	    	        if (rubbish == null) {
	    	            Log.e("FruitPrettyStage", "Generate Facility User Error: FacilityUserDNAID = " + 400);
	    	        } else {
	    	            // The table is marked available before enterFacility so the new user is
	    	            // accepted. Its sprite is placed one above the table in z and starts
	    	            // waiting for service.
	    	            ffacility.setFacilityState(FACILITY_STATE.FACILITY_AVAILABLE);
	    	            rubbish.enterFacility(ffacility, stageTime);
	    	            rubbish.sprite().getParent().reorderChild(rubbish.sprite(), ffacility.sprite().getZOrder() + 1);
	    	            rubbish.startWaitingForService(stageTime);
	    	        }
	    	      }
	    	    });
	    }
	}

	@Override
	public int setDay(int pDay) {
		switch (mDnaID) { 
		}
		return super.setDay(pDay);
	}
	
	@Override
	public void stageEnd() {
		// Ending the day marks the stage as ended before anything else.
		isEnd=true;
		int bonus;
		
		if ((todayNormalFacilityUser + todayPerfectFacilityUser) == 0 ) {
		}
		
		if ((todayNormalFacilityUser + todayWastedFacilityUser) == 0) {
			if ((mDnaID == 1) && (mLevel < 4)) {
			}
			else if ((mDnaID == 2) && (mLevel < 7)) {
			}
			else if ((mDnaID == 3) && (mLevel < 10)) {
			}
			else if (mDnaID == 4) {
				if (mLevel < 10) {
				}
			}
		}
		
	    // Remove all remaining customers before showing the result
	    while (mFacilityUserArray.size() > 0) {
	        mFacilityUserArray.elementAt(0).disappear();
	        mFacilityUserArray.elementAt(0).finishedDisappearing();
	    }
		
		if (isUsingConsumableItem == true) {
			PrettyConsumableItemController.sharedManager().stopAndRemoveAllEvent();
		}
		
		if(this.getIsQuestSystemActived()) {
			topMenuBar.mQuestButton.setVisible(false);
		}
		
	    mIsVIPDay = false;

	    // The state becomes RESULT before the bonus and the result screen, and checkLevelUp only
	    // returns true in that state.
	    stageState = STAGE_STATE.STAGE_RESULT;
		
		// A day with no normal and no wasted users earns the perfect-day bonus on money and score.
		// With a bonus percentage of 10 and todayMoney 1234, the bonus is 123. A day with no
		// customers at all also qualifies, and then earns 0.
		if ((todayNormalFacilityUser + todayWastedFacilityUser) == 0) { // Perfect Day Bonus
	        bonus = Math.round(todayMoney * PrettyManager.PERFECT_DAY_BONUS_PERCENTAGE/100.0f);
	        addBonusMoney(bonus);
	        todayMoney += bonus;
	        
	        bonus = Math.round(todayScore * PrettyManager.PERFECT_DAY_BONUS_PERCENTAGE/100.0f);
	        addBonusScore(bonus);
	        todayScore += bonus;
		}
		
	    displayResult();
	    setCakeAuto(false);
	}
	
	@Override
	public PrettyStaff staffUpgrade(PrettyStaff staff) {
		// Counts are taken after the base upgrade, so they include the staff member just hired or
		// upgraded.
		PrettyStaff newStaff = super.staffUpgrade(staff);
		
		float staffCount = 0, staffLv5Count = 0;
		for (int i = 0; i < mStaffArray.size(); i++) {
			PrettyStaff tStaff = mStaffArray.get(i);
			if ((tStaff != null) && (tStaff.getLevel() >= 1)) staffCount++;
			if ((tStaff != null) && (tStaff.getLevel() >= 5)) staffLv5Count++;
		}
		
		// All Staff Achievements
		DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
		if (sysProfile != null) {
			NSMutableDictionary statsDict = (NSMutableDictionary)sysProfile.dict().getData("stats");
			if (statsDict == null) {
				statsDict = NSMutableDictionary.dictionaryWithCapacity(10);
			}
			float ppt_ach_staff_count = 0;
			if (statsDict.getData("ppt_ach_staff_all") != null) {
				ppt_ach_staff_count = ((NSNumber)statsDict.getData("ppt_ach_staff_all")).floatValue();
			}
			// Hired and level-5 staff are stored as percentages of all entries in StaffDNA's
			// DNADict, and only when higher than the stored value. For example, 3 of 6 gives 50.
			if ((staffCount / ((NSMutableDictionary)PrettyManager.sharedManager().getDNADict("StaffDNA.plist").getData("DNADict")).count() * 100 > ppt_ach_staff_count)) {
				statsDict.setObject(NSNumber.numberWithFloat(staffCount / ((NSMutableDictionary)PrettyManager.sharedManager().getDNADict("StaffDNA.plist").getData("DNADict")).count() * 100), "ppt_ach_staff_all");
			}
			float ppt_ach_staff_5_count = 0;
			if (statsDict.getData("ppt_ach_staff_all5") != null) {
				ppt_ach_staff_5_count = ((NSNumber)statsDict.getData("ppt_ach_staff_all5")).floatValue();
			}
			if ((staffLv5Count / ((NSMutableDictionary)PrettyManager.sharedManager().getDNADict("StaffDNA.plist").getData("DNADict")).count() * 100 > ppt_ach_staff_5_count)) {
				statsDict.setObject(NSNumber.numberWithFloat(staffLv5Count / ((NSMutableDictionary)PrettyManager.sharedManager().getDNADict("StaffDNA.plist").getData("DNADict")).count() * 100), "ppt_ach_staff_all5");
			}
			sysProfile.dict().setObject(statsDict, "stats");
			
	        DCProfileManager.sharedManager().saveAllProfiles();
		}
		
		return newStaff;
	}
	
	@Override
	public boolean facilityUserEnterFacility(PrettyFacilityUser facilityUser, PrettyFacility facility) {
		boolean result = super.facilityUserEnterFacility(facilityUser, facility);
		
		if (result) {
			if ((facility.getDnaID() == 1) || (facility.getDnaID() == 11) && 
				(facility.getFacilityUserArray().size() < 30)) {
			}
			// Facilities 9 and 19 play one sound when an entry fills them to capacity and another
			// for each entry before that.
			if(facility.getDnaID() == 9 || facility.getDnaID() == 19) {
				if( facility.getMaxUserCount() == facility.getFacilityUserArray().size()) {
					SoundEngine.sharedManager().playSoundEffect("board_go.ogg");
				}
				else {
					SoundEngine.sharedManager().playSoundEffect("board_light.ogg");
				}
			}
		}
		
		return result;
	}
	
	@Override
	public PrettyFacilityUser addFacilityUser(int pDNAID, CGPoint pPosition) {
		// At the start of a stage 4 day (stageTime ≤ 1, level 2 or higher), a user with a DNA id
		// of 40–50 is replaced by DNA 51 when the profile holds at least 100 perfect juices. The
		// 100 are deducted and saved. For example, 250 becomes 150.
		if ((mDnaID == 4) && (pDNAID >= 40 & (mLevel >= 2)) && (pDNAID <= 50) && (stageTime <= 1)) {
			DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
			if (profile != null) {
				NSMutableDictionary profileStatsDict = (NSMutableDictionary)profile.dict().getData("stats");
				if ((profileStatsDict != null) && (profileStatsDict.getData("perfect_juice_production") != null)) {
					int perfectJuice = ((NSNumber)profileStatsDict.getData("perfect_juice_production")).intValue();
					if (perfectJuice >= 100) {
						// Every 100 perfect juices are traded for a special customer
						pDNAID = 51;
						
						perfectJuice -= 100;
						profileStatsDict.setObject(NSNumber.numberWithFloat((float)perfectJuice), "perfect_juice_production");
						profile.dict().setObject(profileStatsDict, "stats");
						DCProfileManager.sharedManager().saveAllProfiles();
					}
				}
			}
		}
		
		// The cast requires the base to create FruitPrettyFacilityUser instances.
		FruitPrettyFacilityUser facilityUser = (FruitPrettyFacilityUser)super.addFacilityUser(pDNAID, pPosition);
		if ((facilityUser != null)) {
			// On stage 4, day 1, juice users and café customers created in the first 3 seconds get
			// a tutorial tip. getMethod finds only public methods named facilityUserOnUpdateTip
			// that take a PrettyFacilityUser, including inherited ones, and the tip is switched
			// off if none exists.
			if ((mDay == 1) && (mDnaID == 4)) { // Juice Cafe
				if (stageTime < 3) {
					if (facilityUser.isJuice() || (facilityUser.isJuiceCafeCustomer() == true)) {
						facilityUser.tipOn(true);
						try {
							facilityUser.updateTipSignal().addListener(this, FruitPrettyStage.class.getMethod("facilityUserOnUpdateTip", PrettyFacilityUser.class));
						} catch (SecurityException e) {
							e.printStackTrace();
							facilityUser.tipOn(false);
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
							facilityUser.tipOn(false);
						}
					}
				}
			}
		}
		
		if ((facilityUser != null) && (facilityUser.isJuiceCafeCustomer() == true)) {
			// Character café customers get wait limits by level. Up to level 6 both the base hurry
			// and wait times are doubled, levels 7 and 8 get fixed shorter limits, and above level
			// 8 the base values stay.
			if (facilityUser.isCharacter() == true) {
				// Juice crew's hurry and wait timers depend on the stage level
				if (mLevel <= 6) {
					facilityUser.setMaxHurryTime(facilityUser.getMaxHurryTime() * 2);
					facilityUser.setMaxWaitTime(facilityUser.getMaxWaitTime() * 2);
				} else {
					if (mLevel == 7) {
						facilityUser.setMaxHurryTime(17); facilityUser.setMaxWaitTime(17);
					}
					if (mLevel == 7) {
						facilityUser.setMaxHurryTime(15); facilityUser.setMaxWaitTime(15);
					} else if (mLevel == 8) {
						facilityUser.setMaxHurryTime(13); facilityUser.setMaxWaitTime(13);
					}
				}
			}
		}
		
		return facilityUser;
	}
	
	@Override
	public void facilityUserAnimateTip(PrettyFacilityUser facilityUser, int facilityDNAID) {
		FruitPrettyFacilityUser user = (FruitPrettyFacilityUser)facilityUser;

		// Tutorial
		if ((mDnaID == 4) && (user.isJuice()) &&
				(facilityUser.getFacilityUserState() != FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE) && 
				(facilityUser.getFacilityUserState() != FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE_HURRY)) {
			facilityUser.tipOn(false);
			facilityUser.updateTipSignal().removeListener(this);
		}
		else {
			super.facilityUserAnimateTip(facilityUser, facilityDNAID);
			
			// Juice crew
			if (user.isJuiceCafeCustomer()) {
				// A café customer with an order shows its tip looping every 1.5 seconds. The tip
				// appears at the nearest facility with the order's DNA id, glides to the customer
				// in 0.5 seconds and vanishes. A matching facility must exist. Without an order
				// the tip is removed.
				if (user.getMatchingFacilityUserDNAID() > 0) {
					user.getTipSprite().stopAllActions();
					PrettyFacility facility = findNearestFacility(facilityUser.sprite().getPosition(), user.getMatchingFacilityUserDNAID());
					facilityUser.getTipSprite().runAction(CCRepeatForever.action(CCSequence.actions(

								CCMoveTo.action(0, facility.sprite().getPosition()),
								CCFadeIn.action(0),
								CCDelayTime.action(0.25f),
								CCMoveTo.action(0.5f, facilityUser.sprite().getPosition()),
								CCDelayTime.action(0.25f),
								CCFadeOut.action(0),
								CCDelayTime.action(0.5f)
							)));
		        } else {
					user.removeTip();
				}
			}
		}
	}
	
	@Override
	public void reloadInterface() {
		super.reloadInterface();
		// In prepare, the map button is rebound after the base reload, this time to the quitGame
		// selector.
		if ((stageState == STAGE_STATE.STAGE_PREPARE) && (stageViewController != null)) {
			((FruitStageViewController)stageViewController).setPrepareViewButton(STAGEVIEW_BTN_TYPE.STAGEVIEW_BTN_MAP, this, "quitGame");
		}		
	}
	
	@Override 
	public void updateStageProfile(NSMutableDictionary pStageDict, String pOldVersion, String pNewVersion) {
		// Migration runs only from exactly "1.0.0" to "1.0.2" and only under this app's package
		// name. It appends one staff entry (DNA 12, ID 1203, level 0, at 7,23) to stage 4's
		// changes/addStaffs, creating that array when it is missing.
		if ((pOldVersion.equals("1.0.0")) && (pNewVersion.equals("1.0.2")) && NSObject.sharedActivity.getPackageName().equals("com.sd.google.helloKittyCafe")) {
			NSMutableDictionary tStageDNADict;
			NSMutableDictionary changes;
			NSMutableArray staffArray;
			NSMutableDictionary itemDict;
			int stageDnaId;
			
			Log.i("Update Profile", "from 1.0.0 to 1.0.2");
			
			stageDnaId = 4;
			tStageDNADict = (NSMutableDictionary)pStageDict.getData(String.format("%d", stageDnaId));
			if (tStageDNADict != null) {
				changes = (NSMutableDictionary)tStageDNADict.objectForKey("changes");
				if (changes != null) {
					staffArray = (NSMutableArray)changes.objectForKey("addStaffs");
					if (staffArray == null) {
						staffArray = new NSMutableArray();
						changes.setObject(staffArray, "addStaffs");
					}
					
					// Add a staff entry to the profile
					if (stageDnaId == 4) {
						itemDict = new NSMutableDictionary();
						itemDict.setObject(new NSNumber(12.0), "dnaID");
						itemDict.setObject(new NSNumber(1203.0), "ID");
						itemDict.setObject(new NSNumber(0.0), "level");
						itemDict.setObject(new NSNumber(7.0), "x");				// x Position
						itemDict.setObject(new NSNumber(23.0), "y");				// y Position
						staffArray.addObject(itemDict);
					}
				}
			}			
		}
		
		// The new version is written even when no migration step applied.
		pStageDict.setObjectForKey(pNewVersion, "version");
	}
	
	@Override
	public PrettyStaff addStaff(int pDNAID, int pID, int pLevel, CGPoint pPosition) {
		PrettyStaff staff = super.addStaff(pDNAID, pID, pLevel, pPosition);
		
		// The robot starts at facility 19's staff position, converted from pixels to units.
		// Facility 19 must already be added for this to take effect.
		if (pDNAID == 6) { // Robot
			PrettyFacility facility = findFacilityByDNAID(19);
			if (facility != null) {
				staff.setStartingPosition(GameUnit.unitFromPixel(facility.getStaffPos()));
			}
		}

		return staff;
	}

	@Override
	public void updateObjectZ(GameObject object) {
		super.updateObjectZ(object);
		if (object instanceof PrettyFacilityUser) {
			PrettyFacilityUser facilityUser = (PrettyFacilityUser)object;
			// After the base z update, users 401–408 sitting at facilities 401–408 are drawn one
			// step above their facility.
			if ((facilityUser.getFacility() != null) && 
				(facilityUser.getDnaID() >= 401) && (facilityUser.getDnaID() <= 408) &&
				(facilityUser.getFacility().getDnaID() >= 401) && (facilityUser.getFacility().getDnaID() <= 408)) {
					facilityUser.sprite().getParent().reorderChild(facilityUser.sprite(), 
						facilityUser.getFacility().sprite().getZOrder() + 1);
				}
		}
	}
	
	@Override
	public void stagePrepareEnd() {
		// The upgrade view is hidden before the base ends the prepare phase.
		if (UpgradeView != null) {
			UpgradeView.setVisible(false);
		}
		super.stagePrepareEnd();
	}
	
	@Override
	public void quitGame() {
		// Restore the skin
		NSNumber isStoreView = (NSNumber)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData("DNADict/" + mDnaID + "/isStoreView");
	    // If the stage is a store view and the shop is in reskin detail, the previewed skin is
	    // restored before leaving.
	    if ((isStoreView != null) && (isStoreView.boolValue() == true)) {
	       if ((UpgradeView != null) && (UpgradeView.shopState == SHOP_STATE.SHOP_RESKIN_DETAIL)) {
	    	   UpgradeView.restoreSkin();
	       }
	    }
	
		if(mQuestController!=null)
		{
			mQuestController=null;
		}

	    if(isUsingConsumableItem) {
			PrettyConsumableItemController.sharedManager().stopAndRemoveAllEvent();
			PrettyConsumableItemController.releaseManager();
	    }

		// Signals are removed before the stage data is saved and the views are dismissed.
		removeAllSignal();
	    saveStageAllDataToProfile();

	    ((RootActivity)NSObject.sharedActivity).activeViewList.removeAll(((RootActivity)NSObject.sharedActivity).activeViewList);
	    ((RootActivity)NSObject.sharedActivity).activeViewListIndex = 0;

	    if (stageViewController != null) {
	    	stageViewController.dismissAndBackToProgramState(PROGRAM_STATE.PROGRAM_MAINMENU_STATE);
	    }
	    
	    GalnofenWrapper.reportAppEvent("quitStage");
	}
	
	@Override
	public PrettyObstacle addObstacle(int pDNAID, int pID, int pUpgradeToFacilityDNAID, int pUpgradeLevelPrerequiste, CGPoint pPosition, String imageName) {
		PrettyObstacle obstacle = super.addObstacle(pDNAID, pID, pUpgradeToFacilityDNAID, pUpgradeLevelPrerequiste, pPosition, imageName);
		
		// A "bg" obstacle is scaled by the image scale and placed at x 0 and full screen height.
		// The position is set directly in pixels. A "wall" obstacle is only scaled.
		if (obstacle.getName().equals("bg")) {
			CGSize size = GameUnit.getDeviceScreenSize();
		    obstacle.sprite().setScaleX(GameUnit.getImageScale().width);
		    obstacle.sprite().setScaleY(GameUnit.getImageScale().height);
			obstacle.sprite().setPosition(0, size.height);
		}
		else if (obstacle.getName().equals("wall")) {
		    obstacle.sprite().setScaleX(GameUnit.getImageScale().width);
		    obstacle.sprite().setScaleY(GameUnit.getImageScale().height);
		}
		
		return obstacle;
	}
	
	@Override
	public PrettyObstacle addObstacle(int pDNAID, int pID, int pUpgradeToFacilityDNAID, int pUpgradeLevelPrerequiste, CGPoint pPosition) {
		PrettyObstacle obstacle = super.addObstacle(pDNAID, pID, pUpgradeToFacilityDNAID, pUpgradeLevelPrerequiste, pPosition);
		
		// Applies the same "bg" and "wall" adjustments as the overload that takes an image name.
		if (obstacle.getName().equals("bg")) {
			CGSize size = GameUnit.getDeviceScreenSize();
		    obstacle.sprite().setScaleX(GameUnit.getImageScale().width);
		    obstacle.sprite().setScaleY(GameUnit.getImageScale().height);
			obstacle.sprite().setPosition(0, size.height);
		}
		else if (obstacle.getName().equals("wall")) {
		    obstacle.sprite().setScaleX(GameUnit.getImageScale().width);
		    obstacle.sprite().setScaleY(GameUnit.getImageScale().height);
		}
		
		return obstacle;
	}

	@Override
	public boolean checkLevelUp() {
		// Level-up is offered only on the result screen. For example, a threshold of 120000 with
		// an exp of 125000 returns true.
		return ((stageState == STAGE_STATE.STAGE_RESULT) && (getLevelUpExp() <= mExp));
	}
	
	@Override
	protected void restoreMusicBoxImage(PrettyFacility facility) {
		NSDictionary dnaDict = (NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData(String.format("DNADict/%d", facility.getDnaID()));
		// The picture comes from FacilityDNA, with the level capped at 5.
		facility.setSpriteWithFile((String)dnaDict.getData("level/" + Math.min(facility.getLevel(), 5) + "/pic"));
	}
	

	@Override
	protected void restorerestoreMusicBoxCount(PrettyFacility facility) {
		// Uses the same name pattern as a music box click: level and remaining uses, each capped
		// at 5.
		facility.changeSprite("ttf_jucf_musicbox_lv" + Math.min(5, facility.getLevel()) + "_" + Math.min(5, facility.getMaxUserCount()) + ".png");
	}
	
	
	@Override
	public void staffOnClick(PrettyStaff staff) {
		// Clicks are ignored while the engine is paused.
		if (DCGraphicEngine.sharedManager().isPausing() == true) return;

	    // Only staff showing an upgrade open the purchase view, and only when no view is already
	    // showing.
	    if (staff.getStaffState() == STAFF_STATE.STAFF_SHOWING_UPGRADE) {
			SoundEngine.sharedManager().playSoundEffect("click.ogg");
	        selectedObject = staff;
				
			if((purchaseView == null) || (purchaseView.getParentScene() == null)) {
				purchaseView = (CCStagePurchaseView)AutoClass.newInstance("com.velvovan.dcgt.stage.CCStagePurchaseView");
		        purchaseView.setStageViewController(stageViewController);
		        purchaseView.withDimBackGroundShown(false);
		        // The title reads "hire" for level-0 staff and "upgrade" otherwise. The displayed
		        // level is at least 1, so a hire shows Lv1.
		        purchaseView.setPurchaseViewTitle(staff.getLevel() != 0 ? GameSetting.getContext().getString(R.string.purchase_upgrade) : GameSetting.getContext().getString(R.string.purchase_hire), 
						staff.getUpgradePic(), String.format("%s Lv%d", staff.getName(), Math.max(staff.getLevel(), 1)),
		                staff.getUpgradeDesc(), Math.round(staff.getUpgradeMoney()),
		                Math.round(staff.getUpgradeGamePoint()));
		        purchaseView.showView();
		    }
	    }

	}
	
	/**
	 * Switches facility 401 between the automatic look, which needs no staff, and the normal look,
	 * which needs staff. Facility 401 must exist because the result is not null-checked.
	 * stageStart and stageEnd both set it to manual.
	 */
	public void setCakeAuto(boolean isAuto)
	{
		PrettyFacility facility = findFacilityByDNAID(401);
		if (isAuto)
		{
			facility.sprite().setTextureWithFilename("foodBase_01_new.png");
			facility.setRequireStaffToServe(false);
		}
		else
		{
			facility.sprite().setTextureWithFilename("foodBase_01.png");
			facility.setRequireStaffToServe(true);
		}
	}
}
