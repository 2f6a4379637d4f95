// Stand-in for the bundled SDK's public API: availability of the takeovers configured for an app event.
package galnofen.android.takeover;

import galnofen.android.takeover.impl.TakeoverFlow;

public class Takeovers {

    public static TakeoverAvailability checkAvailability(String event) {
        return TakeoverFlow.checkAvailability(event);
    }
}
