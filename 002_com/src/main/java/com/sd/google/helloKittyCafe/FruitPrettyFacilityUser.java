/*
 * Extends a facility user with behaviour driven by its DNA ID and by flags read from
 * FacilityUserDNA.plist. The constructor reads the isJuice and isJuiceCafeCustomer flags.
 * Juice-cafe customers get a random order count of 1 to 3 and, one time in five, facility 43
 * inserted before the last step of their facility cycle. The overrides walk that cycle to choose
 * the next facility. They change sprites, bubbles and effects for particular facility IDs and for
 * user DNA IDs 400 to 408. They also ignore user drags between robotDragStart and robotDragEnd.
 */
package com.sd.google.helloKittyCafe;

import android.util.Log;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.FACILITY_USER_STATE;
import com.velvovan.dcgt.gamesystem.GAMEOBJECT_BUBBLESTYLE;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.NSMutableArray;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.PrettyFacility;
import com.velvovan.prettytemplate.PrettyFacilityUser;
import com.velvovan.prettytemplate.PrettyManager;

import java.util.Random;

import org.cocos2d.types.CGPoint;

public class FruitPrettyFacilityUser extends PrettyFacilityUser {

	/**
	 * From the isJuice DNA entry, false when absent; it hides the waiting hint bubble and, on
	 * disappear, the sprite.
	 */
	private boolean mIsJuice;
	/**
	 * From the isJuiceCafeCustomer DNA entry, false when absent; it gates the order count, the
	 * cycle insertion, the menu bubbles at facility 42 and the serviceComing skip.
	 */
	private boolean mIsJuiceCafeCustomer;
	/**
	 * Random 1 to 3 for juice-cafe customers and 0 for others; this class only reads and writes it
	 * through its accessors.
	 */
	private int mJuiceOrderCount;
	/**
	 * 0 means unmatched; a positive DNA ID selects that user's request pictures at facility 42,
	 * turns the ORDER effect into EAT and skips serviceComing.
	 */
	private int mMatchingFacilityUserDNAID;
	private boolean mRobotDragging;

	private Random mPRNG = new Random();

