// Stand-in for the bundled SDK's public API: a page of a member's communities, or the failure.
package galnofen.android.membership;

import java.util.Map;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.CommandError;
import galnofen.android.CommandStatus;
import galnofen.android.Record;

import org.json.JSONObject;

public interface FindMemberCommunitiesCallback extends Callback {

    void success(Record[] records, CommandStatus status, boolean cachedCopy, JSONObject paginatedParam, JSONObject responseObject,
            CallbackContext callbackContext, Map<String, Object> responseHeaders);

    void failure(CommandError error, CallbackContext callbackContext);
}
