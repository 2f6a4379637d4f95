// Stand-in for the cocos2d-android engine (no GL drawing): a scene-graph node with transform, children, actions and schedules.
package org.cocos2d.nodes;

import android.util.Log;
import android.view.MotionEvent;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CCNode
{
    protected List<CCNode> children_ = new ArrayList<CCNode>();
    protected CCNode parent_;
    protected CGPoint position_ = CGPoint.zero();
    protected CGPoint anchorPoint_ = CGPoint.zero();
    protected CGSize contentSize_ = CGSize.getZero();
    protected boolean winSized_;
    protected boolean isRelativeAnchorPoint_ = true;
    protected float scaleX_ = 1, scaleY_ = 1, rotation_;
    protected int zOrder_;
    protected int tag_ = -1;
    protected boolean visible_ = true;
    protected boolean isRunning_;
    /**
     * Every node in this stub carries opacity and colour. In cocos2d-android, CCNode has neither;
     * only classes that implement CCRGBAProtocol, such as CCSprite, do.
     */
    protected int opacity_ = 255;
    protected ccColor3B color_ = ccColor3B.ccc3(255, 255, 255);
    private final List<CCAction> actions = new ArrayList<CCAction>();
    private final Map<String, float[]> timers = new LinkedHashMap<String, float[]>();
    private final Map<String, Method> timerMethods = new LinkedHashMap<String, Method>();

    public CCNode()
    {
    }

    public static CCNode node()
    {
        return new CCNode();
    }

    public void addChild(CCNode child)
    {
        addChild(child, child.zOrder_);
    }

    public void addChild(CCNode child, int z)
    {
        addChild(child, z, child.tag_);
    }

    public void addChild(CCNode child, int z, int tag)
    {
        child.tag_ = tag;
        insertChild(child, z);
        child.parent_ = this;
        if (isRunning_) child.onEnter();
    }

    private void insertChild(CCNode child, int z)
    {
        child.zOrder_ = z;
        int i = children_.size();
        while (i > 0 && children_.get(i - 1).zOrder_ > z) i--;
        children_.add(i, child);
    }

    public void reorderChild(CCNode child, int z)
    {
        if (children_.remove(child)) insertChild(child, z);
    }

    public int getZOrder()
    {
        return zOrder_;
    }

    public void removeChild(CCNode child, boolean cleanup)
    {
        if (child == null || !children_.remove(child)) return;
        if (child.isRunning_) child.onExit();
        if (cleanup) child.cleanup();
        child.parent_ = null;
    }

    public void removeChildByTag(int tag, boolean cleanup)
    {
        removeChild(getChildByTag(tag), cleanup);
    }

    public void removeAllChildren(boolean cleanup)
    {
        for (CCNode c : new ArrayList<CCNode>(children_)) removeChild(c, cleanup);
    }

    public void removeFromParentAndCleanup(boolean cleanup)
    {
        if (parent_ != null) parent_.removeChild(this, cleanup);
    }

    public CCNode getChildByTag(int tag)
    {
        for (CCNode c : children_) if (c.tag_ == tag) return c;
        return null;
    }

    public List<CCNode> getChildren()
    {
        return children_;
    }

    public CCNode getParent()
    {
        return parent_;
    }

    public void onEnter()
    {
        isRunning_ = true;
        for (CCNode c : new ArrayList<CCNode>(children_)) c.onEnter();
    }

    public void onExit()
    {
        for (CCNode c : new ArrayList<CCNode>(children_)) c.onExit();
        isRunning_ = false;
    }

    public boolean isRunning()
    {
        return isRunning_;
    }

    public void cleanup()
    {
        stopAllActions();
        timers.clear();
        for (CCNode c : new ArrayList<CCNode>(children_)) c.cleanup();
    }

    public void setPosition(CGPoint p)
    {
        setPosition(p.x, p.y);
    }

    public void setPosition(float x, float y)
    {
        position_ = CGPoint.make(x, y);
    }

    public CGPoint getPosition()
    {
        return CGPoint.make(position_.x, position_.y);
    }

    public void setAnchorPoint(CGPoint p)
    {
        setAnchorPoint(p.x, p.y);
    }

    public void setAnchorPoint(float x, float y)
    {
        anchorPoint_ = CGPoint.make(x, y);
    }

    public CGPoint getAnchorPoint()
    {
        return CGPoint.make(anchorPoint_.x, anchorPoint_.y);
    }

    public void setIsRelativeAnchorPoint(boolean relative)
    {
        isRelativeAnchorPoint_ = relative;
    }

    public void setContentSize(CGSize s)
    {
        setContentSize(s.width, s.height);
    }

    public void setContentSize(float w, float h)
    {
        winSized_ = false;
        contentSize_ = CGSize.make(w, h);
    }

    /** Layers and scenes follow the director's window size until given a size of their own. */
    public CGSize getContentSize()
    {
        CGSize s = winSized_ ? CCDirector.sharedDirector().winSize() : contentSize_;
        return CGSize.make(s.width, s.height);
    }

    public void setScale(float s)
    {
        scaleX_ = scaleY_ = s;
    }

    public float getScale()
    {
        return scaleX_;
    }

    public void setScaleX(float s)
    {
        scaleX_ = s;
    }

    public void setScaleY(float s)
    {
        scaleY_ = s;
    }

    public float getScaleX()
    {
        return scaleX_;
    }

    public float getScaleY()
    {
        return scaleY_;
    }

    public void setRotation(float deg)
    {
        rotation_ = deg;
    }

    public float getRotation()
    {
        return rotation_;
    }

    public void setVisible(boolean v)
    {
        visible_ = v;
    }

    public boolean getVisible()
    {
        return visible_;
    }

    public void setTag(int tag)
    {
        tag_ = tag;
    }

    public int getTag()
    {
        return tag_;
    }

    public void setOpacity(int opacity)
    {
        opacity_ = opacity;
    }

    public int getOpacity()
    {
        return opacity_;
    }

    public void setColor(ccColor3B c)
    {
        color_ = ccColor3B.ccc3(c.r, c.g, c.b);
    }

    public ccColor3B getColor()
    {
        return ccColor3B.ccc3(color_.r, color_.g, color_.b);
    }

    // ---- transforms (cocos2d conventions: y up, rotation clockwise in degrees) ----

    private CGPoint toParent(float x, float y)
    {
        CGSize s = getContentSize();
        float ax = anchorPoint_.x * s.width, ay = anchorPoint_.y * s.height;
        x = (x - ax) * scaleX_;
        y = (y - ay) * scaleY_;
        double r = Math.toRadians(-rotation_);
        float c = (float)Math.cos(r), n = (float)Math.sin(r);
        float px = x * c - y * n + position_.x, py = x * n + y * c + position_.y;
        if (!isRelativeAnchorPoint_) { px += ax; py += ay; }
        return CGPoint.make(px, py);
    }

    private CGPoint fromParent(CGPoint p)
    {
        CGSize s = getContentSize();
        float ax = anchorPoint_.x * s.width, ay = anchorPoint_.y * s.height;
        float x = p.x - position_.x, y = p.y - position_.y;
        if (!isRelativeAnchorPoint_) { x -= ax; y -= ay; }
        double r = Math.toRadians(rotation_);
        float c = (float)Math.cos(r), n = (float)Math.sin(r);
        return CGPoint.make((x * c - y * n) / scaleX_ + ax, (x * n + y * c) / scaleY_ + ay);
    }

    public CGPoint convertToWorldSpace(CGPoint p)
    {
        CGPoint q = toParent(p.x, p.y);
        return parent_ == null ? q : parent_.convertToWorldSpace(q);
    }

    public CGPoint convertToNodeSpace(CGPoint world)
    {
        return fromParent(parent_ == null ? world : parent_.convertToNodeSpace(world));
    }

    public CGPoint convertToNodeSpaceAR(CGPoint world)
    {
        CGPoint p = convertToNodeSpace(world);
        CGSize s = getContentSize();
        return CGPoint.make(p.x - anchorPoint_.x * s.width, p.y - anchorPoint_.y * s.height);
    }

    public CGPoint convertTouchToNodeSpace(MotionEvent event)
    {
        return convertToNodeSpace(CCDirector.sharedDirector().convertToGL(event.getX(), event.getY()));
    }

    public CGPoint convertTouchToNodeSpaceAR(MotionEvent event)
    {
        return convertToNodeSpaceAR(CCDirector.sharedDirector().convertToGL(event.getX(), event.getY()));
    }

    /** The node's rectangle in its parent's space. */
    public CGRect boundingBox()
    {
        CGSize s = getContentSize();
        CGPoint[] c = {toParent(0, 0), toParent(s.width, 0), toParent(0, s.height), toParent(s.width, s.height)};
        float x0 = c[0].x, y0 = c[0].y, x1 = x0, y1 = y0;
        for (CGPoint p : c)
        {
            x0 = Math.min(x0, p.x); y0 = Math.min(y0, p.y);
            x1 = Math.max(x1, p.x); y1 = Math.max(y1, p.y);
        }
        return CGRect.make(x0, y0, x1 - x0, y1 - y0);
    }

    // ---- actions ----

    public CCAction runAction(CCAction action)
    {
        action.startWithTarget(this);
        actions.add(action);
        return action;
    }

    public void stopAction(CCAction action)
    {
        if (actions.remove(action)) action.stop();
    }

    public void stopAllActions()
    {
        List<CCAction> all = new ArrayList<CCAction>(actions);
        actions.clear();
        for (CCAction a : all) a.stop();
    }

    public int numberOfRunningActions()
    {
        int n = 0;
        for (CCAction a : actions) if (a.getTarget() == this && !a.isDone()) n++;
        return n;
    }

    // ---- scheduled selectors: name(float dt), found by reflection, any visibility ----

    public void schedule(String selector)
    {
        schedule(selector, 0);
    }

    public void schedule(String selector, float interval)
    {
        timers.put(selector, new float[] {interval, 0});
    }

    public void unschedule(String selector)
    {
        timers.remove(selector);
    }

    /** One frame of this node's schedules and actions; the director calls it for every running node. */
    void tick(float dt)
    {
        // Schedules and actions belong to the node here and move forward only when this per-frame
        // tick runs. cocos2d-android runs them through its shared CCScheduler and CCActionManager
        // instead. A timer fires once its stored time reaches the interval, within 1e-4. It is
        // passed that stored time as dt and then restarts from zero, so an interval of 0 fires on
        // every frame.
        for (Map.Entry<String, float[]> e : new ArrayList<Map.Entry<String, float[]>>(timers.entrySet()))
        {
            float[] t = e.getValue();
            if (timers.get(e.getKey()) != t) continue;
            t[1] += dt;
            if (t[1] + 1e-4f < t[0]) continue;
            float elapsed = t[1];
            t[1] = 0;
            invokeTimer(e.getKey(), elapsed);
        }
        for (CCAction a : new ArrayList<CCAction>(actions))
        {
            if (!actions.contains(a)) continue;
            if (a.getTarget() == this && !a.isDone()) a.step(dt);
            if (a.getTarget() != this || a.isDone())
            {
                actions.remove(a);
                if (a.getTarget() == this) a.stop();
            }
        }
    }

    private void invokeTimer(String name, float dt)
    {
        Method m = timerMethods.get(name);
        if (m == null)
        {
            m = findMethod(getClass(), name, Float.TYPE);
            if (m == null)
            {
                Log.e("CCNode", "no method " + name + "(float) on " + getClass().getName());
                timers.remove(name);
                return;
            }
            timerMethods.put(name, m);
        }
        invoke(m, this, dt);
    }

    /** Finds a method by name and parameter types on the class or a superclass, whatever its visibility. */
    public static Method findMethod(Class<?> c, String name, Class<?>... params)
    {
        for (; c != null; c = c.getSuperclass())
        {
            try
            {
                Method m = c.getDeclaredMethod(name, params);
                m.setAccessible(true);
                return m;
            }
            catch (NoSuchMethodException e)
            {
                // look further up
            }
        }
        return null;
    }

    public static Object invoke(Method m, Object target, Object... args)
    {
        try
        {
            return m.invoke(target, args);
        }
        catch (InvocationTargetException e)
        {
            Throwable t = e.getCause();
            if (t instanceof RuntimeException) throw (RuntimeException)t;
            if (t instanceof Error) throw (Error)t;
            throw new RuntimeException(t);
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException(e);
        }
    }
}
