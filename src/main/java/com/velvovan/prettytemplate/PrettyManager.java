/*
 * Keeps one shared instance that parses each DNA plist once and caches it. sharedManager builds
 * the instance through the class that GameSetting.getClassByName returns for "PrettyManager",
 * passing this class's name as the second argument. getDNADict opens "data/<name>" from the app
 * assets on the first request and serves later requests from the map. Both methods are
 * synchronized, so concurrent first requests create one instance and parse each file only once.
 */
package com.velvovan.prettytemplate;

import com.velvovan.dcgt.GameSetting;
import com.velvovan.iPhoneToAndroid.NSDictionary;

import java.io.InputStream;
import java.util.HashMap;

/** Loads the DNA plists from assets/data on first use and keeps them; safe to call from the loading thread. */
public class PrettyManager
{
    public static float PERFECT_DAY_BONUS_PERCENTAGE = 30;
    public static float PERFECT_FACILITY_USER_BONUS_PERCENTAGE = 10;
    private static PrettyManager sharedInstance;
    private final HashMap<String, NSDictionary> mDNADicts = new HashMap<String, NSDictionary>();

    public static synchronized PrettyManager sharedManager()
    {
        if (sharedInstance == null)
        {
            try
            {
                // Any reflection failure is rethrown unchecked, so callers need no try block.
                sharedInstance = (PrettyManager)GameSetting.getClassByName("PrettyManager", PrettyManager.class.getName()).newInstance();
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
        return sharedInstance;
    }

    public static synchronized void releaseManager()
    {
        // The next sharedManager call builds a new instance with an empty cache, so every plist is
        // read again.
        sharedInstance = null;
    }

    public synchronized NSDictionary getDNADict(String plist)
    {
        NSDictionary dict = mDNADicts.get(plist);
        if (dict == null)
        {
            try
            {
                InputStream in = GameSetting.getContext().getAssets().open("data/" + plist);
                try
                {
                    // The stream is closed even when parsing fails. A failure is rethrown with the
                    // file's path, and nothing is cached, so a later call tries the file again.
                    dict = NSDictionary.dictionaryWithContentsOfStream(in);
                }
                finally
                {
                    in.close();
                }
            }
            catch (Exception e)
            {
                throw new RuntimeException("cannot read data/" + plist, e);
            }
            mDNADicts.put(plist, dict);
        }
        return dict;
    }
}
