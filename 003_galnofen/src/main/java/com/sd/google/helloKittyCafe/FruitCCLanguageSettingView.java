package com.sd.google.helloKittyCafe;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.setting.CCLanguageSettingView;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

public class FruitCCLanguageSettingView extends CCLanguageSettingView 
{
	@Override
	protected void onConfigureImagePaths() 
	{
		settingBgPath = "Base_Options.png";
		buttonContainerImagePath = "hk_language/flag_square.png";
		buttonListImagePath = new String[Localization.shareManager().getAvailableLocale().length];
		String engImage = "hk_language/en.png";
		if(FruitGameSetting.getBuildLiscense().equals("US"))
			engImage = "hk_language/us.png";
		
		// A US build license swaps the English image. Buttons are positioned by index, so this
		// list is laid out in that order.
		buttonListImagePath = new String[] { engImage, 
											"hk_language/fr.png", 
											"hk_language/zh-t.png",
											"hk_language/zh-s.png", 
											"hk_language/de.png",
											"hk_language/ko.png", 
											"hk_language/ja.png", 
											"hk_language/pt.png", 
											"hk_language/es.png", 
											"hk_language/it.png", 
											"hk_language/bz.png",
										};
		closeButtonPath = "Btn_X.png";
		

		titleFont = TextFormatManager.sharedManager().getTextFormat("PURCHASE_ITEM_TITLE");
		
		// The tick is drawn at z-order 10 and stays hidden until updateButton moves it next to the
		// selected language.
		tick = new DCSprite("hk_language/Click.png");
		addChild(tick, 10);
		tick.setVisible(false);
		
		buttonContainerColor = ccColor3B.ccc3(249, 62, 173);
	}
	
	public DCSprite tick;
	
	@Override
	public void setPosition() 
	{
		mTitle.setPosition(posFromXIB(480.0f / 2, 320.0f - 270.0f));
		mTitle.setColor(ccColor3B.ccc3(204, 51, 102));
		settingBg.setPosition(posFromXIB(480.0f / 2, 320.0f - 161.0f));

		
		// The grid takes only part of the scaled background. For example, a 420-wide background at
		// scale 1 gives a 320-wide grid, so gapX is 80.
		float settingBgWidth = settingBg.getContentSize().width * settingBg.getScaleX() * 0.7619048f;
		float settingBgHeight = settingBg.getContentSize().height * settingBg.getScaleY() * 0.6451613f;
		
		final int buttonPerRow = 4;
		final int buttonPerCol = 3;
		final float gapX = settingBgWidth / buttonPerRow;
		// The gap is negative so later rows go down the screen. Five units of height are taken off
		// the span before it is split into three rows.
		final float gapY = -(settingBgHeight - GameUnit.UNIT_SIZE.height * 5) / buttonPerCol;
		
		//At the very first position from left and the row, left edge is from the center with offset gap * (buttonPerRow - 1) / 2;
		final float firstButtonX = GameUnit.getDeviceScreenSize().width / 2.0f - ((buttonPerRow - 1) * gapX / 2.0f);
		final float firstButtonY = posFromXIB(1.0f, 320.0f - 200.0f).y;
		// Button i goes to column i % 4 and row i / 4. For example, i = 5 is column 1, row 1.
		// Three rows hold up to twelve buttons.
		for (int i = 0; i < Localization.shareManager().getAvailableLocale().length; i++) 
		{
			buttonList[i].setPosition(CGPoint.make(
				firstButtonX + (i % buttonPerRow) * gapX, 
				firstButtonY + (i / buttonPerRow) * gapY
			));
		}

		closeButton.setAnchorPoint(0.5f, 0.5f);
		closeButton.setPosition(posFromXIB(480.0f - 30.0f, 320.0f - 294.0f));
	}
	
	@Override
	protected void setupInfoLabels() 
	{
		super.setupInfoLabels();
		
		if (mTitle != null) 
		{
			mTitle.setString(GameSetting.getContext().getString(R.string.apptremo_view_language));
		}
	}
	@Override
	public void updateButton()
	{
		int temp = -1;
		for (int i = 0; i < buttonList.length; i++) 
		{
			if(buttonList[i] != null){
				if (buttonMap.get(buttonList[i]).equals(Localization.shareManager().getCurrentLocale())){					
					temp = i;
				}
				else if (buttonMap.get(buttonList[i]).equals(Localization.shareManager().getCurrentLocale().split("_")[0]) && temp == -1){					
					temp = i;
				}
				else{
					buttonList[i].setButtonEnable(true);
				}
			}
		}
		buttonList[temp].setButtonEnable(false);
		
		// The tick sits 20 pixels to the right of the selected button's centre.
		tick.setPosition(CGPoint.make(buttonList[temp].getPosition().x + 20, buttonList[temp].getPosition().y));
		tick.setVisible(true);
	}
	
	public void setViewScale(float s){
		// This scales every direct child, including the tick and the background.
		for (CCNode c : children_){
			c.setScale(s);
		}
	}
	
	@Override
	public void showView()
	{
		setViewScale(GameUnit.getImageScale().height);
		super.showView();
	}
}
