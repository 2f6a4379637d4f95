// Stand-in for the cocos2d-android engine (no GL drawing): a node showing (part of) a texture; its size is the image's.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;

public class CCSprite extends CCNode
{
    protected CCTexture2D texture_;
    protected CGRect rect_ = CGRect.make(0, 0, 0, 0);
    protected boolean flipX_;

    public CCSprite()
    {
        setAnchorPoint(0.5f, 0.5f);
    }

    /** An image from the app's assets, by its path there. */
    public CCSprite(String filepath)
    {
        this();
        setTexture(CCTextureCache.sharedTextureCache().addImage(filepath));
    }

    /** There is no sprite-frame atlas: a frame name is read as an image path. */
    public CCSprite(String name, boolean isFrame)
    {
        this(name);
    }

    public CCSprite(CCTexture2D texture)
    {
        this();
        setTexture(texture);
    }

    public void setTexture(CCTexture2D texture)
    {
        texture_ = texture;
        setTextureRect(CGRect.make(0, 0, texture.getWidth(), texture.getHeight()));
    }

    public CCTexture2D getTexture()
    {
        return texture_;
    }

    public void setTextureRect(CGRect rect)
    {
        rect_ = CGRect.make(rect.origin.x, rect.origin.y, rect.size.width, rect.size.height);
        setContentSize(rect.size.width, rect.size.height);
    }

    public CGRect getTextureRect()
    {
        return CGRect.make(rect_.origin.x, rect_.origin.y, rect_.size.width, rect_.size.height);
    }

    public void setFlipX(boolean flip)
    {
        flipX_ = flip;
    }

    public boolean getFlipX()
    {
        return flipX_;
    }
}
