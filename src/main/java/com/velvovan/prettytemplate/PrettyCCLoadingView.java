/*
 * Each step method turns one or two DNA plists into texture preload work. preloadDNA walks the
 * parsed tree on the calling thread and gathers every string naming a .png or .jpg file. It then
 * posts a task that queues those images and advances the progress bar. preloadAudio instead fills
 * soundArray with sound effect names. The share each plist adds to the bar assumes the steps
 * together make exactly STEPS calls to preloadDNA.
 */
package com.velvovan.prettytemplate;

import android.app.Activity;

import com.velvovan.dcgraphicengine.DCTextureManager;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.Loading.CCLoadingView;
import com.velvovan.iPhoneToAndroid.NSArray;
import com.velvovan.iPhoneToAndroid.NSDictionary;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loading screen of the template games, split in steps that run one after another on the loading
 * thread: each loads its DNA plist and queues every image the plist names for texture preload.
 */
public class PrettyCCLoadingView extends CCLoadingView
{
    /**
     * Nine is the count of preloadDNA calls across the step methods, with preloadEffects making
     * two; each call adds a ninth to plistLoadingPercent.
     */
    private static final int STEPS = 9;

    public PrettyCCLoadingView(Activity act)
    {
        super(act);
    }

    private static void collectImages(Object node, List<String> out)
    {
        if (node instanceof NSDictionary)
        {
            // Keys come from an allKeys copy in insertion order, and arrays go by index, so images
            // come out in plist order.
            for (Object key : ((NSDictionary)node).allKeys())
            {
                collectImages(((NSDictionary)node).objectForKey(key.toString()), out);
            }
        }
        else if (node instanceof NSArray)
        {
            for (int i = 0; i < ((NSArray)node).count(); i++)
            {
                collectImages(((NSArray)node).objectAtIndex(i), out);
            }
        }
        else if (node instanceof String && ((String)node).matches("(?i).+\\.(png|jpg)"))
        {
            // Only strings with at least one character before a case-insensitive .png or .jpg
            // ending reach here, so "bg.PNG" is taken but ".png" is not.
            out.add((String)node);
        }
    }

    /** Queues the images under path of plist (the whole file when path is null) and advances the bar. */
    protected void preloadDNA(String plist, String path)
    {
        NSDictionary dict = PrettyManager.sharedManager().getDNADict(plist);
        final List<String> images = new ArrayList<String>();
        // A path that is missing gives null, which collects nothing, yet the bar still advances.
        collectImages(path == null ? dict : dict.getData(path), images);
        // Texture queueing runs on the UI thread; the list is final so the posted task can capture
        // it.
        mUIThreadHandler.post(new Runnable()
        {
            public void run()
            {
                for (String image : images)
                {
                    // Checked for each image, so a stop partway through leaves the remaining
                    // images unqueued.
                    if (!DCTextureManager.sharedManager().STOP)
                    {
                        DCTextureManager.sharedManager().addFileToPreloadTextureQueue(GameSetting.getAssetPath("image", image));
                    }
                }
                // Capped at 1 because a float sum of nine ninths can land slightly above it.
                plistLoadingPercent = Math.min(1f, plistLoadingPercent + 1f / STEPS);
                updateBar(0f);
                updateLabel(0f);
            }
        });
    }

    /** The sound effects (.wav in assets/sound) become the list preloadSound loads. */
    public void preloadAudio()
    {
        List<String> effects = new ArrayList<String>();
        try
        {
            // list gives bare file names, so soundArray holds names such as "hit.wav", not asset
            // paths.
            for (String name : GameSetting.getContext().getAssets().list("sound"))
            {
                if (name.endsWith(".wav"))
                {
                    effects.add(name);
                }
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        soundArray = effects.toArray(new String[0]);
    }

    public void preloadStagePList()
    {
        preloadDNA("StageDNA.plist", null);
    }

    public void preloadObstacles()
    {
        preloadDNA("ObstacleDNA.plist", null);
    }

    /** The bubble pictures of facilities and staff. */
    public void preloadEffects()
    {
        preloadDNA("FacilityDNA.plist", "Bubbles");
        preloadDNA("StaffDNA.plist", "Bubbles");
    }

    public void preloadFacilitiesUsers()
    {
        preloadDNA("FacilityUserDNA.plist", null);
    }

    public void preloadFacilities()
    {
        preloadDNA("FacilityDNA.plist", "DNADict");
    }

    public void preloadDialogues()
    {
        preloadDNA("DialogueDNA.plist", null);
    }

    public void preloadStaffs()
    {
        preloadDNA("StaffDNA.plist", "DNADict");
    }

    public void preloadOthers()
    {
        preloadDNA("SkinDNA.plist", null);
    }
}
