/*
 * Builds the JSON request header that describes the app, device, user and agent, and keeps it as a
 * string in a static cache shared by every instance. The context constructor first adds to a
 * static set of extra parameters, seeding openUdid and the context's extra JSON. The first get()
 * on an empty cache turns toMap into JSON, merges the extras in and caches the result. After that,
 * set and cache overwrite the string and get returns it without rebuilding.
 */
package galnofen.android.core.api;

import android.util.Base64;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.core.GalnofenContext;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiHeader {
	
	/**
	 * Because this is static, a header built or set through one instance is returned by get() on
	 * every other instance, whatever its context.
	 */
	private static AtomicReference<String> apiHeaderCahce = new AtomicReference<String>();
	
	private static AtomicReference<JSONObject> extraApiHeaderParams = new AtomicReference<JSONObject>();
	
	private static final Logger log = new Logger(ApiHeader.class);

	private GalnofenContext context;
	
	/**
	 * Without a context, toMap returns an empty map; these constructors only replace the shared
	 * cached string.
	 */
	protected ApiHeader(String header){
		set(header);
	}
	
	public ApiHeader(final GalnofenContext context) {
		this.context = context;
		// The shared extras object is created once, and later context constructions add to that
		// same object.
		if(ApiHeader.extraApiHeaderParams.get() == null) {
			ApiHeader.extraApiHeaderParams.set(new JSONObject());
		}
		//add openUdid to extraApiHeaderParams
		String openUdid = context.getDeviceId().getOpenUdid();
		if(openUdid != null) {
			JSONObject json = ApiHeader.extraApiHeaderParams.get();
			JSONObject userJson = new JSONObject();
			try {
				userJson.putOpt("openUdid", openUdid);
				// JSONObject.put replaces any existing "user" entry in the extras with an object
				// holding only openUdid.
				json.put("user", userJson);
			} catch (JSONException e) {
				log.e(e);
			}
		}
		//merge extra api header params from the context into the extras
		if(context.getExtraApiParams() != null){
			try{
				String extraApiParams = context.getExtraApiParams();
				// If the context's extra JSON is malformed, it is logged and skipped, and the
				// extras gathered so far stay in place.
				JsonHelper.mergeJSONObject(ApiHeader.extraApiHeaderParams.get(), new JSONObject(extraApiParams));
			} catch (JSONException e) {
				log.d(e);
			}
		}
	}

	protected ApiHeader(JSONObject jsonHeader) {
		set(jsonHeader);
	}
	
	private JSONObject mergeWithExtra(JSONObject mainJSon) {
		JSONObject jsonExtra = ApiHeader.extraApiHeaderParams.get();
		// The merge is skipped when no context constructor has run yet or the extras are empty.
		if(jsonExtra != null &&
				jsonExtra.length() > 0) {
			JsonHelper.mergeJSONObject(mainJSon, jsonExtra);
		}
		return mainJSon;
	}
	
	public void cache(String header){
		apiHeaderCahce.set(header);
	}
	
	public String get() throws GalnofenException {
		// The header is built only while the cache is empty, so changes to the context or extras
		// after the first build do not appear until the cache is overwritten.
		if(ApiHeader.apiHeaderCahce.get() == null) {
			try {
				set(mergeWithExtra(toJson()));
			} catch (JSONException e) {
				throw new GalnofenException(e);
			} 
		}
		return ApiHeader.apiHeaderCahce.get();
	}
	
	public void set(String header){
		apiHeaderCahce.set(header);
	}
	
	public void set(JSONObject jsonHeader){
		set(jsonHeader.toString());
	}
	
	public JSONObject toJson() throws JSONException {
		return JsonHelper.getJSON(toMap());
	}
	
	public JSONObject toJsonWithHeader() throws JSONException, GalnofenException {
		JSONObject jsonBody = toJson();
		// The "header" value is the cached string, not a nested JSON object.
		jsonBody.put("header", get());
		return jsonBody;
	}
	
	@SuppressWarnings("serial")
	public Map<String, Object> toMap() {
		final HashMap<String, Object> dict = new HashMap<String, Object>();
		// With a context, the map has app, device, user and agent entries; without one, it stays
		// empty.
		if(context != null) {
			dict.put("app", new HashMap<String, Object>(){{
				put("packageName", context.getPackageName());
				put("ver", context.getPackageVersionName());
				put("verCode", context.getPackageVersionCode());
			}});
			dict.put("device", new HashMap<String, Object>(){{
				put("manuf", context.getDeviceManufacturer());
				put("model", context.getDeviceModel());
				put("product", context.getProduct());
				put("osName", context.getOSCodename());
				put("osVer", context.getOSRelease());
				put("screenSize", context.getDeviceScreenSize());
				put("build", new HashMap<String, Object>(){{
					put("id", context.getBuildId());
					
					byte[] bs;
					try {
						// The fingerprint is encoded as URL-safe Base64 without line breaks.
						bs = Base64.encode(context.getFingerprint().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
					} catch (NoClassDefFoundError e) {
						// fall back when android.util.Base64 is not available
						bs = util.Base64.encodeToByte(context.getFingerprint().getBytes(), false);
					}
					put("fingerprint", new String(bs));
				}});
			}});
			dict.put("user", context.getDeviceId().getJson());
			dict.put("agent", new HashMap<String, Object>(){{
				put("name", "galnofen");
				put("platform", "android");
				put("ver", "2.2.2");
			}});
		}
		return dict;
	}

}
