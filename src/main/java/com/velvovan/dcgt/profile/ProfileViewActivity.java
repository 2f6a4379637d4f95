/*
 * A full-screen activity without a title bar whose whole content is a profile view built by
 * reflection. The view class comes from GameSetting.getClassByName with a short and a full class
 * name, and it is constructed through its Context constructor.
 */
package com.velvovan.dcgt.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.velvovan.dcgt.GameSetting;

/** Full-screen activity around the game's profile view controller (RootActivity.showProfile). */
public class ProfileViewActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		try {
			// The class found needs a public constructor taking a Context.
			setContentView((View) GameSetting.getClassByName("ProfileViewController", "com.velvovan.dcgt.profile.ProfileViewController")
					.getConstructor(Context.class).newInstance(this));
		} catch (Exception e) {
			// Any reflection failure stops onCreate with an unchecked exception.
			throw new RuntimeException(e);
		}
	}
}
