// Stand-in for the bundled SDK's core: Tapjoy placement listener; reports a placement's content to the takeover request waiting for it.
package galnofen.android.impl.plugins;

import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;

import galnofen.android.impl.ExceptionManager;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.TakeoverShowNotCalledException;
import galnofen.android.takeover.impl.TakeoverRequest;

public class TJPlacementProxy implements TJPlacementListener {

    private final TapjoyPlugin plugin;

    /** The plugin passes null as the second argument. */
    TJPlacementProxy(TapjoyPlugin plugin, Object unused) {
        this.plugin = plugin;
    }

    @Override
    public void onRequestSuccess(TJPlacement placement) {
        TapjoyPlugin.logger().d("Tapjoy placement %s: content requested", placement.getName());
    }

    @Override
    public void onRequestFailure(TJPlacement placement, TJError error) {
        TakeoverRequest request = TapjoyPlugin.takeoverRequestsOf(plugin).remove(placement.getName());
        if (request != null) {
            TakeoverException e = ExceptionManager.newException(TakeoverException.class, "TJPlacement " + placement.getName() + ": " + error.message);
            request.getTakeoverEvent().addException(e);
            request.getCallback().onFailTakeover(request.getTakeoverEvent(), e);
        }
    }

    /** Content requested on demand for a takeover is offered to the game now. */
    @Override
    public void onContentReady(TJPlacement placement) {
        TakeoverRequest request = TapjoyPlugin.takeoverRequestsOf(plugin).get(placement.getName());
        if (request == null || TapjoyPlugin.placementsOf(plugin).containsKey(placement.getName())) {
            return;
        }
        request.getCallback().onLoadTakeover(request.getTakeoverEvent(), request.getTakeoverResponse());
        if (request.getTakeoverResponse().isShowBuiltInView()) {
            placement.showContent();
        } else {
            TapjoyPlugin.takeoverRequestsOf(plugin).remove(placement.getName());
            TakeoverException e = ExceptionManager.newException(TakeoverShowNotCalledException.class);
            request.getTakeoverEvent().addException(e);
            request.getCallback().onFailTakeover(request.getTakeoverEvent(), e);
        }
    }

    @Override
    public void onContentShow(TJPlacement placement) {
        TapjoyPlugin.logger().d("Tapjoy placement %s shown", placement.getName());
    }

    /** Currency earned while the content showed makes the takeover a completed (rewarded) one; a prefetched placement is fetched again. */
    @Override
    public void onContentDismiss(TJPlacement placement) {
        TakeoverRequest request = TapjoyPlugin.takeoverRequestsOf(plugin).remove(placement.getName());
        if (TapjoyPlugin.placementsOf(plugin).get(placement.getName()) == placement) {
            placement.requestContent();
        }
        if (request != null) {
            request.getTakeoverEvent().setCompleted(TapjoyPlugin.currencyEarnedOf(plugin).getAndSet(0) > 0);
            request.getCallback().onDismissTakeover(request.getTakeoverEvent());
        }
    }
}
