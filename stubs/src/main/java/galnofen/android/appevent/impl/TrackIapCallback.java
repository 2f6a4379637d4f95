// Stand-in for the bundled SDK's core: purchase and restore tracking delivered to attribution plugins.
package galnofen.android.appevent.impl;

import java.util.HashMap;

import galnofen.android.Callback;

public interface TrackIapCallback extends Callback {

    void onPurchaseEventRequest(TrackIapInfo trackIapInfo);

    void onPurchaseEventComplete(TrackIapInfo trackIapInfo);

    void onPurchaseEventCancel(TrackIapInfo trackIapInfo);

    void onPurchaseEventFail(TrackIapInfo trackIapInfo, HashMap<String, String> info);

    void onRestoreEventRequest();

    void onRestoreEventComplete(HashMap<String, String> info);

    void onRestoreEventFail(HashMap<String, String> info);
}
