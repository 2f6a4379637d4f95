// Stand-in for the bundled SDK's core: boots, reads the game's configuration, loads the plugins and serves them.
package galnofen.android.impl;

import galnofen.android.messaging.impl.MessageCenter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import galnofen.android.AgeRating;
import galnofen.android.CallbackContext;
import galnofen.android.Configuration;
import galnofen.android.DetectEnvarsCargoChangeCallback;
import galnofen.android.DeviceIdentifier;
import galnofen.android.appevent.ReportAppEventCallback;
import galnofen.android.impl.api.ApiHandlerRegistry;
import galnofen.android.impl.api.ApiManager;
import galnofen.android.impl.method.MethodHandlerRegistry;
import galnofen.android.impl.method.handlers.ActionMethodHandler;
import galnofen.android.impl.optout.ChildSafe;
import galnofen.android.impl.optout.OptOut;
import galnofen.android.impl.plugin.BasePlugin;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.impl.serializer.SerializerManager;
import galnofen.android.impl.services.CheckList;
import galnofen.android.impl.task.TaskRunner;
import galnofen.android.impl.util.JsonHelper;
import galnofen.android.impl.util.Logger;
import galnofen.android.impl.vars.ModvarsManager;

import org.json.JSONObject;

public class GalnofenCore implements GalnofenServices, GalnofenContext {

    /** Application meta-data naming the game's Configuration class. */
    public static final String CONFIGURATION_KEY = "galnofen.android.configuration";
    private static final Logger LOGGER = new Logger(GalnofenCore.class);
    private static GalnofenCore core;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CallbackCenter callbackCenter = new CallbackCenter();
    private final ActivityLifecycleHandler activityLifecycleHandler = new ActivityLifecycleHandler();
    private final MethodHandlerRegistry methodHandlerRegistry = new MethodHandlerRegistry();
    private final ApiHandlerRegistry apiHandlerRegistry = new ApiHandlerRegistry();
    private final SerializerManager serializerManager = new SerializerManager();
    private final ModvarsManager modvarsManager = new ModvarsManager();
    private final OptOut optOut = new OptOut(this);
    private final TaskRunner taskRunner = new TaskRunner();
    private final DownloadManager downloadManager = new DownloadManager();
    private final Map<String, BasePlugin> plugins = new LinkedHashMap<String, BasePlugin>();
    private final Map<String, JSONObject> envars = new HashMap<String, JSONObject>();
    private Context context;
    private Store store;
    private AppTracker appTracker;
    private DeviceIdentifiers deviceIdentifiers;
    private NetworkStatusHandler networkStatusHandler;
    private CheckList checkList;
    private ApiManager apiManager;
    private Configuration configuration;
    private AgeRating ageRating;
    private JSONObject bundle = new JSONObject();
    private boolean started;

    public static synchronized GalnofenCore get() {
        if (core == null) {
            core = new GalnofenCore();
        }
        return core;
    }

