// Stand-in for the cocos2d-android engine (no GL drawing): runs actions one after another.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public class CCSequence extends CCIntervalAction
{
    private final CCFiniteTimeAction[] list;
    private int next;
    private float offset;
    private boolean childStarted;

    protected CCSequence(CCFiniteTimeAction[] list)
    {
        super(total(list));
        this.list = list;
    }

    private static float total(CCFiniteTimeAction[] list)
    {
        float d = 0;
        for (CCFiniteTimeAction a : list) d += a.getDuration();
        return d;
    }

    public static CCSequence actions(CCFiniteTimeAction first, CCFiniteTimeAction... rest)
    {
        CCFiniteTimeAction[] list = new CCFiniteTimeAction[rest.length + 1];
        list[0] = first;
        System.arraycopy(rest, 0, list, 1, rest.length);
        return new CCSequence(list);
    }

    @Override
    public void startWithTarget(CCNode node)
    {
        super.startWithTarget(node);
        next = 0;
        offset = 0;
        childStarted = false;
    }

    @Override
    public void update(float t)
    {
        float time = t * duration;
        while (next < list.length && target != null)
        {
            CCFiniteTimeAction a = list[next];
            float d = a.getDuration();
            if (!childStarted)
            {
                a.startWithTarget(target);
                childStarted = true;
            }
            if (t < 1 && time < offset + d)
            {
                a.update((time - offset) / d);
                return;
            }
            childStarted = false;
            offset += d;
            next++;
            a.update(1);
            a.stop();
        }
    }

    @Override
    public void stop()
    {
        if (childStarted && next < list.length) list[next].stop();
        childStarted = false;
        super.stop();
    }
}
