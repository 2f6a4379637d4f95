// Stand-in for the cocos2d-android engine (no GL drawing): fades a node out from 255 to 0.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCFadeOut extends CCFadeTo
{
    protected CCFadeOut(float d)
    {
        super(d, 0);
    }

    public static CCFadeOut action(float d)
    {
        return new CCFadeOut(d);
    }

    @Override
    public void startWithTarget(CCNode node)
    {
        super.startWithTarget(node);
        start = 255;
    }
}
