package com.velvovan.prettytemplate;

import com.velvovan.dcgt.gamesystem.GAMEOBJECT_BUBBLESTYLE;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;

import org.cocos2d.types.CGPoint;

/**
 * A worker of StaffDNA.plist. Level 0 is not hired yet (hidden while a day runs). A hired one walks to the
 * facility the stage sends it to, serves there at serviceSpeed (a factor on the service time) and walks home.
 */
public class PrettyStaff extends PrettyObject
{
    protected float serviceSpeed = 1;
    protected float upgradeMoney;
    protected float upgradeGamePoint;
    protected String upgradeDesc;
    protected String upgradePic;
    protected STAFF_STATE staffState = STAFF_STATE.STAFF_AVAILABLE;

    public PrettyStaff()
    {
        super();
    }

    public PrettyStaff(int dnaID, int id, int level, CGPoint pos)
    {
        super();
        mDnaID = dnaID;
        mID = id;
        mLevel = level;
        mStartingPosition = pos;
        NSDictionary d = (NSDictionary)PrettyManager.sharedManager().getDNADict("StaffDNA.plist").getData("DNADict/" + dnaID);
        name = (String)d.getData("name");
        upgradePic = (String)d.getData("pic");
        initSprite(upgradePic, (String)d.getData("animation"));
        mSprite.setScale(GameUnit.getImageScale().width);
        mSprite.setPosition(GameUnit.pixelFromUnit(pos));
        mSprite.setVisible(level > 0);
        NSDictionary next = (NSDictionary)d.getData("level/" + (level + 1));
        if (next != null)
        {
            upgradeMoney = ((NSNumber)next.getData("upgrade/money")).floatValue();
            upgradeGamePoint = ((NSNumber)next.getData("upgrade/gamePoint")).floatValue();
            upgradeDesc = (String)next.getData("upgrade/desc");
        }
        NSDictionary cur = (NSDictionary)d.getData("level/" + level);
        if (cur != null && cur.getData("serviceSpeed") != null)
        {
            walkPPS = ((NSNumber)cur.getData("walkPPS")).floatValue() * GameUnit.getDeviceScreenSize().width / 480;
            serviceSpeed = ((NSNumber)cur.getData("serviceSpeed")).floatValue();
        }
    }

    /** Prepare phase: shown (faded while not hired) with the hire or upgrade bubble. */
    public void showUpgrade()
    {
        staffState = STAFF_STATE.STAFF_SHOWING_UPGRADE;
        mSprite.setVisible(true);
        mSprite.setOpacity(mLevel > 0 ? 255 : 150);
        displayBubble((String)PrettyManager.sharedManager().getDNADict("StaffDNA.plist")
                .getData(mLevel == 0 ? "Bubbles/picDict/purchase" : "Bubbles/picDict/upgrade"), GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPROTATE);
    }

    public void hideUpgrade()
    {
        staffState = STAFF_STATE.STAFF_AVAILABLE;
        mSprite.setOpacity(255);
        mSprite.setVisible(mLevel > 0);
        releaseBubble();
    }

    /** Sends the staff to the facility's staff position; it serves once it arrives. */
    public void walkToFacility(PrettyFacility f)
    {
        staffState = STAFF_STATE.STAFF_WALKING;
        forceStop();
        addWaypoint(f.getStaffPos());
    }

    /** Frees the staff and sends it back to its starting position. */
    public void returnHome()
    {
        staffState = STAFF_STATE.STAFF_AVAILABLE;
        forceStop();
        addWaypoint(GameUnit.pixelFromUnit(mStartingPosition));
    }

    /** Called by the stage when a walk ends. */
    public void reachedDestination()
    {
        if (staffState == STAFF_STATE.STAFF_WALKING)
        {
            staffState = STAFF_STATE.STAFF_SERVING;
        }
    }

    public float getServiceSpeed()
    {
        return serviceSpeed;
    }

    public STAFF_STATE getStaffState()
    {
        return staffState;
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

    public void setStartingPosition(CGPoint p)
    {
        mStartingPosition = p;
        if (staffState != STAFF_STATE.STAFF_WALKING && staffState != STAFF_STATE.STAFF_SERVING)
        {
            mSprite.setPosition(GameUnit.pixelFromUnit(p));
        }
    }
}
