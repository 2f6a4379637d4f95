package com.velvovan.prettytemplate;

/** Timed boosts of a day; the game's stages define no consumable items, so no event is ever running. */
public class PrettyConsumableItemController
{
    private static PrettyConsumableItemController sharedInstance;

    public static synchronized PrettyConsumableItemController sharedManager()
    {
        if (sharedInstance == null)
        {
            sharedInstance = new PrettyConsumableItemController();
        }
        return sharedInstance;
    }

    public static synchronized void releaseManager()
    {
        sharedInstance = null;
    }

    public void stopAndRemoveAllEvent()
    {
    }
}
