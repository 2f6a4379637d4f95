package com.sd.google.helloKittyCafe;

import android.content.Context;

import com.velvovan.dcgt.GameSetting;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.prettytemplate.PrettyManager;

import java.util.Locale;

public class FruitGameSetting extends GameSetting
{
	public static String defaultClickingSoundFile = "click.ogg";

	//=======User Profile SETTINGS=================================
	public final static int PROFILE_NAME_LENGTH = 15;
	
	/**
	 * Fills the base class's static settings and keeps the given context as the shared one.
	 */
	public static void init(Context sharedContext)
	{
		CLASS_PREFIX = "com.sd.google.helloKittyCafe.Fruit";
		LAYOUT_PREFIX = "fruit";
		SHARED_CONTEXT = sharedContext;
		
		DETECT_HD = true;
		USING_HD_ASSETS = true;
		
		PrettyManager.PERFECT_DAY_BONUS_PERCENTAGE = 30.0f;
		PrettyManager.PERFECT_FACILITY_USER_BONUS_PERCENTAGE = 10f;
		BEGINING_FREE_COINS = 0;
		
		//daily rewards
		USING_DAILY_REWARDS = true;
		
		//facebook plugin
		USING_FACEBOOK_PLUGIN = true;
		
		
		GAMEPOINT_SINGULARNAME = "Hello Kitty Point";
		GAMEPOINT_PLURALNAME = "Hello Kitty Points";
		

		
		///Set this the horizontal and vertical screen size which the XIB files (UI) are design to.
		DEFINED_HD_WIDTH = 640;
		DEFINED_HD_HEIGHT = 480;
	}

	/**
	 * Returns "KR" or "JP" for those package ids. For the two global ids it returns "EU" when the
	 * default locale's country is in the list below, "US" for US or Canada, otherwise "". Any
	 * other package gives "".
	 */
	public static String getBuildLiscense()
	{
		String packageName = NSObject.sharedActivity.getPackageName();
		if( packageName.equals("com.sd.google.helloKittyCafe") ||
			packageName.equals("com.sd.amazon.helloKittyCafe"))
		{
			// Repeated codes such as MD, RO and TR change nothing, since the loop only sets a
			// flag.
			String europeCountryISOCode[] = new String[]{
					// Albania
					"AL",
					// Andorra
					"AD",
					// Arme­nia
					"AM",
					// Benin
					"BJ",
					// Bye­lo­rus­sia
					"BY",
					// Belgium
					"BE",
					// Bosnia and Herzegovina
					"BA",
					// Bulgaria
					"BG",
					// Switzerland
					"CH",
					// Cyprus
					"CY",
					// Czech Republic
					"CZ",
					// Denmark
					"DK",
					// Estonia
					"EE",
					// Finland
					"FI",
					// France
					"FR",
					// UK
					"GB",
					// Greece
					"GR",
					// Hungary
					"HU",
					// Croatia
					"HR",
					// Ireland
					"IE",
					// Iceland
					"IS",
					// Italy
					"IT",
					// Lithuania
					"LT",
					// Luxembourg
					"LU",
					// Latvia
					"LV",
					// Monaco
					"MC",
					// Macedonia
					"MK",
					// Malta
					"MT",
					// Norway
					"NO",
					// Netherlands
					"NL",
					"PO",
					// Portugal
					"PT",
					// Romania
					"RO",
					// Slovenia
					"SI",
					// Slovak Republic
					"SK",
					// Turkey
					"TR",
					// Moldova
					"MD",
					// Cameroon
					"CM",
					// Germany
					"DE",
					"FL",
					// Moldova
					"MD",
					// Poland
					"PL",
					// Romania
					"RO",
					// Russian Federation
					"RU",
					// San Marino
					"SM",
					// Serbia and Montenegro
					"CS",
					// Spain
					"ES",
					// Sweden
					"SE",
					// Turkey
					"TR",
					// Ukraine
					"UA",
					// UK
					"UK",
					// Vatican
					"VA",
					// Serbia
					"RS",
					// Austria
					"AT"	
			};

			boolean isEuropean = false;
			for(String c : europeCountryISOCode){
				// Uses the default locale's country; an empty country matches nothing and ends as
				// "".
				if(c.equals(Locale.getDefault().getCountry())){
					isEuropean = true;
				}
			}
			// Both global package ids take the same path.
			return packageName.equals("com.sd.amazon.helloKittyCafe")? 
					(isEuropean) ? "EU" : (!Locale.getDefault().getCountry().equals("US") && !Locale.getDefault().getCountry().equals("CA")) ? "" : "US" 
					: 
					( packageName.equals("com.sd.google.helloKittyCafe") ? 
							(isEuropean) ? "EU" : (!Locale.getDefault().getCountry().equals("US") && !Locale.getDefault().getCountry().equals("CA")) ? "" : "US" 
							: "");
		}
		else if(packageName.equals("com.sd.google.helloKittyCafeKR"))
		{
			return "KR";
		}
		return packageName.equals("com.sd.google.helloKittyCafeJPVer") ? "JP" : "";
	}
	/**
	 * Each regional package id gets its own share page; any other id falls back to the general
	 * product page.
	 */
	public static String getShareLink()
	{
		String packageName = NSObject.sharedActivity.getPackageName();
		if(packageName.equals("com.sd.google.helloKittyCafeKR"))
		{
			return "https://share.example/dc/cafe/android-kr/facebook_link.php";///KR
		}
		if(packageName.equals("com.sd.google.helloKittyCafeJPVer"))
		{
			return "https://share.example/dc/cafe/android-jp/facebook_link.php";//JP
		}
		if( packageName.equals("com.sd.google.helloKittyCafe"))
		{
			return "https://share.example/dc/cafe/android-us/facebook_link.php";//US/EU
		}
		return "http://products.example/mobile/cafe";
	}
}
