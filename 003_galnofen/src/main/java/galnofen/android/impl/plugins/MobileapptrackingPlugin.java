/*
 * Bridges app analytics into the Tune tracking library, configured from this plugin's envars. init
 * reads the advertiser id and app key, creates the shared Tune instance and applies the current
 * opt-out state. Later callbacks then feed that same instance: mapped app events, session starts
 * on resume, completed in-app purchases and advertising-id updates. onOptOutChange sends or clears
 * the personal identifiers each time the opt-out settings change. Every callback except
 * onReportAppEvent and onResume returns early or does nothing until init has set mobileAppTracker.
 */
package galnofen.android.impl.plugins;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Patterns;

import com.tune.Tune;
import com.tune.TuneEvent;
import com.tune.TuneEventItem;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import galnofen.android.CallbackContext;
import galnofen.android.DeviceIdentifier;
import galnofen.android.appevent.ReportAppEventCallback;
import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.impl.DeviceIdentifiers;
import galnofen.android.impl.OptOutChangeCallback;
import galnofen.android.impl.optout.ChildSafe;
import galnofen.android.impl.plugin.BasePlugin;
import galnofen.android.impl.plugin.anotations.Plugin;
import galnofen.android.impl.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.impl.plugin.callbacks.GoogleAdvertiserIdCallback;
import galnofen.android.impl.plugin.callbacks.LateActivityLifecycleCallback;
import galnofen.android.impl.util.Logger;
import galnofen.android.impl.util.Mappings;
import galnofen.android.impl.vars.Modvars;

import org.json.JSONException;
import org.json.JSONObject;

