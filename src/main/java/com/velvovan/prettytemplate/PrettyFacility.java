/*
 * Reads one facility's settings from FacilityDNA.plist when it is built, then runs a small service
 * state machine that the stage advances each frame through update. Users join with
 * facilityUserEntered and go with facilityUserLeft, and both set sprite positions from a user's
 * index in facilityUserArray: the first maxUserCount entries stand at the service spot and the
 * rest at queue slots. Users still walking here are counted through reserve, and
 * canFacilityUserEnter adds those reservations to the array size. startServingFacilityUser starts
 * the timer that update checks against stageTime, and finishServingFacilityUser dispatches the
 * finished signal. The facility becomes available again at once when alwaysEnterable, otherwise
 * only after its users have gone.
 */
package com.velvovan.prettytemplate;

import com.velvovan.dcgt.gamesystem.GAMEOBJECT_BUBBLESTYLE;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;

import org.cocos2d.types.CGPoint;

import java.util.Vector;

/**
 * A service point of FacilityDNA.plist. Users enter it (up to maxUserCount, plus a queue when
 * facilityUserQueueAble), wait, and are served together for serviceTimeNeeded seconds (times the staff's
 * serviceSpeed); the end of a service is reported to the stage with PrettyFacility_FinishedServingSignal.
 */
public class PrettyFacility extends PrettyObject
{
    /**
     * Dispatched by finishServingFacilityUser with the facility as sender.
     */
    public static final String PrettyFacility_FinishedServingSignal = "PrettyFacility_FinishedServingSignal";

    protected PrettyStaff staff;
    protected boolean requireStaffToServe;
    protected boolean autoSummonUser;
    protected boolean alwaysEnterable;
    protected boolean mFacilityUserQueueAble;
    protected int mFacilityUserQueueMaxCount;
    /**
     * The constructor replaces this with the level's maxUserCount; a level without that key gives
     * 0, because number returns 0 for missing keys.
     */
    protected int maxUserCount = 1;
    /**
     * Queue origin in map units, relative to mPosition; while it is null, placeUser puts every
     * user at the service spot, whatever their index.
     */
    protected CGPoint mFacilityUserQueuePos;
    protected CGPoint mFacilityUserQueueGap;
    protected CGPoint mFacilityUserQueuePetPos;
    protected CGPoint mFacilityUserQueuePetGap;
    protected CGPoint mSnapPosOffset = CGPoint.zero();
    protected CGPoint staffPosOffset = CGPoint.zero();
    protected CGPoint facilityUserPosOffset = CGPoint.zero();
    protected CGPoint facilityUserPetPosOffset = CGPoint.zero();
    protected CGPoint mPosition;
    protected float snapDistance;
    protected float serviceTimeNeeded;
    protected float patientTimeIncreased;
    protected float mServiceProfit;
    protected float mServiceFinishedExp;
    protected float mServiceFailedExp;
    protected float mServiceScore;
    protected float upgradeMoney;
    protected float upgradeGamePoint;
    protected String imageName;
    protected String mPreSkinName;
    protected String upgradePic;
    protected String upgradeDesc;
    protected FACILITY_STATE facilityState = FACILITY_STATE.FACILITY_AVAILABLE;
    /**
     * Kept in arrival order; that order decides who is served first and who stands in which queue
     * slot.
     */
    protected Vector<PrettyFacilityUser> facilityUserArray = new Vector<PrettyFacilityUser>();
    protected float mServiceStartedTimer;
    /**
     * Service length for the current round, fixed when the service starts so that later staff
     * changes do not shorten or lengthen it.
     */
    protected float mServiceDuration;
    /**
     * Users walking here who have not entered yet, changed only through reserve.
     */
    protected int mReservedCount;

    public PrettyFacility(int dnaID, int id, int level, CGPoint pos)
    {
        this(dnaID, id, level, pos, null);
    }

