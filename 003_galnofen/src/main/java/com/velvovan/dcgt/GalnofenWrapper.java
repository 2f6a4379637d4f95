/*
 * Puts static calls in front of the Galnofen SDK, backed by one lazily created instance. The first
 * getInstance call runs init, which registers callbacks with the SDK and then requests push
 * registration. The callbacks store the latest envars cargo, re-post each app event on
 * NSNotificationCenter and log push results. setActivityRef must run before reportAppEvent or
 * purchaseProductPackage, which otherwise log an error and return. queryProductPackage fills the
 * virtual goods cache from its find callback, and purchaseProductPackage looks goods up in that
 * cache.
 */
package com.velvovan.dcgt;

import android.app.Activity;
import android.util.Log;

import com.velvovan.iPhoneToAndroid.NSNotificationCenter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.Callbacks;
import galnofen.android.DetectEnvarsCargoChangeCallback;
import galnofen.android.DeviceIdentifiers;
import galnofen.android.GalnofenException;
import galnofen.android.appevent.AppEvents;
import galnofen.android.appevent.ReportAppEventCallback;
import galnofen.android.appevent.ReportAppEventCommand;
import galnofen.android.pushnotification.OpenPushNotificationCallback;
import galnofen.android.pushnotification.PushNotificationServiceProvider;
import galnofen.android.pushnotification.PushNotifications;
import galnofen.android.pushnotification.RegisterPushNotificationCallback;
import galnofen.android.pushnotification.RegisterPushNotificationCommand;
import galnofen.android.pushnotification.UnregisterPushNotificationCallback;
import galnofen.android.takeover.Takeovers;
import galnofen.android.virtualgood.FindVirtualGoodsCallback;
import galnofen.android.virtualgood.FindVirtualGoodsCommand;
import galnofen.android.virtualgood.PurchaseVirtualGoodCommand;
import galnofen.android.virtualgood.VirtualGood;
import galnofen.android.virtualgood.VirtualGoods;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static front end to Galnofen. It keeps the latest envars cargo and the virtual goods list, and
 * reports purchase failures through NSNotificationCenter.
 */
public class GalnofenWrapper {
	
	/**
	 * Held weakly so the wrapper does not keep an activity alive; get() returns null once the
	 * activity has been collected, and that null is passed on to AppEvents.report and purchase as
	 * is.
	 */
	private static WeakReference<Activity> _weakActivityRef = null;
	/**
	 * Created by the first getInstance call and reused after that.
	 */
	private static GalnofenWrapper s_instance = null;
	static String LOG_TAG = "GalnofenWrapper";
	/**
	 * Replaced by each DetectEnvarsCargoChangeCallback delivery; stays null until the first one,
	 * and getCargo returns it unchanged.
	 */
	private JSONObject _envarsCargo;
	/**
	 * Maps virtual good id to good. Null until a find succeeds, then replaced as a whole by each
	 * successful result rather than merged.
	 */
	Map<String, VirtualGood> _virtualGoodCache = null;
	private Boolean _bInitialized = false;
	
	// Notifications
    public static String GalnofenPurchaseProductPackageFailNotification = "GalnofenPurchaseProductPackageFailNotification";
	
	
	/**
	 * Protected so code outside the package goes through getInstance.
	 */
	protected GalnofenWrapper(){
	}
	
	/**
	 * Any static member that calls getInstance triggers init on first use: getCargo,
	 * purchaseProductPackage past its activity check, and the find callback. reportAppEvent and
	 * hasTakeover never call it.
	 */
	public static GalnofenWrapper getInstance(){
		if(s_instance == null){
			s_instance = new GalnofenWrapper();
			s_instance.init();
		}
		
		return s_instance;
	}
	
