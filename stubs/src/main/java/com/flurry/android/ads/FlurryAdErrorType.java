// Stand-in for the Flurry ads SDK: the stage at which an ad failed.
package com.flurry.android.ads;

public enum FlurryAdErrorType {
    FETCH
}
