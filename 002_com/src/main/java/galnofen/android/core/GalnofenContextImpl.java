/*
 * Holds the application Context and a Configuration, and answers device, build, package and
 * network queries for the rest of the SDK, mostly by reading Android system services or Build
 * constants on each call. The one-argument constructor derives the configuration from the context
 * through GalnofenConfiguration, and both constructors throw when it comes out null, so a
 * constructed instance always has a configuration, which is what Galnofen.isBoot checks. Manifest
 * metadata is read once and cached. The authorization flag starts true, and deauthorizeApp is the
 * only method here that changes it.
 */
package galnofen.android.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.core.configuration.Configuration;
import galnofen.android.core.configuration.GalnofenConfiguration;
import galnofen.android.core.configuration.GalnofenMode;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.services.DeviceId;
import galnofen.android.core.services.Store;
import galnofen.android.util.ApplicationMetadataHelper;
import galnofen.android.util.Logger;

import org.odinmobile.android.ODIN;

public class GalnofenContextImpl implements GalnofenContext {
	private static final Logger log = new Logger(GalnofenContextImpl.class);
	private Bundle metadata;
	/**
	 * Starts with no value, so getExtraApiParams returns null until something sets it.
	 */
	private AtomicReference<String> extraApiParams = new AtomicReference<String>();
	private final Context context;
	private final Configuration configuration;
	private final DeviceId deviceId;
	private boolean isApplicationAuthorized;
	
	public GalnofenContextImpl(Context context) throws GalnofenException {
		this(context, new GalnofenConfiguration(context).getConfiguration());
	}
	public GalnofenContextImpl(Context context, Configuration configuration) throws GalnofenException {
		this.context = context;
		this.configuration = configuration;
		// The check runs before the DeviceId is built, so a missing configuration fails without
		// creating a Store.
		if (configuration == null) {
			throw new GalnofenException("Failed to initiailized Context with empty Configuration");
		}
		// DeviceId gets its own Store built on this context. That Store is a different instance
		// from the one Galnofen.onBoot creates, and it is built before this constructor finishes.
		deviceId = new DeviceId(new Store(this), this);
		isApplicationAuthorized = true;
	}
	
	@Override
	public void deauthorizeApp() {
		isApplicationAuthorized = false;
	}
	
	@Override
	public String getAndroidId() {
		return Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID); 
	}

	@Override
	public String getApiKey() {
		return (configuration!=null && configuration.getApiKey()!=null ? configuration.getApiKey()
					: null);
	}

	@Override
	public ApplicationInfo getApplicationInfo() {
		return getContext().getApplicationInfo();
	}
	@Override
	public Locale[] getAvaLocale() {
		return Locale.getAvailableLocales();
	}

	@Override
	public String getBuildId() {
		return Build.ID;
	}

	@Override
	public String getBundleConfiguration() {
		return getConfiguration().getBundleConfiguration();
	}

	@Override
	public Configuration getConfiguration() {
		return this.configuration;
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public DeviceId getDeviceId() {
		return deviceId;
	}
	@Override
	public String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}

	@Override
	public String getDeviceModel() {
		return Build.MODEL;
	}
	
	@Override
	public String getDeviceScreenSize() {
		// Formats the default display's width and height in pixels as WIDTHxHEIGHT. For example, a
		// 720 by 1280 display gives "720x1280".
		Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		return String.format("%dx%d", 
				display.getWidth(), 
				display.getHeight());
	}
	
	@Override
	public String getExtraApiParams() {
		return extraApiParams.get();
	}
	
	@Override
	public String getFingerprint() {
		return Build.FINGERPRINT;
	}

	@Override
	public Locale getLocale() {
		return Locale.getDefault();
	}

	@Override
	public String getMacAddress() {
		WifiManager wifi = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
	}

	@Override
	public Bundle getMetadata() {
		// The metadata is cached after the first non-null result. A null result from the helper is
		// fetched again on the next call.
		if (metadata == null) {
			metadata = ApplicationMetadataHelper.getMetadata(getContext());			
		}
		return metadata;
	}

	@Override
	public NetworkInfo getNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);		
		// Returns null when there is no connectivity service or no active network. isOnline treats
		// that as offline.
		return cm != null ? cm.getActiveNetworkInfo() : null;
	}

	@Override
	public String getOSCodename() {
		return Build.VERSION.CODENAME;
	}

	@Override
	public String getOSIncremental() {
		 return Build.VERSION.INCREMENTAL;
	}

	@Override
	public String getOSRelease() {
		return Build.VERSION.RELEASE;
	}
	
	@Override
	public String getOdin1() {
		return ODIN.getODIN1(getContext());
	}

	@Override
	public String getOpenUdid() {
		return getDeviceId().getOpenUdid();
	}
	
	@Override
	public int getOsApiVersion() {
		return Build.VERSION.SDK_INT;
	}
	
	@Override
	public PackageInfo getPackageInfo(int flag) {
		PackageInfo info = null;
		try {
			// The flag goes straight to PackageManager. If the app's own package is not found, the
			// stack trace is printed and null is returned.
			info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), flag);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return info;
	}
	
	@Override
	public String getPackageName() {
		return getContext().getPackageName();
	}

	@Override
	public int getPackageVersionCode() {
		// Returns 0 when the lookup fails, so callers cannot tell a failure apart from a real
		// version code of 0.
		int result = 0;
		try {
			PackageInfo pinfo = getContext().getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			result = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			log.e("Failed to get Package Version");
		}
		return result;
	}

	@Override
	public String getPackageVersionName() {
		// Same lookup as getPackageVersionCode, but a failure returns null.
		String result = null;
		try {
			PackageInfo pinfo = getContext().getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			result = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			log.e("Failed to get Package Version");
		}
		return result;
	}

	@Override
	public String getProduct() {
		return Build.PRODUCT;
	}

	@Override
	public GalnofenMode getRunMode() {
		String configurationType = "";
		// Only the exact value "testing" maps to TEST and only "debug" maps to DEBUG. A missing
		// key or any other text, including a different letter case, gives PRODUCTION.
		if (getMetadata().containsKey("galnofen.android.mode"))
			configurationType = getMetadata().getString("galnofen.android.mode");
		return (configurationType.equals("testing") ? GalnofenMode.TEST 
				: (configurationType.equals("debug") ? GalnofenMode.DEBUG
							: GalnofenMode.PRODUCTION));
	}
	
	@Override
	public String getTeleponyId() {
		String result = null;
		try {			
			TelephonyManager teleponyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception, such as a failed cast or a missing telephony service, is logged at
			// debug level and leaves result null.
			result = teleponyManager.getDeviceId();
		} catch (ClassCastException e) {
			log.d(e);
		} catch (Exception e) {
			log.d(e);
		}
		// Returns the literal text "null" instead of a null reference, so callers always get a
		// non-null string.
		return result != null ? result : "null";
	}

	@Override
	public boolean isApplicationAuthoirized() {
		return isApplicationAuthorized;
	}
	
	@Override
	public boolean isDebuggable() {
		// Reads the FLAG_DEBUGGABLE bit from the application's own flags. This is separate from
		// the run mode in getRunMode.
		return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
	
	@Override
	public boolean isOnline() {
		NetworkInfo info = getNetworkInfo();
		// A network that is still connecting also counts as online.
		return info != null && info.isConnectedOrConnecting();
	}
}
