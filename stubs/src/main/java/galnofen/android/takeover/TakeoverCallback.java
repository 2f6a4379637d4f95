// Stand-in for the bundled SDK's public API: the game's side of a takeover request.
package galnofen.android.takeover;

import galnofen.android.Callback;
import galnofen.android.GalnofenException;

public interface TakeoverCallback extends Callback {

    void onStartTakeoverRequest(TakeoverEvent takeoverEvent);

    void onLoadTakeover(TakeoverEvent takeoverEvent, TakeoverResponse takeoverResponse);

    void onDismissTakeover(TakeoverEvent takeoverEvent);

    void onFailTakeover(TakeoverEvent takeoverEvent, GalnofenException galnofenException);

    void onEndTakeoverRequest(TakeoverEvent takeoverEvent);
}
