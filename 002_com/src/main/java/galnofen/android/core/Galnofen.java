package galnofen.android.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import galnofen.android.core.api.ApiManager;
import galnofen.android.core.api.concurrent.ApiThreadPoolExecutor;
import galnofen.android.core.banner.BannerSize;
import galnofen.android.core.concurrent.UnbounedThreadpoolExecutor;
import galnofen.android.core.configuration.Configuration;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.listener.Callbacks;
import galnofen.android.core.listener.GalnofenCallback;
import galnofen.android.core.mediation.Lifecycle;
import galnofen.android.core.mediation.MediationManager;
import galnofen.android.core.mediation.lifecycle.ActivityLifecycleParams;
import galnofen.android.core.mediation.lifecycle.ActivityResultLifecycleParams;
import galnofen.android.core.mediation.lifecycle.LifecycleParams;
import galnofen.android.core.messages.MessageType;
import galnofen.android.core.plugin.Listeners.AdListener;
import galnofen.android.core.plugin.Listeners.MessagesListener;
import galnofen.android.core.plugin.Listeners.OffersListener;
import galnofen.android.core.plugin.Listeners.TakeoverListener;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.plugin.interfaces.TakeoverPlugin;
import galnofen.android.core.services.Envars;
import galnofen.android.core.services.InstallationTracker;
import galnofen.android.core.services.Store;
import galnofen.android.core.ui.ForceShowTakeoverListener;
import galnofen.android.plugins.OffersPlugin;
import galnofen.android.plugins.VersionPlugin;
import galnofen.android.util.Logger;

import org.json.JSONObject;

/**
 * <div>
 * The core class to boot and manage the lifecycle of Galnofen SDK<br />
 *
 * After Galnofen is fully booted, most of Galnofen features are accessible.
 *
 * <h2>Getting started</h2>:
 * <p>To boot, Galnofen only requires {@link #boot(Context)}, for example,
 * <pre>
 * Context context = ...obtain normal context;
 * Galnofen.boot(context);
 * </pre>
 * 
 * For more details configuring your Galnofen project. Refer to {@link Configuration}, {@link #boot(Context)} and {@link #boot(Configuration, Context)}
 * <p>
 * For developer using {@link Activity}, please call {@link #onCreate(Activity)}, {@link #onStart(Activity)}, {@link #onPause(Activity)},
 * {@link #onStop(Activity)},{@link #onRestart(Activity)}, {@link #onResume(Activity)} and {@link #onDestroy(Activity)} </p>
 * </div>
 */
public class Galnofen implements GalnofenServices {
	/**
	 * Eager singleton behind every static entry point. The constructor is private, so this is the
	 * only instance, and it stays non-null even after purgeInstance().
	 */
	public static final Galnofen INSTANCE = new Galnofen();
	private static Logger log = new Logger(Galnofen.class);
	private GalnofenContext galnofenContext = null;
	private Handler callbackHandler;
	private ThreadPoolExecutor threadPoolExecutor;
	private Envars envars;
	private Store store;
	PluginManager pluginManager;
	MediationManager mediationManager;
	ApiManager apiManager;
	private TaskScheduler taskScheduler;
	private InstallationTracker installTracker;
	/**
	 * Created with the instance rather than in onBoot, so callbacks can be added before boot and
	 * survive purge().
	 */
	Callbacks callbacks = new Callbacks();
	
	private Galnofen() {
	}
	
	/**To be used with custom ads only.
	 * @see GalnofenCallback#onCustomAdDisplay
	 */
	public static void actionComplete(String adCode) {
		// A null adCode and an unbooted instance both end up as logged warnings; nothing is thrown
		// to the caller.
		try {
			if (adCode==null) {
				throw new GalnofenException("actionKey null");
			}
			INSTANCE.getMediationManager().actionComplete(adCode);
		} catch (Exception e) {
			log.w(e);
		}
	}
	
