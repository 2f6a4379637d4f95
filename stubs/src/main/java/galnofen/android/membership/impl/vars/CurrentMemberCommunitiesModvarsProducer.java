// Stand-in for the bundled SDK's core: the current member's communities as modvars {"communityIds": [...]}.
package galnofen.android.membership.impl.vars;

import java.util.Collection;

import galnofen.android.impl.plugins.MembershipPlugin;
import galnofen.android.impl.vars.ModvarsProducer;
import galnofen.android.membership.Community;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentMemberCommunitiesModvarsProducer implements ModvarsProducer {

    private final MembershipPlugin plugin;

    public CurrentMemberCommunitiesModvarsProducer(MembershipPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getName() {
        return "currentMemberCommunities";
    }

    @Override
    public JSONObject produce() {
        JSONArray ids = new JSONArray();
        Collection<Community> communities = plugin.getCurrentMemberCommunities();
        if (communities != null) {
            for (Community c : communities) {
                ids.put(c.getCommunityId());
            }
        }
        try {
            return new JSONObject().put("communityIds", ids);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
