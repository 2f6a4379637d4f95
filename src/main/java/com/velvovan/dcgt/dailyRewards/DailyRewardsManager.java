/*
 * Decides when a daily reward may be collected, which streak day it is, and pays it out. The last
 * collection time and last collected day live in the system profile. The time is also cached in
 * _lastRewardTime, loaded once when the shared instance is created and kept in step by
 * setLastRewardTime. Collection needs checkDailyRewards to have seen a connection at least once on
 * this instance.
 */
package com.velvovan.dcgt.dailyRewards;

import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.dcgt.storage.dcprofile.DCSystemProfile;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.PrettyStage;
import com.velvovan.utilities.Utilities;

/**
 * Reward clock and the day-streak rewards: one reward a day (getDailyRewardsInterval), the day
 * number running 1..getDailyRewardsCycleDays() and starting over when a day is missed. The clock
 * is the device clock; checkDailyRewards() marks it as checked while the device is online.
 */
public class DailyRewardsManager {
	protected static final String LAST_REWARD_TIME_KEY = "REWARDS_LASTREWARDTIME_KEY_WITHOUTTIMEZONE";
	protected static final String LAST_REWARD_DAY_KEY = "REWARDS_LASTREWARDDAY_KEY";
	protected long _lastRewardTime;
	private boolean isServerTimeReceived, haveInternetConnection;
	private static DailyRewardsManager sharedInstance;

	public static synchronized DailyRewardsManager sharedManager() {
		if (sharedInstance == null) {
			sharedInstance = (DailyRewardsManager) AutoClass.newInstance("com.velvovan.dcgt.dailyRewards.DailyRewardsManager");
			NSNumber t = (NSNumber) DCProfileManager.sharedManager().getSystemProfile().dict().objectForKey(LAST_REWARD_TIME_KEY);
			// The time is stored as a double. With no saved value it is 0, so the first reward is
			// available at once and counts as day 1.
			sharedInstance._lastRewardTime = t == null ? 0 : (long) t.doubleValue();
		}
		return sharedInstance;
	}

	/** Stage whose money a reward goes to when no stage is running. */
	protected int getDefaultDnaID() {
		return 1;
	}

	public DAILY_REWARDS dailyRewardsForDay(int day) {
		DAILY_REWARDS r = new DAILY_REWARDS();
		r.type = DAILY_REWARDS_TYPE.DAILY_REWARDS_MONEY;
		// Money grows with the day, so day 3 gives 300.
		r.value = 100 * day;
		return r;
	}

	public long getCurrentTime() {
		return System.currentTimeMillis();
	}

	public int getDailyRewardsCycleDays() {
		return 5;
	}

	public long getDailyRewardsInterval() {
		return 24L * 3600 * 1000;
	}

	public void checkDailyRewards() {
		haveInternetConnection = Utilities.haveInternetConnection();
		// Sticky: once a connection has been seen, later offline checks do not clear it.
		isServerTimeReceived |= haveInternetConnection;
	}

	public boolean getIsServerTimeReceived() {
		return isServerTimeReceived;
	}

	public boolean getHaveInternetConnection() {
		return haveInternetConnection;
	}

	public long getNextRewardTime() {
		return _lastRewardTime + getDailyRewardsInterval();
	}

	public boolean canCollectDailyRewards() {
		return getCurrentTime() >= getNextRewardTime();
	}

	private boolean streakBroken() {
		// Suppose the last collection was at hour 0. The next reward may be taken from hour 24 and
		// keeps the streak until hour 48. From hour 48 on, the streak restarts at day 1.
		return getCurrentTime() >= _lastRewardTime + 2 * getDailyRewardsInterval();
	}

	/** Days collected in the current streak (0 before the first or after a missed day). */
	public int getLastRewardDay() {
		NSNumber d = (NSNumber) DCProfileManager.sharedManager().getSystemProfile().dict().objectForKey(LAST_REWARD_DAY_KEY);
		return d == null || streakBroken() ? 0 : d.intValue();
	}

	public void setLastRewardTime(long t) {
		_lastRewardTime = t;
		DCProfileManager.sharedManager().getSystemProfile().dict().setObject(NSNumber.numberWithDouble(t), LAST_REWARD_TIME_KEY);
	}

	/** Gives the next day's reward (money to the stage, or to the profile's default stage; points) and saves. */
	public boolean collectDailyRewardsWithPrettyStage(PrettyStage s) {
		if (!isServerTimeReceived || getCurrentTime() < getNextRewardTime()) return false;
		// Must be computed before setLastRewardTime, since the streak check reads the old time. In
		// a 5-day cycle, last day 5 gives day 1 and last day 2 gives day 3.
		int day = getLastRewardDay() % getDailyRewardsCycleDays() + 1;
		DAILY_REWARDS r = dailyRewardsForDay(day);
		if (r.type == DAILY_REWARDS_TYPE.DAILY_REWARDS_POINT) {
			GamePointManager.sharedManager().addGamePoint(r.value);
		} else if (s != null) {
			s.addMoney(r.value);
		} else {
			addMoneyToProfile(r.value);
		}
		DCSystemProfile sys = DCProfileManager.sharedManager().getSystemProfile();
		sys.dict().setObject(NSNumber.numberWithInt(day), LAST_REWARD_DAY_KEY);
		// Both the day and the time are set before the single save that follows.
		setLastRewardTime(getCurrentTime());
		DCProfileManager.sharedManager().saveAllProfiles();
		NSNotificationCenter.defaultCenter().postNotification("DailyRewardsManagerUpdatedNotification", this, null);
		return true;
	}

	private void addMoneyToProfile(int value) {
		DCProfile p = DCProfileManager.sharedManager().getCurrentProfile();
		NSMutableDictionary stages = (NSMutableDictionary) p.dict().objectForKey("stage");
		// Missing stage maps are created on the way, and missing money counts as 0. For example,
		// 250 plus a day-3 reward gives 550.
		if (stages == null) {
			stages = new NSMutableDictionary();
			p.dict().setObject(stages, "stage");
		}
		String dna = String.valueOf(getDefaultDnaID());
		NSMutableDictionary stage = (NSMutableDictionary) stages.objectForKey(dna);
		if (stage == null) {
			stage = new NSMutableDictionary();
			stages.setObject(stage, dna);
		}
		NSNumber money = (NSNumber) stage.objectForKey("money");
		stage.setObject(NSNumber.numberWithInt((money == null ? 0 : money.intValue()) + value), "money");
	}
}
