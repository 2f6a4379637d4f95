// Stand-in for the cocos2d-android engine (no GL drawing): waits for a time.
package org.cocos2d.actions.interval;

public class CCDelayTime extends CCIntervalAction
{
    protected CCDelayTime(float d)
    {
        super(d);
    }

    public static CCDelayTime action(float d)
    {
        return new CCDelayTime(d);
    }
}
