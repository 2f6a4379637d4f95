// Stand-in for the bundled SDK's core: modvars producers by name; values are produced on each get.
package galnofen.android.impl.vars;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModvarsManager {

    private final Map<String, ModvarsProducer> producers = new ConcurrentHashMap<String, ModvarsProducer>();

    public void register(ModvarsProducer producer) {
        producers.put(producer.getName(), producer);
    }

    public Modvars get(String name) {
        ModvarsProducer producer = producers.get(name);
        return producer != null ? new Modvars(producer.produce()) : null;
    }
}
