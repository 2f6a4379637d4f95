/*
 * Preloads queued image paths into the cocos2d texture cache without blocking the main thread for
 * the whole batch. startPreload posts a Runnable that reposts itself after each image. Each run
 * reads the queue under the instance lock and loads the image outside that lock.
 */
package com.velvovan.dcgraphicengine;

import android.os.Handler;
import android.os.Looper;

import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.iPhoneToAndroid.NSNumber;

import org.cocos2d.nodes.CCTextureCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the queued images (asset paths) into the texture cache one per main-loop turn, posting
 * DCTextureManagerPreloadProgressNotification (userInfo DCTEXTUREMANAGER_USERINFO_PERCENT, 0..1) after
 * each and DCTextureManagerPreloadDidFinishedNotification at the end. STOP is set once the manager is released.
 */
public class DCTextureManager
{
    private static final String PROGRESS = "DCTextureManagerPreloadProgressNotification";
    private static final String FINISHED = "DCTextureManagerPreloadDidFinishedNotification";
    private static final String PERCENT = "DCTEXTUREMANAGER_USERINFO_PERCENT";

    private static DCTextureManager shared;
    public boolean STOP;
    private final List<String> queue = new ArrayList<String>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized DCTextureManager sharedManager()
    {
        if (shared == null) shared = new DCTextureManager();
        return shared;
    }

    public static synchronized void releaseManager()
    {
        // Marks the old instance, so its running preload stops at its next step. The next
        // sharedManager() call then builds a fresh instance with an empty queue.
        if (shared != null) shared.STOP = true;
        shared = null;
    }

    public synchronized void addFileToPreloadTextureQueue(String path)
    {
        // Paths are ignored once the manager is stopped, and a path already in the queue is not
        // added twice.
        if (!STOP && !queue.contains(path)) queue.add(path);
    }

    public void startPreload()
    {
        handler.post(new Runnable()
        {
            int next;

            @Override
            public void run()
            {
                // A stopped manager ends the chain here without posting the finish notice.
                if (STOP) return;
                String path;
                int total;
                synchronized (DCTextureManager.this)
                {
                    // The size is read again on every run, so paths added during a preload are
                    // still loaded. An empty queue finishes on the first run.
                    total = queue.size();
                    path = next < total ? queue.get(next) : null;
                }
                if (path == null)
                {
                    NSNotificationCenter.defaultCenter().postNotification(FINISHED, DCTextureManager.this, null);
                    return;
                }
                CCTextureCache.sharedTextureCache().addImage(path);
                next++;
                NSNotificationCenter.defaultCenter().postNotification(PROGRESS, DCTextureManager.this,
                        NSDictionary.dictionaryWithObject(PERCENT, NSNumber.numberWithFloat((float) next / total)));
                // Reposts itself so the next path loads on a later turn of the main loop.
                handler.post(this);
            }
        });
    }
}
