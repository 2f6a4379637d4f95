/*
 * Sets up the in-app purchase catalogue by overriding the base manager's package setup. It
 * switches the purchase channel flags, names the currency, then builds five point packages with
 * IDs 1 to 5 and registers each under its ID through putInAppPurchasePackage. Each package holds
 * the same count in points and amazonInAppPackageCounts, two SKU strings, and a description built
 * from its points and the currency. When the running package name matches the alternate package
 * string, every package grants more points.
 */
package com.sd.google.helloKittyCafe;

import android.util.Log;

import com.velvovan.dcgt.inapp.InAppPurchaseManager;
import com.velvovan.dcgt.inapp.InAppPurchasePackage;
import com.velvovan.iPhoneToAndroid.NSObject;

public class FruitInAppPurchaseManager  extends InAppPurchaseManager{


	@Override
	public void initDefaultPackages() {
		// Only galnofenEnabled ends up true: the other three channel flags are cleared here, so
		// the base manager sees them off whatever values they held before.
		googleCheckOutEnabled = false;
		payPalEnabled = false;
		amazonEnabled = false;
		galnofenEnabled = true;
		
		currency = "Hello Kitty Points";
		NSObject.sharedActivity.getPackageName();
		// index starts at 1 and is post-incremented once per package, giving IDs 1 through 5 in
		// order; both the registration key and the payPalID suffix come from it.
		int index = 1;
		InAppPurchasePackage tPackage = new InAppPurchasePackage();
		tPackage.ID = index++;
		tPackage.amazonInAppPackageCounts = 100;
		tPackage.points = 100;
		// The alternate package grants 20 percent more points: 100 becomes 120 here, and the later
		// packages keep the same ratio (210 to 252, 460 to 552, 1250 to 1500, 3000 to 3600).
		if(NSObject.sharedActivity.getPackageName().equals("com.animoca.samsung.helloKittyCafe")){
			tPackage.amazonInAppPackageCounts = 120;
			tPackage.points = 120;
		}
		tPackage.currency = currency;
		tPackage.sku = "com.sd.google.hellokittycafe.package1";
		android.util.Log.d("inapp", "in app sku " + tPackage.sku);
		tPackage.amazonInAppSKU = "hellokittycafe_amz_hello_kitty_Points_package1";
		// desc and payPalTitle get the same string, a plus sign, the point count, a space and the
		// currency name, so the first package reads "+100 " followed by the currency, or "+120 "
		// on the alternate package.
		tPackage.desc = tPackage.payPalTitle = "+" + tPackage.points + " " + tPackage.currency;
		// The ID is appended to a fixed prefix, so the first package gets petPointsPackage1 and
		// the last petPointsPackage5.
		tPackage.payPalID = "petPointsPackage" + tPackage.ID;
		// Registered under its numeric ID; tPackage is then pointed at a new object, so each
		// registered package is a separate instance.
		putInAppPurchasePackage(tPackage.ID, tPackage);

		tPackage = new InAppPurchasePackage();
		tPackage.ID = index++;
		tPackage.amazonInAppPackageCounts = 210;
		tPackage.points = 210;
		if(NSObject.sharedActivity.getPackageName().equals("com.animoca.samsung.helloKittyCafe")){
			tPackage.amazonInAppPackageCounts = 252;
			tPackage.points = 252;
		}
		tPackage.currency = currency;
		tPackage.sku = "com.sd.google.hellokittycafe.package2";
		tPackage.amazonInAppSKU = "hellokittycafe_amz_hello_kitty_Points_package2";
		tPackage.desc = tPackage.payPalTitle = "+" + tPackage.points + " " + tPackage.currency;
		tPackage.payPalID = "petPointsPackage" + tPackage.ID;
		putInAppPurchasePackage(tPackage.ID, tPackage);
		
		tPackage = new InAppPurchasePackage();
		tPackage.ID = index++;
		tPackage.amazonInAppPackageCounts = 460;
		tPackage.points = 460;
		if(NSObject.sharedActivity.getPackageName().equals("com.animoca.samsung.helloKittyCafe")){
			tPackage.amazonInAppPackageCounts = 552;
			tPackage.points = 552;
		}
		tPackage.currency = currency;
		tPackage.sku = "com.sd.google.hellokittycafe.package3";
		tPackage.amazonInAppSKU = "hellokittycafe_amz_hello_kitty_Points_package3";
		tPackage.desc = tPackage.payPalTitle = "+" + tPackage.points + " " + tPackage.currency;
		tPackage.payPalID = "petPointsPackage" + tPackage.ID;
		putInAppPurchasePackage(tPackage.ID, tPackage);
		
		tPackage = new InAppPurchasePackage();
		tPackage.ID = index++;
		tPackage.amazonInAppPackageCounts = 1250;
		tPackage.points = 1250;
		if(NSObject.sharedActivity.getPackageName().equals("com.animoca.samsung.helloKittyCafe")){
			tPackage.amazonInAppPackageCounts = 1500;
			tPackage.points = 1500;
		}
		tPackage.currency = currency;
		tPackage.sku = "com.sd.google.hellokittycafe.package4";
		tPackage.amazonInAppSKU = "hellokittycafe_amz_hello_kitty_Points_package4";
		tPackage.desc = tPackage.payPalTitle = "+" + tPackage.points + " " + tPackage.currency;
		tPackage.payPalID = "petPointsPackage" + tPackage.ID;
		putInAppPurchasePackage(tPackage.ID, tPackage);

		tPackage = new InAppPurchasePackage();
		tPackage.ID = index++;
		tPackage.amazonInAppPackageCounts = 3000;
		tPackage.points = 3000;
		if(NSObject.sharedActivity.getPackageName().equals("com.animoca.samsung.helloKittyCafe")){
			tPackage.amazonInAppPackageCounts = 3600;
			tPackage.points = 3600;
		}
		tPackage.currency = currency;
		tPackage.sku = "com.sd.google.hellokittycafe.package6";
		tPackage.amazonInAppSKU = "hellokittycafe_amz_hello_kitty_Points_package5";
		tPackage.desc = tPackage.payPalTitle = "+" + tPackage.points + " " + tPackage.currency;
		tPackage.payPalID = "petPointsPackage" + tPackage.ID;
		putInAppPurchasePackage(tPackage.ID, tPackage);
	}

}
