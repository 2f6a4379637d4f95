package com.velvovan.dcgt;

import android.app.Activity;
import android.os.Bundle;

/** Splash activity template: the game's duringSplashScreen() sets the window up and opens the root activity. */
public abstract class PrettySplashScreen extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		duringSplashScreen();
	}

	public abstract void duringSplashScreen();

	public abstract Class getRootActiviClass();

	public abstract int getContentView();
}
