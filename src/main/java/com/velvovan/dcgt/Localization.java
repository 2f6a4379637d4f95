/*
 * Loads translation tables from assets once, on first use of the shared instance, and answers
 * label lookups against them. Setup runs in a fixed order. First the subclass hook sets the
 * offered locales, then the locale is chosen. Next the English and current tables load, and
 * finally a reverse map from English text to key is built.
 */
package com.velvovan.dcgt;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.dcgt.storage.dcprofile.DCSystemProfile;
import com.velvovan.iPhoneToAndroid.AutoClass;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Translated strings from the tables assets/localization/<locale>.properties (UTF-8, key=value).
 * A label is looked up as a key, then as an English text (its key in the English table), then the
 * English value; the current locale is the system profile's "currentLocaleKey", else the device
 * locale, else defaultLocale, and is always one of availableLocale.
 */
public class Localization {
	protected String[] availableLocale = new String[] { "en" };
	protected String defaultLocale = "en";
	protected String currentLocale;
	private Properties table = new Properties();
	private Properties english = new Properties();
	/**
	 * Maps an English text to its key in the English table. When two keys share a text only one is
	 * kept, and which one depends on the set's iteration order.
	 */
	private final Map<String, String> keyOfEnglish = new HashMap<String, String>();
	private static Localization sharedInstance;

	protected void onConfigureLocale() {
	}

	public static synchronized Localization shareManager() {
		if (sharedInstance == null) {
			Localization l = (Localization) AutoClass.newInstance("com.velvovan.dcgt.Localization");
			l.onConfigureLocale();
			l.currentLocale = l.resolveLocale();
			l.english = load("en");
			// For English the same table serves both roles, so it is loaded only once.
			l.table = l.currentLocale.equals("en") ? l.english : load(l.currentLocale);
			for (String k : l.english.stringPropertyNames()) {
				if (!l.keyOfEnglish.containsKey(l.english.getProperty(k))) l.keyOfEnglish.put(l.english.getProperty(k), k);
			}
			sharedInstance = l;
		}
		return sharedInstance;
	}

	public static synchronized void releaseManager() {
		sharedInstance = null;
	}

	private String resolveLocale() {
		Object saved = null;
		try {
			DCSystemProfile sys = DCProfileManager.sharedManager().getSystemProfile();
			saved = sys.dict().getData("currentLocaleKey");
		} catch (Exception e) {
		}
		// A saved choice wins only if it is still offered. A failure reading the profile just
		// falls back to the device locale.
		if (saved instanceof String && isAvailable((String) saved)) return (String) saved;
		Locale d = Locale.getDefault();
		String country = d.getCountry();
		// Device locales for Taiwan and Hong Kong use the zh table when it is offered.
		if (d.getLanguage().equals("zh") && (country.equals("TW") || country.equals("HK")) && isAvailable("zh")) return "zh";
		// For a device locale fr_CA with en and fr offered, fr_CA is absent, so fr is chosen on
		// the next line.
		if (isAvailable(d.getLanguage() + "_" + country)) return d.getLanguage() + "_" + country;
		if (isAvailable(d.getLanguage())) return d.getLanguage();
		return isAvailable(defaultLocale) ? defaultLocale : availableLocale[0];
	}

	private boolean isAvailable(String locale) {
		for (String a : availableLocale) {
			if (a.equals(locale)) return true;
		}
		return false;
	}

	private static Properties load(String locale) {
		Properties p = new Properties();
		Context c = GameSetting.getContext();
		if (c == null) return p;
		try {
			InputStream in = c.getAssets().open("localization/" + locale + ".properties");
			try {
				// The stream is read as UTF-8 because Properties.load on a raw stream assumes
				// ISO-8859-1. A missing context or file leaves the table empty.
				p.load(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (Exception e) {
		}
		return p;
	}

	/** Translation of a key or an English text, or null when neither table knows it. */
	private String find(String label) {
		if (label == null) return null;
		String v = table.getProperty(label);
		if (v != null) return v;
		String key = keyOfEnglish.get(label);
		// The label is an English text: this returns the current table's value for its key, or the
		// text itself when that table lacks the key.
		if (key != null) return table.getProperty(key, label);
		return english.getProperty(label);
	}

	public static String localizingLabel(String key) {
		String v = shareManager().find(key);
		return v != null ? v : key;
	}

	public static String localizingLabel(String key, String defaultText) {
		String v = shareManager().find(key);
		// The default text is itself tried as a key or English text before being returned as it
		// is.
		if (v == null) v = shareManager().find(defaultText);
		return v != null ? v : defaultText;
	}

	public static View findViewByIdANDLocalize(int id, View root) {
		View v = root.findViewById(id);
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// The view's own text serves as the lookup label. Views that are not TextViews pass
			// through unchanged.
			t.setText(localizingLabel(t.getText().toString()));
		}
		return v;
	}

	public String[] getAvailableLocale() {
		return availableLocale;
	}

	public String getCurrentLocale() {
		return currentLocale;
	}
}
