// Stand-in for the cocos2d-android engine (no GL drawing): moves a node to a position.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveTo extends CCIntervalAction
{
    protected CGPoint end;
    protected CGPoint start;

    protected CCMoveTo(float d, CGPoint end)
    {
        super(d);
        this.end = CGPoint.make(end.x, end.y);
    }

    public static CCMoveTo action(float d, CGPoint end)
    {
        return new CCMoveTo(d, end);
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
        target.setPosition(start.x + (end.x - start.x) * t, start.y + (end.y - start.y) * t);
    }
}
