/*
 * One day's reward: its kind and amount, for example money 300.
 */
package com.velvovan.dcgt.dailyRewards;

public class DAILY_REWARDS {
	public DAILY_REWARDS_TYPE type;
	public int value;
}
