// Stand-in for the cocos2d-android engine (no GL drawing): eases out overshooting a little, then back.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseBackOut extends CCEaseAction
{
    protected CCEaseBackOut(CCIntervalAction inner)
    {
        super(inner);
    }

    public static CCEaseBackOut action(CCIntervalAction inner)
    {
        return new CCEaseBackOut(inner);
    }

    @Override
    protected float ease(float t)
    {
        return (t - 1) * (t - 1) * (2.70158f * (t - 1) + 1.70158f) + 1;
    }
}
