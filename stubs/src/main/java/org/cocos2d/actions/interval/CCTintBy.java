// Stand-in for the cocos2d-android engine (no GL drawing): tints a node's colour by a (possibly negative) delta.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.ccColor3B;

public class CCTintBy extends CCTintTo
{
    protected CCTintBy(float d, ccColor3B delta)
    {
        super(d, delta);
    }

    public static CCTintBy action(float d, ccColor3B delta)
    {
        return new CCTintBy(d, delta);
    }

    @Override
    public void startWithTarget(CCNode node)
    {
        super.startWithTarget(node);
        end = ccColor3B.ccc3(from.r + to.r, from.g + to.g, from.b + to.b);
    }
}
