// Stand-in for the cocos2d-android engine (no GL drawing): claims a touch by returning true from began, then gets its later phases.
package org.cocos2d.protocols;

import android.view.MotionEvent;

public interface CCTargetedTouchDelegateProtocol
{
    boolean ccTouchBegan(MotionEvent event);

    void ccTouchMoved(MotionEvent event);

    void ccTouchEnded(MotionEvent event);

    void ccTouchCancelled(MotionEvent event);
}