	/**
	 * Add a callback be notified of Galnofen Lifecycle processing <br />
	 * Multiple callbacks can be added at once<br />
	 * If no callbacks are needed, please use galnofen.android.core.listener.GalnofenAdapter GalnofenAdpater
	 * to eliminate boiler plate code.
	 * @param callback
	 */
	public static void addCallback(GalnofenCallback callback) {
		INSTANCE.getCallbacks().addCallback(callback);
	}

	
	/**
	 * Events arriving before boot are dropped without notice, and broadcast failures are only
	 * logged at debug level.
	 */
	private static void boardcastLifecycle(Lifecycle lifecycle, LifecycleParams params) { 
		try {
			if (INSTANCE.getMediationManager()!=null && INSTANCE.isBoot())
				INSTANCE.getMediationManager().boardcastActivityLifecycle(lifecycle, params);
		} catch (Exception e) {
			log.d(e);
		}
	}
	/**
	 * Boot Galnofen SDK with simple context ,<br />
	 * the {@link Configuration} will be Instantiate from AndroidManifest defined metadata
	 * and Packages must be delivered as Assets Resources in APK file.<br /><br />
	 * 
	 * For these key/value, please refer to {@link Configuration#ApiKey}, {@link Configuration#BundleConfiguration} <br /><br />
	 * 
	 * @param context Caution: The context to be supply has to be the ApplicationContext
	 * otherwise memory leak can occur.
	 * @see Context#getApplicationContext()
	 */
	public static void boot(final Context context) {
		boot(context, null);
	}
	
	/**
	 * @param context Caution: The contextto be supply has to be the ApplicationContext 
	 * otherwise memory leak can occur.
	 * @param apikey
	 */
	public static void boot(Context context, String apikey) {
		boot(null, context, apikey);
	}
	
	
	/**Boot Galnofen SDK with the packages refers to Assets OS
	 * @param configuration
	 * @param context Caution: The context to be supply has to be the ApplicationContext 
	 * otherwise memory leak can occur.
	 * @see Context#getApplicationContext()
	 */
	public static void boot(Configuration configuration, Context context) {
		boot(configuration, context, null);
	}
	
	/**Boot Galnofen SDK with the packages refers to Assets OS
	 * @param configuration null if Galnofen is to detects the default configuration
	 * @param context Caution: The context to be supply has to be the ApplicationContext 
	 * otherwise memory leak can occur.
	 * @see Context#getApplicationContext()
	 */
	public static void boot(Configuration configuration, Context context, final String overrideApiKey) {
		// A second boot is a no-op while booted; call purgeInstance() first to boot with a
		// different configuration.
		if (!INSTANCE.isBoot()) {
			INSTANCE.onBoot(configuration, context, overrideApiKey);
			log.d("Galnofen Loaded");
		}
	}
	
	/**obtain current messages if any to be displayed, which requires {@link Galnofen#boot(Context)} first<br />
	 * callback will be notified with message, or onMessageFailed
	 * @param listener the listener to be notify for messages
	 * @param typesOfMessage
	 */
	public static void checkMessages(MessagesListener listener, MessageType... typesOfMessage) {
		try {
			// Every failure, including an unbooted instance with no mediation manager, is reported
			// to a non-null listener as onMessagesFailed.
			INSTANCE.getMediationManager().checkMessages(listener, typesOfMessage);
		} catch (Exception e) {
			log.d(e);
			if (listener!=null)
				listener.onMessagesFailed(new GalnofenException("failed to check message"));
		}
	}

	private void checkReferral() {
		installTracker.schedule(this, getPluginManager());
	}
	
	public static void checkVersionUpdate(final Activity activity) {
		try {
			if (activity == null) {
				throw new GalnofenException("activity null");
			}
			// Posted to the boot thread's handler. When not booted the handler is null, and the
			// resulting exception is only logged.
			INSTANCE.getCallbackHandler().post(new Runnable() {
				@Override
				public void run() {
					try {
						((VersionPlugin) Galnofen.INSTANCE.getPluginManager().getPlugin("version")).checkVersion(activity);
					} catch (Exception ex) {
						log.d(ex);
					}
				}
			});
		} catch (Exception e) {
			log.d(e);
		}
	}
	
