// Stand-in for the cocos2d-android engine (no GL drawing): wraps an interval action and reshapes its time curve.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;

public abstract class CCEaseAction extends CCIntervalAction
{
    private final CCIntervalAction inner;

    protected CCEaseAction(CCIntervalAction inner)
    {
        super(inner.getDuration());
        this.inner = inner;
    }

    protected abstract float ease(float t);

    @Override
    public void startWithTarget(CCNode node)
    {
        super.startWithTarget(node);
        inner.startWithTarget(node);
    }

    @Override
    public void update(float t)
    {
        inner.update(t >= 1 ? 1 : ease(t));
    }

    @Override
    public void stop()
    {
        inner.stop();
        super.stop();
    }

    static float bounceOut(float t)
    {
        if (t < 1 / 2.75f) return 7.5625f * t * t;
        if (t < 2 / 2.75f) { t -= 1.5f / 2.75f; return 7.5625f * t * t + 0.75f; }
        if (t < 2.5f / 2.75f) { t -= 2.25f / 2.75f; return 7.5625f * t * t + 0.9375f; }
        t -= 2.625f / 2.75f;
        return 7.5625f * t * t + 0.984375f;
    }
}
