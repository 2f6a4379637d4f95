// Stand-in for the bundled SDK's core: a named bag of values produced at runtime.
package galnofen.android.impl.vars;

import org.json.JSONObject;

public class Modvars {

    private final JSONObject values;

    public Modvars(JSONObject values) {
        this.values = values != null ? values : new JSONObject();
    }

    public JSONObject getValues() {
        return values;
    }
}
