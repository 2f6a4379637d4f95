// Stand-in for the bundled SDK's core: plugins re-apply the opt-outs when they change.
package galnofen.android.impl;

import galnofen.android.Callback;

public interface OptOutChangeCallback extends Callback {

    void onOptOutChange();
}
