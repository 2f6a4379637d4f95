/*
 * Wraps a cocos2d sprite with image lookup, geometry helpers, a position signal and touch
 * delegation. updateTouchRegistration recomputes the shared dispatcher registration whenever
 * delegates, priority or the entered state change. It registers only while the node is running and
 * has a delegate, and removes it otherwise; onExit always unregisters. ccTouchBegan filters by
 * interaction, visibility and hit test, and each later phase goes to every delegate.
 */
package com.velvovan.dcgraphicengine;

import android.view.MotionEvent;

import com.velvovan.dcgt.GameSetting;
import com.velvovan.signal.Signal;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.protocols.CCTargetedTouchDelegateProtocol;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

import java.util.ArrayList;
import java.util.List;

/**
 * A sprite from an image named as the game names it ("Btn_X.png", "common_ads/x.png"), read from the
 * asset GameSetting.getAssetPath("image", name). While it has delegates, user interaction is on and it
 * is shown, a touch inside it goes to the delegates' dcTouches* (touch priority + offset, lower first).
 */
public class DCSprite extends CCSprite implements CCTargetedTouchDelegateProtocol
{
    protected String mFilename;
    private final List<DCObject> delegates = new ArrayList<DCObject>();
    private boolean interaction = true;
    private boolean swallows = true;
    /**
     * The registered priority is touchPriority plus touchPriorityOffset, and both start at 0.
     */
    private int touchPriority, touchPriorityOffset;
    private Signal positionSignal;

    public DCSprite()
    {
    }

    public DCSprite(String file)
    {
        super(assetPath(file));
        mFilename = file;
    }

    public DCSprite(String name, boolean isFrame)
    {
        super(assetPath(name), isFrame);
        mFilename = name;
    }

    static String assetPath(String file)
    {
        return GameSetting.getAssetPath("image", file);
    }

    public void setTextureWithFilename(String file)
    {
        setTexture(CCTextureCache.sharedTextureCache().addImage(assetPath(file)));
        mFilename = file;
    }

    public String imageName()
    {
        return mFilename;
    }

    public String filename()
    {
        return mFilename;
    }

    /** The node's scale times all its ancestors' scales. */
    public static float getAllParentScaleX(CCNode node)
    {
        float s = 1;
        // For example, a sprite at scale 2 inside a layer at scale 0.5 gives 1.
        for (CCNode n = node; n != null; n = n.getParent()) s *= n.getScaleX();
        return s;
    }

    public static float getAllParentScaleY(CCNode node)
    {
        float s = 1;
        for (CCNode n = node; n != null; n = n.getParent()) s *= n.getScaleY();
        return s;
    }

    /** The sprite's rectangle in its own space, around the anchor point. */
    public CGRect rect()
    {
        CGSize s = getContentSize();
        CGPoint a = getAnchorPoint();
        // With the default centered anchor, a 100 by 40 sprite gives a rect starting at -50, -20,
        // which matches touch points converted relative to the anchor.
        return CGRect.make(-a.x * s.width, -a.y * s.height, s.width, s.height);
    }

    public CGPoint centerPoint()
    {
        CGSize s = getContentSize();
        return CGPoint.make(s.width / 2, s.height / 2);
    }

    public CGSize getScaledSize()
    {
        CGSize s = getContentSize();
        // Only the sprite's own scale is applied; ancestor scales are not included.
        return CGSize.make(s.width * getScaleX(), s.height * getScaleY());
    }

    public boolean containsTouch(MotionEvent event)
    {
        return CGRect.containsPoint(rect(), convertTouchToNodeSpaceAR(event));
    }

    public Signal positionDidChangeSignal()
    {
        if (positionSignal == null) positionSignal = new Signal();
        return positionSignal;
    }

    public void removeAllSignal()
    {
        if (positionSignal != null) positionSignal.removeAllListeners();
    }

    @Override
    public void setPosition(float x, float y)
    {
        super.setPosition(x, y);
        // Listeners hear every position change made through this setter, after the new position is
        // set.
        if (positionSignal != null) positionSignal.dispatch(this, null);
    }

    public void setUserInteractionEnabled(boolean enabled)
    {
        interaction = enabled;
    }

    public boolean userInteractionEnabled()
    {
        return interaction;
    }

    public void setTouchPriorityOffset(int offset)
    {
        touchPriorityOffset = offset;
        updateTouchRegistration();
    }

    public void resetTouchPriority(int priority, boolean swallowsTouches)
    {
        touchPriority = priority;
        swallows = swallowsTouches;
        updateTouchRegistration();
    }

    public void addDelegate(DCObject delegate)
    {
        // Duplicates are ignored, so each delegate gets a touch once.
        if (!delegates.contains(delegate)) delegates.add(delegate);
        updateTouchRegistration();
    }

    public void removeAllDelegates()
    {
        delegates.clear();
        updateTouchRegistration();
    }

    private void updateTouchRegistration()
    {
        CCTouchDispatcher d = CCTouchDispatcher.sharedDispatcher();
        // Priority and swallow changes take effect only through this call, so they apply while the
        // sprite is running with delegates; otherwise it is unregistered.
        if (isRunning() && !delegates.isEmpty()) d.addTargetedDelegate(this, touchPriority + touchPriorityOffset, swallows);
        else d.removeDelegate(this);
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
        updateTouchRegistration();
    }

    @Override
    public void onExit()
    {
        // The delegate is removed directly rather than through updateTouchRegistration, because
        // isRunning is still true before super.onExit and would register it again.
        CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
        super.onExit();
    }

    private boolean shown()
    {
        // A hidden ancestor counts as hiding the sprite, so it then ignores touches.
        for (CCNode n = this; n != null; n = n.getParent())
        {
            if (!n.getVisible()) return false;
        }
        return true;
    }

    @Override
    public boolean ccTouchBegan(MotionEvent event)
    {
        // Returning false leaves the touch to lower-priority handlers.
        if (!interaction || !shown() || !CGRect.containsPoint(rect(), convertTouchToNodeSpaceAR(event))) return false;
        boolean claimed = false;
        // Every delegate is called even after one claims the touch, and the touch is claimed if
        // any returns true. The copy lets delegates be added or removed during the loop.
        for (DCObject d : new ArrayList<DCObject>(delegates)) claimed |= d.dcTouchesBegan(event);
        return claimed;
    }

    @Override
    public void ccTouchMoved(MotionEvent event)
    {
        // Moved, ended and cancelled skip the interaction, visibility and hit checks, since they
        // follow a begin this sprite already claimed.
        for (DCObject d : new ArrayList<DCObject>(delegates)) d.dcTouchesMoved(event);
    }

    @Override
    public void ccTouchEnded(MotionEvent event)
    {
        for (DCObject d : new ArrayList<DCObject>(delegates)) d.dcTouchesEnded(event);
    }

    @Override
    public void ccTouchCancelled(MotionEvent event)
    {
        for (DCObject d : new ArrayList<DCObject>(delegates)) d.dcTouchesCancelled(event);
    }
}
