/*
 * Loads every saved profile once, on the first sharedManager call, and keeps them in memory sorted
 * by number. getCurrentProfile, createProfile and setCurrentProfileIndex change only memory;
 * deleteProfile also removes the file. saveAllProfiles writes the system file and each profile
 * back. setContext must run before the first sharedManager call, since the files directory comes
 * from it. toJson and fromJson convert between the NS collections and org.json values.
 */
package com.velvovan.dcgt.storage.dcprofile;

import android.content.Context;
import android.util.Log;

import com.velvovan.iPhoneToAndroid.NSArray;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableArray;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the system profile and the numbered user profiles as JSON files in the app's files
 * directory (profile_system.json, profile_<n>.json). Numbers are read back as NSNumber,
 * booleans as Boolean, dictionaries and arrays as the mutable NS types.
 */
public class DCProfileManager {
	private static Context sContext;
	private static DCProfileManager sharedInstance;
	private DCSystemProfile systemProfile;
	private final List<DCProfile> profiles = new ArrayList<DCProfile>();
	/**
	 * Mirrors systemProfile.curProfileIndex; setCurrentProfileIndex keeps both equal.
	 */
	private int currentIndex;

	public static void setContext(Context c) {
		sContext = c;
	}

	public static synchronized DCProfileManager sharedManager() {
		if (sharedInstance == null) {
			DCProfileManager m = new DCProfileManager();
			// The profiles are loaded before the instance is published, and synchronized keeps the
			// instance to one.
			m.loadAllProfiles();
			sharedInstance = m;
		}
		return sharedInstance;
	}

	private File dir() {
		return sContext.getFilesDir();
	}

	private void loadAllProfiles() {
		systemProfile = new DCSystemProfile();
		JSONObject sys = read(new File(dir(), "profile_system.json"));
		if (sys != null) {
			// optInt gives 0 when the key is missing.
			systemProfile.curProfileIndex = sys.optInt("curProfileIndex");
			systemProfile.dict = dictFrom(sys);
		}
		currentIndex = systemProfile.curProfileIndex;
		File[] files = dir().listFiles();
		for (File f : files == null ? new File[0] : files) {
			// Skips the system file and temp files, e.g. profile_system.json and
			// profile_3.json.tmp.
			if (!f.getName().matches("profile_\\d+\\.json")) continue;
			JSONObject o = read(f);
			if (o == null) continue;
			DCProfile p = new DCProfile();
			p.index = o.optInt("index");
			p.name = o.optString("name");
			p.dict = dictFrom(o);
			int i = 0;
			while (i < profiles.size() && profiles.get(i).index < p.index) i++;
			// Insertion keeps the list sorted by number whatever order listFiles returns; an equal
			// number goes before the ones already present.
			profiles.add(i, p);
		}
	}

	public DCSystemProfile getSystemProfile() {
		return systemProfile;
	}

	/** The selected user profile; without one the first profile (made on first use) becomes current. */
	public synchronized DCProfile getCurrentProfile() {
		for (DCProfile p : profiles) {
			if (p.index == currentIndex) return p;
		}
		// With no profiles, one named Player 1 is created with number 0; otherwise the
		// lowest-numbered one is picked. Neither is saved until saveAllProfiles.
		DCProfile p = profiles.isEmpty() ? createProfile("Player 1") : profiles.get(0);
		setCurrentProfileIndex(p.index);
		return p;
	}

	public synchronized void setCurrentProfileIndex(int i) {
		currentIndex = i;
		systemProfile.curProfileIndex = i;
	}

	public int getCurrentProfileIndex() {
		return currentIndex;
	}

	public List<DCProfile> getProfiles() {
		return profiles;
	}

	public synchronized DCProfile createProfile(String name) {
		DCProfile p = new DCProfile();
		// The next number is the last plus one, e.g. profiles 0 and 2 give 3; this relies on the
		// list being sorted, which loading and appending keep.
		p.index = profiles.isEmpty() ? 0 : profiles.get(profiles.size() - 1).index + 1;
		p.name = name;
		profiles.add(p);
		return p;
	}

