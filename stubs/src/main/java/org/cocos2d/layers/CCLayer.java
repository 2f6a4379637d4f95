// Stand-in for the cocos2d-android engine (no GL drawing): a window-sized node that gets touches while running if touch-enabled.
package org.cocos2d.layers;

import android.view.MotionEvent;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.protocols.CCStandardTouchDelegateProtocol;

public class CCLayer extends CCNode implements CCStandardTouchDelegateProtocol
{
    protected boolean isTouchEnabled_;

    public CCLayer()
    {
        winSized_ = true;
        isRelativeAnchorPoint_ = false;
        setAnchorPoint(0.5f, 0.5f);
    }

    public static CCLayer node()
    {
        return new CCLayer();
    }

    public boolean isTouchEnabled()
    {
        return isTouchEnabled_;
    }

    public void setIsTouchEnabled(boolean enabled)
    {
        if (enabled == isTouchEnabled_) return;
        isTouchEnabled_ = enabled;
        if (!isRunning_) return;
        if (enabled) registerWithTouchDispatcher();
        else CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
    }

    /** Standard delegate at priority 0; override to register otherwise. */
    protected void registerWithTouchDispatcher()
    {
        CCTouchDispatcher.sharedDispatcher().addStandardDelegate(this, 0);
    }

    @Override
    public void onEnter()
    {
        if (isTouchEnabled_) registerWithTouchDispatcher();
        super.onEnter();
    }

    @Override
    public void onExit()
    {
        if (isTouchEnabled_) CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
        super.onExit();
    }

    public boolean ccTouchesBegan(MotionEvent event)
    {
        return false;
    }

    public boolean ccTouchesMoved(MotionEvent event)
    {
        return false;
    }

    public boolean ccTouchesEnded(MotionEvent event)
    {
        return false;
    }

    public boolean ccTouchesCancelled(MotionEvent event)
    {
        return false;
    }
}
