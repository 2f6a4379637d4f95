// Stand-in for the cocos2d-android engine (no GL drawing): runs an action a given number of times.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public class CCRepeat extends CCIntervalAction
{
    private final CCFiniteTimeAction inner;
    private final int times;
    private int count;

    protected CCRepeat(CCFiniteTimeAction inner, int times)
    {
        super(inner.getDuration() * times);
        this.inner = inner;
        this.times = times;
    }

    public static CCRepeat action(CCFiniteTimeAction inner, int times)
    {
        return new CCRepeat(inner, times);
    }

    @Override
    public void startWithTarget(CCNode node)
    {
        super.startWithTarget(node);
        count = 0;
        inner.startWithTarget(node);
    }

    @Override
    public void update(float t)
    {
        float total = t >= 1 ? times : t * times;
        while (count < times && total >= count + 1 && target != null)
        {
            inner.update(1);
            inner.stop();
            if (++count < times) inner.startWithTarget(target);
        }
        if (count < times && target != null) inner.update(total - count);
    }

    @Override
    public void stop()
    {
        if (count < times) inner.stop();
        super.stop();
    }
}