	/**
	 * Obtain the specific Galnofen Callback to be notified of
	 * @return the registered callback of the given class
	 */
	@SuppressWarnings("unchecked")
	public static <T extends GalnofenCallback> T getCallback(Class<? extends GalnofenCallback> clz) {
		// The unchecked cast lets the caller choose T; a T that does not match the stored callback
		// fails with ClassCastException at the call site.
		return (T) INSTANCE.getCallbacks().getCallback(clz);
	}
	
	private Callbacks getCallbacks() {
		return callbacks;
	}
	
	/**obtain the JSONObject pertaining offers, instead of using provided UI
	 * 
	 * @return the offers, or an empty JSONObject on failure
	 */
	public static JSONObject getOffers() {
		// Never returns null; on failure the caller gets an empty object.
		JSONObject result;
		try {
			result = ((OffersPlugin)Galnofen.INSTANCE.getPluginManager().getPlugin("offers")).getOffers();
		} catch (Exception e) {
			log.d(e);
			result = new JSONObject();
		}
		return result;
	}
	
	/**
	 * @return true if has callback, false otherwise
	 */
	public static boolean hasCallback(Class<? extends GalnofenCallback> clz) {
		return INSTANCE.getCallbacks().hasCallback(clz);
	}
	/**
	 * boolean checks if Customer Support is available
	 * @return true otherwise false
	 */
	public static boolean hasCustomerSupport() {
		return hasTakeover("customersupport");
	}
	/**
	 * boolean checks if More Apps is available
	 * @return true otherwise false
	 */
	public static boolean hasMoreApps() {
		return hasTakeover("moreapps");
	}
	/**
	 * boolean checks if Offers is available
	 * @return true otherwise false
	 */
	public static boolean hasOffers() {
		boolean result = false;
		try {
			// True only for a non-empty feed; a missing plugin, an unbooted instance or any other
			// failure yields false.
			result = (((OffersPlugin)Galnofen.INSTANCE.getPluginManager().getPlugin("offers")).getFeed().length() > 0 ? true: false);
		} catch (Exception e) {
			log.d(e);
		}
		return result;
	}
	
	/**
	 * Looks for settings under the top-level envars key first, then under galnofen.plugins.<name>.
	 * Returns false when neither exists, when the plugin is unavailable or disabled, or on any
	 * exception, such as not being booted.
	 */
	private static boolean hasTakeover(String takeover) {
		boolean result = false;
		try {
			JSONObject settings = INSTANCE.getEnvars().getEnvars().optJSONObject(takeover);
			if ( settings ==null) {
				JSONObject galnofen = INSTANCE.getEnvars().getEnvars().optJSONObject("galnofen");
				if (galnofen!=null) {
					JSONObject plugins = galnofen.optJSONObject("plugins");
					if (plugins!=null) {
						settings = plugins.optJSONObject(takeover);
					}
				}
			}
			if (settings!=null) {
				TakeoverPlugin takeoverPlugin = (TakeoverPlugin) INSTANCE.getPluginManager().getPlugin(takeover);
				if (takeoverPlugin.isAvailable("", "") && takeoverPlugin.isEnabled())
					result = true;
			}
		} catch (Exception e) {	}
		return result;
	}
	
	
	/**
	 * @return True if Galnofen has been booted, otherwise false
	 */
	public static boolean isReady(){
		return INSTANCE.isBoot();
	}

	
	/** Load an Ads for display when the Activity is ready, if Banner is throttled, it will automatically be retried using parameters obtainable from Galnofen server
	 * @param adCode the ID of Ads to get from Galnofen as defined in your placement in Galnofen dashboard
	 * @param adListener AdListener to be notify with during Ads loading or Failure.
	 * @param activity the activity to attach this adCode to, revised to use Activity so as to handle Configuration changes.
	 */
	public static void loadAd(final String adCode, final AdListener adListener, final Activity activity) {
		try {
			MediationManager mediationManager = INSTANCE.getMediationManager();
			// Only xlarge screens get 720x120 banners; large and smaller screens get 320x50. A
			// null activity throws here and is reported as a banner failure.
			boolean isLargeScreen = ((activity.getResources().getConfiguration().screenLayout& android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) == android.content.res.Configuration.SCREENLAYOUT_SIZE_XLARGE); 
			if (isLargeScreen)
				mediationManager.loadAd(BannerSize.Size720x120, adCode, adListener, activity);
			else			
				mediationManager.loadAd(BannerSize.Size320x50, adCode, adListener, activity);
		} catch (Exception e) {
			log.d(e);
			if (adListener!=null)
				adListener.onBannerFailed("failed to loadAd");
		}
	}
	
