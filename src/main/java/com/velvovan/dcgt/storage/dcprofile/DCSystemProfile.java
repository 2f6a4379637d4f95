package com.velvovan.dcgt.storage.dcprofile;

/** The device-wide profile; it also remembers which user profile is current. */
public class DCSystemProfile extends DCProfile {
	public int curProfileIndex;
}
