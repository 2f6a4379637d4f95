// Stand-in for the cocos2d-android engine (no GL drawing): scales a node to a factor.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCScaleTo extends CCIntervalAction
{
    protected final float endScale;
    protected float startX, startY, endX, endY;

    protected CCScaleTo(float d, float s)
    {
        super(d);
        endScale = s;
    }

    public static CCScaleTo action(float d, float s)
    {
        return new CCScaleTo(d, s);
    }

    @Override
    public void startWithTarget(CCNode node)
    {
        super.startWithTarget(node);
        startX = node.getScaleX();
        startY = node.getScaleY();
        endX = endY = endScale;
    }

    @Override
    public void update(float t)
    {
        target.setScaleX(startX + (endX - startX) * t);
        target.setScaleY(startY + (endY - startY) * t);
    }
}
