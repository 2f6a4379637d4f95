// Stand-in for the cocos2d-android engine (no GL drawing): blinks a node a number of times, then restores its visibility.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCBlink extends CCIntervalAction
{
    private final int times;
    private boolean wasVisible;

    protected CCBlink(float d, int times)
    {
        super(d);
        this.times = times;
    }

    public static CCBlink action(float d, int times)
    {
        return new CCBlink(d, times);
    }

    @Override
    public void startWithTarget(CCNode node)
    {
        super.startWithTarget(node);
        wasVisible = node.getVisible();
    }

    @Override
    public void update(float t)
    {
        float slice = 1f / times;
        target.setVisible(t >= 1 ? wasVisible : (t % slice) > slice / 2);
    }
}
