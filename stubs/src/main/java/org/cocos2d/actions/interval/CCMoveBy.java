// Stand-in for the cocos2d-android engine (no GL drawing): moves a node by an offset.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveBy extends CCIntervalAction
{
    private final CGPoint delta;
    private CGPoint start;

    protected CCMoveBy(float d, CGPoint delta)
    {
        super(d);
        this.delta = CGPoint.make(delta.x, delta.y);
    }

    public static CCMoveBy action(float d, CGPoint delta)
    {
        return new CCMoveBy(d, delta);
    }

    @Override
    public void startWithTarget(CCNode node)
    {
        super.startWithTarget(node);
        start = node.getPosition();
    }

    @Override
    public void update(float t)
    {
        target.setPosition(start.x + delta.x * t, start.y + delta.y * t);
    }
}
