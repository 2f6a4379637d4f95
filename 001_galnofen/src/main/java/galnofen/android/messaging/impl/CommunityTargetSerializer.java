/*
 * Converts a CommunityTarget to and from JSON by nesting its Community under the "community" key,
 * while the SerializerManager encodes and decodes the Community itself.
 */
package galnofen.android.messaging.impl;

import galnofen.android.App;
import galnofen.android.impl.serializer.Serializer;
import galnofen.android.impl.serializer.SerializerManager;
import galnofen.android.membership.Community;
import galnofen.android.messaging.CommunityTarget;

import org.json.JSONObject;

/**
 * Community Target Address serializer
 */
public class CommunityTargetSerializer extends BaseAddressSerializer<CommunityTarget> implements Serializer<CommunityTarget> {

    @Override
    public JSONObject serializeAddress(JSONObject serialized, CommunityTarget object, SerializerManager manager)
            throws Exception {
        Community community = object.getCommunity();
        // The manager picks the serializer it holds for Community.class, so the community's JSON
        // shape is defined there and only wrapped here.
        Object subObject = manager.serialize(Community.class, community);
        serialized.put("community", subObject);
        return serialized;
    }

    @Override
    public CommunityTarget deserializeAddress(JSONObject json, App app, String channelId, SerializerManager manager)
            throws Exception {
        // getJSONObject throws if "community" is missing or not an object; channelId and app are
        // not read from this JSON but come from the caller.
        Community community = manager.deserialize(Community.class, json.getJSONObject("community"));
        return new CommunityTarget(community, channelId, app);
    }

    @Override
    public Class<CommunityTarget> getHandlingClass() {
        return CommunityTarget.class;
    }

}
