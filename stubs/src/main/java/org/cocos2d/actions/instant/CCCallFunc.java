// Stand-in for the cocos2d-android engine (no GL drawing): calls a no-argument method by name (any visibility) when reached.
package org.cocos2d.actions.instant;

import android.util.Log;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

import java.lang.reflect.Method;

public class CCCallFunc extends CCFiniteTimeAction
{
    private final Object callee;
    private final String selector;
    private boolean called;

    protected CCCallFunc(Object callee, String selector)
    {
        super(0);
        this.callee = callee;
        this.selector = selector;
    }

    public static CCCallFunc action(Object callee, String selector)
    {
        return new CCCallFunc(callee, selector);
    }

    @Override
    public void startWithTarget(CCNode node)
    {
        super.startWithTarget(node);
        called = false;
    }

    @Override
    public void update(float t)
    {
        if (called) return;
        called = true;
        Method m = callee == null ? null : CCNode.findMethod(callee.getClass(), selector);
        if (m == null)
        {
            Log.e("CCCallFunc", "cannot call " + selector + "() on " + callee);
            return;
        }
        CCNode.invoke(m, callee);
    }
}
