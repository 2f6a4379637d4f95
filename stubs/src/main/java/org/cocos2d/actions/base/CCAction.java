// Stand-in for the cocos2d-android engine (no GL drawing): the base of all actions run on a node.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

public class CCAction
{
    protected CCNode target;

    public void startWithTarget(CCNode node)
    {
        target = node;
    }

    /** Detaches the action; the node drops it on its next frame. */
    public void stop()
    {
        target = null;
    }

    public boolean isDone()
    {
        return true;
    }

    public void step(float dt)
    {
    }

    public CCNode getTarget()
    {
        return target;
    }
}
