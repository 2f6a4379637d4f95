// Stand-in for the bundled SDK's public API: told the envars cargo whenever it changes.
package galnofen.android;

import org.json.JSONObject;

public interface DetectEnvarsCargoChangeCallback extends Callback {

    void onDetectEnvarsCargoChange(JSONObject envarsCargo);
}
