// Stand-in for the cocos2d-android engine (no GL drawing): restarts an interval action endlessly.
package org.cocos2d.actions.base;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;

public class CCRepeatForever extends CCAction
{
    private final CCIntervalAction inner;

    protected CCRepeatForever(CCIntervalAction inner)
    {
        this.inner = inner;
    }

    public static CCRepeatForever action(CCIntervalAction inner)
    {
        return new CCRepeatForever(inner);
    }

    @Override
    public void startWithTarget(CCNode node)
    {
        super.startWithTarget(node);
        inner.startWithTarget(node);
    }

    @Override
    public boolean isDone()
    {
        return false;
    }

    @Override
    public void step(float dt)
    {
        inner.step(dt);
        while (target != null && inner.isDone())
        {
            float carry = inner.getElapsed() - inner.getDuration();
            inner.stop();
            inner.startWithTarget(target);
            if (carry <= 0 || inner.getDuration() <= 0) break;
            inner.step(carry);
        }
    }

    @Override
    public void stop()
    {
        inner.stop();
        super.stop();
    }
}
