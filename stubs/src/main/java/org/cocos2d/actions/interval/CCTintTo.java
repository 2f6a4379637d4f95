// Stand-in for the cocos2d-android engine (no GL drawing): tints a node's colour to a colour.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.ccColor3B;

public class CCTintTo extends CCIntervalAction
{
    protected final ccColor3B to;
    protected ccColor3B from, end;

    protected CCTintTo(float d, ccColor3B to)
    {
        super(d);
        this.to = ccColor3B.ccc3(to.r, to.g, to.b);
    }

    public static CCTintTo action(float d, ccColor3B color)
    {
        return new CCTintTo(d, color);
    }

    @Override
    public void startWithTarget(CCNode node)
    {
        super.startWithTarget(node);
        from = node.getColor();
        end = to;
    }

    @Override
    public void update(float t)
    {
        target.setColor(ccColor3B.ccc3(mix(from.r, end.r, t), mix(from.g, end.g, t), mix(from.b, end.b, t)));
    }

    private static int mix(int a, int b, float t)
    {
        return Math.max(0, Math.min(255, Math.round(a + (b - a) * t)));
    }
}
