// Stand-in for the cocos2d-android engine (no GL drawing): eases out with bounces.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseBounceOut extends CCEaseAction
{
    protected CCEaseBounceOut(CCIntervalAction inner)
    {
        super(inner);
    }

    public static CCEaseBounceOut action(CCIntervalAction inner)
    {
        return new CCEaseBounceOut(inner);
    }

    @Override
    protected float ease(float t)
    {
        return bounceOut(t);
    }
}
