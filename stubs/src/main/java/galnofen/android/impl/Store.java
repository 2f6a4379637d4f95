// Stand-in for the bundled SDK's core: persistent key/value store scoped by owner.
package galnofen.android.impl;

import android.content.Context;
import android.content.SharedPreferences;

import galnofen.android.impl.plugin.BasePlugin;

public class Store {

    private final Context context;
    private final SharedPreferences prefs;
    private final Encryptor encryptor;

    public Store(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("galnofen", Context.MODE_PRIVATE);
        this.encryptor = new Encryptor(context.getPackageName());
    }

    public String get(String key, Object owner) {
        return prefs.getString(scoped(key, owner), null);
    }

    public void put(String key, String value, Object owner) {
        prefs.edit().putString(scoped(key, owner), value).apply();
    }

    public void remove(String key, Object owner) {
        prefs.edit().remove(scoped(key, owner)).apply();
    }

    public Context getContext() {
        return context;
    }

    public Encryptor getEncryptor() {
        return encryptor;
    }

    private static String scoped(String key, Object owner) {
        String scope = owner == null ? "core" : owner instanceof BasePlugin ? ((BasePlugin) owner).getName()
                : owner instanceof String ? (String) owner : owner.getClass().getName();
        return scope + "." + key;
    }
}
