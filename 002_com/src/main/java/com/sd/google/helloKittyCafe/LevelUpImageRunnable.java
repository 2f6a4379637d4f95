/*
 * Runnable that makes the controller's level-up image visible and starts the given animation set
 * on it, so the animation can be posted to a later UI pass.
 */
package com.sd.google.helloKittyCafe;

import android.view.View;
import android.view.animation.AnimationSet;

class LevelUpImageRunnable implements Runnable 
{
	final FruitStageViewController controller;
	final AnimationSet animationSet;
	LevelUpImageRunnable(FruitStageViewController in_controller, AnimationSet in_animationSet)
	{
		controller = in_controller;
		animationSet = in_animationSet;
	}
	@Override
	public void run() {
		controller.mReportLevelUpImageView.setVisibility(View.VISIBLE);
		controller.mReportLevelUpImageView.startAnimation(animationSet);
	}
}
