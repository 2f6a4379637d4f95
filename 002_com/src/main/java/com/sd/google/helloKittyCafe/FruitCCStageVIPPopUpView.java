/*
 * Supplies the VIP pop-up's background and button images, using one image for both yes and no, and
 * takes the label and title text formats from the shared text format manager.
 */
package com.sd.google.helloKittyCafe;

import com.velvovan.dcgt.stage.CCStageVIPPopUpView;
import com.velvovan.text.TextFormatManager;

public class FruitCCStageVIPPopUpView extends CCStageVIPPopUpView {

	@Override
	protected void onConfigureImagePaths() {
		mBGImagePath = "Base_Pause.png";
		mYesButtonPath = "Btn_base_01.png";
		mNoButtonPath = "Btn_base_01.png";
		mYesLabelFont = TextFormatManager.sharedManager().getTextFormat("BUTTON_LABEL");
		mNoLabelFont = TextFormatManager.sharedManager().getTextFormat("BUTTON_LABEL");
		mVIPPopIpViewTitleFont = TextFormatManager.sharedManager().getTextFormat("TITLE");
	}

}
