// Stand-in for the bundled SDK's core: the identity serializer, for values that are their own JSON form.
package galnofen.android.membership.impl;

import galnofen.android.impl.serializer.Serializer;
import galnofen.android.impl.serializer.SerializerManager;

import org.json.JSONObject;

public class IdentitySerializer implements Serializer<Object> {

    @Override
    public Class<Object> getHandlingClass() {
        return Object.class;
    }

    @Override
    public Object serialize(Object object, SerializerManager manager) {
        return object;
    }

    @Override
    public Object deserialize(JSONObject json, SerializerManager manager) {
        return json;
    }
}
