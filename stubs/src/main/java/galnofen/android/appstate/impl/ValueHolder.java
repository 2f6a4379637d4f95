// Stand-in for the bundled SDK's core: a cached app state value (stored encrypted) and whether it is unsaved.
package galnofen.android.appstate.impl;

import galnofen.android.impl.Encryptor;

public class ValueHolder {

    public boolean dirty;
    private final String value;

    /** fromStore: value is the stored (encrypted) form. */
    public ValueHolder(String value, Encryptor encryptor, boolean fromStore) {
        this.value = fromStore ? encryptor.decrypt(value) : value;
    }

    public String getValue() {
        return value;
    }
}
