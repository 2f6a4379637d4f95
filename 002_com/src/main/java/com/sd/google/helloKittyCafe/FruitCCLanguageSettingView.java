/*
 * Configures the language settings screen. It sets the flag images, lays the language buttons out
 * in a grid, and marks the current locale by disabling its button and placing a tick sprite beside
 * it. Images, including the tick, are set up in onConfigureImagePaths, and updateButton relies on
 * that tick existing.
 */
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

	public DCSprite tick;
	
	@Override
	protected void onConfigureImagePaths() 
	{
		settingBgPath = "Base_Options.png";
		
		buttonContainerImagePath = "hk_language/"+"flag_square.png";
		
		buttonListImagePath = new String[Localization.shareManager().getAvailableLocale().length];
		String engImage = "hk_language/en.png";
		     
		// Under the US build license, the English entry uses the US flag image instead.
		if(FruitGameSetting.getBuildLiscense().equals("US")){
			engImage = "hk_language/us.png";
		}

		// The array sized to the locale count is replaced by this fixed list of eleven images, in
		// button order.
		buttonListImagePath = new String[]{engImage, "hk_language/fr.png", 
				"hk_language/zh-t.png", "hk_language/zh-s.png", "hk_language/de.png", "hk_language/ko.png",
				"hk_language/ja.png", "hk_language/pt.png", "hk_language/es.png", "hk_language/it.png","hk_language/bz.png"};

		closeButtonPath =  "Btn_X.png";

		titleFont = TextFormatManager.sharedManager().getTextFormat("PURCHASE_ITEM_TITLE");
		
		// The tick starts hidden at z 10; updateButton shows it next to the selected language.
		tick = new DCSprite("hk_language/Click.png");
		addChild(tick, 10);
		tick.setVisible(false);
		
		buttonContainerColor = ccColor3B.ccc3(249, 62, 173);
	}
	
	@Override
	public void setPosition()
	{
		mTitle.setPosition(posFromXIB(240, 50));
		mTitle.setColor(ccColor3B.ccc3(204,51,102));
		settingBg.setPosition(posFromXIB(240, 159));

		float offsetX = .7619048f;
        float offsetY = .6451613f;
        int col = 3;
        int row = 4;
		// Despite its name, row is the number of buttons per line: gap is 76% of the scaled
		// background width divided by 4.
		float gap = (settingBg.getContentSize().width * settingBg.getScaleX() * offsetX) / row;
        // The negative line spacing moves each new line down. It is 65% of the scaled background
        // height less five units, divided by 3.
        float gapY = -((settingBg.getContentSize().height * settingBg.getScaleY() * offsetY) - GameUnit.UNIT_SIZE.height * 5) / col;
        // Centres a line of four buttons: screen centre minus one and a half gaps.
        float startPos = GameUnit.getDeviceScreenSize().width / 2 - (gap * (row-1))/2;
        float yPos = posFromXIB(1, 120).y;

        // lay the language buttons out in a grid of "row" buttons per line
        for(int i=0; i< Localization.shareManager().getAvailableLocale().length; ++i)
        {
            float lineY = yPos + (i / row) * gapY;
            float lineGap = startPos + (i % row) * gap;
            buttonList[i].setPosition(CGPoint.make(lineGap, lineY));
        }

		closeButton.setAnchorPoint(0.5f, 0.5f);
		closeButton.setPosition(posFromXIB(450, 26));
	}

	@Override
    protected void setupInfoLabels()
    {
        super.setupInfoLabels();

        if(mTitle != null)
        {
			mTitle.setString(GameSetting.getContext().getString(R.string.ui_setting_language));
        }

    }
	
	@Override
	public void updateButton()
	{
		int selectedIndex = -1;
		for(int i=0; i < buttonList.length; i++)
		{
			if(buttonList[i] != null)
			{
				// An exact locale match always takes the selection, even over an earlier
				// language-only match.
				if(buttonMap.get(buttonList[i]).equals(Localization.shareManager().getCurrentLocale()))
				{
					selectedIndex = i;
				}
				else if(buttonMap.get(buttonList[i]).equals(Localization.shareManager().getCurrentLocale().split("_")[0]) && selectedIndex == -1)
				{
					// A match on the language part alone, such as "zh" for "zh_TW", is used only
					// while nothing has been selected yet.
					selectedIndex = i;
				}
				else
				{
					// Buttons matching neither way are enabled; the selected one is disabled
					// below.
					buttonList[i].setButtonEnable(true);
				}
			}
		}
		
		// At least one button must match the current locale, or selectedIndex stays -1 here.
		buttonList[selectedIndex].setButtonEnable(false);
		// The tick sits 20 units to the right of the selected button's centre.
		tick.setPosition(CGPoint.make(buttonList[selectedIndex].getPosition().x + 20, buttonList[selectedIndex].getPosition().y));
		tick.setVisible(true);
	}
	
	public void setViewScale(float s)
    {
    	for(CCNode c : children_)
        {
        	c.setScale(s);
        }
    }
    
    @Override
    public void showView()
    {
    	// Scales every direct child before the base view is shown.
    	setViewScale(GameUnit.getImageScale().height);
        super.showView();
    }
}