	/**load the top priority ads from server when the Activity is ready, if Banner is throttled, it will automatically be retried using parameters obtainable from Galnofen server
	 * @param bannerSize the banner size as supported by Galnofen
	 * @param adCode the placement code to retrieve in Galnofen Dashboard
	 * @param adListener AdListener to be notified with
	 * @param activity the activity to attach this adCode to, revised to use Activity so as to handle Configuration changes.
	 */
	public static void loadAd(final BannerSize bannerSize, final String adCode, final AdListener adListener, final Activity activity) {
		try {
			INSTANCE.getMediationManager().loadAd(bannerSize, adCode, adListener, activity);
		} catch (Exception e) {
			log.d(e);
			if (adListener!=null)
				adListener.onBannerFailed("failed to loadAd");
		}
	}
	
	/** Load an Ad for Takeover display when the Activity is ready, {@link TakeoverListener} for details
	 * @param adCode the ID of Ads to get from Galnofen as defined in your placement in Galnofen dashboard
	 * @param adUnit the takeover listener match the placement code to be notified of
	 * @param activity the activity to attach this adCode to, revised to use Activity so as to handle Configuration changes.
	 */
	public static void loadTakeover(final String adCode, final TakeoverListener adUnit, final Activity activity) {
		// Not wrapped in try. Exceptions from the mediation manager reach the caller, and adUnit
		// must be non-null when not booted.
		if (INSTANCE.isBoot() && INSTANCE != null) 
			INSTANCE.getMediationManager().loadTakeover(adCode, adUnit, activity);
		else {
			adUnit.didFailedToLoadTakeover();
			log.w("Muenris instance is purged or null.");
		}
			
	}
	
	/**
	 * Log the end of session of the application.
	 * @param context The Activity context to attach this to
	 */
	public static void logEndSession(final Context context) {
		try {
			INSTANCE.getMediationManager().logSession(context, false);
		} catch (Exception e) {
			log.d(e);
		}
	}
	
	/**
	 * log an event name together with parameters
	 * @param eventName
	 * @param params
	 */
	public static void logEvent(final String eventName, final Map<String, String> params) {
		try {
			// A null params map is replaced with an empty one, so mediation always receives a map.
			if (params!=null)
				INSTANCE.getMediationManager().logEvent(eventName, params);
			else
				INSTANCE.getMediationManager().logEvent(eventName, new HashMap<String, String>());
		} catch (Exception e) {
			log.d(e);
		}
	}
	
	/**
	 * Log the start of session of the application, please call this in onStart.
	 * @param context The Activity to attach this to
	 */
	public static void logStartSession(final Context context) {
		try {
			INSTANCE.getMediationManager().logSession(context, true);
		} catch (Exception e) {
			log.d(e);
		}
	}
	
	/**
	 * hook onActivityResult event to Galnofen
	 * @param activity the Activity to be attached the event to
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		boardcastLifecycle(Lifecycle.onActivityResult, new ActivityResultLifecycleParams(activity, requestCode, resultCode, data));
	}
	
	/**
	 * hook onCreate event to Galnofen
	 * @param activity the activity to be attached the event to 
	 */
	public static void onCreate(final Activity activity) {
		// The first onCreate boots with the Activity as context before broadcasting, so the
		// onCreate event already reaches mediation. Later calls only broadcast.
		boot(activity);
		boardcastLifecycle(Lifecycle.onCreate, new ActivityLifecycleParams(activity));
	}
	
	/**
	 * hook onDestroy event to Galnofen
	 * @param activity the Activity to be attached the event to
	 */
	public static void onDestroy(final Activity activity) {
		boardcastLifecycle(Lifecycle.onDestroy, new ActivityLifecycleParams(activity));
	}
	
