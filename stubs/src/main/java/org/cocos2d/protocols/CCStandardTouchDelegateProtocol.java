// Stand-in for the cocos2d-android engine (no GL drawing): receives every touch phase; true from began stops lower delegates.
package org.cocos2d.protocols;

import android.view.MotionEvent;

public interface CCStandardTouchDelegateProtocol
{
    boolean ccTouchesBegan(MotionEvent event);

    boolean ccTouchesMoved(MotionEvent event);

    boolean ccTouchesEnded(MotionEvent event);

    boolean ccTouchesCancelled(MotionEvent event);
}
