/*
 * Offerwall takeover plugin built on the webview plugin. loadTakeover stores the request parameter
 * as the offer type. It passes exactly "offerwall", a null feature or an empty feature to the
 * parent, and fails any other feature. getEnvars copies the parent's settings and rewrites baseUrl
 * with the app id and, when one is set, the offer type. The offer type is instance state, so
 * getEnvars reflects the most recently loaded request.
 */
package galnofen.android.impl.plugins;

import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.takeover.TakeoverException;
import galnofen.android.takeover.TakeoverFeatureNotSupportedException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Plugin(version = "5.7.2")
public class AarkiPlugin extends WebviewPlugin implements TakeoverPlugin, galnofen.android.impl.plugin.interfaces.Plugin {

   private static final String KEY_APPID = "appId";

   private static final String defaultURL = "http://ar.aarki.net/garden?src=%s&device_id={androidId}&user_id={installId}&phone_id={phoneId}";
   private String offerType = "";
   
   @Override
   public void init() {
      super.init();
   }

   @Override
   public boolean isAvailable(TakeoverRequest takeoverRequest) {
	   
	   // The length guard keeps substring from throwing. For example, "offerwall_x" goes on to the
	   // parent check, while "offer" returns false.
	   if(takeoverRequest.getFeature().length() >= 9 && takeoverRequest.getFeature().substring(0, 9).equals("offerwall"))
		   return super.isAvailable(takeoverRequest);
	   else
		   return false;
   }

   @Override
   public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest) {
      if (takeoverRequest.getFeature() == null) {
         takeoverRequest.setFeature("offerwall");
      }
      return takeoverRequest;
   }

   @Override
   public void loadTakeover(TakeoverRequest takeoverRequest) {
	   
	   // Resetting on a null parameter keeps an earlier request's offer type from being appended.
	   if(takeoverRequest.getParam() != null){
		   offerType = takeoverRequest.getParam();
	   }
	   else{
		   offerType = "";
	   }
	   
	   String feature = takeoverRequest.getFeature();
	   
      // A null or empty feature is also handed to the parent.
      if (feature != null && feature.length() > 0) {
         if (feature.equals("offerwall")) {
            super.loadTakeover(takeoverRequest);
         }else{
        	 // For an unsupported feature, the exception is recorded on the event and reported
        	 // through the callback.
        	 TakeoverException e = ExceptionManager.newException(
     				TakeoverFeatureNotSupportedException.class,
     				takeoverRequest.getFeature());
     		takeoverRequest.getTakeoverEvent().addException(e);
     		takeoverRequest.getCallback().onFailTakeover(
     				takeoverRequest.getTakeoverEvent(), e);
         }
      }else{
    	  super.loadTakeover(takeoverRequest);
      }
   }

   @Override
   protected JSONObject getEnvars() {
      JSONObject ret = null;
      try {
         // Falls back to the built-in template, whose %s takes the app id.
         String url = super.getEnvars().optString("baseUrl", null);
         if (url == null) {
            url = defaultURL;
         }
         
         JSONObject envars = super.getEnvars();
         JSONArray namesArr = envars.names();
         // The names array lets the JSONObject copy constructor take every key, so the put calls
         // below change the copy, not the parent's object.
         String[] names = new String[namesArr.length()];
         for(int i = 0; i < namesArr.length(); i++){
        	 names[i] = namesArr.getString(i);
         }
         ret = new JSONObject(envars, names);
         if(offerType.length() > 0){
        	 // optString gives an empty string if the app id is missing. Example: template
        	 // "x?src=%s", app id 42 and offer type coins give "x?src=42&offer_type=coins".
        	 ret.put("baseUrl",String.format(url, ret.optString(KEY_APPID)) + "&offer_type=" + offerType);
         }
         else{
        	 ret.put("baseUrl",String.format(url, ret.optString(KEY_APPID)));
         }
      } catch (JSONException e) {
         // On a JSON error the result is an empty object with no baseUrl.
         ret = new JSONObject();
         e.printStackTrace();
      }
      return ret;
   }
}
