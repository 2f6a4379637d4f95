/*
 * Tracks five timed reward boxes alongside the daily reward cycle: a box can be collected once its
 * cooldown has passed since its last collect time. getLastRewardTime loads a box's time from the
 * system profile on demand, or starts it at the current time. The per-box setLastRewardTime writes
 * that time to the array and the profile, so the getter must have run before that setter.
 * canCollectDailyRewards compares those times with getRewardsInterval, getPeriodicRewardsForBox
 * and dailyRewardsForDay say what a box or cycle day pays, and addMoney credits coins to the
 * current stage of the user profile.
 */
package com.sd.google.helloKittyCafe;

import android.util.Log;

import com.velvovan.dcgt.dailyRewards.DAILY_REWARDS;
import com.velvovan.dcgt.dailyRewards.DAILY_REWARDS_TYPE;
import com.velvovan.dcgt.dailyRewards.DailyRewardsManager;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.dcgt.storage.dcprofile.DCSystemProfile;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;

import java.util.Locale;

public class FruitDailyRewardsManager extends DailyRewardsManager
{
	//TODO: change to your game's specific key
	public final String FRUIT_REWARDS_LASTREWARDTIME_KEY = "FRUIT_REWARDS_%d_LASTREWARDTIME_KEY_WITHOUTTIMEZONE";
	/**
	 * Both templates take the box index through %d, so each box gets its own key in the system
	 * profile.
	 */
	public final String FRUIT_REWARDS_LASTREWARDDAY_KEY  = "FRUIT_REWARDS_%d_LASTREWARDDAY_KEY";
	
	/**
	 * Last collect time per box in milliseconds, indexed 0 to _numberOfRewardType-1; it stays null
	 * until getLastRewardTime first runs, and a 0 entry counts as not yet loaded.
	 */
	protected long[] _lastRewardTimeArray = null;
	protected long[] _lastRewardDayArray;
	protected long[] _localTimeDifferentArray;
	protected boolean _isServerTimeReceived;
	protected boolean _haveInternetConnection;
	/**
	 * Bounds the index checks and the loop in canCollectDailyRewards; the switch cases below cover
	 * boxes 0 to 4.
	 */
	final protected int _numberOfRewardType = 5;


    public FruitDailyRewardsManager()
    {
    	super();
    }

	public int getNumberOfRewardBoxType()
	{
		//TODO: change to your game's specific number of available reward chest
		return _numberOfRewardType;
	}
	
	@Override
	protected int getDefaultDnaID()
	{
		//TODO: change to your game's default stage dna id
		return 4;
	}
	
	/**
	 * Cooldown in milliseconds as a multiple of one hour, e.g. box 2 gives 3,600,000 × 32 =
	 * 115,200,000; an index with no case keeps the one-hour base.
	 */
	public long getRewardsInterval(int selectBox)
	{
		//TODO: change to your game's specific rewardsInterval
		long rewardsInterval = 3600000; // 1 hour
		switch(selectBox)
		{
		case 0:
			rewardsInterval *= 6; //6 hours
			break;
		case 1:
			rewardsInterval *= 16; // 16 hours
			break;
		case 2:
			rewardsInterval *= 32; // 32 hours
			break;
		case 3:
			rewardsInterval *= 72; // 72 hours
			break;
		case 4:
			rewardsInterval *= 120; // 120 hours (5 days)
			break;
		}
		return rewardsInterval;
	}
	
	protected String getLastRewardTimeKey(int selectBox)
	{
		return String.format(Locale.getDefault(),FRUIT_REWARDS_LASTREWARDDAY_KEY,selectBox);
	}
	
	protected String getLastRewardDayKey(int selectBox)
	{
		return String.format(Locale.getDefault(),FRUIT_REWARDS_LASTREWARDTIME_KEY,selectBox);
	}
	
    @Override
    public boolean canCollectDailyRewards()
    {
    	// true if any of the reward boxes can be collected
		boolean isAvailable = false;
		for(int i=0;i<_numberOfRewardType;i++)
		{
			// The |= does not short-circuit, so every box's time is loaded even after a ready box
			// is found.
			isAvailable |= canCollectDailyRewards(i);
    	}
		return isAvailable;
		
	}
	public boolean canCollectDailyRewards(int selectedBox)
	{
		long currentTime = getCurrentTime();
		long deadline = getLastRewardTime(selectedBox) + getRewardsInterval( selectedBox);
		// Ready once the current time reaches the last time plus the interval, e.g. box 0
		// collected at T is ready from T + 21,600,000 on, where the difference first hits 0.
		if(deadline - currentTime <= 0)
		{
			return true;
		}
		return false;
		
	}
   