    public PrettyFacility(int dnaID, int id, int level, CGPoint pos, String image)
    {
        super();
        mDnaID = dnaID;
        mID = id;
        mLevel = level;
        mStartingPosition = pos;
        mPosition = pos;
        NSDictionary d = (NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData("DNADict/" + dnaID);
        name = (String)d.getData("name");
        requireStaffToServe = flag(d, "requireStaffToServe");
        autoSummonUser = flag(d, "autoSummonUser");
        alwaysEnterable = flag(d, "alwaysEnterable");
        // Plist offsets are authored for a 480x320 screen and scaled to the device: on a 960x640
        // screen sx = 2, so an offsets/staffX of 10 becomes 20. snapDistance uses only the
        // horizontal factor.
        float sx = GameUnit.getDeviceScreenSize().width / 480, sy = GameUnit.getDeviceScreenSize().height / 320;
        staffPosOffset = CGPoint.make(number(d, "offsets/staffX") * sx, number(d, "offsets/staffY") * sy);
        facilityUserPosOffset = CGPoint.make(number(d, "offsets/facilityUserX") * sx, number(d, "offsets/facilityUserY") * sy);
        snapDistance = number(d, "snapDistance") * sx;
        NSDictionary lv = (NSDictionary)d.getData("level/" + level);
        // A level with no entry of its own takes the level 5 data.
        if (lv == null)
        {
            lv = (NSDictionary)d.getData("level/5");
        }
        // The passed image is used only when the DNA marks the facility isReskin; otherwise the
        // level's pic. This goes through the override below, so imageName is already set when
        // mPreSkinName copies it.
        setSpriteWithFile(image != null && flag(d, "isReskin") ? image : (String)lv.getData("pic"));
        mPreSkinName = imageName;
        mSprite.setScale(GameUnit.getImageScale().width);
        mSprite.setAnchorPoint(number(lv, "anchorX"), number(lv, "anchorY"));
        mSprite.setPosition(GameUnit.pixelFromUnit(pos));
        serviceTimeNeeded = number(lv, "serviceTimeNeeded");
        patientTimeIncreased = number(lv, "patientTimeIncreased");
        // The cast truncates, so 2.9 in the plist gives 2 user spots.
        maxUserCount = (int)number(lv, "maxUserCount");
        mServiceProfit = number(lv, "serviceProfit");
        mServiceFinishedExp = number(lv, "serviceFinishedExp");
        mServiceFailedExp = number(lv, "serviceFailedExp");
        mServiceScore = number(lv, "serviceScore");
        // Upgrade data comes from the next level's entry; at the top level the upgrade fields stay
        // 0 and null.
        NSDictionary next = (NSDictionary)d.getData("level/" + (level + 1));
        if (next != null)
        {
            upgradeMoney = number(next, "upgrade/money");
            upgradeGamePoint = number(next, "upgrade/gamePoint");
            upgradePic = (String)next.getData("pic");
            upgradeDesc = (String)next.getData("upgrade/desc");
        }
    }

    /**
     * A missing key counts as false.
     */
    private static boolean flag(NSDictionary d, String key)
    {
        return d.getData(key) != null && ((NSNumber)d.getData(key)).boolValue();
    }

    /**
     * A missing key counts as 0.
     */
    private static float number(NSDictionary d, String key)
    {
        NSNumber n = (NSNumber)d.getData(key);
        return n == null ? 0 : n.floatValue();
    }

    /**
     * Keeps imageName in step with every sprite change, including the one made in the constructor.
     */
    @Override
    public void setSpriteWithFile(String file)
    {
        super.setSpriteWithFile(file);
        imageName = file;
    }

    /** Prepare phase: offers the next level with the upgrade bubble. */
    public void showFacilityUpgrade()
    {
        // This replaces any current state, so while the bubble shows, canStartService is false and
        // canFacilityUserEnter admits users only when alwaysEnterable.
        facilityState = FACILITY_STATE.FACILITY_SHOWING_UPGRADE;
        displayBubble((String)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData("Bubbles/picDict/upgrade"),
                GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPROTATE);
    }

    public void hideFacilityUpgrade()
    {
        // The state is reset only when it is still the upgrade state, so hiding the bubble does
        // not interrupt a service; the bubble is released in both cases.
        if (facilityState == FACILITY_STATE.FACILITY_SHOWING_UPGRADE)
        {
            facilityState = FACILITY_STATE.FACILITY_AVAILABLE;
        }
        releaseBubble();
    }

    /** Room for one more user (counting the ones walking here), and the facility takes users now. */
    public boolean canFacilityUserEnter(PrettyFacilityUser u)
    {
        // With maxUserCount 2 and a queue of 3 allowed, capacity is 5; with 3 users inside and 2
        // walking here, 3 + 2 < 5 is false and the user is refused.
        int capacity = maxUserCount + (mFacilityUserQueueAble ? mFacilityUserQueueMaxCount : 0);
        return (alwaysEnterable || facilityState == FACILITY_STATE.FACILITY_AVAILABLE) && facilityUserArray.size() + mReservedCount < capacity;
    }

    /** Available, and a user waits for service. */
    public boolean canStartService()
    {
        return facilityState == FACILITY_STATE.FACILITY_AVAILABLE && hasUserWaitingForService();
    }

    public boolean hasUserWaitingForService()
    {
        for (PrettyFacilityUser u : facilityUserArray)
        {
            // Users that are being dragged do not count as waiting.
            if (u.isWaitingForService() && !u.isDragging())
            {
                return true;
            }
        }
        return false;
    }

    /** Available again once the served users have gone. */
    public void checkAndSetAvailable(float stageTime)
    {
        // A facility that is not alwaysEnterable waits here, in the finished state, until the last
        // of its users has left.
        if (facilityState == FACILITY_STATE.FACILITY_SERVICE_FINISHED && facilityUserArray.isEmpty())
        {
            facilityState = FACILITY_STATE.FACILITY_AVAILABLE;
        }
    }

    /** Serves the first maxUserCount users that wait for service. */
    public void startServingFacilityUser(float stageTime)
    {
        facilityState = FACILITY_STATE.FACILITY_SERVICE_STARTED;
        mServiceStartedTimer = stageTime;
        // Service time times the staff's speed factor: serviceTimeNeeded 4 with speed 0.5 gives 2
        // seconds; with no staff the factor is 1.
        mServiceDuration = serviceTimeNeeded * (staff != null ? staff.getServiceSpeed() : 1);
        int served = 0;
        // The loop walks a copy, so changes to facilityUserArray made during a user's call do not
        // disturb the iteration.
        for (PrettyFacilityUser u : new Vector<PrettyFacilityUser>(facilityUserArray))
        {
            // Arrival order decides who is served; unlike hasUserWaitingForService, this test does
            // not skip users being dragged.
            if (served < maxUserCount && u.isWaitingForService())
            {
                u.startServiceAtFacility(this);
                served++;
            }
        }
    }

    /** An alwaysEnterable facility serves the next users at once; others wait until emptied. */
    public void finishServingFacilityUser()
    {
        facilityState = alwaysEnterable ? FACILITY_STATE.FACILITY_AVAILABLE : FACILITY_STATE.FACILITY_SERVICE_FINISHED;
        dispatchSignal(PrettyFacility_FinishedServingSignal, this, null);
    }

    /** Takes the user in and places it: service spots first, then the queue. */
    public void facilityUserEntered(PrettyFacilityUser u, float stageTime)
    {
        // A user that enters again is not added twice; it is only placed again at its current
        // index.
        if (!facilityUserArray.contains(u))
        {
            facilityUserArray.add(u);
        }
        placeUser(u, facilityUserArray.indexOf(u));
    }

    protected void placeUser(PrettyFacilityUser u, int index)
    {
        // Service spot in pixels: sprite position plus the scaled user offset. Every user below
        // maxUserCount gets this same point.
        CGPoint p = CGPoint.ccpAdd(mSprite.getPosition(), facilityUserPosOffset);
        // With maxUserCount 1, index 3 is queue slot 2: mPosition + queuePos + 2 * gap in map
        // units, then converted to pixels.
        if (index >= maxUserCount && mFacilityUserQueuePos != null)
        {
            int i = index - maxUserCount;
            p = GameUnit.pixelFromUnit(CGPoint.make(mPosition.x + mFacilityUserQueuePos.x + i * mFacilityUserQueueGap.x,
                    mPosition.y + mFacilityUserQueuePos.y + i * mFacilityUserQueueGap.y));
        }
        u.sprite().setPosition(p);
    }

    public void facilityUserLeft(PrettyFacilityUser u)
    {
        // The users behind move forward: once index 0 leaves, the first queued user becomes index
        // 0 and goes to the service spot. Users being dragged are not moved out from under the
        // finger.
        facilityUserArray.remove(u);
        for (int i = 0; i < facilityUserArray.size(); i++)
        {
            if (!facilityUserArray.get(i).isDragging())
            {
                placeUser(facilityUserArray.get(i), i);
            }
        }
    }

    @Override
    public void update(float stageTime)
    {
        // The service ends once the elapsed time reaches the duration. The availability check
        // follows in the same frame, so a facility that finishes with no users left is available
        // at once.
        if (facilityState == FACILITY_STATE.FACILITY_SERVICE_STARTED && stageTime >= mServiceStartedTimer + mServiceDuration)
        {
            finishServingFacilityUser();
        }
        checkAndSetAvailable(stageTime);
    }

    public void reserve(int delta)
    {
        // Called with +1 when a user starts walking here and -1 when that user disappears.
        mReservedCount += delta;
    }

    public PrettyStaff getStaff()
    {
        return staff;
    }

    public void setStaff(PrettyStaff s)
    {
        staff = s;
    }

    public boolean getRequireStaffToServe()
    {
        return requireStaffToServe;
    }

    public void setRequireStaffToServe(boolean b)
    {
        requireStaffToServe = b;
    }

    public float getServiceTimeNeeded()
    {
        return serviceTimeNeeded;
    }

    public float getPatientTimeIncreased()
    {
        return patientTimeIncreased;
    }

    public float getSnapDistance()
    {
        return snapDistance;
    }

    public boolean getAutoSummonUser()
    {
        return autoSummonUser;
    }

    public FACILITY_STATE getFacilityState()
    {
        return facilityState;
    }

    public void setFacilityState(FACILITY_STATE s)
    {
        facilityState = s;
    }

    public Vector<PrettyFacilityUser> getFacilityUserArray()
    {
        // This is the live list, so a caller that changes it changes the facility's own users.
        return facilityUserArray;
    }

    public CGPoint getFacilityUserPosOffset()
    {
        return facilityUserPosOffset;
    }

    public int getMaxUserCount()
    {
        return maxUserCount;
    }

    public void setMaxUserCount(int n)
    {
        maxUserCount = n;
    }

    public float getServiceStartedTimer()
    {
        return mServiceStartedTimer;
    }

    /** Where the serving staff stands, in pixels. */
    public CGPoint getStaffPos()
    {
        // In pixels, like the sprite position it is added to.
        return CGPoint.ccpAdd(mSprite.getPosition(), staffPosOffset);
    }

    public String getImageName()
    {
        return imageName;
    }

    public String getPreSkinName()
    {
        return mPreSkinName;
    }

    public void setPreSkinName(String s)
    {
        mPreSkinName = s;
    }

    public String getUpgradeDesc()
    {
        return upgradeDesc;
    }

    public float getUpgradeGamePoint()
    {
        return upgradeGamePoint;
    }

    public float getUpgradeMoney()
    {
        return upgradeMoney;
    }

    public String getUpgradePic()
    {
        return upgradePic;
    }
}
