// Stand-in for the bundled SDK's core: the opt-outs, all in force for a child-directed app.
package galnofen.android.impl.optout;

import galnofen.android.AgeRating;
import galnofen.android.impl.GalnofenContext;

public class OptOut {

    private final GalnofenContext context;

    public OptOut(GalnofenContext context) {
        this.context = context;
    }

    private boolean child() {
        return context.getCurrentAgeRating() == AgeRating.Child;
    }

    public boolean isLimitDataUsage() {
        return child();
    }

    public boolean isOptOutLocationTracking() {
        return child();
    }

    public boolean isOptOutTargetedAds() {
        return child();
    }

    public boolean isOptOutPersonalIdentification() {
        return child();
    }
}
