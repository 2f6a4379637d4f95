// Stand-in for the bundled SDK's public API: fetches one page of a member's communities from the server ("getMemberCommunities").
package galnofen.android.membership;

import galnofen.android.CallbackContext;
import galnofen.android.CommandError;
import galnofen.android.impl.CallbackCenter;
import galnofen.android.impl.GalnofenCore;
import galnofen.android.impl.method.MethodHandler;
import galnofen.android.membership.impl.api.handlers.GetMemberCommunitiesApiHandler;

import org.json.JSONObject;

public class FindMemberCommunitiesCommand {

    private final Member member;
    private final int page;
    private boolean invokeAllCallbacks = true;
    private FindMemberCommunitiesCallback callback;

    public FindMemberCommunitiesCommand(Member member, int page) {
        this.member = member;
        this.page = page;
    }

    public FindMemberCommunitiesCommand setInvokeAllCallbacks(boolean invokeAllCallbacks) {
        this.invokeAllCallbacks = invokeAllCallbacks;
        return this;
    }

    public FindMemberCommunitiesCommand setCallback(FindMemberCommunitiesCallback callback) {
        this.callback = callback;
        return this;
    }

    public void execute() {
        execute(null);
    }

    /** headerHooks: hooks on the request's headers (further pages). */
    public void execute(MethodHandler headerHooks) {
        GalnofenCore core = GalnofenCore.get();
        CallbackCenter center = core.getCallbackCenter();
        FindMemberCommunitiesCallback cb = center.getCallbackOnDefaultAndSystemChannel(FindMemberCommunitiesCallback.class, callback, invokeAllCallbacks);
        CallbackContext ctx = new CallbackContext();
        try {
            core.getApiHandlerRegistry().registerApiHandler(new GetMemberCommunitiesApiHandler(core));
            JSONObject cargo = new JSONObject().put("memberId", member.getMemberId()).put("page", page);
            CallbackContext.bindToCargo(cargo, ctx);
            center.storeCallback(cb).bindKeyToCargo(cargo);
            core.getApiManager().execute("getMemberCommunities", new JSONObject().put("memberId", member.getMemberId()).put("page", page).put("cargo", cargo), headerHooks);
        } catch (Exception e) {
            cb.failure(new CommandError(e.toString()), ctx);
        }
    }
}
