// Stand-in for the cocos2d-android engine (no GL drawing): fades a node's opacity to a value.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCFadeTo extends CCIntervalAction
{
    private final int end;
    protected int start;

    protected CCFadeTo(float d, int end)
    {
        super(d);
        this.end = end;
    }

    public static CCFadeTo action(float d, int opacity)
    {
        return new CCFadeTo(d, opacity);
    }

    @Override
    public void startWithTarget(CCNode node)
    {
        super.startWithTarget(node);
        start = node.getOpacity();
    }

    @Override
    public void update(float t)
    {
        target.setOpacity(Math.round(start + (end - start) * t));
    }
}
