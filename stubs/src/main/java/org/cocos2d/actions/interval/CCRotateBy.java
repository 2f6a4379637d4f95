// Stand-in for the cocos2d-android engine (no GL drawing): rotates a node by an angle (degrees, clockwise).
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCRotateBy extends CCIntervalAction
{
    private final float angle;
    private float start;

    protected CCRotateBy(float d, float angle)
    {
        super(d);
        this.angle = angle;
    }

    public static CCRotateBy action(float d, float angle)
    {
        return new CCRotateBy(d, angle);
    }

    @Override
    public void startWithTarget(CCNode node)
    {
        super.startWithTarget(node);
        start = node.getRotation();
    }

    @Override
    public void update(float t)
    {
        target.setRotation(start + angle * t);
    }
}
