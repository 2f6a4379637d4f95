// Stand-in for the bundled SDK's core: produces the values of one named modvars set.
package galnofen.android.impl.vars;

import org.json.JSONObject;

public interface ModvarsProducer {

    String getName();

    JSONObject produce();
}
