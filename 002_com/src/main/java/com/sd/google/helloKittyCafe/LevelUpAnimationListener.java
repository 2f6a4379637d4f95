/*
 * Animation listener that, once the level-up animation ends, hides the controller's level-up image
 * and clears its animation; start and repeat events are ignored.
 */
package com.sd.google.helloKittyCafe;

import android.view.View;
import android.view.animation.Animation;

class LevelUpAnimationListener implements Animation.AnimationListener 
{
	final FruitStageViewController controller;
	
	LevelUpAnimationListener(FruitStageViewController in_controller)
	{
		controller = in_controller;
	}
	@Override
	public void onAnimationEnd(Animation animation) 
	{
		controller.mReportLevelUpImageView.setVisibility(View.INVISIBLE);
		controller.mReportLevelUpImageView.clearAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) 
	{
	}

	@Override
	public void onAnimationStart(Animation animation) 
	{
	}
}
