// Stand-in for the bundled SDK's core: members and their communities kept in the SDK store.
package galnofen.android.membership.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import galnofen.android.impl.Store;
import galnofen.android.impl.serializer.SerializerManager;
import galnofen.android.membership.Community;
import galnofen.android.membership.Member;

import org.json.JSONArray;
import org.json.JSONObject;

public class MembershipStore {

    private final SerializerManager serializerManager;
    private final Store store;

    public MembershipStore(SerializerManager serializerManager, Store store) {
        this.serializerManager = serializerManager;
        this.store = store;
    }

    public void upsertMember(Member member) throws Exception {
        store.put("member." + member.getMemberId(), serializerManager.serialize(Member.class, member).toString(), this);
    }

    /** null if the member was never stored. */
    public Member getMember(String memberId) throws Exception {
        String text = store.get("member." + memberId, this);
        return text != null ? serializerManager.deserialize(Member.class, new JSONObject(text)) : null;
    }

    public Collection<Community> getMemberCommunities(String memberId) {
        List<Community> list = new ArrayList<Community>();
        try {
            String text = store.get("communities." + memberId, this);
            JSONArray array = new JSONArray(text != null ? text : "[]");
            for (int i = 0; i < array.length(); i++) {
                list.add(serializerManager.deserialize(Community.class, array.getJSONObject(i)));
            }
        } catch (Exception e) {
            list.clear();
        }
        return list;
    }

    public void putMemberCommunities(String memberId, Collection<Community> communities) throws Exception {
        JSONArray array = new JSONArray();
        for (Community c : communities) {
            array.put(serializerManager.serialize(Community.class, c));
        }
        store.put("communities." + memberId, array.toString(), this);
    }
}
