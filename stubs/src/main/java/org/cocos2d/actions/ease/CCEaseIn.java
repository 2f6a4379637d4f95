// Stand-in for the cocos2d-android engine (no GL drawing): eases in (rate 2).
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseIn extends CCEaseAction
{
    protected CCEaseIn(CCIntervalAction inner)
    {
        super(inner);
    }

    public static CCEaseIn action(CCIntervalAction inner)
    {
        return new CCEaseIn(inner);
    }

    @Override
    protected float ease(float t)
    {
        return (float)Math.pow(t, 2);
    }
}
