// Stand-in for the bundled SDK's core: JSON (de)serializer of one class.
package galnofen.android.impl.serializer;

import org.json.JSONObject;

public interface Serializer<T> {

    Class<T> getHandlingClass();

    Object serialize(T object, SerializerManager manager) throws Exception;

    T deserialize(JSONObject json, SerializerManager manager) throws Exception;
}
