// Stand-in for the AdColony SDK: rewards of watched videos.
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
