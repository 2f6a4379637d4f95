// Stand-in for the bundled SDK's public API: debug switch and internal app events.
package galnofen.android;

import java.util.Map;

import galnofen.android.impl.GalnofenCore;

public class Galnofen {

    public static boolean DEBUG = false;

    public static void emi(String eventName, Map<String, String> params) {
        GalnofenCore.get().emit(eventName, params);
    }
}
