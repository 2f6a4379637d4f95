/*
 * Converts a MemberSource to and from JSON by nesting its Member under the "member" key, with the
 * SerializerManager handling the Member itself.
 */
package galnofen.android.messaging.impl;

import galnofen.android.App;
import galnofen.android.impl.serializer.Serializer;
import galnofen.android.impl.serializer.SerializerManager;
import galnofen.android.membership.Member;
import galnofen.android.messaging.MemberSource;

import org.json.JSONObject;

/**
 * Member Source Address serializer.
 */
public class MemberSourceSerializer extends BaseAddressSerializer<MemberSource> implements Serializer<MemberSource> {

    @Override
    public Class<MemberSource> getHandlingClass() {
        return MemberSource.class;
    }

    @Override
    public JSONObject serializeAddress(JSONObject serialized, MemberSource object, SerializerManager manager)
            throws Exception {
        Member member = object.getMember();
        // Delegates to whatever serializer the manager holds for Member.class, and the returned
        // object is stored as it is.
        Object subObject = manager.serialize(Member.class, member);
        serialized.put("member", subObject);
        return serialized;
    }

    @Override
    public MemberSource deserializeAddress(JSONObject json, App app, String channelId, SerializerManager manager)
            throws Exception {
        Member member = manager.deserialize(Member.class, json.getJSONObject("member"));
        // Deserialization builds MemberAddressFactory.MemberSourceImpl rather than a MemberSource
        // directly; channelId and app come from the caller, not from the JSON.
        return new MemberAddressFactory.MemberSourceImpl(member, channelId, app);
    }

}
