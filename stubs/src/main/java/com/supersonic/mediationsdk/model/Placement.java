// Stand-in for the Supersonic mediation SDK: the reward of a rewarded video placement.
package com.supersonic.mediationsdk.model;

public class Placement {
    private final int rewardAmount;

    public Placement(int rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }
}
