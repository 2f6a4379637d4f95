// Stand-in for the bundled SDK's core: the server's page of a member's communities; kept in the store and handed to the command's callback.
package galnofen.android.membership.impl.api.handlers;

import java.util.LinkedHashSet;
import java.util.Set;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.CommandError;
import galnofen.android.CommandStatus;
import galnofen.android.Record;
import galnofen.android.impl.GalnofenCore;
import galnofen.android.impl.api.ApiHandler;
import galnofen.android.impl.api.ApiRequest;
import galnofen.android.impl.api.ApiResponse;
import galnofen.android.impl.method.MethodHandler;
import galnofen.android.membership.Community;
import galnofen.android.membership.FindMemberCommunitiesCallback;
import galnofen.android.membership.FindMemberCommunitiesCommand;
import galnofen.android.membership.Member;
import galnofen.android.membership.impl.MembershipStore;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMemberCommunitiesApiHandler implements ApiHandler {

    private final GalnofenCore core;
    private String message = "";

    public GetMemberCommunitiesApiHandler(GalnofenCore core) {
        this.core = core;
    }

    @Override
    public String getApiMethod() {
        return "getMemberCommunities";
    }

    @Override
    public boolean validateRequest(ApiRequest apiRequest, ApiResponse apiResponse) {
        return apiResponse.getError() == ApiResponse.ApiError.None && apiResponse.getBody().optJSONArray("communities") != null;
    }

    @Override
    public void handleRequest(ApiRequest apiRequest) {
        JSONObject body = apiRequest.getResponse().getBody();
        JSONObject cargo = body.optJSONObject("cargo");
        FindMemberCommunitiesCallback cb = (FindMemberCommunitiesCallback) core.getCallbackCenter().takeStoredCallback(cargo);
        CallbackContext ctx = CallbackContext.fromCargo(cargo);
        if (cb == null) {
            return;
        }
        final String memberId = cargo.optString("memberId");
        final int page = cargo.optInt("page", 1);
        try {
            MembershipStore store = new MembershipStore(core.getSerializerManager(), core.getStore());
            Set<Community> all = new LinkedHashSet<Community>(page > 1 ? store.getMemberCommunities(memberId) : new LinkedHashSet<Community>());
            JSONArray array = body.getJSONArray("communities");
            Record[] records = new Record[array.length()];
            for (int i = 0; i < array.length(); i++) {
                Community c = core.getSerializerManager().deserialize(Community.class, array.getJSONObject(i));
                records[i] = c;
                all.add(c);
            }
            store.putMemberCommunities(memberId, all);
            message = memberId + " page " + page + ": " + records.length;
            CommandStatus status = new CommandStatus(body.optBoolean("hasNext")) {
                @Override
                public void loadMoreRecords(Callback callback, MethodHandler methodHandler) {
                    new FindMemberCommunitiesCommand(new Member(memberId), page + 1).setInvokeAllCallbacks(false).setCallback((FindMemberCommunitiesCallback) callback).execute(methodHandler);
                }
            };
            cb.success(records, status, false, new JSONObject().put("memberId", memberId).put("page", page), body, ctx, apiRequest.getHeaders());
        } catch (Exception e) {
            message = e.toString();
            cb.failure(new CommandError(message), ctx);
        }
    }

    @Override
    public ApiResponse.ApiError getHandleError() {
        return ApiResponse.ApiError.None;
    }

    @Override
    public String getHandleMessage() {
        return message;
    }
}
