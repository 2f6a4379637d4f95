// Stand-in for the bundled SDK's core: member <-> {"id"}.
package galnofen.android.membership.impl;

import galnofen.android.impl.serializer.Serializer;
import galnofen.android.impl.serializer.SerializerManager;
import galnofen.android.membership.Member;

import org.json.JSONObject;

public class MemberSerializer implements Serializer<Member> {

    @Override
    public Class<Member> getHandlingClass() {
        return Member.class;
    }

    @Override
    public Object serialize(Member member, SerializerManager manager) throws Exception {
        return new JSONObject().put("id", member.getMemberId());
    }

    @Override
    public Member deserialize(JSONObject json, SerializerManager manager) throws Exception {
        return MemberFactory.generateMember(json);
    }
}