	/**
	 * hook onPause event to Galnofen
	 * @param activity the Activity to be attached the event to
	 */
	public static void onPause(final Activity activity) {
		boardcastLifecycle(Lifecycle.onPause, new ActivityLifecycleParams(activity));
	}
		
	/**
	 * hook onRestart event to Galnofen
	 * @param activity the Activity to be attached the event to
	 */
	public static void onRestart(final Activity activity) {
		boardcastLifecycle(Lifecycle.onRestart, new ActivityLifecycleParams(activity));
	}
	
	/**
	 * hook onResume event to Galnofen
	 * @param activity the Activity to be attached the event to
	 */
	public static void onResume(final Activity activity) {
		boardcastLifecycle(Lifecycle.onResume, new ActivityLifecycleParams(activity));
		// Runs the referral check on every resume once booted, not just the first.
		if (INSTANCE!=null && INSTANCE.isBoot())
			INSTANCE.checkReferral();
	}
	
	/**
	 * hook onStart event to Galnofen
	 * @param activity the Activity to be attached the event to
	 */
	public static void onStart(final Activity activity) {
		boardcastLifecycle(Lifecycle.onStart, new ActivityLifecycleParams(activity));
	}
	
	/**
	 * hook onStop event to Galnofen
	 * @param activity the Activity to be attached the event to
	 */
	public static void onStop(final Activity activity) {
		boardcastLifecycle(Lifecycle.onStop, new ActivityLifecycleParams(activity));
	}
	
	/**
	 * The scheduler is cancelled before the pool it was built on is shut down. galnofenContext is
	 * cleared last, so if an earlier step throws, isBoot() stays true. installTracker and
	 * callbacks are never cleared here.
	 */
	private void purge() {
		callbackHandler = null;
		taskScheduler.cancel();
		taskScheduler.purge();
		taskScheduler = null;
		threadPoolExecutor.shutdown();
		threadPoolExecutor.purge();
		store = null;
		apiManager.purge();
		apiManager = null;
		envars = null;
		pluginManager = null;
		mediationManager = null;
		galnofenContext = null;		
	}
	
	/**
	 * release references by current instance, you generally call this before another Galnofen instance bootstrap
	 */
	public static void purgeInstance() {
		// Does nothing when not booted, and any exception is only logged, so a partial purge is
		// silent.
		try {
			if (INSTANCE.isBoot())
				INSTANCE.purge();
		} catch (Exception e) {
			log.d(e);
		}
	}
	
	/**
	 * remove a notification callback from an instance
	 * @param callback
	 */
	public static void removeCallback(GalnofenCallback callback) {
		INSTANCE.getCallbacks().removeCallback(callback);
	}
	
	/**
	 * set the logging Level of Galnofen SDK
	 * @param level the level to apply
	 */
	public static void setLogLevel(Constants.LogLevel level) {
		Logger.setLogLevel(level);
	}
	
	/**
	 * Display CustomerSupport UI
	 * 
	 * @param activity activity to be attached to
	 */
	public static void showCustomerSupport(final Activity activity) {
		try {
			// The null check applies only when customer support is available; otherwise the task
			// is posted anyway. Failures inside the task are discarded without logging.
			if (hasCustomerSupport() && activity == null) {
				throw new GalnofenException("activity null");
			}
			INSTANCE.getCallbackHandler().post(new Runnable() {
				@Override
				public void run() {
					try {
						((TakeoverPlugin) Galnofen.INSTANCE.getPluginManager().getPlugin("customersupport")).loadTakeover("", new ForceShowTakeoverListener(), activity);
					} catch (Exception ex) {
					}
				}
			});
		} catch (Exception e) {
			log.d(e);
		}
	}
	
