package com.velvovan.prettytemplate;

import com.velvovan.iPhoneToAndroid.NSArray;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;

import org.cocos2d.types.CGPoint;

import java.util.Random;

/**
 * One StageDNA "facilityUserGenerator" entry: every spawnInterval seconds of the day it names a facility
 * user DNA, drawn from facilityUserDNAIDs. An optional x/y (units) is where the user appears and walks
 * from; without it the user appears inside the first facility of its cycle.
 */
public class PrettyFacilityUserGenerator
{
    private static final Random sRandom = new Random();
    protected NSArray mDNAIDs;
    protected float spawnInterval;
    protected float mLastSpawnTime;
    protected CGPoint mSpawnPosition;

    public PrettyFacilityUserGenerator(NSDictionary d)
    {
        mDNAIDs = (NSArray)d.getData("facilityUserDNAIDs");
        spawnInterval = ((NSNumber)d.getData("spawnInterval")).floatValue();
        mLastSpawnTime = -spawnInterval;
        if (d.getData("x") != null)
        {
            mSpawnPosition = CGPoint.make(((NSNumber)d.getData("x")).floatValue(), ((NSNumber)d.getData("y")).floatValue());
        }
    }

    public float getSpawnInterval()
    {
        return spawnInterval;
    }

    public void setSpawnInterval(float s)
    {
        spawnInterval = s;
    }

    public CGPoint getSpawnPosition()
    {
        return mSpawnPosition;
    }

    /** The DNA ID to spawn now, or -1 while the interval has not passed since the last spawn. */
    public int nextFacilityUserDNAID(float stageTime)
    {
        if (stageTime - mLastSpawnTime < spawnInterval)
        {
            return -1;
        }
        mLastSpawnTime = stageTime;
        return ((NSNumber)mDNAIDs.objectAtIndex(sRandom.nextInt(mDNAIDs.count()))).intValue();
    }
}
