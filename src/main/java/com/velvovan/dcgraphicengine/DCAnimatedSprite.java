/*
 * Plays frame animations over a DCSprite texture. load reads each animation plist once per file
 * name into a static cache shared by all sprites. playAnimation picks the frame list, resets the
 * counters and schedules nextFrame at the file's delay, and nextFrame advances the frame and
 * repeat counts. showFrame maps the current frame index to a texture rectangle. stopAnimation
 * unschedules nextFrame and clears playing, which playAnimationWithAction checks to avoid
 * restarting an animation.
 */
package com.velvovan.dcgraphicengine;

import android.util.Log;

import com.velvovan.dcgt.GameSetting;
import com.velvovan.iPhoneToAndroid.NSArray;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.signal.Signal;

import org.cocos2d.types.CGRect;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A sprite sheet (an image of equal frames in rows, left to right, top row first) played by an
 * animation file: an XML plist beside the images with frameWidth, frameHeight, delay (seconds per
 * frame, default 0.1) and animations {name: [frame indices]}. Names are ACTION_DIRECTION, e.g.
 * WALK_LEFT. Without an animation file the whole image is shown; an unknown name plays as one frame.
 */
public class DCAnimatedSprite extends DCSprite
{
    /**
     * Keyed by file name. A failed read is cached as null too, so an unreadable file is tried once
     * and then treated as having no animation.
     */
    private static final Map<String, NSDictionary> animationFiles = new HashMap<String, NSDictionary>();

    private NSDictionary animation;
    private String playing;
    private NSArray frames;
    private int frame, repeatCount, repeatsDone;
    private Signal finishSignal;

    public DCAnimatedSprite(String file, boolean isFrame)
    {
        super(file, isFrame);
    }

    public DCAnimatedSprite(String spriteSheetFile, String animationFile)
    {
        super(spriteSheetFile);
        setAnimationWithFile(animationFile);
    }

    public static String getAnimationNameWithAction(String action, String direction)
    {
        return action + "_" + direction;
    }

    public void setSpriteSheetWithFile(String file)
    {
        setTextureWithFilename(file);
        showFrame();
    }

    public void setAnimationWithFile(String file)
    {
        stopAnimation();
        // Old frames are cleared, so showFrame falls back to frame 0 of the new file.
        animation = file == null ? null : load(file);
        frames = null;
        showFrame();
    }

    private static NSDictionary load(String file)
    {
        synchronized (animationFiles)
        {
            if (animationFiles.containsKey(file)) return animationFiles.get(file);
            NSDictionary d = null;
            try
            {
                InputStream in = GameSetting.getContext().getAssets().open(assetPath(file));
                try
                {
                    d = NSDictionary.dictionaryWithContentsOfStream(in);
                }
                finally
                {
                    in.close();
                }
            }
            catch (Exception e)
            {
                Log.w("DCAnimatedSprite", "cannot read animation " + file + ": " + e);
            }
            animationFiles.put(file, d);
            return d;
        }
    }

    private float number(String key, float fallback)
    {
        NSNumber n = animation == null ? null : animation.getNSNumber(key);
        return n == null ? fallback : n.floatValue();
    }

    /** Shows the current frame of the playing animation (frame 0 when none), or the whole image without frame sizes. */
    private void showFrame()
    {
        if (texture_ == null) return;
        float w = number("frameWidth", 0), h = number("frameHeight", 0);
        if (w <= 0 || h <= 0)
        {
            setTextureRect(CGRect.make(0, 0, texture_.getWidth(), texture_.getHeight()));
            return;
        }
        int index = frames == null ? 0 : ((NSNumber) frames.objectAtIndex(frame)).intValue();
        // Frames are numbered row by row. A 256 wide image with 64 wide frames has 4 columns, so
        // index 6 sits at x 128, one frame height down. The max keeps one column when a frame is
        // wider than the image.
        int columns = Math.max(1, (int) (texture_.getWidth() / w));
        setTextureRect(CGRect.make(index % columns * w, index / columns * h, w, h));
    }

    /** Plays the named animation repeatCount times, or forever for 0; animationDidFinishSignal follows the last run. */
    public void playAnimation(String name, int repeatCount)
    {
        stopAnimation();
        Object f = animation == null ? null : animation.getData("animations/" + name);
        // An unknown name or an empty list leaves frames null, so frame 0 is shown.
        frames = f instanceof NSArray && ((NSArray) f).count() > 0 ? (NSArray) f : null;
        playing = name;
        frame = 0;
        this.repeatCount = repeatCount;
        repeatsDone = 0;
        showFrame();
        // Nothing is scheduled with no frames and repeatCount 0, since that run could never
        // finish. With no frames and a positive count, each tick counts as one whole run.
        if (frames != null || repeatCount > 0) schedule("nextFrame", number("delay", 0.1f));
    }

    public void nextFrame(float dt)
    {
        frame++;
        if (frames != null && frame < frames.count())
        {
            showFrame();
            return;
        }
        frame = 0;
        // With repeatCount 0 the count is never checked, so the animation loops until stopped;
        // with 2 it stops on the second wrap.
        if (repeatCount > 0 && ++repeatsDone >= repeatCount)
        {
            // Stopping before the dispatch lets a listener start another animation without this
            // call unscheduling it.
            stopAnimation();
            animationDidFinishSignal().dispatch(this, null);
            return;
        }
        showFrame();
    }

    public void playAnimationWithAction(String action, String direction)
    {
        String name = getAnimationNameWithAction(action, direction);
        // A repeated call with the same action and direction lets the running animation go on
        // instead of restarting it at frame 0.
        if (!name.equals(playing)) playAnimation(name, 0);
    }

    public boolean isPlayingAnimationWithAction(String action, String direction)
    {
        return getAnimationNameWithAction(action, direction).equals(playing);
    }

    public void stopAnimation()
    {
        unschedule("nextFrame");
        playing = null;
    }

    public Signal animationDidFinishSignal()
    {
        if (finishSignal == null) finishSignal = new Signal();
        return finishSignal;
    }

    @Override
    public void removeAllSignal()
    {
        super.removeAllSignal();
        if (finishSignal != null) finishSignal.removeAllListeners();
    }
}
