/*
 * Sets the bonus percentages to 10 for a perfect facility user and 30 for a perfect day.
 */
package com.sd.google.helloKittyCafe;

import com.velvovan.prettytemplate.PrettyManager;

public class FruitPrettyManager extends PrettyManager {
	
	public FruitPrettyManager(){
		PERFECT_FACILITY_USER_BONUS_PERCENTAGE = 10;
		PERFECT_DAY_BONUS_PERCENTAGE = 30;
	}
}
