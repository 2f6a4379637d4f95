package com.velvovan.dcgraphicengine;

import com.velvovan.iPhoneToAndroid.NSNotificationCenter;

import org.cocos2d.layers.CCLayer;

/**
 * A screen-sized layer that takes touches (ccTouches*) while it is on the running scene. Once cleaned
 * up (removed for good) it no longer observes notifications.
 */
public class DCLayer extends CCLayer
{
    public DCLayer()
    {
        setIsTouchEnabled(true);
    }

    @Override
    public void cleanup()
    {
        super.cleanup();
        NSNotificationCenter.defaultCenter().removeObserver(this);
    }
}
