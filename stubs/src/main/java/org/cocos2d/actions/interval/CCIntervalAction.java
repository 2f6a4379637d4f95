// Stand-in for the cocos2d-android engine (no GL drawing): the base of actions that take time.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;

public class CCIntervalAction extends CCFiniteTimeAction
{
    protected CCIntervalAction(float duration)
    {
        super(duration);
    }
}
