/*
 * Lists the eleven locale codes the game accepts and picks the default, English, or Japanese when
 * the build license is JP.
 */
package com.sd.google.helloKittyCafe;

import com.velvovan.dcgt.Localization;

public class FruitLocalization extends Localization {

	@Override
	protected void onConfigureLocale() {
		availableLocale = new String[] { "en", "fr", "zh", "zh_CN", "de", "ko", "ja", "pt", "es",  "it",  "pt_BR"};
		defaultLocale = "en";
		
		if(FruitGameSetting.getBuildLiscense().equals("JP")){
			defaultLocale = "ja";
		}
	}

}
