// Stand-in for the bundled SDK's core: API calls answered in-process by a plain server stand-in (no network).
package galnofen.android.impl.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import galnofen.android.impl.ApiException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenCore;
import galnofen.android.impl.method.MethodHandler;
import galnofen.android.impl.util.JsonHelper;
import galnofen.android.impl.util.Logger;
import galnofen.android.messaging.AddressType;
import galnofen.android.messaging.ReceiveVirtualItemBundleMessageCallback;
import galnofen.android.messaging.SourceAddress;
import galnofen.android.messaging.VirtualItemBundleMessage;
import galnofen.android.virtualitem.VirtualItem;
import galnofen.android.virtualitem.VirtualItemAndQuantity;
import galnofen.android.virtualitem.VirtualItemBundle;
import galnofen.android.virtualitem.VirtualItemType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiManager {

    private static final Logger LOGGER = new Logger(ApiManager.class);
    private final GalnofenCore core;
    private final SharedPreferences server;

    public ApiManager(GalnofenCore core) {
        this.core = core;
        this.server = core.getContext().getSharedPreferences("galnofen_server", Context.MODE_PRIVATE);
    }

    public void execute(String method, JSONObject params) throws ApiException {
        execute(method, params, null);
    }

    /** The answer comes back on the main looper, like a network round trip, to the method's ApiHandler. */
    public void execute(final String method, JSONObject params, final MethodHandler headerHooks) throws ApiException {
        if (!core.isOnline()) {
            throw ExceptionManager.newException(ApiException.class, "Offline, " + method + " not sent");
        }
        final Map<String, Object> headers = new HashMap<String, Object>();
        if (headerHooks != null) {
            headerHooks.onPrepareHeaders(headers);
        }
        final ApiRequest request = new ApiRequest(method, params != null ? params : new JSONObject(), headers);
        core.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    request.setResponse(new ApiResponse(answer(method, request.getParams()), ApiResponse.ApiError.None));
                } catch (JSONException e) {
                    LOGGER.w("API " + method + " failed", e);
                    return;
                }
                if (headerHooks != null) {
                    headerHooks.onReceiveResponse(headers);
                }
                ApiHandler handler = core.getApiHandlerRegistry().get(method);
                if (handler != null && handler.validateRequest(request, request.getResponse())) {
                    handler.handleRequest(request);
                    LOGGER.d("API %s handled: %s %s", method, handler.getHandleError(), handler.getHandleMessage());
                }
            }
        });
    }

    // The server stand-in: answers computed from the request and the state it keeps per app state owner.
    private JSONObject answer(String method, JSONObject params) throws JSONException {
        JSONObject body = new JSONObject();
        body.putOpt("cargo", params.opt("cargo"));
        String owner = params.optString("owner", "");
        if ("genAppCredits".equals(method)) {
            String feature = params.optString("feature");
            String item = JsonHelper.traverse(core.getEnvars(params.optString("plugin")), "rewards", feature, "defaultProductId").asString(feature);
            body.put("virtualItemId", item).put("qty", params.optInt("qty"));
            grantCredits(item, params.optInt("qty"));
        } else if ("setAppState".equals(method) || "getAppState".equals(method)) {
            JSONObject states = new JSONObject(server.getString("states." + owner, "{}"));
            JSONObject edits = params.optJSONObject("states");
            if (edits != null) {
                for (Iterator<String> it = edits.keys(); it.hasNext();) {
                    String name = it.next();
                    if (edits.isNull(name)) {
                        states.remove(name);
                    } else {
                        states.put(name, edits.get(name));
                    }
                }
                server.edit().putString("states." + owner, states.toString()).apply();
            }
            body.put("owner", owner).put("checksum", Integer.toHexString(states.toString().hashCode())).put("states", states);
        } else if ("hadesChangeCurrentMember".equals(method)) {
            body.putOpt("currentMemberId", params.opt("newMemberId"));
        } else if ("getMemberCommunities".equals(method)) {
            body.put("communities", new JSONArray()).put("hasNext", false);
        }
        return body;
    }

    // Credits arrive as a virtual item bundle message from the system, so the game counts them as received.
    private void grantCredits(String itemId, int quantity) {
        List<VirtualItemAndQuantity> items = new ArrayList<VirtualItemAndQuantity>();
        items.add(new VirtualItemAndQuantity(new VirtualItem(itemId, VirtualItemType.Consumable), quantity));
        VirtualItemBundleMessage message = new VirtualItemBundleMessage(new VirtualItemBundle(items), null, new SourceAddress() {
            @Override
            public AddressType getType() {
                return AddressType.System;
            }
        });
        core.getCallbackCenter().getCallback(ReceiveVirtualItemBundleMessageCallback.class).onReceiveVirtualItemBundleMessage(message);
    }
}