	/**
	 * _bInitialized is set only after every step, so a second call on the same instance does
	 * nothing and the callbacks are not added twice.
	 */
	void init(){
		if(!_bInitialized){
			// Add Callbacks
			Callbacks.add(new Callback[]{new DetectEnvarsCargoChangeCallback() {
				@Override
				public void onDetectEnvarsCargoChange(JSONObject envarsCargo) {
					Log.d(LOG_TAG, "onDetectEnvarsCargoChange");
					_envarsCargo = envarsCargo;
				}
			}});
			
			Callbacks.add(new Callback[]{new ReportAppEventCallback() {
				@Override
				public void onReportAppEvent(String appEventName, Map<String, String> appEventData, Activity activity, CallbackContext callbackContext) {
					Log.d(LOG_TAG,"onReportAppEvent:" + appEventName);
					// Post the appEvent notification
					// Convert appEventData to JSONObject
					JSONObject obj = new JSONObject();
					// A put that throws JSONException is logged and skipped, and the remaining
					// entries are still copied.
					for (Iterator<Map.Entry<String, String>> it = appEventData.entrySet().iterator(); it.hasNext(); ) {
					    Map.Entry<String, String> entry = it.next();
					    try {
							obj.put(entry.getKey(), entry.getValue());
						} catch (JSONException e) {
							Log.w(LOG_TAG,"Invalid format for App Event Callback" + e.toString());
						}
					}
					
					// The notification name is the app event name itself, so observers subscribe
					// by event name. The object is the activity Galnofen passed in.
					NSNotificationCenter.defaultCenter().postNotification(appEventName, activity, obj);
				}
			}});
			
			
			Callbacks.add(new Callback[]{new RegisterPushNotificationCallback(){
			    @Override
			    public void onRegisterPushNotification(
			        String registrationId,
			        PushNotificationServiceProvider serviceProvider,
			        GalnofenException exception
			    ) {
			        // A null exception means the call succeeded.
			        if(exception == null)
			        	Log.d(LOG_TAG,"onRegisterPushNotification. Registration id:" + registrationId);
			        else
			        	Log.e(LOG_TAG,"onRegisterPushNotification Failed. " + exception.toString());
			    }
			}});
			
			Callbacks.add(new Callback[]{new UnregisterPushNotificationCallback(){
			    @Override
			    public void onUnregisterPushNotification(
			    	String registrationId,
			        PushNotificationServiceProvider serviceProvider,
			        GalnofenException exception
			    ){
			        if(exception == null)
			        	Log.d(LOG_TAG,"onUnregisterPushNotification. Registration id:" + registrationId);
			        else
			        	Log.e(LOG_TAG,"onUnregisterPushNotification Failed. " + exception.toString());
			    }
			}});

			Callbacks.add(new Callback[]{new OpenPushNotificationCallback(){
			    @Override
			    public void onOpenPushNotification(JSONObject data){
			        Log.d(LOG_TAG,"onOpenPushNotification. Data: " + data.toString());
			    }
			}});
			
			// Register for pushNotification
			RegisterPushNotificationCommand registerCommand = PushNotifications.registerDevice();
			
			// On a null command only an error is logged; init still marks itself done, so later
			// getInstance calls do not retry registration.
			if(registerCommand != null){
				Log.d(LOG_TAG,"Registering for push notifications. installId: " + DeviceIdentifiers.getInstallationId().getId());
				registerCommand.execute();
			}else{
				Log.e(LOG_TAG, "Failed to register for push notifications. RegisterPushNotificationCommand was null");
			}
			
			
			_bInitialized = true;
		}
	}
	
	/**
	 * Replaces any earlier reference.
	 */
	public static void setActivityRef(Activity activity){
		_weakActivityRef  = new WeakReference<Activity>(activity);
	}
	
	public Map<String, VirtualGood> getVirtualGoodCache(){
		return _virtualGoodCache;
	}
	
