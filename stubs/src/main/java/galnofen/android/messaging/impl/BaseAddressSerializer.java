// Stand-in for the bundled SDK's core: base of the message address serializers (the channel id; the rest by the subclass).
package galnofen.android.messaging.impl;

import galnofen.android.App;
import galnofen.android.impl.serializer.Serializer;
import galnofen.android.impl.serializer.SerializerManager;
import galnofen.android.messaging.Address;

import org.json.JSONObject;

public abstract class BaseAddressSerializer<T extends Address> implements Serializer<T> {

    public abstract JSONObject serializeAddress(JSONObject serialized, T object, SerializerManager manager) throws Exception;

    public abstract T deserializeAddress(JSONObject json, App app, String channelId, SerializerManager manager) throws Exception;

    @Override
    public Object serialize(T object, SerializerManager manager) throws Exception {
        return serializeAddress(new JSONObject().putOpt("channelId", object.getChannelId()), object, manager);
    }

    /** Addresses read here belong to this app. */
    @Override
    public T deserialize(JSONObject json, SerializerManager manager) throws Exception {
        return deserializeAddress(json, new App(), json.optString("channelId", null), manager);
    }
}
