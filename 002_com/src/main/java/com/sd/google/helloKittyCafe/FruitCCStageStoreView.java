/*
 * Supplies the store view's image paths: a background plus normal and chosen mTap backgrounds.
 */
package com.sd.google.helloKittyCafe;

import com.velvovan.dcgt.stage.CCStageStoreView;

public class FruitCCStageStoreView extends CCStageStoreView
{

	@Override
	protected void onConfigureImagePaths()
	{
		mBGImagePath = "Base_buy.png";
		
		mTapNormalBGPath = "Base_buy05.png";
		
		mTapChoosenBGPath = "Base_buy04.png";
	}

}
