// Stand-in for the cocos2d-android engine (no GL drawing): a plain View that hands its touches to the touch dispatcher.
package org.cocos2d.opengl;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.cocos2d.events.CCTouchDispatcher;

public class CCGLSurfaceView extends View
{
    public CCGLSurfaceView(Context context)
    {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        CCTouchDispatcher.sharedDispatcher().onTouchEvent(event);
        return true;
    }
}
