// Stand-in for the cocos2d-android engine (no GL drawing): keeps the scenes and window size and ticks them on the main looper at 1/60 s.
package org.cocos2d.nodes;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCScene;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

import java.util.ArrayList;
import java.util.List;

public class CCDirector
{
    private static CCDirector shared;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<CCScene> scenes = new ArrayList<CCScene>();
    private View view;
    private Context context;
    private CGSize screenSize;
    private boolean paused, animating;
    private long base, last, frames;

    private final Runnable frame = new Runnable()
    {
        @Override
        public void run()
        {
            long now = base + frames * 1000 / 60;
            float dt = (now - last) / 1000f;
            last = now;
            frames++;
            handler.postAtTime(this, base + frames * 1000 / 60);
            mainLoop(dt);
        }
    };

    public static CCDirector sharedDirector()
    {
        if (shared == null) shared = new CCDirector();
        return shared;
    }

    /** The view that receives touches; its context is used to read assets. */
    public void attachInView(View v)
    {
        view = v;
        context = v.getContext();
    }

    public View getOpenGLView()
    {
        return view;
    }

    public Context getContext()
    {
        return context;
    }

    /** Nothing is drawn, so there is no counter to show. */
    public void setDisplayFPS(boolean show)
    {
    }

    public void setScreenSize(float w, float h)
    {
        screenSize = CGSize.make(w, h);
    }

    public CGSize winSize()
    {
        if (screenSize != null) return CGSize.make(screenSize.width, screenSize.height);
        return view == null ? CGSize.getZero() : CGSize.make(view.getWidth(), view.getHeight());
    }

    /** View pixels (origin top-left) to window coordinates (origin bottom-left). */
    public CGPoint convertToGL(float x, float y)
    {
        CGSize win = winSize();
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0 && win.width > 0 && win.height > 0)
        {
            x *= win.width / view.getWidth();
            y *= win.height / view.getHeight();
        }
        return CGPoint.make(x, win.height - y);
    }

    public CGPoint convertToGL(CGPoint p)
    {
        return convertToGL(p.x, p.y);
    }

    public CCScene getRunningScene()
    {
        return scenes.isEmpty() ? null : scenes.get(scenes.size() - 1);
    }

    public void runWithScene(CCScene scene)
    {
        pushScene(scene);
    }

    /**
     * In this stub the switch happens inside the call, so the old scene's onExit and the new
     * scene's onEnter run before it returns; replaceScene and popScene also switch at once. In
     * cocos2d, pushScene, replaceScene and popScene only record the next scene, and the switch
     * happens when the next frame is drawn.
     */
    public void pushScene(CCScene scene)
    {
        CCScene old = getRunningScene();
        if (old != null) old.onExit();
        scenes.add(scene);
        scene.onEnter();
        startAnimation();
    }

    public void replaceScene(CCScene scene)
    {
        CCScene old = getRunningScene();
        if (old == null)
        {
            pushScene(scene);
            return;
        }
        old.onExit();
        old.cleanup();
        scenes.set(scenes.size() - 1, scene);
        scene.onEnter();
    }

    public void popScene()
    {
        CCScene old = getRunningScene();
        if (old == null) return;
        old.onExit();
        old.cleanup();
        scenes.remove(scenes.size() - 1);
        if (scenes.isEmpty()) end();
        else getRunningScene().onEnter();
    }

    /** Drops every scene, stops the frame loop and forgets the view. */
    public void end()
    {
        CCScene top = getRunningScene();
        if (top != null) top.onExit();
        for (CCScene s : scenes) s.cleanup();
        scenes.clear();
        stopAnimation();
        CCTouchDispatcher.sharedDispatcher().removeAllDelegates();
        view = null;
    }

    public void pause()
    {
        paused = true;
        stopAnimation();
    }

    public void resume()
    {
        paused = false;
        if (getRunningScene() != null) startAnimation();
    }

    public boolean isPaused()
    {
        return paused;
    }

    private void startAnimation()
    {
        if (animating || paused) return;
        animating = true;
        base = last = SystemClock.uptimeMillis();
        frames = 1;
        handler.postAtTime(frame, base + 1000 / 60);
    }

    private void stopAnimation()
    {
        animating = false;
        handler.removeCallbacks(frame);
    }

    /** One frame: every node of the running scene runs its schedules and actions for dt seconds. */
    public void mainLoop(float dt)
    {
        CCScene scene = getRunningScene();
        if (scene == null) return;
        List<CCNode> nodes = new ArrayList<CCNode>();
        collect(scene, nodes);
        for (CCNode n : nodes) if (n.isRunning()) n.tick(dt);
    }

    private static void collect(CCNode n, List<CCNode> out)
    {
        out.add(n);
        for (CCNode c : n.getChildren()) collect(c, out);
    }
}
