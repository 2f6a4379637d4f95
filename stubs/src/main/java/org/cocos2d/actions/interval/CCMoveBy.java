// Stand-in for the cocos2d-android engine (no GL drawing): moves a node by an offset.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveBy extends CCMoveTo
{
    private final CGPoint delta;

    protected CCMoveBy(float d, CGPoint delta)
    {
        super(d, delta);
        this.delta = CGPoint.make(delta.x, delta.y);
    }

    public static CCMoveBy action(float d, CGPoint delta)
    {
        return new CCMoveBy(d, delta);
    }

    /** Ends delta away from where the node is when the action starts. */
    @Override
    public void startWithTarget(CCNode node)
    {
        super.startWithTarget(node);
        end = CGPoint.make(start.x + delta.x, start.y + delta.y);
    }
}
