// Stand-in for the bundled SDK's core: builds a member from its JSON {"id"}.
package galnofen.android.membership.impl;

import galnofen.android.membership.Member;

import org.json.JSONObject;

public class MemberFactory {

    public static Member generateMember(JSONObject json) throws Exception {
        return new Member(json.getString("id"));
    }
}
