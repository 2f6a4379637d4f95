// Stand-in for the bundled SDK's core: (de)serializes by class through the registered serializers.
package galnofen.android.impl.serializer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SerializerManager {

    private final Map<Class<?>, Serializer<?>> serializers = new ConcurrentHashMap<Class<?>, Serializer<?>>();

    public void register(Serializer<?> serializer) {
        serializers.put(serializer.getHandlingClass(), serializer);
    }

    public <T> Object serialize(Class<T> c, T object) throws Exception {
        return find(c).serialize(object, this);
    }

    public <T> T deserialize(Class<T> c, JSONObject json) throws Exception {
        return find(c).deserialize(json, this);
    }

    // The serializer of exactly that class, else one handling a superclass or interface of it.
    @SuppressWarnings("unchecked")
    private <T> Serializer<T> find(Class<T> c) {
        Serializer<?> found = serializers.get(c);
        if (found == null) {
            for (Serializer<?> s : serializers.values()) {
                if (s.getHandlingClass().isAssignableFrom(c)) {
                    found = s;
                }
            }
        }
        if (found == null) {
            throw new IllegalArgumentException("No serializer for " + c.getName());
        }
        return (Serializer<T>) found;
    }
}
