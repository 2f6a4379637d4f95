package com.velvovan.dcgt.standardviewcontroller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.velvovan.dcgt.RootActivity;
import com.velvovan.sound.SoundEngine;

/**
 * Base of the Android-view screens RootActivity swaps per program state. The constructor calls
 * inflateView(); setRootViewController calls viewFirstLoad() the first time, then viewWillAppear().
 */
public class StandardViewController extends RelativeLayout {
	protected RootActivity rootViewController;
	private boolean loaded;

	public StandardViewController(Context c) {
		super(c);
		inflateView();
	}

	public StandardViewController(Context c, AttributeSet a) {
		super(c, a);
		inflateView();
	}

	public StandardViewController(Context c, AttributeSet a, int d) {
		super(c, a, d);
		inflateView();
	}

	protected void inflateView() {
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setRootViewController(RootActivity rvc) {
		rootViewController = rvc;
		if (!loaded) {
			loaded = true;
			viewFirstLoad();
		}
		viewWillAppear();
	}

	public void viewFirstLoad() {
	}

	public void viewWillAppear() {
	}

	/** Called by RootActivity before the controller is dropped. */
	public void cleanup() {
		clearAnimation();
		removeAllViews();
		rootViewController = null;
	}

	protected void playClickSound() {
		SoundEngine.sharedManager().playSoundEffect("click.wav");
	}
}
