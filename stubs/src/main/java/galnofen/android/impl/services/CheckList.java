// Stand-in for the bundled SDK's core: named one-shot tasks kept pending until done.
package galnofen.android.impl.services;

import galnofen.android.impl.Store;

public class CheckList {

    private final Store store;

    public CheckList(Store store) {
        this.store = store;
    }

    public void createTask(String key) {
        if (store.get(key, this) == null) {
            store.put(key, "pending", this);
        }
    }
}
