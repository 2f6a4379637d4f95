// Stand-in for the cocos2d-android engine (no GL drawing): hands touches to delegates, lowest priority value first, then topmost node first.
package org.cocos2d.events;

import android.view.MotionEvent;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.protocols.CCStandardTouchDelegateProtocol;
import org.cocos2d.protocols.CCTargetedTouchDelegateProtocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CCTouchDispatcher
{
    private static final CCTouchDispatcher shared = new CCTouchDispatcher();

    private static class Handler
    {
        Object delegate;
        int priority;
        boolean targeted, swallows;
    }

    private final List<Handler> handlers = new ArrayList<Handler>();
    private final List<Handler> claimed = new ArrayList<Handler>();

    public static CCTouchDispatcher sharedDispatcher()
    {
        return shared;
    }

    public void addStandardDelegate(CCStandardTouchDelegateProtocol delegate, int priority)
    {
        add(delegate, priority, false, false);
    }

    public void addTargetedDelegate(CCTargetedTouchDelegateProtocol delegate, int priority, boolean swallowsTouches)
    {
        add(delegate, priority, true, swallowsTouches);
    }

    private void add(Object delegate, int priority, boolean targeted, boolean swallows)
    {
        removeDelegate(delegate);
        Handler h = new Handler();
        h.delegate = delegate;
        h.priority = priority;
        h.targeted = targeted;
        h.swallows = swallows;
        handlers.add(h);
    }

    public void removeDelegate(Object delegate)
    {
        for (int i = handlers.size() - 1; i >= 0; i--) if (handlers.get(i).delegate == delegate) handlers.remove(i);
    }

    public void removeAllDelegates()
    {
        handlers.clear();
        claimed.clear();
    }

    /** Handles one MotionEvent (view pixels); returns whether some delegate took the touch. */
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN)
        {
            claimed.clear();
            for (Handler h : ordered())
            {
                if (h.targeted)
                {
                    if (!((CCTargetedTouchDelegateProtocol)h.delegate).ccTouchBegan(event)) continue;
                    claimed.add(h);
                    if (h.swallows) break;
                }
                else
                {
                    claimed.add(h);
                    if (((CCStandardTouchDelegateProtocol)h.delegate).ccTouchesBegan(event)) break;
                }
            }
            return !claimed.isEmpty();
        }
        if (action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) return false;
        List<Handler> now = new ArrayList<Handler>(claimed);
        if (action != MotionEvent.ACTION_MOVE) claimed.clear();
        for (Handler h : now)
        {
            if (!handlers.contains(h)) continue;
            if (h.targeted)
            {
                CCTargetedTouchDelegateProtocol d = (CCTargetedTouchDelegateProtocol)h.delegate;
                if (action == MotionEvent.ACTION_MOVE) d.ccTouchMoved(event);
                else if (action == MotionEvent.ACTION_UP) d.ccTouchEnded(event);
                else d.ccTouchCancelled(event);
            }
            else
            {
                CCStandardTouchDelegateProtocol d = (CCStandardTouchDelegateProtocol)h.delegate;
                if (action == MotionEvent.ACTION_MOVE) d.ccTouchesMoved(event);
                else if (action == MotionEvent.ACTION_UP) d.ccTouchesEnded(event);
                else d.ccTouchesCancelled(event);
            }
        }
        return !now.isEmpty();
    }

    /** Delegates by priority; among equals, nodes drawn later (higher z) first; nodes off the running scene are left out. */
    private List<Handler> ordered()
    {
        final Map<Object, Integer> drawOrder = new HashMap<Object, Integer>();
        CCNode scene = CCDirector.sharedDirector().getRunningScene();
        if (scene != null) number(scene, drawOrder);
        List<Handler> list = new ArrayList<Handler>();
        // In this stub, a delegate that is a node only gets touches while it sits in the running
        // scene's tree; cocos2d-android does not check the scene.
        for (Handler h : handlers) if (!(h.delegate instanceof CCNode) || drawOrder.containsKey(h.delegate)) list.add(h);
        // This stub sorts targeted and standard delegates together in one list by priority and
        // breaks ties by draw order. cocos2d-android keeps the two kinds in separate lists and
        // offers a touch to the targeted ones first.
        Collections.sort(list, new Comparator<Handler>()
        {
            @Override
            public int compare(Handler a, Handler b)
            {
                if (a.priority != b.priority) return a.priority < b.priority ? -1 : 1;
                Integer da = drawOrder.get(a.delegate), db = drawOrder.get(b.delegate);
                return Integer.compare(db == null ? -1 : db, da == null ? -1 : da);
            }
        });
        return list;
    }

    private static void number(CCNode n, Map<Object, Integer> order)
    {
        List<CCNode> children = n.getChildren();
        int i = 0;
        for (; i < children.size() && children.get(i).getZOrder() < 0; i++) number(children.get(i), order);
        order.put(n, order.size());
        for (; i < children.size(); i++) number(children.get(i), order);
    }
}
