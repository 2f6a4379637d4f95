/*
 * Builds a customer or item from FacilityUserDNA.plist and moves it through the stage-called
 * sequence walkToFacility, enterFacility, startServiceAtFacility, finishedServiceAtFacility and
 * startWaitingForNextFacility, with its state held in mFacilityUserState. mStateTimer records when
 * the current waiting state began, and update compares it with stageTime, first to switch a
 * waiting user into a hurry state, then to time it out. Progress through the cycle is found by
 * looking up the current facility's DNA id in mFacilityCycle. disappear releases the bubble, tip,
 * effect, walk reservation and facility place before fading out, and state changes made through
 * setFacilityUserState signal the tutorial tip while it is on.
 */
package com.velvovan.prettytemplate;

import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.FACILITY_USER_STATE;
import com.velvovan.dcgt.gamesystem.GAMEOBJECT_BUBBLESTYLE;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.NSArray;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableArray;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.signal.Signal;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.types.CGPoint;

/**
 * A customer, or an item (food, rubbish), of FacilityUserDNA.plist. It goes through the facilities of its
 * facilityCycle: wait for the next facility (bubble hint) -> enter it -> wait for service -> service ->
 * next. Waiting longer than maxWaitTime (plus the facility's patientTimeIncreased) makes it hurry and
 * not perfect; hurrying longer than maxHurryTime times it out. It collects profit, score and exp from
 * every service and pays at the end of the cycle (the stage does, on its finished signal).
 */
public class PrettyFacilityUser extends PrettyObject
{
    public static final String PrettyFacilityUser_FinishedAllServiceSignal = "PrettyFacilityUser_FinishedAllServiceSignal";
    public static final String PrettyFacilityUser_TimeoutSignal = "PrettyFacilityUser_TimeoutSignal";
    public static final String PrettyFacilityUser_FinishedDisappearingSignal = "PrettyFacilityUser_FinishedDisappearingSignal";
    public static final String PrettyFacilityUser_UpdateTipSignal = "PrettyFacilityUser_UpdateTipSignal";

    /**
     * Null until the first enterFacility; getNextFacilityDNAID reads null as being before the
     * first facility of the cycle.
     */
    protected PrettyFacility mFacility;
    /**
     * Facility DNA ids in visiting order; entries may be strings or numbers, which cycleID
     * handles.
     */
    protected NSMutableArray mFacilityCycle = new NSMutableArray();
    /**
     * Stage time at which the current waiting or hurry state began.
     */
    protected float mStateTimer;
    protected FACILITY_USER_STATE mFacilityUserState = FACILITY_USER_STATE.FACILITY_USER_WALKING;
    protected float mMaxWaitTime;
    protected float mMaxHurryTime;
    protected float mProfit;
    protected float mScore;
    protected float mFinishedExp;
    protected float mMoneyFactor = 1;
    protected float mScoreFactor = 1;
    protected boolean mPerfect = true;
    protected boolean mIsCharacter;
    protected boolean mTipOn;
    protected boolean mDisappeared;
    protected DCSprite mTipSprite;
    protected DCSprite mEffectSprite;
    protected CGPoint mEffectOffset = CGPoint.zero();
    /**
     * The facility whose place this user reserved; disappear gives that place back.
     */
    protected PrettyFacility mWalkTarget;
    protected CGPoint mWaitPosition;

