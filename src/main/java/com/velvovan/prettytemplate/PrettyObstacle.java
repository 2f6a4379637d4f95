/*
 * Builds a fixed map piece from its ObstacleDNA.plist entry: the constructor reads the name,
 * picture and anchor, then places the sprite at the unit position converted to pixels. It also
 * stores the facility DNA the slot can be bought into and the stage level that purchase needs. The
 * stage switches the piece between its normal state and a faded purchase offer with
 * showFacilityUpgrade and hideFacilityUpgrade. The picture last set through setSpriteWithFile is
 * kept in mImageName, which the stage saves so a changed picture comes back on reload.
 * mPreSkinName starts as the constructed picture and changes only through setPreSkinName.
 */
package com.velvovan.prettytemplate;

import com.velvovan.dcgt.gamesystem.GAMEOBJECT_BUBBLESTYLE;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;

import org.cocos2d.types.CGPoint;

/**
 * A fixed map piece of ObstacleDNA.plist (floor, wall, an empty slot). A slot names the facility it can
 * be bought into (mUpgradeToFacilityDNAID) from stage level mUpgradeLevelPrerequisite on.
 */
public class PrettyObstacle extends PrettyObject
{
    /**
     * Picture currently on the sprite; each setSpriteWithFile call updates it, including the one
     * in the constructor.
     */
    protected String mImageName;
    protected String mPreSkinName;
    /**
     * DNA ID of the facility this slot turns into when bought; the stage offers a purchase only
     * when it is above 0.
     */
    protected int mUpgradeToFacilityDNAID;
    /**
     * The stage shows the purchase offer once its level is at least this value.
     */
    protected int mUpgradeLevelPrerequisite;
    protected OBSTACLE_STATE mObstacleState = OBSTACLE_STATE.OBSTACLE_NORMAL;

    public PrettyObstacle(int dnaID, int id, CGPoint pos, int upgradeToFacilityDNAID, int upgradeLevelPrerequisite)
    {
        // No picture override, so the other constructor falls back to the DNA's pic.
        this(dnaID, id, pos, upgradeToFacilityDNAID, upgradeLevelPrerequisite, null);
    }

    public PrettyObstacle(int dnaID, int id, CGPoint pos, int upgradeToFacilityDNAID, int upgradeLevelPrerequisite, String imageName)
    {
        super();
        mDnaID = dnaID;
        mID = id;
        mStartingPosition = pos;
        mUpgradeToFacilityDNAID = upgradeToFacilityDNAID;
        mUpgradeLevelPrerequisite = upgradeLevelPrerequisite;
        // The DNA entry for dnaID must be present, because its name, pic and anchors are read
        // without null checks.
        NSDictionary d = (NSDictionary)PrettyManager.sharedManager().getDNADict("ObstacleDNA.plist").getData("DNADict/" + dnaID);
        name = (String)d.getData("name");
        // A picture passed by the caller, such as a saved reskin, takes precedence over the DNA's
        // default pic.
        setSpriteWithFile(imageName != null ? imageName : (String)d.getData("pic"));
        // Runs after setSpriteWithFile, so the starting pre-skin name is the picture just chosen.
        mPreSkinName = mImageName;
        // A single factor, the device image scale width, is used for both axes.
        mSprite.setScale(GameUnit.getImageScale().width);
        mSprite.setAnchorPoint(((NSNumber)d.getData("anchorX")).floatValue(), ((NSNumber)d.getData("anchorY")).floatValue());
        // pos is in game units and the sprite needs pixels, so it is converted here.
        mSprite.setPosition(GameUnit.pixelFromUnit(pos));
    }

    @Override
    public void setSpriteWithFile(String file)
    {
        super.setSpriteWithFile(file);
        // Set after the parent call, so getImageName and the saved profile entry match the file
        // last shown.
        mImageName = file;
    }

    /** A slot offers its facility for purchase: faded picture and the purchase bubble. */
    public void showFacilityUpgrade()
    {
        mObstacleState = OBSTACLE_STATE.OBSTACLE_SHOWING_FACILITY_UPGRADE;
        // An opacity of 150 out of 255 fades the slot to mark it as not yet bought.
        mSprite.setOpacity(150);
        displayBubble((String)PrettyManager.sharedManager().getDNADict("ObstacleDNA.plist").getData("Bubbles/picDict/purchase"),
                GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPROTATE);
    }

    public void hideFacilityUpgrade()
    {
        mObstacleState = OBSTACLE_STATE.OBSTACLE_NORMAL;
        // Puts mImageName back on the sprite before restoring full opacity.
        changeSprite(mImageName);
        mSprite.setOpacity(255);
        // Removes the purchase bubble that showFacilityUpgrade displayed.
        releaseBubble();
    }

    public OBSTACLE_STATE getObstacleState()
    {
        return mObstacleState;
    }

    public int getUpgradeToFacilityDNAID()
    {
        return mUpgradeToFacilityDNAID;
    }

    public String getImageName()
    {
        return mImageName;
    }

    public String getPreSkinName()
    {
        return mPreSkinName;
    }

    public void setPreSkinName(String s)
    {
        mPreSkinName = s;
    }
}
