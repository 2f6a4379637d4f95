// Stand-in for the bundled SDK's core: base of all plugins (envars, services, plugin-scoped storage, lifecycle no-ops).
package galnofen.android.impl.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Locale;

import galnofen.android.impl.CallbackCenter;
import galnofen.android.impl.GalnofenContext;
import galnofen.android.impl.GalnofenCore;
import galnofen.android.impl.GalnofenServices;
import galnofen.android.impl.api.ApiManager;
import galnofen.android.impl.util.Logger;
import galnofen.android.impl.util.StringInterpolation;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePlugin {

    private final GalnofenCore core = GalnofenCore.get();
    // GoogleiapPlugin is configured under "googleiap".
    private final String name = getClass().getSimpleName().replaceFirst("Plugin$", "").toLowerCase(Locale.US);

    protected JSONObject getEnvars() {
        return core.getEnvars(name);
    }

    public JSONObject getFeatureParams(String feature) {
        return core.getFeatureParams(name, feature);
    }

    public GalnofenServices getGalnofenServices() {
        return core;
    }

    public GalnofenContext getGalnofenContext() {
        return core;
    }

    public CallbackCenter getCallbackCenter() {
        return core.getCallbackCenter();
    }

    public ApiManager getApiManager() {
        return core.getApiManager();
    }

    public boolean isEnabled() {
        return getEnvars().optBoolean("enabled", true);
    }

    public String getName() {
        return name;
    }

    public Logger.LogLevel getLogLevel() {
        return Logger.levelOf(getEnvars().optString("logLevel", null));
    }

    public StringInterpolation getInterpolation() {
        return new StringInterpolation(core.getExtraStringInterpolator(), getEnvars());
    }

    public JSONObject getDefaultEnvars() throws JSONException {
        return null;
    }

    public void init() {
    }

    public boolean has(String key) {
        return get(key) != null;
    }

    public String get(String key) {
        return core.getStore().get(key, this);
    }

    public void save(String key, String value) {
        core.getStore().put(key, value, this);
    }

    public void remove(String key) {
        core.getStore().remove(key, this);
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public boolean onBackPressed(Activity activity) {
        return false;
    }
}
