/*
 * Holds process-wide game settings as public static fields and resolves resources, classes and
 * asset paths from them. setContext must run before any resource lookup, since each lookup goes
 * through the stored Context.
 */
package com.velvovan.dcgt;

import android.content.Context;

import com.velvovan.dcgt.gamesystem.GameUnit;

public class GameSetting {
	public static String CLASS_PREFIX = null;
	public static String LAYOUT_PREFIX = "";
	public static Context SHARED_CONTEXT;

	public static boolean DETECT_HD = false;
	public static boolean DETECT_LD = false;
	public static boolean USING_HD_ASSETS = false;
	public static int BEGINING_FREE_COINS = 0;
	public static boolean USING_DAILY_REWARDS = false;
	public static boolean USING_FACEBOOK_PLUGIN = false;
	public static String GAMEPOINT_SINGULARNAME = "Point";
	public static String GAMEPOINT_PLURALNAME = "Points";
	public static int DEFINED_HD_WIDTH = 1024;
	public static int DEFINED_HD_HEIGHT = 768;
	public static int StopWhenNumberOfProcessDied = 0;

	public static void setContext(Context c) {
		SHARED_CONTEXT = c;
	}

	public static Context getContext() {
		return SHARED_CONTEXT;
	}

	public static int getIdentifier(String name, String type, String pkg) {
		return getContext().getResources().getIdentifier(name, type, pkg);
	}

	/** The game's class CLASS_PREFIX + shortName when it exists, else defaultFqn; null if neither loads. */
	public static Class<?> getClassByName(String shortName, String defaultFqn) {
		// With a prefix P, the class P + shortName is tried first. A missing class falls through
		// silently to defaultFqn.
		if (CLASS_PREFIX != null) {
			try {
				return Class.forName(CLASS_PREFIX + shortName);
			} catch (ClassNotFoundException e) {
			}
		}
		try {
			return Class.forName(defaultFqn);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	public static String getAssetPath(String file) {
		return getAssetPath("image", file);
	}

	/** Assets-relative path: folder/hd/file while HD art is in use, else folder/file. */
	public static String getAssetPath(String folder, String file) {
		// For example, folder image and file bg.png give image/hd/bg.png while HD art is in use,
		// and image/bg.png otherwise.
		return folder + (GameUnit.isUsingHD() ? "/hd/" : "/") + file;
	}

	public static int AutoLayout(String layoutName) {
		// LAYOUT_PREFIX is prepended before the name is looked up in the app's own package.
		// getIdentifier returns 0 when nothing matches.
		return getIdentifier(LAYOUT_PREFIX + layoutName, "layout", getContext().getPackageName());
	}

	public static int getDrawableByName(String name) {
		return getIdentifier(name, "drawable", getContext().getPackageName());
	}
}
