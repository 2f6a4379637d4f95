// Stand-in for the cocos2d-android engine (no GL drawing): fades a node in from 0 to exactly 255.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCFadeIn extends CCFadeTo
{
    protected CCFadeIn(float d)
    {
        super(d, 255);
    }

    public static CCFadeIn action(float d)
    {
        return new CCFadeIn(d);
    }

    @Override
    public void startWithTarget(CCNode node)
    {
        super.startWithTarget(node);
        start = 0;
    }
}