    public DAILY_REWARDS getPeriodicRewardsForBox(int selectedBox)
    {
		DAILY_REWARDS reward = new DAILY_REWARDS();
		
		// Customize your Reward
		//TODO: Add more or change to your game's specific rewards
		switch(selectedBox)
		{
		case 0:
			reward.type = DAILY_REWARDS_TYPE.DAILY_REWARDS_MONEY;
			reward.value = 125;
			break;
		case 1:
			reward.type = DAILY_REWARDS_TYPE.DAILY_REWARDS_POINT;
			reward.value = 1;
			break;
		case 2:
			reward.type = DAILY_REWARDS_TYPE.DAILY_REWARDS_POINT;
			reward.value = 2;
			break;
		case 3:
			reward.type = DAILY_REWARDS_TYPE.DAILY_REWARDS_MONEY;
			reward.value = 1500;
			break;
		case 4:
			reward.type = DAILY_REWARDS_TYPE.DAILY_REWARDS_POINT;
			reward.value = 15;
			break;
		}		
		return reward;
    }
    
    
    public long getLastRewardTime(int selectedRewardBox)
    {
    	long time;
    	// An out-of-range index returns Long.MAX_VALUE without touching the array.
    	if (selectedRewardBox < _numberOfRewardType && selectedRewardBox >= 0) {
    		
			// On a null array or a 0 entry a new zeroed array is allocated, then the box's stored
			// value, or the current time when none is stored or no system profile exists, is set
			// through setLastRewardTime.
			if(_lastRewardTimeArray == null || _lastRewardTimeArray[selectedRewardBox] == 0)
			{
	    		// First time call getLastRewardTime:  needs to get the user's
			    // last reward time from last game play
				_lastRewardTimeArray = new long[_numberOfRewardType];
			    DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
			    if(sysProfile != null)
			    {
			    	NSNumber temp = (NSNumber)sysProfile.dict().objectForKey(getLastRewardTimeKey(selectedRewardBox));
			    	if(temp != null)
			    	{
			    		//unbox NSNumber
			    		setLastRewardTime((long)temp.doubleValue(),selectedRewardBox);
			    	}
			    	else  
			    	{  
			    		// first time play, initialize lastRewardTime to the current datetime
			    		setLastRewardTime(getCurrentTime(),selectedRewardBox);
			    	}
			    }
			    else  
			    {  
			    	// First time play, initialize lastRewardTime to the current datetime
			    	setLastRewardTime(getCurrentTime(),selectedRewardBox);
			    }
			}
	        time = _lastRewardTimeArray[selectedRewardBox];
		}
		else{
			time = Long.MAX_VALUE;
		}
        return time;
    }
    /**
     * Saves the time as a double in the profile dictionary, which getLastRewardTime reads back
     * with doubleValue and a cast to long.
     */
    public void setLastRewardTime(long lastRewardTime, int selectedRewardBox)
    {
    	if (selectedRewardBox < _numberOfRewardType && selectedRewardBox >= 0) {
    		_lastRewardTimeArray[selectedRewardBox] = lastRewardTime;
    		DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
		    if(sysProfile != null)
		    {
		    	sysProfile.dict().setObject(NSNumber.numberWithDouble(_lastRewardTimeArray[selectedRewardBox]),getLastRewardTimeKey(selectedRewardBox));
		    }
		}
    	else{
    		Log.w("Periodic Reward","Invalid reward box selected. Box Index "+selectedRewardBox);
    	}
    }
    
    /**
     * Base-class single-time variant: sets _lastRewardTime and saves it under one fixed key, apart
     * from the per-box keys.
     */
    @Override
    public void setLastRewardTime(long lastRewardTime)
    {
    	_lastRewardTime = lastRewardTime;
	    DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
	    if(sysProfile != null)
	    {
	    	sysProfile.dict().setObject(NSNumber.numberWithDouble(FruitDailyRewardsManager.this._lastRewardTime),"REWARDS_LASTREWARDTIME_KEY_WITHOUTTIMEZONE");
	    }
    }
	public void addMoney(int moneyToAdd) 
	{
		
		DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
		
		if(profile != null)
		{
            NSNumber temp = profile.dict().getNSNumber("currentStageDNAID");
            // Without a stored currentStageDNAID stage 1 is used; the stage and per-stage
            // dictionaries are created when missing, the latter keyed by the ID as a decimal
            // string such as "1".
            int dnaID = 1;
            if( temp != null)
            {
            	dnaID = temp.intValue();
            }
            NSMutableDictionary stageDict = (NSMutableDictionary)profile.dict().objectForKey("stage");
            if(stageDict == null)
            {
            	profile.dict().setObject(NSMutableDictionary.dictionaryWithCapacity(1),"stage");
            	stageDict = (NSMutableDictionary)profile.dict().objectForKey("stage");
            }
            NSMutableDictionary stageDNADict = (NSMutableDictionary)stageDict.objectForKey(String.format("%d", dnaID));
            if(stageDNADict == null )
            {
            	stageDict.setObject(NSMutableDictionary.dictionaryWithCapacity(1),String.format("%d", dnaID));
            	stageDNADict = (NSMutableDictionary)stageDict.objectForKey(String.format("%d", dnaID));
            }
            // Missing money counts as 0, e.g. 1500 stored plus 125 saves 1625; all profiles are
            // saved right after.
            int money = ((NSNumber)stageDNADict.objectForKey("money",new NSNumber((double)0))).intValue();
            stageDNADict.setObject(new NSNumber(money+moneyToAdd),"money");
			DCProfileManager.sharedManager().saveAllProfiles();
		}
	}
    @Override
	public DAILY_REWARDS dailyRewardsForDay(int day)
	{
		int dayp = getDailyRewardsCycleDays();
		// Maps a day onto the cycle, 1-based: with a cycle of 5, day 7 gives (7-1)%5+1 = 2 and
		// pays 1500 money, while day 0 gives 0, matches no case and pays 0 money.
		int rewardDay = (day-1) % dayp + 1;
		
		DAILY_REWARDS reward = new DAILY_REWARDS();
		
		// Customize your Reward
		reward.type = DAILY_REWARDS_TYPE.DAILY_REWARDS_MONEY;
		reward.value = 0;

		switch(rewardDay)
		{
		case 1:
			reward.value = 1000;
			break;
		case 2:
			reward.value = 1500;
			break;
		case 3:
			reward.type = DAILY_REWARDS_TYPE.DAILY_REWARDS_POINT;
			reward.value = 10;
			break;
		case 4:
			reward.value = 2500;
			break;
		case 5:
			reward.type = DAILY_REWARDS_TYPE.DAILY_REWARDS_POINT;
			reward.value = 20;
			break;
		}
		return reward;
	}
}