	public FruitPrettyFacilityUser(int pDNAID, CGPoint pPosition) {
		super(pDNAID, pPosition);

		// When present the entry must be an NSNumber, or the cast fails.
		if (PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist").getData("DNADict/" + mDnaID + "/isJuice") != null) {
			mIsJuice = ((NSNumber) PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist").getData("DNADict/" + mDnaID + "/isJuice")).boolValue();
		} else {
			mIsJuice = false;
		}

		if (PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist").getData("DNADict/" + mDnaID + "/isJuiceCafeCustomer") != null) {
			mIsJuiceCafeCustomer = ((NSNumber) PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist")
					.getData("DNADict/" + mDnaID + "/isJuiceCafeCustomer")).boolValue();
		} else {
			mIsJuiceCafeCustomer = false;
		}

		if (mIsJuiceCafeCustomer) {
			// nextInt(3) yields 0 to 2, so the count is 1 to 3.
			mJuiceOrderCount = mPRNG.nextInt(3) + 1;

			// occasionally insert facility 43 before the last step of the cycle
			if (mPRNG.nextInt(100) >= 80) {
				// nextInt(100) >= 80 is true for 20 of 100 values. The cycle is copied into a new
				// array and swapped in with setFacilityCycle, not edited in place.
				NSMutableArray tArray = NSMutableArray.array();
				for (int i = 0; i < this.mFacilityCycle.count(); i++) {
					tArray.addObject(this.mFacilityCycle.objectAtIndex(i));
				}
				// Inserting at count - 1 puts 43 just before the last entry: a cycle [1, 42, 2]
				// becomes [1, 42, 43, 2].
				tArray.insertObject(NSNumber.numberWithInt(43), this.mFacilityCycle.count() - 1);
				this.setFacilityCycle(tArray);
			}
			mMatchingFacilityUserDNAID = 0;
		}
	}

	public boolean isJuice() {
		return mIsJuice;
	}

	public boolean isJuiceCafeCustomer() {
		return mIsJuiceCafeCustomer;
	}

	public int getMatchingFacilityUserDNAID() {
		return mMatchingFacilityUserDNAID;
	}

	public void setMatchingFacilityUserDNAID(int dnaID) {
		mMatchingFacilityUserDNAID = dnaID;
	}

	public int getJuiceOrderCount() {
		return mJuiceOrderCount;
	}

	public void setJuiceOrderCount(int count) {
		mJuiceOrderCount = count;
	}

	/**
	 * Returns the cycle entry that follows the current facility's ID; entries may be Strings or
	 * NSNumbers, and both are converted to int. With duplicate IDs the first match wins. The
	 * search stops one short of the end, so a facility in the last slot or missing from the cycle
	 * yields -1. Before any facility, the first entry is returned. Example: for [1, 42, 2], being
	 * at 42 gives 2, and being at 2 gives -1.
	 */
	@Override
	public int getNextFacilityDNAID() {
		if (mFacility != null) {
			for (int i = 0; i < this.getFacilityCycle().count() - 1; i++) {
				Object fcycle = this.getFacilityCycle().objectAtIndex(i);
				int cycle = 0;
				if(fcycle instanceof String){
					cycle = Integer.parseInt((String)fcycle);
				}
				else{
					cycle = ((NSNumber) this.getFacilityCycle().objectAtIndex(i)).intValue();
				}
				if (cycle == mFacility.getDnaID()) {
					Object fcycle2 = this.getFacilityCycle().objectAtIndex(i + 1);
					if(fcycle2 instanceof String){
						return Integer.parseInt((String)fcycle2);
					}
					return ((NSNumber) this.getFacilityCycle().objectAtIndex(i + 1)).intValue();
				}
			}

			return -1;
		} else {
			Object fcycle = this.getFacilityCycle().objectAtIndex(0);
			if(fcycle instanceof String){
				return Integer.parseInt((String)fcycle);
			}
			return ((NSNumber) this.getFacilityCycle().objectAtIndex(0)).intValue();
		}
	}

	/**
	 * For DNA IDs 400 to 408, the level of the facility being left is read before the super call.
	 * Entering facility 11 hides the sprite until finishedServiceAtFacility shows it again.
	 * Entering 42 swaps the sprite to one named from the DNA ID and that previous level capped at
	 * 8: DNA 403 leaving a level 5 facility shows 403p_05.png, and level 12 would still give p_08.
	 * DNA 404 under the US license gets an _us suffix. DNA 400 keeps its sprite but is still
	 * placed and reordered.
	 */
	@Override
	public void enterFacility(PrettyFacility pFacility, float stageTime) {
		
		int preFacilityLevel = 0;
		if(mDnaID >= 400 && mDnaID <= 408 && getFacility() != null){
			preFacilityLevel = getFacility().getLevel();
		}
		
		super.enterFacility(pFacility, stageTime);

		if (pFacility.getDnaID() == 11) {
			mSprite.setVisible(false);
		}else if(mDnaID >= 400 && mDnaID <= 408 && pFacility.getDnaID() == 42){
			if(mDnaID != 400){
				if(FruitGameSetting.getBuildLiscense().equals("US") && mDnaID == 404){
					changeSprite(mDnaID + "p_0" + Math.min(8, preFacilityLevel) + "_us.png");
				}
				else{
					changeSprite(mDnaID + "p_0" + Math.min(8, preFacilityLevel) + ".png");
				}
			}
			// With the anchor at the centre, half a unit is added on each axis to the facility
			// position plus its user offset; the sprite is then drawn 10 above the facility's z
			// order.
			sprite().setAnchorPoint(0.5f, 0.5f);
			sprite().setPosition(
					CGPoint.make(pFacility.sprite().getPosition().x + pFacility.getFacilityUserPosOffset().x + GameUnit.UNIT_SIZE.width * .5f,
							pFacility.sprite().getPosition().y + pFacility.getFacilityUserPosOffset().y + GameUnit.UNIT_SIZE.height * .5f));
			sprite().getParent().reorderChild(mSprite, pFacility.sprite().getZOrder() + 10);
		}
	}

	/**
	 * After facility 11 the sprite is shown again, 20 beyond the screen width at its current
	 * height. When DNA 401 to 408 finish at a facility 401 to 408, an invisible touch target from
	 * empty.png is added. It is scaled 50 by 60, or 120 by 130 in HD, shifted 30 across, placed at
	 * z -20 under the sprite, and has this object as delegate. The sprite then takes the level
	 * image (402 at level 3 shows 402_03.png) and sits 10 above the facility, moved 5 left and 10
	 * up in HD.
	 */
	@Override
	public void finishedServiceAtFacility(PrettyFacility pFacility) {
		super.finishedServiceAtFacility(pFacility);

		if (pFacility.getDnaID() == 11) {
			mSprite.setPosition(CGPoint.make(GameUnit.getDeviceScreenSize().width + 20, mSprite.getPosition().y));
			mSprite.setVisible(true);
		}
		
		if(mDnaID >= 401 && mDnaID <= 408 && pFacility.getDnaID() >= 401 && pFacility.getDnaID() <= 408){
			// invisible, enlarged touch area attached to the sprite
			DCSprite largerTrigger = new DCSprite("empty.png");
			if(!GameUnit.isUsingHD()){
				largerTrigger.setScaleX(50);
				largerTrigger.setScaleY(60);
			}
			else{
				largerTrigger.setScaleX(120);
				largerTrigger.setScaleY(130);
			}
			largerTrigger.setPosition(30, 0);
			largerTrigger.setTouchPriorityOffset(1049600);
			largerTrigger.setUserInteractionEnabled(true);
			mSprite.addChild(largerTrigger);
			mSprite.reorderChild(largerTrigger, -20);
			largerTrigger.addDelegate(this);
			
			if(FruitGameSetting.getBuildLiscense().equals("US") && mDnaID == 404){
				changeSprite(mDnaID + "_0" + Math.min(8, pFacility.getLevel()) + "_us.png");
			}
			else{
				changeSprite(mDnaID + "_0" + Math.min(8, pFacility.getLevel()) + ".png");
			}
			
			Log.d("zOrder", "after -" + String.valueOf(pFacility.sprite().getZOrder()));
			Log.d("foodzOrder", "after -" + String.valueOf(mSprite.getZOrder()));
			
			mSprite.getParent().reorderChild(mSprite, pFacility.sprite().getZOrder() + 10);
			
			if(GameUnit.isUsingHD()){
				mSprite.setPosition(mSprite.getPosition().x - 5, mSprite.getPosition().y + 10);
			}
			
			Log.d("zOrder", String.valueOf(pFacility.sprite().getZOrder()));
			Log.d("foodzOrder", String.valueOf(mSprite.getZOrder()));
		}
	}

	/**
	 * A juice-cafe customer already matched to another user skips the base serviceComing; every
	 * other user runs it.
	 */
	@Override
	public void serviceComing() {
		if (!(mIsJuiceCafeCustomer && mMatchingFacilityUserDNAID > 0)) {
			super.serviceComing();
		}
	}

	/**
	 * Returns true after entering the wait state when the cycle has a next facility. Otherwise it
	 * dispatches the finished signal, disappears and returns false. After facility 1 or 11 the
	 * timer is the level times 3 plus stageTime, so level 2 at stageTime 10 gives 16; otherwise it
	 * is stageTime. The hint comes from the next facility's userBubbleHint, and juice users get it
	 * at zero opacity.
	 */
	@Override
	public boolean startWaitingForNextFacility(float stageTime) {
		int nextFacilityDNAID = getNextFacilityDNAID();

		if (nextFacilityDNAID >= 0) {
			if (mFacility != null && (mFacility.getDnaID() == 1 || mFacility.getDnaID() == 11)) {
				mStateTimer = (mFacility).getLevel() * 3 + stageTime;
			} else {
				mStateTimer = stageTime;
			}
			setFacilityUserState(FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY);
			displayBubble(
					(String) PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData("DNADict/" + nextFacilityDNAID + "/userBubbleHint"),
					GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPSCALE);

			if(mIsJuice){
				bubbleSprite().setOpacity(0);
			}
		} else {
			dispatchSignal("PrettyFacilityUser_FinishedAllServiceSignal", this, null);
			disappear();
			return false;
		}
		return true;
	}

	/**
	 * At facility 42 a juice-cafe customer's bubble from the base call is replaced:
	 * Normal_menu.png when unmatched, otherwise the matched user's picForRequest/normal picture.
	 */
	@Override
	public void startWaitingForService(float waitingTime) {
		super.startWaitingForService(waitingTime);

		if (mIsJuiceCafeCustomer && mFacility != null && mFacility.getDnaID() == 42) {
			if (mMatchingFacilityUserDNAID == 0) {
				displayBubble("Normal_menu.png", GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPSCALE);
			} else {
				displayBubble(
						(String) PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist")
								.getData("DNADict/" + mMatchingFacilityUserDNAID + "/picForRequest/normal"),
						GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPSCALE);
			}
		}
	}

	/**
	 * DNA IDs 400 to 408 skip hurry handling entirely, including the base call. At facility 42,
	 * juice-cafe customers get Angryl_Food_menu.png when unmatched, otherwise the matched user's
	 * picForRequest/hurry picture with the faster loop style.
	 */
	@Override
	public void startWaitingForServiceHurry(float stageTime) {
		if(getDnaID() < 400 || getDnaID() > 408){
			super.startWaitingForServiceHurry(stageTime);
	
			if (mIsJuiceCafeCustomer && mFacility != null && mFacility.getDnaID() == 42) {
				if (mMatchingFacilityUserDNAID == 0) {
					displayBubble("Angryl_Food_menu.png", GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPSCALE);
				} else {
					displayBubble(
							(String) PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist")
									.getData("DNADict/" + mMatchingFacilityUserDNAID + "/picForRequest/hurry"),
							GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPSCALE_HIGHSPEED);
				}
			}
		}
	}

	/**
	 * Facilities 9 and 19 both set the effect offset to (0, 40) pixels after the base setup.
	 */
	@Override
	public void startServiceAtFacility(PrettyFacility pFacility) {
		super.startServiceAtFacility(pFacility);

		if (pFacility != null && pFacility.getDnaID() == 9) {
			setEffectOffsetInPixel(CGPoint.make(0f, 40f));
		} else if (pFacility != null && pFacility.getDnaID() == 19) {
			setEffectOffsetInPixel(CGPoint.make(0f, 40f));
		}
	}

	/**
	 * Juice users also hide their sprite after the base disappear.
	 */
	@Override
	public void disappear() {
		super.disappear();

		if (mIsJuice) {
			mSprite.setVisible(false);
		}
	}

	public void robotDragStart() {
		mRobotDragging = true;
	}

	public void robotDragEnd() {
		mRobotDragging = false;
	}

	// user dragging is ignored while a robot drags this user
	@Override
	public void dragStart(CGPoint touchOffset) {
		if (!mRobotDragging) {
			super.dragStart(touchOffset);
		}
	}

	@Override
	public void dragEnd() {
		if (!mRobotDragging) {
			super.dragEnd();
		}
	}

	/**
	 * Checks run in order, so facility 40 gives no effect for every user. Otherwise DNA 400 gets
	 * CLEAN, and DNA above 400 get SERVE except at 42, where they get none. Lower DNA at 42 get
	 * EAT when matched and ORDER when unmatched, and everything else uses the base name. Example:
	 * DNA 12 at facility 42 with no match returns ORDER.
	 */
	@Override
	public String vfxNameForStartServiceAtFacility(PrettyFacility pFacility) {
		String name = null;

		if (pFacility.getDnaID() == 40) {
			name = null;
		} else if (mDnaID == 400) {
			name = "CLEAN";
		} else if (mDnaID > 400) {
			if (pFacility.getDnaID() == 42) {
				name = null;
			} else {
				name = "SERVE";
			}
		} else if (pFacility.getDnaID() == 42) {
			name = mMatchingFacilityUserDNAID != 0 ? "EAT" : "ORDER";
		} else {
			name = super.vfxNameForStartServiceAtFacility(pFacility);
		}

		return name;
	}

	@Override
	public void displayBubble(String bubbleFile, GAMEOBJECT_BUBBLESTYLE style) {
		// Without a current facility the base bubble is shown.
		if (this.getFacility() != null && this.getFacility().getDnaID() == 41) {
			this.setBubbleWithFile(bubbleFile);
			this.setBubbleStyle(style);
			// The y offset is 85 in HD and 45 otherwise, or 65 on non-HD screens whose
			// width/height is under 16/9. An 800 by 480 screen gives 1.67, which is below 1.78, so
			// it gets 65. The float cast matters because integer 16 / 9 is 1.
			float offsetY = GameUnit.isUsingHD() ? 85f : 45f;
			// non-HD screens narrower than 16:9 use a different offset
			if (!GameUnit.isUsingHD() && GameUnit.getDeviceScreenSize().width / GameUnit.getDeviceScreenSize().height < (16 / (float) 9))
				offsetY = 65f;
			float offsetX = 5f;
			this.setBubbleOffsetInPixel(CGPoint.make(offsetX, offsetY));
			showBubble();
		} else {
			super.displayBubble(bubbleFile, style);
		}
	}
}
