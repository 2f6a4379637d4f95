// Stand-in for the AdColony SDK: how a show attempt ended.
package com.jirbo.adcolony;

public class AdColonyAd {
    boolean noFill;
    boolean notShown;
    boolean skipped;

    public boolean noFill() {
        return noFill;
    }

    public boolean notShown() {
        return notShown;
    }

    public boolean skipped() {
        return skipped;
    }
}
