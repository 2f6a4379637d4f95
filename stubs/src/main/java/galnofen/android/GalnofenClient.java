// Stand-in for the bundled SDK's public API: the entry point that boots the SDK.
package galnofen.android;

import android.content.Context;

import galnofen.android.impl.GalnofenCore;

public class GalnofenClient {

    public static void boot(Context context) {
        GalnofenCore.get().boot(context);
    }
}
