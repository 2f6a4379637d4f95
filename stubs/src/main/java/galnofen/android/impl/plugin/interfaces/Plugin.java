// Stand-in for the bundled SDK's core: the plugin contract.
package galnofen.android.impl.plugin.interfaces;

import org.json.JSONException;
import org.json.JSONObject;

public interface Plugin {

    void init();

    JSONObject getDefaultEnvars() throws JSONException;
}
