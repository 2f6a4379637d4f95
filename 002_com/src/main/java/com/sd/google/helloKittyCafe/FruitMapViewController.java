/*
 * Customizes the stage map screen. When the view is inflated it starts looping menu music. It
 * supplies the drawables for stage labels and locks, and shows a top banner ad once the map has
 * loaded. On a stage tap it stores the chosen stage in the current profile, then asks the root
 * activity to switch to the loading state and hide the banner. The root activity reference is
 * inherited and may be null, in which case the banner and state changes are skipped.
 */
package com.sd.google.helloKittyCafe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velvovan.dcgt.PROGRAM_STATE;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.map.MapViewController;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.sound.SoundEngine;
import com.velvovan.utilities.BANNER_POSITION;

public class FruitMapViewController extends MapViewController {

	public FruitMapViewController(Context context) {
		super(context);
	}

	public FruitMapViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FruitMapViewController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void inflateView() {
		super.inflateView();
		SoundEngine.sharedManager().playMusicTrack("menu.mp3");
		SoundEngine.sharedManager().setMusicTrackLoop(true);
	}
	
	@Override
	protected int getLabelResource() {
		return R.drawable.map_btn;
	}

	@Override
	protected int getLockResource() {
		return R.drawable.lock;
	}

	@Override
	public void setRootViewController(RootActivity rvc) {
		super.setRootViewController(rvc);
	}

	@Override
	protected void loadMap() {
		super.loadMap();
		
		if (rootViewController != null) {
			// runOnUiThread queues the banner call onto the UI thread, so it works whichever
			// thread runs loadMap.
			rootViewController.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					rootViewController.showBannerAdView(BANNER_POSITION.TOP, true);
				}
			});
		}
	}
	
	@Override
	protected void stageOnClick(View sender) {
		playClickSound();
		DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
		if (profile != null) {
			// The tapped view's tag must hold an Integer, or the cast fails; its value is stored
			// under the currentStageDNAID key. With no current profile nothing is stored, but the
			// stage view is still requested.
			profile.dict().setObject(NSNumber.numberWithInt(((Integer) sender.getTag()).intValue()), "currentStageDNAID");
		}
		showStageView();
	}
		
	protected void showStageView() {
		if (rootViewController != null) {
			rootViewController.setNextProgramState(PROGRAM_STATE.PROGRAM_LOADING_STATE);
			rootViewController.hideBannerAdView(true);
		}
	}
}
