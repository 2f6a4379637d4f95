// Stand-in for the cocos2d-android engine (no GL drawing): an action with a duration, driven by update(0..1).
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

public class CCFiniteTimeAction extends CCAction
{
    protected float duration;
    protected float elapsed;
    protected boolean stepped;

    protected CCFiniteTimeAction(float duration)
    {
        this.duration = duration;
    }

    public float getDuration()
    {
        return duration;
    }

    public float getElapsed()
    {
        return elapsed;
    }

    @Override
    public void startWithTarget(CCNode node)
    {
        super.startWithTarget(node);
        elapsed = 0;
        stepped = false;
    }

    @Override
    public boolean isDone()
    {
        return stepped && elapsed >= duration;
    }

    @Override
    public void step(float dt)
    {
        stepped = true;
        elapsed += dt;
        update(duration <= 0 ? 1 : Math.min(1, elapsed / duration));
    }

    /** Sets the target to the state at fraction t (0..1) of the action. */
    public void update(float t)
    {
    }
}
