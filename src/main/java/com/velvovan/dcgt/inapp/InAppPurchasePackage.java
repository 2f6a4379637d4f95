/*
 * A plain data record for one point package, holding its points and store identifiers.
 */
package com.velvovan.dcgt.inapp;

public class InAppPurchasePackage {
	public int ID;
	public int points;
	public int amazonInAppPackageCounts;
	public String currency;
	public String sku;
	public String amazonInAppSKU;
	public String desc;
	public String payPalTitle;
	public String payPalID;
}
