// Stand-in for the Google Mobile Ads SDK: the AdMob network, named as the key of its request extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
