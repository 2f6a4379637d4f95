// Stand-in for the cocos2d-android engine (no GL drawing): eases in with bounces.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseBounceIn extends CCEaseAction
{
    protected CCEaseBounceIn(CCIntervalAction inner)
    {
        super(inner);
    }

    public static CCEaseBounceIn action(CCIntervalAction inner)
    {
        return new CCEaseBounceIn(inner);
    }

    @Override
    protected float ease(float t)
    {
        return 1 - bounceOut(1 - t);
    }
}
