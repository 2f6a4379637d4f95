package com.velvovan.dcgt.storage.dcprofile;

import com.velvovan.iPhoneToAndroid.NSMutableDictionary;

/** One saved profile: its number, its name and its data. */
public class DCProfile {
	public int index;
	public String name;
	protected NSMutableDictionary dict = new NSMutableDictionary();

	public NSMutableDictionary dict() {
		return dict;
	}
}
