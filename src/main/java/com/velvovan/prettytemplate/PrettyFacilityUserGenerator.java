package com.velvovan.prettytemplate;

import com.velvovan.iPhoneToAndroid.NSArray;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;

import java.util.Random;

/**
 * One StageDNA "facilityUserGenerator" entry: every spawnInterval seconds of the day it names a facility
 * user DNA, drawn from facilityUserDNAIDs.
 */
public class PrettyFacilityUserGenerator
{
    private static final Random sRandom = new Random();
    protected NSArray mDNAIDs;
    protected float spawnInterval;
    protected float mLastSpawnTime;

    public PrettyFacilityUserGenerator(NSDictionary d)
    {
        mDNAIDs = (NSArray)d.getData("facilityUserDNAIDs");
        spawnInterval = ((NSNumber)d.getData("spawnInterval")).floatValue();
        mLastSpawnTime = -spawnInterval;
    }

    public float getSpawnInterval()
    {
        return spawnInterval;
    }

    public void setSpawnInterval(float s)
    {
        spawnInterval = s;
    }

    /** The DNA ID to spawn now, or -1 while the interval has not passed since the last spawn (of this day: the clock restarts daily). */
    public int nextFacilityUserDNAID(float stageTime)
    {
        if (stageTime < mLastSpawnTime)
        {
            mLastSpawnTime = -spawnInterval;
        }
        if (stageTime - mLastSpawnTime < spawnInterval)
        {
            return -1;
        }
        mLastSpawnTime = stageTime;
        return ((NSNumber)mDNAIDs.objectAtIndex(sRandom.nextInt(mDNAIDs.count()))).intValue();
    }
}
