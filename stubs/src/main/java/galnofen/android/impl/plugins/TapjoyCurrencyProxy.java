// Stand-in for the bundled SDK's core: Tapjoy managed-currency listener; earned currency is spent and granted to the game as credits ("genAppCredits").
package galnofen.android.impl.plugins;

import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.Tapjoy;

import org.json.JSONObject;

public class TapjoyCurrencyProxy implements TJEarnedCurrencyListener, TJGetCurrencyBalanceListener, TJSpendCurrencyListener {

    private final TapjoyPlugin plugin;
    private int spending;

    /** The plugin passes null as the second argument. */
    TapjoyCurrencyProxy(TapjoyPlugin plugin, Object unused) {
        this.plugin = plugin;
    }

    @Override
    public void onEarnedCurrency(String currencyName, int amount) {
        TapjoyPlugin.logger().d("Tapjoy earned %d %s", amount, currencyName);
        TapjoyPlugin.currencyEarnedOf(plugin).addAndGet(amount);
        TapjoyPlugin.handleManagedCurrencyOf(plugin);
    }

    @Override
    public synchronized void onGetCurrencyBalanceResponse(String currencyName, int balance) {
        if (balance > 0 && spending == 0) {
            spending = balance;
            Tapjoy.spendCurrency(balance, this);
        }
    }

    @Override
    public void onGetCurrencyBalanceResponseFailure(String error) {
        TapjoyPlugin.logger().w("Tapjoy balance not read: %s", error);
    }

    @Override
    public void onSpendCurrencyResponse(String currencyName, int balance) {
        int spent;
        synchronized (this) {
            spent = spending;
            spending = 0;
        }
        try {
            TapjoyPlugin.galnofenServicesOf(plugin).getApiManager().execute("genAppCredits", new JSONObject().put("plugin", plugin.getName())
                    .put("feature", "takeover").put("qty", spent).put("meta", new JSONObject().put("name", currencyName)));
        } catch (Exception e) {
            TapjoyPlugin.logger().e("Tapjoy credits of " + spent + " not granted", e);
        }
    }

    @Override
    public synchronized void onSpendCurrencyResponseFailure(String error) {
        spending = 0;
        TapjoyPlugin.logger().w("Tapjoy currency not spent: %s", error);
    }
}