	/**
	 * display MoreApps if it is available
	 * <p>required instance availability</p>
	 * @param activity
	 */
	public static void showMoreApps(final Activity activity) {
		try {
			// Does nothing when more apps is unavailable, so a null activity is tolerated in that
			// case.
			if (hasMoreApps()) {
				if (activity == null) {
					throw new GalnofenException("activity null");
				}
				INSTANCE.getCallbackHandler().post(new Runnable() {
					@Override
					public void run() {
						try {
							((TakeoverPlugin) Galnofen.INSTANCE.getPluginManager().getPlugin("moreapps")).loadTakeover("", new ForceShowTakeoverListener(), activity);
						} catch (Exception ex) {
							log.d(ex);
						}
					}
				});
			}
		} catch (Exception e) {
			log.d(e);
		}
	}
	
	/**
	 * display Offers without verifying galnofen dashboard setting availability
	 * <p>required instance availability</p>
	 * @param adUnit
	 * @param activity
	 */
	public static void showOffers(final OffersListener adUnit, final Activity activity) {
		// There is no availability check; any failure, including not being booted, is reported
		// through didFailedToLoadTakeover on a non-null adUnit.
		try {
			((OffersPlugin)INSTANCE.getPluginManager().getPlugin("offers")).showOffers(adUnit, activity);
		} catch (Exception e) {
			log.d(e);
			if (adUnit!=null)
				adUnit.didFailedToLoadTakeover();
		}
	}

	@Override
	public ApiManager getApiManager() {
		return apiManager;
	}

	@Override
	public Handler getCallbackHandler() {
		return callbackHandler;
	}

	@Override
	public Envars getEnvars() {
		return envars;
	}

	

	public MediationManager getMediationManager() {
		return mediationManager;
	}

	/**Get the current GalnofenContext instance backing this GalnofenServices <br>
	 *Note: DO NOT MODIFY the context
	 * @return null if Galnofen instance is not booted
	 */
	public GalnofenContext getGalnofenContext() {
		return galnofenContext;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public Store getStore() {
		return store;
	}	
	@Override
	public TaskScheduler getTaskScheduler() {
		return taskScheduler;
	}

	@Override
	public ThreadPoolExecutor getThreadPoolExecutor() {
		return threadPoolExecutor;
	}

	/**
	 * Booted means a context is held. onBoot assigns galnofenContext first and clears it again if a
	 * later step fails, so a failed boot is not reported as booted and the next boot tries again.
	 */
	public boolean isBoot() {
		return galnofenContext != null 
				&& galnofenContext.getConfiguration() != null;
	}
	
	
	/**
	 * Order matters: Store and ApiManager need galnofenContext, Envars needs store, apiManager and
	 * taskScheduler, and MediationManager is built only after envars and plugins are initialised.
	 * Any exception is logged, not rethrown, and galnofenContext is cleared so isBoot() stays false;
	 * other fields assigned before it stay set.
	 */
	public void onBoot(final Configuration configuration, final Context context, final String overrideApiKey) {
		try {
			if (configuration == null) {
				galnofenContext = new GalnofenContextImpl(context);
			} else {
				galnofenContext = new GalnofenContextImpl(context, configuration);
			}
			// A Handler created without a Looper binds to the calling thread's Looper, so boot
			// must run on a thread that has one. Runnables posted by checkVersionUpdate,
			// showCustomerSupport and showMoreApps run on that thread.
			callbackHandler = new Handler();
			threadPoolExecutor = new UnbounedThreadpoolExecutor(4, 10, 30L, TimeUnit.SECONDS);
			// The scheduler is built on the shared pool, so the pool must exist first.
			taskScheduler = new TaskScheduler(threadPoolExecutor);
			store = new Store(galnofenContext);
			store.init();
		
			apiManager = new ApiManager(new ApiThreadPoolExecutor(2, 4, 10L, 30L, TimeUnit.SECONDS), galnofenContext);
			apiManager.prestartCoreThread();
			envars = new Envars(store, apiManager, galnofenContext, taskScheduler);
			pluginManager = new PluginManager(galnofenContext, this);
			envars.init();
			pluginManager.init();
			mediationManager = new MediationManager(pluginManager, envars);
			
			// Scheduled once here and again on every onResume after boot, through checkReferral().
			installTracker = new InstallationTracker(galnofenContext.getContext());
			installTracker.schedule(this, pluginManager);
		} catch (Exception e) {
			log.e(e);
			galnofenContext = null;
		}
		
	}
	
}
