/*
 * Keeps one shared registry of point packages keyed by id and a link to the store view that is
 * open. sharedManager() creates the instance through AutoClass with this class's name and calls
 * initDefaultPackages(), the hook that fills the packages. Purchase results credit points through
 * GamePointManager and then refresh the store label if a store is registered.
 */
package com.velvovan.dcgt.inapp;

import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.AutoClass;

import java.util.HashMap;

/**
 * The point packages on sale (the game's initDefaultPackages) and the points they credit. The
 * open store view registers itself so that purchase callbacks can lock and unlock its buttons.
 */
public class InAppPurchaseManager {
	protected boolean googleCheckOutEnabled, payPalEnabled, amazonEnabled, galnofenEnabled;
	protected String currency = "Points";
	private final HashMap<Integer, InAppPurchasePackage> packages = new HashMap<Integer, InAppPurchasePackage>();
	private static InAppPurchaseManager sharedInstance;
	/**
	 * Set by CCInAppPurchase.enterScene() and cleared by its removeView(); null while no store is
	 * open.
	 */
	CCInAppPurchase storeView;

	/**
	 * Synchronized, so concurrent first calls create a single instance, and the others wait until
	 * initDefaultPackages() has run.
	 */
	public static synchronized InAppPurchaseManager sharedManager() {
		if (sharedInstance == null) {
			sharedInstance = (InAppPurchaseManager) AutoClass.newInstance("com.velvovan.dcgt.inapp.InAppPurchaseManager");
			sharedInstance.initDefaultPackages();
		}
		return sharedInstance;
	}

	public void initDefaultPackages() {
	}

	public void putInAppPurchasePackage(int id, InAppPurchasePackage p) {
		// A second package under the same id replaces the first.
		packages.put(id, p);
	}

	public InAppPurchasePackage getInAppPurchasePackage(int id) {
		// Returns null for an id that was never put.
		return packages.get(id);
	}

	public HashMap<Integer, InAppPurchasePackage> getPackageHashMap() {
		// Returns the live map, so changes made by a caller alter the manager's packages.
		return packages;
	}

	public void lockInAppButtons(boolean lock) {
		if (storeView != null) storeView.lockInAppButtons(lock);
	}

	public String getCurrencyName() {
		return currency;
	}

	/**
	 * A purchase credits points the same way as any other receipt.
	 */
	public void gamePointsDidBuy(int qty) {
		gamePointsDidReceive(qty);
	}

	public void gamePointsDidReceive(int qty) {
		GamePointManager.sharedManager().addGamePoint(qty);
		// The store label is refreshed only while a store view is registered.
		if (storeView != null) storeView.updatePoints();
	}
}
