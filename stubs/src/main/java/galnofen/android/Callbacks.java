// Stand-in for the bundled SDK's public API: the game registers its callbacks here.
package galnofen.android;

import galnofen.android.impl.GalnofenCore;

public class Callbacks {

    public static void add(Callback... callbacks) {
        GalnofenCore.get().getCallbackCenter().add(callbacks);
    }
}
