/*
 * Stores a SharedPreferences reference in a static field for static use.
 */
package com.velvovan.dcgt.storage;

import android.content.SharedPreferences;

public class DataManager {
	private static SharedPreferences preferences;

	public static void setSharedPreferencesReference(SharedPreferences p) {
		preferences = p;
	}
}
