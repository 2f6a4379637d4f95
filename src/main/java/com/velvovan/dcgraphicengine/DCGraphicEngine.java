/*
 * Keeps one shared engine that hosts the cocos2d surface view and a scene holding one layer.
 * attachToView creates the view once, moves it under the given root when needed and attaches the
 * director. The scene and layer are made and run only on the first attach after creation or after
 * detachAndStop, which clears them all. pause and resume pass through to the director and track
 * the pausing flag.
 */
package com.velvovan.dcgraphicengine;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewParent;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.opengl.CCGLSurfaceView;

/** Owns the surface view, the running scene and the game layer in it; attachToView may be called again to re-parent. */
public class DCGraphicEngine
{
    private static DCGraphicEngine shared;
    private CCGLSurfaceView view;
    private CCScene scene;
    private CCLayer layer;
    private boolean pausing;

    public static synchronized DCGraphicEngine sharedManager()
    {
        if (shared == null) shared = new DCGraphicEngine();
        return shared;
    }

    public void attachToView(ViewGroup root, Activity activity)
    {
        // The same view is reused across attaches, so moving to a new root re-parents the existing
        // view instead of making another.
        if (view == null) view = new CCGLSurfaceView(activity);
        ViewParent parent = view.getParent();
        if (parent != root)
        {
            // An Android view can have only one parent, so it leaves the old root before being
            // added to the new one.
            if (parent != null) ((ViewGroup) parent).removeView(view);
            root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        CCDirector.sharedDirector().attachInView(view);
        if (scene == null)
        {
            scene = CCScene.node();
            layer = CCLayer.node();
            scene.addChild(layer);
            CCDirector.sharedDirector().runWithScene(scene);
        }
    }

    /** Ends the director, takes the view out of its layout and drops the scene; a later attach starts afresh. */
    public void detachAndStop()
    {
        DCTextureManager.releaseManager();
        CCDirector.sharedDirector().end();
        if (view != null && view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        view = null;
        scene = null;
        layer = null;
        pausing = false;
    }

    public CCGLSurfaceView getCCGLSurfaceView()
    {
        return view;
    }

    public void pause()
    {
        pausing = true;
        CCDirector.sharedDirector().pause();
    }

    public void resume()
    {
        pausing = false;
        CCDirector.sharedDirector().resume();
    }

    public boolean isPausing()
    {
        return pausing;
    }

    public CCNode scene()
    {
        return scene;
    }

    public CCNode layer()
    {
        return layer;
    }
}