	/**
	 * Same as passing null params, so no parameters are set on the command.
	 */
	public static void reportAppEvent(String appEvent){
		GalnofenWrapper.reportAppEvent(appEvent, null);
		
	}
	public static void reportAppEvent(String appEvent, Map<String, String> eventParams){
		
		// Without an activity reference the event is dropped.
		if(_weakActivityRef == null){
			Log.e("GalnofenWrapper", "Activity Reference not set");
			return;
		}
		
		ReportAppEventCommand reportAppEventCommand = AppEvents.report(appEvent, _weakActivityRef.get());
		
		if(eventParams != null){
			// Passes a copy, so later changes to the caller's map do not reach the command.
			reportAppEventCommand.setParameters(new HashMap<String, String>(eventParams));
		}
		
		reportAppEventCommand.execute();
	}
	
	
	public static void queryProductPackage(){
		Log.d("GalnofenWrapper", "queryProductPackage ");
		// A null command means nothing is queried, and the existing cache stays as it is.
		FindVirtualGoodsCommand virtualGoodCommand = VirtualGoods.find();
		
		if(virtualGoodCommand == null){
			return;
		}
		
		virtualGoodCommand.setCallback(new FindVirtualGoodsCallback() {
		    @Override
		    public void onFindVirtualGoods(
		        List<VirtualGood> virtualGoods,
		        CallbackContext callbackContext,
		        GalnofenException exception
		    ) {
		    	Log.d("GalnofenWrapper", "onFindVirtualGoods");
		    	Map<String, VirtualGood> newCache = new HashMap<String, VirtualGood>();
		    	
		        // On error the old cache is kept. On success duplicate ids keep the later good:
		        // ids a, b, a give two entries, with the second a.
		        if (exception == null) {
		        	for(VirtualGood vG : virtualGoods){
		        		newCache.put(vG.getVirtualGoodId(), vG);
		        	}
		        	
		        	// reset the cache
		        	getInstance()._virtualGoodCache = newCache;
		        }
		    }
		});
		
		// Results arrive through the callback above; purchaseProductPackage only sees goods after
		// that callback has stored them.
		virtualGoodCommand.execute();
	}
	
	public static JSONObject getCargo(){
		return getInstance()._envarsCargo;
	}
	
	public static boolean hasTakeover(String takeoverId)
	{
		Log.i("GalnofenWrapper", "hasTakeover " + takeoverId);
		// True when at least one instance of the takeover is available.
		return Takeovers.checkAvailability(takeoverId).getAvailableCount() > 0;
	}
	
	public static void purchaseProductPackage(String productPackageID)
	{
		if(_weakActivityRef == null){
			Log.e("GalnofenWrapper", "Activity Reference not set");
			return;
		}
		
		Log.i("GalnofenWrapper", "Purchase package " + productPackageID);
		// Find the correct package from ProductPackage list
		
		if(getInstance()._virtualGoodCache == null || !getInstance()._virtualGoodCache.containsKey(productPackageID)){
			Log.i("GalnofenWrapper", "No " + productPackageID + " found for Purchase package");
			NSNotificationCenter.defaultCenter().postNotification(GalnofenPurchaseProductPackageFailNotification, GalnofenWrapper.getInstance(), null);
			return;
		}
		
		VirtualGood targetVirtualGood = getInstance()._virtualGoodCache.get(productPackageID);
		
		// Covers a key that is present but mapped to null.
		if(targetVirtualGood == null){
			Log.i("GalnofenWrapper", "Package " + productPackageID + " is null for Purchase package");
			NSNotificationCenter.defaultCenter().postNotification(GalnofenPurchaseProductPackageFailNotification, GalnofenWrapper.getInstance(), null);
			return;
		}
		
		// The purchaseRequested event is reported just before execute and only when a command came
		// back; a null command posts nothing.
		PurchaseVirtualGoodCommand purchaseCommand = targetVirtualGood.purchase(_weakActivityRef.get());
		
		if(purchaseCommand != null){
			reportAppEvent("galnofen:iap:purchaseRequested");
			purchaseCommand.execute();
		}
	}
}
