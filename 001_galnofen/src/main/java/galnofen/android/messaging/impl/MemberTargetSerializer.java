/*
 * Converts a MemberTarget to and from JSON in the same shape MemberSourceSerializer uses: a Member
 * nested under the "member" key and encoded by the SerializerManager.
 */
package galnofen.android.messaging.impl;

import galnofen.android.App;
import galnofen.android.impl.serializer.Serializer;
import galnofen.android.impl.serializer.SerializerManager;
import galnofen.android.membership.Member;
import galnofen.android.messaging.MemberTarget;

import org.json.JSONObject;

/**
 * Member Target Address serializer.
 */
public class MemberTargetSerializer extends BaseAddressSerializer<MemberTarget> implements Serializer<MemberTarget> {

    @Override
    public Class<MemberTarget> getHandlingClass() {
        return MemberTarget.class;
    }

    @Override
    public JSONObject serializeAddress(JSONObject serialized, MemberTarget object, SerializerManager manager)
            throws Exception {
        Member member = object.getMember();
        Object subObject = manager.serialize(Member.class, member);
        // The serialized object passed in is filled and returned, so any fields already on it are
        // kept.
        serialized.put("member", subObject);
        return serialized;
    }

    @Override
    public MemberTarget deserializeAddress(JSONObject json, App app, String channelId, SerializerManager manager)
            throws Exception {
        // getJSONObject throws if "member" is missing; the rebuilt target takes channelId and app
        // from the caller.
        Member member = manager.deserialize(Member.class, json.getJSONObject("member"));
        return new MemberTarget(member, channelId, app);
    }

}
