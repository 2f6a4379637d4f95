// Stand-in for the bundled SDK's core: messaging; messages from the server's "syncMessages" answers and from push reach the game's callbacks.
package galnofen.android.messaging.impl;

import java.util.Map;

import galnofen.android.impl.CallbackCenter;
import galnofen.android.impl.GalnofenCore;
import galnofen.android.impl.api.ApiHandler;
import galnofen.android.impl.api.ApiRequest;
import galnofen.android.impl.api.ApiResponse;
import galnofen.android.impl.method.RoutedMethodHandler;
import galnofen.android.impl.serializer.SerializerManager;
import galnofen.android.impl.util.Logger;
import galnofen.android.messaging.AddressType;
import galnofen.android.messaging.AlertMessage;
import galnofen.android.messaging.CustomMessage;
import galnofen.android.messaging.MemberSource;
import galnofen.android.messaging.ReceiveAlertMessageCallback;
import galnofen.android.messaging.ReceiveCustomMessageCallback;
import galnofen.android.messaging.ReceiveVirtualItemBundleAcknowledgmentCallback;
import galnofen.android.messaging.ReceiveVirtualItemBundleMessageCallback;
import galnofen.android.messaging.SourceAddress;
import galnofen.android.messaging.VirtualItemBundleAcknowledgment;
import galnofen.android.messaging.VirtualItemBundleMessage;
import galnofen.android.virtualitem.VirtualItemBundle;
import galnofen.android.virtualitem.VirtualItemType;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A message: {"id", "type": "custom" | "alert" | "virtualItemBundle", "body", "text", "items": {itemId: quantity}, "itemType",
 * "source": {"type": "Channel" | "Member" | "System", "channelId", "member": {"id"}}}. A received bundle is acknowledged with the
 * next "syncMessages" call (cargo "acknowledged": [ids]); the server's answer brings the acknowledgments and any new "messages".
 */
public class MessageCenter implements RoutedMethodHandler, ApiHandler {

    private static final Logger LOGGER = new Logger(MessageCenter.class);
    private static MessageCenter center;
    private final GalnofenCore core;
    private String handleMessage = "";

    private MessageCenter(GalnofenCore core) {
        this.core = core;
    }

    /** Once, at boot. */
    public static synchronized void register(GalnofenCore core) {
        SerializerManager serializers = core.getSerializerManager();
        serializers.register(new MemberSourceSerializer());
        serializers.register(new MemberTargetSerializer());
        serializers.register(new CommunityTargetSerializer());
        center = new MessageCenter(core);
        core.getMethodHandlerRegistry().registerMethodHandler(center);
        core.getApiHandlerRegistry().registerApiHandler(center);
    }

    /** null before the SDK has booted. */
    public static synchronized MessageCenter get() {
        return center;
    }

    @Override
    public String getMethodName() {
        return "syncMessages";
    }

    @Override
    public void handle(Map<String, Object> params, String eventName) {
        sync(new JSONArray());
    }

    private void sync(JSONArray acknowledged) {
        try {
            core.getApiManager().execute("syncMessages", new JSONObject().put("cargo", new JSONObject().put("acknowledged", acknowledged)));
        } catch (Exception e) {
            LOGGER.w("Messages not synced", e);
        }
    }

    public void deliver(JSONObject message) {
        CallbackCenter callbacks = core.getCallbackCenter();
        String type = message.optString("type");
        try {
            if ("custom".equals(type)) {
                callbacks.getCallback(ReceiveCustomMessageCallback.class).onReceiveCustomMessage(new CustomMessage(message.opt("body")));
            } else if ("alert".equals(type)) {
                callbacks.getCallback(ReceiveAlertMessageCallback.class).onReceiveAlertMessage(new AlertMessage(message.optString("text")));
            } else if ("virtualItemBundle".equals(type)) {
                VirtualItemBundle bundle = VirtualItemBundle.fromJSON(message.optJSONObject("items"), VirtualItemType.valueOf(message.optString("itemType", "Consumable")));
                callbacks.getCallback(ReceiveVirtualItemBundleMessageCallback.class).onReceiveVirtualItemBundleMessage(
                        new VirtualItemBundleMessage(bundle, message.optString("text", null), source(message.optJSONObject("source"))));
                if (message.has("id")) {
                    sync(new JSONArray().put(message.getString("id")));
                }
            } else {
                LOGGER.w("Unknown message %s", message);
            }
        } catch (Exception e) {
            LOGGER.w("Message not delivered: " + message, e);
        }
    }

    private SourceAddress source(JSONObject json) throws Exception {
        final AddressType type = json != null ? AddressType.valueOf(json.optString("type", "System")) : AddressType.System;
        if (type == AddressType.Member) {
            return core.getSerializerManager().deserialize(MemberSource.class, json);
        }
        return new SourceAddress() {
            @Override
            public AddressType getType() {
                return type;
            }
        };
    }

    @Override
    public String getApiMethod() {
        return "syncMessages";
    }

    @Override
    public boolean validateRequest(ApiRequest apiRequest, ApiResponse apiResponse) {
        return apiResponse.getError() == ApiResponse.ApiError.None;
    }

    @Override
    public void handleRequest(ApiRequest apiRequest) {
        JSONObject body = apiRequest.getResponse().getBody();
        JSONObject cargo = body.optJSONObject("cargo");
        JSONArray acknowledged = cargo != null ? cargo.optJSONArray("acknowledged") : null;
        JSONArray messages = body.optJSONArray("messages");
        for (int i = 0; acknowledged != null && i < acknowledged.length(); i++) {
            core.getCallbackCenter().getCallback(ReceiveVirtualItemBundleAcknowledgmentCallback.class)
                    .onReceiveVirtualItemBundleAcknowledgment(new VirtualItemBundleAcknowledgment(acknowledged.optString(i)));
        }
        for (int i = 0; messages != null && i < messages.length(); i++) {
            if (messages.optJSONObject(i) != null) {
                deliver(messages.optJSONObject(i));
            }
        }
        handleMessage = (acknowledged != null ? acknowledged.length() : 0) + " acknowledged, " + (messages != null ? messages.length() : 0) + " received";
    }

    @Override
    public ApiResponse.ApiError getHandleError() {
        return ApiResponse.ApiError.None;
    }

    @Override
    public String getHandleMessage() {
        return handleMessage;
    }
}
