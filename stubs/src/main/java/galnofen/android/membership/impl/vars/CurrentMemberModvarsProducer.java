// Stand-in for the bundled SDK's core: the current member as modvars {"memberId"}.
package galnofen.android.membership.impl.vars;

import galnofen.android.impl.plugins.MembershipPlugin;
import galnofen.android.impl.vars.ModvarsProducer;
import galnofen.android.membership.Member;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentMemberModvarsProducer implements ModvarsProducer {

    private final MembershipPlugin plugin;

    public CurrentMemberModvarsProducer(MembershipPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getName() {
        return "currentMember";
    }

    @Override
    public JSONObject produce() {
        Member member = plugin.getCurrentMember();
        try {
            return new JSONObject().putOpt("memberId", member != null ? member.getMemberId() : null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