@ChildSafe
@Plugin(version = "5.7.2", ensureExist = "com.tune.Tune", preload = true, minimumOSVersion = 9)
public class MobileapptrackingPlugin extends BasePlugin implements galnofen.android.impl.plugin.interfaces.Plugin,
		ReportAppEventCallback, ActivityLifecycleCallback, TrackIapCallback,
		OptOutChangeCallback, GoogleAdvertiserIdCallback,
		LateActivityLifecycleCallback {

	/**
	 * Envars keys; the first two are required by init, and the two tracking flags default to false
	 * when absent.
	 */
	private static final String KEY_ADVERTISERID = "advertiserId";
	private static final String KEY_APPKEY = "appKey";
	private static final String KEY_EMAILTRACKING = "trackEmail";
	private static final String KEY_IAPTRACKING = "trackIap";
	private Logger LOGGER = new Logger(MobileapptrackingPlugin.class);
	/**
	 * Set only by init; null before that, which the opt-out and advertising-id callbacks check
	 * for.
	 */
	private Tune mobileAppTracker;
	/**
	 * Kept after init because onOptOutChange passes it to getEmails as the key that is hashed with
	 * the account name.
	 */
	private String advertiserId;

	@Override
	public void init() {
		// optString with a null fallback makes a missing key come back as null, so the checks
		// below can fail init with a RuntimeException instead of starting Tune without
		// credentials.
		advertiserId = getEnvars().optString(KEY_ADVERTISERID, null);
		String appKey = getEnvars().optString(KEY_APPKEY, null);
		if (advertiserId == null) {
			throw new RuntimeException(KEY_ADVERTISERID + " not found");
		}
		if (appKey == null) {
			throw new RuntimeException(KEY_APPKEY + " not found");
		}
		Tune.init(getGalnofenContext().getContext(), advertiserId, appKey);
		mobileAppTracker = Tune.getInstance();

		// compareTo on the log level enum compares declaration order, so Debug and any level
		// declared after it switch Tune into debug mode.
		final boolean debug = getLogLevel().compareTo(Logger.LogLevel.Debug) >= 0;
		if (debug) {
			mobileAppTracker.setDebugMode(true);
		}
		// The install id is the user id reported to Tune.
		mobileAppTracker.setUserId(getGalnofenContext().getDeviceIdentifiers()
				.getInstallId().getId());
		// Tune treats a user as existing unless told otherwise, so a fresh install is marked false
		// and any other launch true.
		if (getGalnofenServices().getAppTracker().isNewInstall()) {
			mobileAppTracker.setExistingUser(false);
			LOGGER.d("MobileAppTracker: setExistingUser false");
		} else {
			mobileAppTracker.setExistingUser(true);
			LOGGER.d("MobileAppTracker: setExistingUser true");
		}
		// Applies the opt-out state once at start-up, because the change callback only fires on
		// later changes.
		onOptOutChange();
	}

	@Override
	public void onGoogleAdvertiserIdReceived(String googldAdId) {
		if (mobileAppTracker == null)
			return;
		if (googldAdId != null) {
			// The targeted-ads opt-out flag is passed together with the id so Tune can limit ad
			// tracking.
			mobileAppTracker.setGoogleAdvertisingId(googldAdId, getGalnofenServices().getOptOut()
					.isOptOutTargetedAds());
		}
	}

	@Override
	public void onReportAppEvent(final String key,
			final Map<String, String> params, final Activity activity,
			CallbackContext callbackContext) {

		// A null result means the key has no entry in the "ppa" mapping, and the event is only
		// logged.
		final String ppaCode = getPpaCodes(key);
		if (ppaCode != null) {
			// measureEvent runs later on the services handler instead of the calling thread.
			getGalnofenServices()
					.getHandler()
					.post(new Runnable() {

						@Override
						public void run() {
							mobileAppTracker.measureEvent(new TuneEvent(ppaCode));
						}
					});
		} else {
			LOGGER.w("Mobileapptracking actionComplete key: %s mapping not found.",
					key);
		}
	}

	private String getPpaCodes(String key) {
		// Re-reads the "ppa" object from envars on each call, so mapping changes take effect on
		// the next event.
		JSONObject ppaMapping = getEnvars().optJSONObject("ppa");
		Mappings mappings = new Mappings(ppaMapping);
		return (String) mappings.map(key);
	}

	@Override
	public void onResume(Activity activity) {
		// Reads referral data from the resumed activity before measuring the session, so the
		// session carries it.
		if (isEnabled()) {
			mobileAppTracker.setReferralSources(activity);
			mobileAppTracker.measureSession();
		}
	}

	@Override
	public void onPurchaseEventRequest(TrackIapInfo trackIapInfo) {
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onPurchaseEventComplete(TrackIapInfo trackIapInfo) {
		// Purchases are only sent when the trackIap envar is true and init has created the
		// tracker.
		if (getEnvars().optBoolean(KEY_IAPTRACKING, false)
				&& mobileAppTracker != null) {
			String signedData = null;
			String signature = null;
			try {
				String purchaseData = trackIapInfo.getPurchaseResponse();
				if (purchaseData != null) {
					JSONObject pJson = new JSONObject(purchaseData);
					// Both receipt fields must exist in the purchase JSON; otherwise the purchase
					// is still measured, just without a receipt.
					if (pJson.has("signedData") && pJson.has("signature")) {
						signedData = pJson.optString("signedData");
						signature = pJson.optString("signature");
					}
				}
			} catch (JSONException e) {
				LOGGER.d(e);
			}
			// check for required data
			// -> signature / receipt not provided here becaued its optional
			if (!(TextUtils.isEmpty(trackIapInfo.getAppStoreSku()) || TextUtils
					.isEmpty(trackIapInfo.getCurrency()))) {
				// Unit price is total price divided by quantity, for example price 4 with quantity
				// 2 gives 2; quantity 0 or below keeps 0 to avoid dividing by zero.
				double unitPrice = 0;
				if (trackIapInfo.getQuantity() > 0) {
					unitPrice = trackIapInfo.getPrice()
							/ trackIapInfo.getQuantity();
				}
				final TuneEventItem item = new TuneEventItem(trackIapInfo.getAppStoreSku())
					.withQuantity(trackIapInfo.getQuantity()).withUnitPrice(unitPrice);
				final TuneEvent purchaseEvent = new TuneEvent("purchase")
					.withEventItems(Arrays.asList(item))
					.withRevenue(trackIapInfo.getRevenue())
					.withAdvertiserRefId(trackIapInfo.getOrderId());
				// Currency.getInstance throws IllegalArgumentException for a code it does not
				// know, so only a recognised code is attached; the purchase is still measured
				// without one.
				try {
					Currency.getInstance(trackIapInfo.getCurrency());
					purchaseEvent.withCurrencyCode(trackIapInfo.getCurrency());
				} catch (IllegalArgumentException e) {
					LOGGER.d("MobileAppTracker : currency code not supported");
				}
				if (signedData != null && signature != null) {
					purchaseEvent.withReceipt(signedData, signature);
				}
				mobileAppTracker.measureEvent(purchaseEvent);
				LOGGER.d("MobileAppTracker : purchase measured.");
			} else {
				LOGGER.d("MobileAppTracker : Missing data for iap track");
			}
		}
	}

	@Override
	public void onPurchaseEventCancel(TrackIapInfo trackIapInfo) {
	}

	@Override
	public void onPurchaseEventFail(TrackIapInfo trackIapInfo,
			HashMap<String, String> error) {
	}

	@Override
	public void onRestoreEventRequest() {
	}

	@Override
	public void onRestoreEventComplete(HashMap<String, String> params) {
	}

	@Override
	public void onRestoreEventFail(HashMap<String, String> error) {
	}

	@SuppressWarnings("deprecation")
	private String getEmails(String appKey) {
		// Returns the SHA-1 hex of the first account name that matches the email pattern, joined
		// with the given key; "" if no name matches, and a hashing error moves on to the next
		// matching account.
		Pattern emailPattern = android.util.Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(
				getGalnofenContext().getContext()).getAccounts();
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				try {
					return sha1Encrypt(account.name + appKey);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}

	private String sha1Encrypt(String value)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(value.getBytes("UTF-8"), 0, value.length());
		byte[] sha1hash = md.digest();
		return convertToHex(sha1hash);
	}

	/**
	 * Writes each byte as two lowercase hex digits, high half first; masking with 0x0F after the
	 * shift removes the sign extension, so byte 0xA3 gives 10 then 3, "a3".
	 */
	private String convertToHex(byte[] data) {
		StringBuilder buf = new StringBuilder();
		for (byte b : data) {
			int halfbyte = (b >>> 4) & 0x0F;
			int two_halfs = 0;
			// The loop runs exactly twice per byte: two_halfs is 0 on the first check and 1 on the
			// second.
			do {
				buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte)
						: (char) ('a' + (halfbyte - 10)));
				halfbyte = b & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}

	@Override
	public void onOptOutChange() {
		if (mobileAppTracker == null) {
			return;
		}
		// The advertising id is read from the "googleAdvertisingId" modvar; a missing modvar or
		// key gives "", which skips the call.
		Modvars modvar = this.getGalnofenServices().getModvarsManager()
				.get("googleAdvertisingId");
		String gaid = (modvar != null) ? modvar.getValues().optString("googleAdvId", "") : "";
		if (!gaid.equals("")) {
			mobileAppTracker.setGoogleAdvertisingId(gaid, getGalnofenServices().getOptOut()
					.isOptOutTargetedAds());
		}
		// When personal identification is allowed, identifiers are sent only where the source is
		// present and non-empty; when it is not, every identifier and email collection is cleared
		// on Tune.
		if (!getGalnofenServices().getOptOut().isOptOutPersonalIdentification()) {
			// Email is only collected when the app itself holds GET_ACCOUNTS, since the account
			// list in getEmails needs it.
			int perm = getGalnofenContext()
					.getContext()
					.getPackageManager()
					.checkPermission(
							android.Manifest.permission.GET_ACCOUNTS,
							getGalnofenContext().getContext().getPackageName());
			boolean permissionGranted = perm == PackageManager.PERMISSION_GRANTED;
			if (getEnvars().optBoolean(KEY_EMAILTRACKING, false)
					&& permissionGranted) {
				mobileAppTracker.setUserEmail(getEmails(advertiserId));
				mobileAppTracker.setEmailCollection(true);
			}
			final DeviceIdentifiers ids = getGalnofenContext()
					.getDeviceIdentifiers();
			// Each identifier needs its module class on the classpath; without it the matching
			// Tune setter is skipped.
			if (this.isModuleAvailable("galnofen.android.impl.modules.AndroidIdModule")) {
				DeviceIdentifier androidId = ids.getAndroidId();
				if (!androidId.isEmpty()) {
					mobileAppTracker.setAndroidId(androidId.getId());
				}
			}
			if (this.isModuleAvailable("galnofen.android.impl.modules.PhoneIdModule")) {
				DeviceIdentifier phoneId = ids.getTelephonyDeviceId();
				if (!phoneId.isEmpty()) {
					mobileAppTracker.setDeviceId(phoneId.getId());
				}
			}
			if (this.isModuleAvailable("galnofen.android.impl.modules.MacAddressModule")) {
				DeviceIdentifier mac = ids.getMacAddress();
				if (!mac.isEmpty()) {
					mobileAppTracker.setMacAddress(mac.getId());
				}
			}
		} else {
			mobileAppTracker.setUserEmail(null);
			mobileAppTracker.setEmailCollection(false);
			mobileAppTracker.setAndroidId(null);
			mobileAppTracker.setDeviceId(null);
			mobileAppTracker.setMacAddress(null);
		}
		// Location auto-collection is on exactly when location tracking is not opted out.
		mobileAppTracker.setShouldAutoCollectDeviceLocation((getGalnofenServices().getOptOut()
				.isOptOutLocationTracking()) ? false : true);
	}

	/**
	 * Checks whether a class can be loaded by the app's class loader; any exception counts as
	 * unavailable and is logged.
	 */
	private boolean isModuleAvailable(final String fullPackageName) {
		try {
			getGalnofenContext().getContext().getClassLoader().loadClass(fullPackageName);
		} catch (Exception ex) {
			LOGGER.d("Module " + fullPackageName
					+ " not avaliable, so the device identifier will not be tracked.");
			return false;
		}
		return true;
	}
}