    public synchronized void boot(Context ctx) {
        if (context != null) {
            return;
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        store = new Store(context);
        appTracker = new AppTracker(store);
        deviceIdentifiers = new DeviceIdentifiers(context, store);
        networkStatusHandler = new NetworkStatusHandler(context, callbackCenter);
        checkList = new CheckList(store);
        apiManager = new ApiManager(this);
        MessageCenter.register(this);
        for (String method : ActionMethodHandler.METHODS) {
            methodHandlerRegistry.registerMethodHandler(new ActionMethodHandler(method, this));
        }
        // The game makes its configuration readable only after boot returns: start on the next
        // turn of the main looper at the latest.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ensureStarted();
            }
        });
    }

    /**
     * Reads the configuration named in the manifest and loads the preloaded plugins, once. False
     * while the game's configuration cannot be read yet.
     */
    public synchronized boolean ensureStarted() {
        if (started || context == null) {
            return started;
        }
        try {
            if (configuration == null) {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                configuration = (Configuration) Class.forName(info.metaData.getString(CONFIGURATION_KEY)).getDeclaredConstructor().newInstance();
            }
            bundle = new JSONObject(configuration.getBundleConfiguration());
            ageRating = configuration.getAgeRating();
        } catch (Exception e) {
            LOGGER.d("Configuration not readable yet: " + e);
            return false;
        }
        started = true;
        for (String name : pluginNames()) {
            Class<?> c = pluginClass(name);
            if (c == null) {
                plugins.put(name, null);
            } else if (c.getAnnotation(Plugin.class).preload()) {
                create(name, c);
            }
        }
        callbackCenter.getSystemCallback(EnvarsLifecycleCallback.class).onEnvarsLoad();
        // Delivered like a server answer, after the game has registered its callbacks.
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject cargo = bundle.optJSONObject("cargo");
                callbackCenter.getCallback(DetectEnvarsCargoChangeCallback.class).onDetectEnvarsCargoChange(cargo != null ? cargo : new JSONObject());
            }
        });
        return true;
    }

    /** The configured plugin of that name if it implements type and is enabled; created on first need. */
    public synchronized <T> T getPlugin(String name, Class<T> type) {
        if (!ensureStarted() || name == null) {
            return null;
        }
        if (!plugins.containsKey(name)) {
            Class<?> c = pluginNames().contains(name) ? pluginClass(name) : null;
            plugins.put(name, c != null ? create(name, c) : null);
        }
        BasePlugin p = plugins.get(name);
        return type.isInstance(p) && p.isEnabled() ? type.cast(p) : null;
    }

    public <T> List<T> getPlugins(Class<T> type) {
        List<T> list = new ArrayList<T>();
        for (String name : pluginNames()) {
            T p = getPlugin(name, type);
            if (p != null) {
                list.add(p);
            }
        }
        return list;
    }

    public synchronized JSONObject getEnvars(String name) {
        JSONObject e = envars.get(name);
        if (e == null) {
            e = pluginConfig(name).optJSONObject("envars");
        }
        return e != null ? e : new JSONObject();
    }

    public JSONObject getFeatureParams(String name, String feature) {
        JSONObject features = pluginConfig(name).optJSONObject("features");
        return features != null ? features.optJSONObject(feature) : null;
    }

    public JSONObject getBundle() {
        ensureStarted();
        return bundle;
    }

    public CallbackCenter getCallbackCenter() {
        return callbackCenter;
    }

    /** An internal app event: only the plugins hear it. */
    public void emit(String eventName, Map<String, String> params) {
        if (ensureStarted()) {
            callbackCenter.getSystemCallback(ReportAppEventCallback.class).onReportAppEvent(eventName,
                    params != null ? params : new HashMap<String, String>(), activityLifecycleHandler.getCurrentActivity(), new CallbackContext());
        }
    }

    private List<String> pluginNames() {
        List<String> names = new ArrayList<String>();
        JSONObject list = bundle.optJSONObject("plugins");
        if (list != null) {
            for (Iterator<String> it = list.keys(); it.hasNext();) {
                names.add(it.next());
            }
        }
        return names;
    }

    private JSONObject pluginConfig(String name) {
        JSONObject list = bundle.optJSONObject("plugins");
        JSONObject conf = list != null ? list.optJSONObject(name) : null;
        return conf != null ? conf : new JSONObject();
    }

    // Key "googleiap" names galnofen.android.impl.plugins.GoogleiapPlugin. Gated by its @Plugin
    // (API level, third-party SDK present) and, for a child-directed app, by @ChildSafe.
    private Class<?> pluginClass(String name) {
        try {
            Class<?> c = Class.forName("galnofen.android.impl.plugins." + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Plugin");
            Plugin a = c.getAnnotation(Plugin.class);
            if (a == null || Build.VERSION.SDK_INT < a.minimumOSVersion()
                    || (ageRating == AgeRating.Child && !c.isAnnotationPresent(ChildSafe.class))) {
                return null;
            }
            if (a.ensureExist().length() > 0) {
                Class.forName(a.ensureExist());
            }
            return c;
        } catch (Throwable t) {
            LOGGER.w("Plugin " + name + " is not available: " + t);
            return null;
        }
    }

    // Envars are the plugin's defaults overlaid by the bundled ones; a plugin whose init() throws is left out.
    private BasePlugin create(String name, Class<?> c) {
        BasePlugin plugin = null;
        try {
            BasePlugin p = (BasePlugin) c.getDeclaredConstructor().newInstance();
            JSONObject merged = p.getDefaultEnvars();
            merged = merged != null ? merged : new JSONObject();
            JsonHelper.mergeJSONObject(merged, pluginConfig(name).optJSONObject("envars"));
            envars.put(name, merged);
            p.init();
            callbackCenter.addSystem(p);
            plugin = p;
        } catch (Throwable t) {
            LOGGER.w("Plugin " + name + " left out", t);
        }
        plugins.put(name, plugin);
        return plugin;
    }

    private static String text(DeviceIdentifier id) {
        return id.isEmpty() ? "" : id.getId();
    }

    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return new PackageInfo();
        }
    }

    @Override
    public String getPackageName() {
        return context.getPackageName();
    }

    @Override
    public String getApplicationUserId() {
        return deviceIdentifiers.getInstallId().getId();
    }

    @Override
    public String getAppDeviceId() {
        return UUID.nameUUIDFromBytes((getPackageName() + text(deviceIdentifiers.getAndroidId())).getBytes()).toString();
    }

    @Override
    public JSONObject getExtraDataContext() {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("packageName", getPackageName());
        data.put("versionName", getPackageVersionName());
        data.put("versionCode", getPackageVersionCode());
        data.put("osVersion", Build.VERSION.SDK_INT);
        data.put("model", Build.MODEL);
        data.put("installId", getApplicationUserId());
        return new JSONObject(data);
    }

    @Override
    public JSONObject getExtraStringInterpolator() {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("installId", text(deviceIdentifiers.getInstallId()));
        values.put("androidId", text(deviceIdentifiers.getAndroidId()));
        values.put("phoneId", text(deviceIdentifiers.getTelephonyDeviceId()));
        return new JSONObject(values);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public DeviceIdentifiers getDeviceIdentifiers() {
        return deviceIdentifiers;
    }

    @Override
    public String getPackageVersionName() {
        return packageInfo().versionName;
    }

    @Override
    public int getPackageVersionCode() {
        return packageInfo().versionCode;
    }

    @Override
    public boolean isOnline() {
        return networkStatusHandler.getNetworkStatus().isOnline();
    }

    @Override
    public AgeRating getCurrentAgeRating() {
        return ageRating;
    }

    @Override
    public GalnofenContext getGalnofenContext() {
        return this;
    }

    @Override
    public ActivityLifecycleHandler getActivityLifecycleHandler() {
        return activityLifecycleHandler;
    }

    @Override
    public NetworkStatusHandler getNetworkStatusHandler() {
        return networkStatusHandler;
    }

    @Override
    public MethodHandlerRegistry getMethodHandlerRegistry() {
        return methodHandlerRegistry;
    }

    @Override
    public ApiHandlerRegistry getApiHandlerRegistry() {
        return apiHandlerRegistry;
    }

    @Override
    public ApiManager getApiManager() {
        return apiManager;
    }

    @Override
    public Store getStore() {
        return store;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public SerializerManager getSerializerManager() {
        return serializerManager;
    }

    @Override
    public ModvarsManager getModvarsManager() {
        return modvarsManager;
    }

    @Override
    public OptOut getOptOut() {
        return optOut;
    }

    @Override
    public AppTracker getAppTracker() {
        return appTracker;
    }

    @Override
    public CheckList getCheckList() {
        return checkList;
    }

    @Override
    public TaskRunner getTaskrunner() {
        return taskRunner;
    }

    @Override
    public DownloadManager getDownloadManager() {
        return downloadManager;
    }
}
