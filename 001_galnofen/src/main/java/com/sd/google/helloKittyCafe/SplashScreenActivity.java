/*
 * Shows an animated loading screen while the Galnofen client boots, then opens
 * PrettyPetTycoonActivity. onCreate posts the boot work to a Handler, so it runs on the creating
 * thread one second later. duringSplashScreen starts a separate thread that polls the shared
 * volatile flags. The two flags are the only state shared between the threads: isLoaded is set on
 * success and isActive is cleared on failure, and either one ends the wait.
 */
package com.sd.google.helloKittyCafe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.GalnofenConfig;
import com.velvovan.dcgt.GalnofenWrapper;
import com.velvovan.dcgt.PrettySplashScreen;

import galnofen.android.LifecycleHooks;
import galnofen.android.GalnofenClient;

/**
 * Boots Galnofen one second after creation, then waits until the boot succeeds or isActive is
 * cleared before opening the root activity.
 */
public class SplashScreenActivity extends PrettySplashScreen{

	/**
	 * Written by the boot runnable and read by the splash thread, so the fields are volatile to
	 * make each write visible across threads.
	 */
	protected volatile boolean isLoaded = false;
	protected volatile boolean isActive = true;

	public Class getRootActiviClass() 
	{
		return PrettyPetTycoonActivity.class;
	}

	public int getContentView() 
	{
		return R.layout.splash;
	}

	//for galnofen
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A Handler created without a Looper argument posts to the current thread's looper, so
		// GalnofenRunnable runs on the thread that called onCreate.
		Handler handler = new Handler();
		class GalnofenRunnable implements Runnable{
			Activity mContext;
			Bundle mSavedInstanceState;
			/**
			 * Holds the activity and saved state so that the delayed boot passes them to
			 * LifecycleHooks.onCreate.
			 */
			public GalnofenRunnable(Activity context, Bundle savedInstanceState){
				mContext = context;
				mSavedInstanceState = savedInstanceState;
			}
			@Override
			public void run() {
				try{
					Log.i("Galnofen", "start setting Callback");
					GalnofenClient.boot(mContext);
					GalnofenConfig.setContext(mContext);
					GalnofenWrapper.setActivityRef(mContext);

					Log.i("Galnofen", "LifecycleHooks.onCreate");
					LifecycleHooks.onCreate(mContext, mSavedInstanceState);
					GalnofenWrapper.getInstance();
					Log.i("Galnofen", "initCallback");
					// This is set only if every call above succeeds. After an exception it stays
					// false and isActive is cleared instead, so the splash thread still ends.
					isLoaded = true;
				}catch (Exception e){
					Log.e("Galnofen", "Galnofen init error : " + e.toString());
					isActive = false;
				}
			}
		}
		handler.postDelayed(new GalnofenRunnable(this, savedInstanceState), 1000);
	}

	public void duringSplashScreen() 
	{
		// requestWindowFeature has to be called before setContentView, which is why the window
		// flags are set first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(getContentView());

		TextView loadingStrView = (TextView) findViewById(R.id.loadingString);

		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeinout);
		anim.setRepeatCount(Animation.INFINITE);
		loadingStrView.startAnimation(anim);

		GameSetting.setContext(this);
		// thread for displaying the SplashScreen
		Thread splashThread = new Thread()
		{
			@Override
			public void run() {
				try {
					// Checks both flags every 100 ms. For example, a boot that finishes 1.3
					// seconds after start ends the wait on the next poll.
					while (isActive && !isLoaded) 
					{
						sleep(100);
					}
				} 
				catch (InterruptedException e) 
				{
					// This return still runs the finally block, so the root activity is opened
					// even when the thread is interrupted.
					return;
				} 
				finally 
				{
					Intent i = new Intent();
					i.setClass(getApplicationContext(),  getRootActiviClass());
					startActivity(i);
					finish();
				}
			}
		};
		splashThread.start();
	}
}
