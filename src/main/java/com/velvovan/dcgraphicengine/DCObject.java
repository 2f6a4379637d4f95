/*
 * Pairs a game object with its sprite and a table of named signals. initSpriteWithFile and
 * initSprite make the sprite and register this object as its delegate, so touches reach the
 * dcTouches* methods, which all claim the touch by returning true. releaseSprite undoes this.
 * getSignal creates a signal on first request, while dispatchSignal only fires one that already
 * exists.
 */
package com.velvovan.dcgraphicengine;

import android.view.MotionEvent;

import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.signal.Signal;

import java.util.HashMap;
import java.util.Map;

/** A game object: owns a sprite whose touches it receives in dcTouches*, and named signals. */
public class DCObject
{
    protected DCSprite mSprite;
    private final Map<String, Signal> signals = new HashMap<String, Signal>();

    public DCObject()
    {
    }

    public DCSprite sprite()
    {
        return mSprite;
    }

    public void initSpriteWithFile(String file)
    {
        mSprite = new DCSprite(file);
        mSprite.addDelegate(this);
    }

    public void initSprite(String spriteSheetFile, String animationFile)
    {
        mSprite = new DCAnimatedSprite(spriteSheetFile, animationFile);
        mSprite.addDelegate(this);
    }

    public void releaseSprite()
    {
        if (mSprite == null) return;
        // Delegates and signals are dropped before the sprite leaves its parent, so its touch
        // registration and listeners no longer lead back to this object.
        mSprite.removeAllDelegates();
        mSprite.removeAllSignal();
        mSprite.removeFromParentAndCleanup(true);
        mSprite = null;
    }

    public Signal getSignal(String name)
    {
        synchronized (signals)
        {
            Signal s = signals.get(name);
            if (s == null) signals.put(name, s = new Signal());
            return s;
        }
    }

    public void dispatchSignal(String name, Object sender, NSDictionary userInfo)
    {
        Signal s;
        synchronized (signals)
        {
            s = signals.get(name);
        }
        // The lock covers only the lookup; listeners run outside it, so other threads can use the
        // table while they run.
        if (s != null) s.dispatch(sender, userInfo);
    }

    public void removeAllSignal()
    {
        synchronized (signals)
        {
            for (Signal s : signals.values()) s.removeAllListeners();
        }
    }

    public boolean dcTouchesBegan(MotionEvent event)
    {
        return true;
    }

    public boolean dcTouchesMoved(MotionEvent event)
    {
        return true;
    }

    public boolean dcTouchesEnded(MotionEvent event)
    {
        return true;
    }

    public boolean dcTouchesCancelled(MotionEvent event)
    {
        return true;
    }
}
