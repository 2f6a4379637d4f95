/*
 * Keeps one shared point balance: each read goes straight to the system profile's dictionary, and
 * each change writes the new total back and saves all profiles at once. The two display names live
 * only in memory and start as "Point" and "Points".
 */
package com.velvovan.gamepointmanager;

import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;

/**
 * The player's point balance, kept in the system profile (key "gamePoint") and saved on every change.
 * Adding takes positive amounts only; spending succeeds only for an amount (0 or more) the balance covers.
 */
public class GamePointManager
{
    private static final String KEY = "gamePoint";
    private static GamePointManager shared;
    private String singular = "Point", plural = "Points";

    /**
     * Created on first use; synchronized so two threads cannot build two instances.
     */
    public static synchronized GamePointManager sharedManager()
    {
        if (shared == null) shared = new GamePointManager();
        return shared;
    }

    private NSMutableDictionary dict()
    {
        return DCProfileManager.sharedManager().getSystemProfile().dict();
    }

    public int gamePoint()
    {
        // A missing key reads as 0, and a numeric string stored under the key is read as a number
        // too.
        NSNumber n = dict().getNSNumber(KEY);
        return n == null ? 0 : n.intValue();
    }

    private void setGamePoint(int points)
    {
        dict().setObject(NSNumber.numberWithInt(points), KEY);
        DCProfileManager.sharedManager().saveAllProfiles();
    }

    public void addGamePoint(int points)
    {
        if (points > 0) setGamePoint(gamePoint() + points);
    }

    public boolean spendGamePoint(int points)
    {
        // Example: with 50 points, spending 30 leaves 20 and returns true, while spending 60
        // returns false and leaves 50.
        if (points < 0 || points > gamePoint()) return false;
        setGamePoint(gamePoint() - points);
        return true;
    }

    public void setNames(String singular, String plural)
    {
        this.singular = singular;
        this.plural = plural;
    }

    public String singularName()
    {
        return singular;
    }

    public String pluralName()
    {
        return plural;
    }
}
