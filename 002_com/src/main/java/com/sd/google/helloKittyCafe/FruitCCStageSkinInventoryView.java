/*
 * Skin inventory popup that sets its background, confirm and cancel button images, and
 * arialbold.ttf for both labels, passing inventory and image path to the base.
 */
package com.sd.google.helloKittyCafe;

import com.velvovan.dcgt.stage.CCStageSkinInventoryView;

public class FruitCCStageSkinInventoryView extends CCStageSkinInventoryView
{

	public FruitCCStageSkinInventoryView(int pInventory, String imagePath)
	{
		super(pInventory, imagePath);
	}

	@Override
	public void onConfigureImagePaths()
	{
		mBGImagePath = "bg_inventory.png";
		mConfirmBtnImagePath = "btn_yes.png";
		mCancelBtnImagePath = "Btn_X.png";
		
		mInventoryLblFont = "arialbold.ttf";
		mXLblFont = "arialbold.ttf";
		
	}

}
