/*
 * Turns a successful AdColony video reward into an app-credit grant. When the plugin settings
 * enable client-side callbacks, it builds params with the plugin name, the feature "video", the
 * reward amount, and the reward name under meta, then runs the "genAppCredits" command through the
 * plugin core's API manager.
 */
package galnofen.android.impl.plugins;

import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

import org.json.JSONObject;

class AdcolonyRewardListener implements AdColonyV4VCListener {
	final AdcolonyPlugin adcolonyPlugin;

	AdcolonyRewardListener(AdcolonyPlugin adcolonyPlugin) {
		this.adcolonyPlugin = adcolonyPlugin;
	}

	public void onAdColonyV4VCReward(AdColonyV4VCReward adColonyV4VCReward) {
		// Credits are granted here only when "useClientSideCallbacks" is true and the reward
		// succeeded. optBoolean gives false when the key is missing.
		if (AdcolonyPlugin.getSettings(this.adcolonyPlugin).optBoolean("useClientSideCallbacks")
				&& adColonyV4VCReward.success()) {
			try {
				JSONObject meta = new JSONObject();
				meta.put("name", adColonyV4VCReward.name());

				JSONObject params = new JSONObject();
				params.put("plugin", this.adcolonyPlugin.getName());
				params.put("feature", "video");
				params.put("qty", adColonyV4VCReward.amount());
				params.put("meta", meta);

				// Any exception from building the JSON or running the command is only logged, and
				// nothing is sent again.
				AdcolonyPlugin.getCore(this.adcolonyPlugin).getApiManager().execute("genAppCredits", params);
			} catch (Exception e) {
				AdcolonyPlugin.getLogger().e(e);
			}
		}
	}
}