    public PrettyFacilityUser(int dnaID, CGPoint pos)
    {
        super();
        mDnaID = dnaID;
        mStartingPosition = pos;
        NSDictionary d = (NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist").getData("DNADict/" + dnaID);
        name = (String)d.getData("name");
        // A missing isCharacter key counts as false.
        mIsCharacter = d.getData("isCharacter") != null && ((NSNumber)d.getData("isCharacter")).boolValue();
        // The entries are copied into a new array because PrettyManager caches the DNA
        // dictionaries, so editing the plist's own array would change the cycle of every later
        // user of this DNA.
        for (Object o : (NSArray)d.getData("facilityCycle"))
        {
            mFacilityCycle.addObject(o);
        }
        // Unlike isCharacter, these keys are required: a missing one makes floatValue be called on
        // null and throws a NullPointerException.
        mMaxWaitTime = ((NSNumber)d.getData("maxWaitTime")).floatValue();
        mMaxHurryTime = ((NSNumber)d.getData("maxHurryTime")).floatValue();
        initSprite((String)d.getData("pic"), (String)d.getData("animation"));
        mSprite.setScale(GameUnit.getImageScale().width);
        mSprite.setPosition(GameUnit.pixelFromUnit(pos));
    }

    protected static int cycleID(Object o)
    {
        // Both "3" and the number 3 give 3.
        return o instanceof String ? Integer.parseInt((String)o) : ((NSNumber)o).intValue();
    }

    /** The facility after the current one in the cycle (the first one before any), or -1 at the end. */
    public int getNextFacilityDNAID()
    {
        if (mFacility == null)
        {
            return cycleID(mFacilityCycle.objectAtIndex(0));
        }
        // The loop stops one before the end, so the last entry has no successor. Cycle [2,5,7] at
        // facility 5 returns 7, at 7 returns -1, and at an id not in the cycle returns -1. With
        // repeated ids the first match wins: in [2,5,2,7], facility 2 always leads to 5.
        for (int i = 0; i < mFacilityCycle.count() - 1; i++)
        {
            if (cycleID(mFacilityCycle.objectAtIndex(i)) == mFacility.getDnaID())
            {
                return cycleID(mFacilityCycle.objectAtIndex(i + 1));
            }
        }
        return -1;
    }

    public NSMutableArray getFacilityCycle()
    {
        return mFacilityCycle;
    }

    public void setFacilityCycle(NSMutableArray a)
    {
        mFacilityCycle = a;
    }

    /** Becomes the facility's user and waits for its service. */
    public void enterFacility(PrettyFacility f, float stageTime)
    {
        // The facility is set and the user is already waiting for service before the facility
        // places it, so the patience in update uses this facility's bonus, and canStartService can
        // find the user straight away.
        mFacility = f;
        startWaitingForService(stageTime);
        f.facilityUserEntered(this, stageTime);
    }

    public void finishedServiceAtFacility(PrettyFacility f)
    {
        // Takes this facility's level values; the totals only grow until the stage pays them out
        // at the end of the cycle.
        mProfit += f.mServiceProfit;
        mScore += f.mServiceScore;
        mFinishedExp += f.mServiceFinishedExp;
        removeEffect();
    }

    /** A staff member is on the way: the request bubble goes. */
    public void serviceComing()
    {
        if (isShowingBubble())
        {
            hideBubble();
        }
    }

    /** Shows the hint of the next facility; at the end of the cycle reports it, leaves and returns false. */
    public boolean startWaitingForNextFacility(float stageTime)
    {
        int next = getNextFacilityDNAID();
        if (next < 0)
        {
            // Signals before leaving, so the stage gets the user while it still belongs to its
            // last facility.
            dispatchSignal(PrettyFacilityUser_FinishedAllServiceSignal, this, null);
            disappear();
            return false;
        }
        mStateTimer = stageTime;
        setFacilityUserState(FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY);
        // The hint picture comes from the next facility's FacilityDNA entry; displayBubble shows
        // nothing when the key is missing.
        displayBubble((String)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData("DNADict/" + next + "/userBubbleHint"),
                GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPSCALE);
        return true;
    }

    public void startWaitingForService(float stageTime)
    {
        // Patience starts again from the moment the user enters.
        mStateTimer = stageTime;
        setFacilityUserState(FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE);
        if (isShowingBubble())
        {
            hideBubble();
        }
    }

    public void startWaitingForServiceHurry(float stageTime)
    {
        mStateTimer = stageTime;
        // A user that has hurried can no longer be perfect.
        mPerfect = false;
        setFacilityUserState(FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE_HURRY);
        setBubbleStyle(GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPSCALE_HIGHSPEED);
    }

    public void startServiceAtFacility(PrettyFacility f)
    {
        setFacilityUserState(FACILITY_USER_STATE.FACILITY_USER_IN_SERVICE);
        if (isShowingBubble())
        {
            hideBubble();
        }
        // A hook for subclasses; the default null means no effect is shown.
        String vfx = vfxNameForStartServiceAtFacility(f);
        if (vfx != null)
        {
            // The previous effect is removed first, so only one effect sprite is ever attached.
            removeEffect();
            mEffectSprite = new DCSprite((String)PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist").getData("Effects/" + vfx));
            mSprite.addChild(mEffectSprite, 1);
            setEffectOffsetInPixel(mEffectOffset);
            // Pulses to 0.8 and back to 1, once every 0.6 seconds.
            mEffectSprite.runAction(CCRepeatForever.action(CCSequence.actions(CCScaleTo.action(0.3f, 0.8f), CCScaleTo.action(0.3f, 1))));
        }
    }

    /** The effect shown while served at the facility, by name in FacilityUserDNA Effects; none by default. */
    public String vfxNameForStartServiceAtFacility(PrettyFacility f)
    {
        return null;
    }

    public void setEffectOffsetInPixel(CGPoint p)
    {
        mEffectOffset = p;
        if (mEffectSprite != null)
        {
            // Only the y of the offset is used: with a sprite 40 high and p.y 10, the effect sits
            // 20 + 10 = 30 pixels above the sprite's centre.
            mEffectSprite.setPosition(CGPoint.ccpAdd(mSprite.centerPoint(), CGPoint.make(0, mSprite.getContentSize().height / 2 + p.y)));
        }
    }

    protected void removeEffect()
    {
        if (mEffectSprite != null)
        {
            mEffectSprite.removeFromParentAndCleanup(true);
            mEffectSprite = null;
        }
    }

    /** Patience: wait -> hurry -> time out. */
    @Override
    public void update(float stageTime)
    {
        // With maxWaitTime 10 and a patientTimeIncreased of 5, hurry begins after more than 15
        // seconds, and after 10 before any facility. While waiting for the next facility,
        // mFacility is still the previous one, so that facility's bonus applies.
        float patience = mMaxWaitTime + (mFacility != null ? mFacility.getPatientTimeIncreased() : 0);
        switch (mFacilityUserState)
        {
        case FACILITY_USER_WAIT_FOR_NEXT_FACILITY:
            // Strictly greater: at exactly the limit the user is still calm.
            if (stageTime - mStateTimer > patience)
            {
                mStateTimer = stageTime;
                mPerfect = false;
                setFacilityUserState(FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY_HURRY);
                setBubbleStyle(GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPSCALE_HIGHSPEED);
            }
            break;
        case FACILITY_USER_WAIT_FOR_SERVICE:
            if (stageTime - mStateTimer > patience)
            {
                startWaitingForServiceHurry(stageTime);
            }
            break;
        case FACILITY_USER_WAIT_FOR_NEXT_FACILITY_HURRY:
        case FACILITY_USER_WAIT_FOR_SERVICE_HURRY:
            // Both hurry states share maxHurryTime. timeOut leaves the state as it is, so the
            // signal repeats on each later update until the user is leaving.
            if (stageTime - mStateTimer > mMaxHurryTime)
            {
                timeOut();
            }
            break;
        default:
            break;
        }
    }

    /** Leaves its facility and fades out; finishedDisappearing follows. */
    public void disappear()
    {
        // Returns at once on a second call, so the reservation and the facility place are not
        // released twice.
        if (mFacilityUserState == FACILITY_USER_STATE.FACILITY_USER_LEAVING)
        {
            return;
        }
        // Set directly rather than through setFacilityUserState, so no tip signal is sent, and the
        // tip is removed just below.
        mFacilityUserState = FACILITY_USER_STATE.FACILITY_USER_LEAVING;
        dragEnable(false);
        forceStop();
        releaseBubble();
        removeTip();
        removeEffect();
        // Gives back the place that walkToFacility reserved.
        if (mWalkTarget != null)
        {
            mWalkTarget.reserve(-1);
            mWalkTarget = null;
        }
        if (mFacility != null)
        {
            mFacility.facilityUserLeft(this);
        }
        // After the 0.5 second fade, the action calls finishedDisappearing by name on this object.
        mSprite.runAction(CCSequence.actions(CCFadeOut.action(0.5f), CCCallFunc.action(this, "finishedDisappearing")));
    }

    /** Asks the stage to drop it (once). */
    public void finishedDisappearing()
    {
        // The fade callback and any other caller report the removal only once.
        if (!mDisappeared)
        {
            mDisappeared = true;
            dispatchSignal(PrettyFacilityUser_FinishedDisappearingSignal, this, null);
        }
    }

    public void timeOut()
    {
        // A leaving user no longer times out.
        if (mFacilityUserState != FACILITY_USER_STATE.FACILITY_USER_LEAVING)
        {
            mPerfect = false;
            dispatchSignal(PrettyFacilityUser_TimeoutSignal, this, null);
        }
    }

    /** Goes to the facility's user spot; the stage enters it on arrival. */
    public void walkToFacility(PrettyFacility f)
    {
        mWalkTarget = f;
        // Reserved while still walking, so canFacilityUserEnter already counts this user and the
        // facility is not overfilled by others on the way.
        f.reserve(1);
        setFacilityUserState(FACILITY_USER_STATE.FACILITY_USER_WALKING);
        dragEnable(false);
        releaseBubble();
        forceStop();
        // The destination is the same pixel point that placeUser uses for the service spot.
        addWaypoint(CGPoint.ccpAdd(f.sprite().getPosition(), f.getFacilityUserPosOffset()));
    }

    public boolean isWaitingForService()
    {
        return mFacilityUserState == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE
                || mFacilityUserState == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE_HURRY;
    }

    public boolean isWaitingForNextFacility()
    {
        return mFacilityUserState == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY
                || mFacilityUserState == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY_HURRY;
    }

    public PrettyFacility getFacility()
    {
        return mFacility;
    }

    public FACILITY_USER_STATE getFacilityUserState()
    {
        return mFacilityUserState;
    }

    public void setFacilityUserState(FACILITY_USER_STATE s)
    {
        mFacilityUserState = s;
        // The signal goes out only while the tip is on, so the stage can move the arrow to follow
        // the new state.
        if (mTipOn)
        {
            dispatchSignal(PrettyFacilityUser_UpdateTipSignal, this, null);
        }
    }

    /** Tutorial arrow that the stage animates towards the next facility. */
    public void tipOn(boolean b)
    {
        mTipOn = b;
        if (!b)
        {
            removeTip();
        }
    }

    public DCSprite getTipSprite()
    {
        // Created on first request, and only while the tip is on; removeTip or tipOn(false) clears
        // it, so the next request builds a new one.
        if (mTipSprite == null && mTipOn)
        {
            mTipSprite = new DCSprite((String)PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist").getData("tipPic"));
            mTipSprite.setScale(GameUnit.getImageScale().width);
            mTipSprite.setUserInteractionEnabled(false);
            // Added to the engine's main layer with a very high z, so it draws above lower-z
            // children of that layer.
            DCGraphicEngine.sharedManager().layer().addChild(mTipSprite, 400000);
        }
        return mTipSprite;
    }

    public void removeTip()
    {
        if (mTipSprite != null)
        {
            mTipSprite.removeFromParentAndCleanup(true);
            mTipSprite = null;
        }
    }

    public Signal updateTipSignal()
    {
        return getSignal(PrettyFacilityUser_UpdateTipSignal);
    }

    public boolean isCharacter()
    {
        return mIsCharacter;
    }

    public boolean isDragging()
    {
        return getIsDragging();
    }

    /** Pets follow a master; this game has none. */
    public PrettyFacilityUser getMaster()
    {
        return null;
    }

    public boolean getPerfect()
    {
        return mPerfect;
    }

    public float getFinishedExp()
    {
        return mFinishedExp;
    }

    public float getMoneyFactor()
    {
        return mMoneyFactor;
    }

    public void setMoneyFactor(float f)
    {
        mMoneyFactor = f;
    }

    public float getProfit()
    {
        return mProfit;
    }

    public void setProfit(float p)
    {
        mProfit = p;
    }

    public float getScore()
    {
        return mScore;
    }

    public float getScoreFactor()
    {
        return mScoreFactor;
    }

    public float getStateTimer()
    {
        return mStateTimer;
    }

    public void setStateTimer(float t)
    {
        mStateTimer = t;
    }

    public float getMaxHurryTime()
    {
        return mMaxHurryTime;
    }

    public void setMaxHurryTime(float t)
    {
        mMaxHurryTime = t;
    }

    public float getMaxWaitTime()
    {
        return mMaxWaitTime;
    }

    public void setMaxWaitTime(float t)
    {
        mMaxWaitTime = t;
    }
}