	public synchronized void deleteProfile(int index) {
		for (Iterator<DCProfile> it = profiles.iterator(); it.hasNext();) {
			// Removes every entry with that number, duplicates included.
			if (it.next().index == index) it.remove();
		}
		new File(dir(), "profile_" + index + ".json").delete();
	}

	public synchronized void saveAllProfiles() {
		try {
			JSONObject sys = new JSONObject();
			sys.put("curProfileIndex", systemProfile.curProfileIndex);
			sys.put("dict", toJson(systemProfile.dict));
			write(new File(dir(), "profile_system.json"), sys);
			for (DCProfile p : profiles) {
				JSONObject o = new JSONObject();
				o.put("index", p.index);
				o.put("name", p.name);
				o.put("dict", toJson(p.dict));
				// write fills a temp file and renames it over the target, so a failure before the
				// rename leaves the old file; the first failure stops the remaining saves and is
				// only logged.
				write(new File(dir(), "profile_" + p.index + ".json"), o);
			}
		} catch (Exception e) {
			Log.e("DCProfileManager", "save failed", e);
		}
	}

	private static JSONObject read(File f) {
		if (!f.exists()) return null;
		try {
			FileInputStream in = new FileInputStream(f);
			byte[] b = new byte[(int) f.length()];
			int n = 0;
			while (n < b.length) n += in.read(b, n, b.length - n);
			in.close();
			// Any read or parse error is logged and treated as no file.
			return new JSONObject(new String(b, "UTF-8"));
		} catch (Exception e) {
			Log.e("DCProfileManager", "cannot read " + f, e);
			return null;
		}
	}

	private static void write(File f, JSONObject o) throws Exception {
		File tmp = new File(f.getPath() + ".tmp");
		FileOutputStream out = new FileOutputStream(tmp);
		out.write(o.toString().getBytes("UTF-8"));
		out.close();
		if (!tmp.renameTo(f)) throw new java.io.IOException("cannot write " + f);
	}

	private static Object toJson(Object v) throws Exception {
		if (v instanceof NSDictionary) {
			NSDictionary d = (NSDictionary) v;
			JSONObject o = new JSONObject();
			for (Object k : d.allKeys()) o.put((String) k, toJson(d.objectForKey((String) k)));
			return o;
		}
		if (v instanceof NSArray) {
			NSArray a = (NSArray) v;
			JSONArray o = new JSONArray();
			for (int i = 0; i < a.count(); i++) o.put(toJson(a.objectAtIndex(i)));
			return o;
		}
		if (v instanceof NSNumber) {
			double d = ((NSNumber) v).doubleValue();
			// Whole numbers within ±9e15, where doubles are exact, are written as longs, e.g. 3.0
			// as 3; others such as 2.5 stay doubles.
			return d == Math.rint(d) && Math.abs(d) < 9e15 ? (Object) Long.valueOf((long) d) : (Object) Double.valueOf(d);
		}
		// Null becomes JSONObject.NULL; other values such as strings and booleans pass through.
		return v == null ? JSONObject.NULL : v;
	}

	private static NSMutableDictionary dictFrom(JSONObject saved) {
		JSONObject d = saved.optJSONObject("dict");
		return d == null ? new NSMutableDictionary() : (NSMutableDictionary) fromJson(d);
	}

	private static Object fromJson(Object v) {
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v;
			NSMutableDictionary d = new NSMutableDictionary();
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String k = it.next();
				Object x = fromJson(o.opt(k));
				// Keys whose value is JSON null are left out of the dictionary.
				if (x != null) d.setObject(x, k);
			}
			return d;
		}
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			NSMutableArray r = new NSMutableArray();
			for (int i = 0; i < a.length(); i++) {
				// Null array entries are dropped, so later elements shift down; e.g. [1, null, 2]
				// reads back as two numbers.
				if (!a.isNull(i)) r.addObject(fromJson(a.opt(i)));
			}
			return r;
		}
		// Every number, whether int, long or double, comes back as an NSNumber made from a double.
		if (v instanceof Number) return NSNumber.numberWithDouble(((Number) v).doubleValue());
		return v == JSONObject.NULL ? null : v;
	}
}
