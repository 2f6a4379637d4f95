// Stand-in for the cocos2d-android engine (no GL drawing): runs actions side by side.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public class CCSpawn extends CCIntervalAction
{
    private final CCFiniteTimeAction[] list;
    private final boolean[] finished;

    protected CCSpawn(CCFiniteTimeAction[] list)
    {
        super(longest(list));
        this.list = list;
        finished = new boolean[list.length];
    }

    private static float longest(CCFiniteTimeAction[] list)
    {
        float d = 0;
        for (CCFiniteTimeAction a : list) d = Math.max(d, a.getDuration());
        return d;
    }

    public static CCSpawn actions(CCFiniteTimeAction first, CCFiniteTimeAction... rest)
    {
        CCFiniteTimeAction[] list = new CCFiniteTimeAction[rest.length + 1];
        list[0] = first;
        System.arraycopy(rest, 0, list, 1, rest.length);
        return new CCSpawn(list);
    }

    @Override
    public void startWithTarget(CCNode node)
    {
        super.startWithTarget(node);
        for (int i = 0; i < list.length; i++)
        {
            finished[i] = false;
            list[i].startWithTarget(node);
        }
    }

    @Override
    public void update(float t)
    {
        float time = t * duration;
        for (int i = 0; i < list.length && target != null; i++)
        {
            if (finished[i]) continue;
            float d = list[i].getDuration();
            if (t < 1 && time < d)
            {
                list[i].update(time / d);
                continue;
            }
            finished[i] = true;
            list[i].update(1);
            list[i].stop();
        }
    }

    @Override
    public void stop()
    {
        for (int i = 0; i < list.length; i++) if (!finished[i]) list[i].stop();
        super.stop();
    }
}
