package com.velvovan.prettytemplate;

import com.velvovan.dcgt.gamesystem.GAMEOBJECT_BUBBLESTYLE;
import com.velvovan.dcgt.gamesystem.GameCharacter;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

/** Base of every stage object: DNA id, object id, level, name, and its sprite on the stage layer. */
public class PrettyObject extends GameCharacter
{
    protected int mDnaID;
    protected int mID;
    protected int mLevel;
    protected String name;
    protected CGPoint mStartingPosition;

    public PrettyObject()
    {
        super();
    }

    public int getDnaID()
    {
        return mDnaID;
    }

    public int getId()
    {
        return mID;
    }

    public int getLevel()
    {
        return mLevel;
    }

    public String getName()
    {
        return name;
    }

    /** Position in map units where the object was placed. */
    public CGPoint getStartingPosition()
    {
        return mStartingPosition;
    }

    public void update(float stageTime)
    {
    }

    public void displayBubble(String bubbleFile, GAMEOBJECT_BUBBLESTYLE style)
    {
        if (bubbleFile == null || mSprite == null)
        {
            return;
        }
        setBubbleWithFile(bubbleFile);
        setBubbleStyle(style);
        showBubble();
    }

    /** Swaps the picture; position, anchor, scale and z stay. */
    public void changeSprite(String file)
    {
        if (mSprite != null)
        {
            mSprite.setTextureWithFilename(file);
        }
    }

    /** Re-creates the sprite from the file, in the same parent at the same place, anchor and z. */
    public void setSpriteWithFile(String file)
    {
        if (mSprite == null)
        {
            initSpriteWithFile(file);
            return;
        }
        CCNode parent = mSprite.getParent();
        CGPoint pos = mSprite.getPosition();
        CGPoint anchor = mSprite.getAnchorPoint();
        int z = mSprite.getZOrder();
        float sx = mSprite.getScaleX(), sy = mSprite.getScaleY();
        boolean visible = mSprite.getVisible();
        mSprite.removeFromParentAndCleanup(true);
        releaseSprite();
        initSpriteWithFile(file);
        mSprite.setPosition(pos);
        mSprite.setAnchorPoint(anchor);
        mSprite.setScaleX(sx);
        mSprite.setScaleY(sy);
        mSprite.setVisible(visible);
        if (parent != null)
        {
            parent.addChild(mSprite, z);
        }
    }

    /** Takes the sprite off the stage. */
    public void remove()
    {
        if (mSprite != null)
        {
            mSprite.removeFromParentAndCleanup(true);
        }
        removeAllSignal();
    }
}
