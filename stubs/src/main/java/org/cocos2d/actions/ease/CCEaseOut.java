// Stand-in for the cocos2d-android engine (no GL drawing): eases out (rate 2).
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseOut extends CCEaseAction
{
    protected CCEaseOut(CCIntervalAction inner)
    {
        super(inner);
    }

    public static CCEaseOut action(CCIntervalAction inner)
    {
        return new CCEaseOut(inner);
    }

    @Override
    protected float ease(float t)
    {
        return (float)Math.pow(t, 1 / 2.0);
    }
}
