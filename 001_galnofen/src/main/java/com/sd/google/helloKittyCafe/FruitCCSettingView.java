package com.sd.google.helloKittyCafe;

import android.content.Context;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.setting.CCSettingView;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;
import com.velvovan.utilities.Utilities;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class FruitCCSettingView extends CCSettingView {
	
	String settingButtonPath;
	
	DCSprite musicStaticSprite;
	DCSprite soundStatusSprite;
	

	
	 protected void onConfigureImagePaths(){
		 settingBgPath = Utilities.isiPad()?"Base_01.png":"reward_base_01.png";
		 settingButtonPath = "btn_setting_base.png";
		 soundButtonOnPath = "btn_sound_On.png";
		 musicButtonOnPath = "btn_music_On.png";
		 soundButtonOffPath = "btn_sound_Off.png";
		 musicButtonOffPath = "btn_music_Off.png";		 
		 closeButtonPath = "Btn_X.png";
		 CSButtonPath = "Btn_Info.png";
		 languageSettingButtonPath = "btn_language_on.png";	
		 // With a null HD path, setupButtons never builds an HD button here.
		 HDButtonPath = null;		 
		 soundOn = "SOUND ON";
		 soundOff = "SOUND OFF";
		 musicOn = "MUSIC ON";
		 musicOff = "MUSIC OFF";		 
		 // Without HD, fontSize keeps whatever value the parent set.
		 if(GameUnit.isUsingHD()){
			 fontSize = 26;
		 }
		 
	 }	 
	 
	 protected void setupInfoLabels(){
			Context context = GameSetting.getContext();
			TextFormat tf;
			tf = TextFormatManager.sharedManager().getTextFormat("ARIAL_BOLD_14_WHITE");
			
			soundLabel = new CCLabel_iPhone(bSfxEnable ? soundOn : soundOff, tf);
			soundLabel.setPosition(CGPoint.make(soundButton.getContentSize().width * 0.6f, soundButton.getContentSize().height * 0.6f));
			soundButton.addChild(soundLabel, 1);
			
			musicLabel = CCLabel_iPhone.makeLabel(bBgmEnable ? musicOn : musicOff, tf);
			musicLabel.setPosition(CGPoint.make(musicButton.getContentSize().width * 0.6f, musicButton.getContentSize().height * 0.6f));
			musicButton.addChild(musicLabel, 1);
			
			// The title is upper-cased after localization, so translated titles also show in
			// capitals.
			String titleText = Localization.localizingLabel("OPTIONS", context.getString(R.string.ui_setting_title)).toUpperCase();

			mTitle = CCLabel_iPhone.makeLabel(titleText, FruitTextFormatManager.sharedManager().getTextFormat("PURCHASE_ITEM_TITLE"));
			mTitle.setScale(1f);
			this.addChild(mTitle, 4);
			
			if (languageSettingButton != null) {
				languageSettingLabel = CCLabel_iPhone.makeLabel(context.getString(R.string.ui_setting_language), tf);
				languageSettingButton.setLabel(languageSettingLabel, CGPoint.make(languageSettingButton.getContentSize().width * 0.6f, languageSettingButton.getContentSize().height * 0.6f));
			}
			
			if (HDButton != null) {
				HDButtonLabel = CCLabel_iPhone.makeLabel(GameUnit.isUsingHD() ? context.getString(R.string.ui_setting_sd) : context.getString(R.string.ui_setting_hd), tf);
				HDButton.setLabel(HDButtonLabel, CGPoint.make(HDButton.getContentSize().width * 0.6f, HDButton.getContentSize().height * 0.6f));
			}
			
			//Version string
			String sVersionStr = "v" + Utilities.getPackageVersionName() + "(" + Utilities.getPackageVersionCode() + ")";
			
			CCLabel_iPhone versionLabel = CCLabel_iPhone.makeLabel(sVersionStr, tf);
			// A left anchor keeps the start of the version text at 5% of the background width
			// however long the string is.
			versionLabel.setAnchorPoint(0f, 0.5f);
			CGSize contentSize = settingBg.getContentSize();
			versionLabel.setPosition(contentSize.width * 0.05f, contentSize.height * 0.1f);
			settingBg.addChild(versionLabel, 4);			
	 }	 
	 
	 public void setPosition(){		
	    	//settingBg position
	    	if(settingBg != null){    		
	    		settingBg.setAnchorPoint(0.5f,0.5f);
	    		settingBg.setPosition(STAGESIZE.width/2,STAGESIZE.height/2);
	    	}
	    	
	    	// Without a language button, sound and music sit in one column at x 240. With it, the
	    	// buttons form a 2x2 grid: music and language on the left at x 135, sound and HD on
	    	// the right at x 335.
	    	if (languageSettingButton == null) {
		    	//soundButton position
		    	if(soundButton != null){
		    		soundButton.setPosition(this.posFromXIB(240,210));    		
		    	}
		    	
		    	//musicButton position
		    	if(musicButton != null){
		    		musicButton.setPosition(this.posFromXIB(240,143));    		 
		    	}		    	
	    	} else {
		    	//musicButton position
		    	if (musicButton != null) {
		    		musicButton.setPosition(posFromXIB(135, 126));    		
		    	}

		    	//soundButton position
		    	if (soundButton != null) {
		    		soundButton.setPosition(posFromXIB(335, 126));
		    	}
		    	
		    	if (languageSettingButton != null) {
		    		languageSettingButton.setAnchorPoint(0.5f, 0.5f);
		    		languageSettingButton.setPosition(posFromXIB(135, 200));
		    	}
		    	
		    	if (HDButton != null) {
		    		HDButton.setAnchorPoint(0.5f, 0.5f);
		    		HDButton.setPosition(posFromXIB(335, 200));
		    	}
	    		
	    	}
			
	    	if(closeButton != null){
	    		// closeButton is a child of settingBg, so this puts its top-right corner on the
	    		// background's top-right corner, in the background's own coordinates.
	    		closeButton.setAnchorPoint(1f,1f);
	    		CGSize contentSize = settingBg.getContentSize();
	    		closeButton.setPosition(contentSize.width* 1.f, contentSize.height*1.f);
	    	}
    	
			//title position
			if(mTitle != null){
				mTitle.setPosition(this.posFromXIB(240,45));    		
			}
			//CS button
			if(CSButton != null){
				CSButton.setAnchorPoint(0.5f,0.5f);
				CGSize contentSize = settingBg.getContentSize();
	    		// Bottom-right of the background, opposite the version label at the bottom-left.
	    		CSButton.setPosition(contentSize.width* 0.92f, contentSize.height*0.1f);    		
			}
	 }
	    
	    protected void setupButtons(){
	    	//Setup soundButton
	    	if(soundButtonOnPath != null&&soundButtonOffPath != null&&settingButtonPath != null){
	    		soundButton = new CCButton(settingButtonPath);
	    		soundButton.setAnchorPoint(0.5f , 0.5f);
	    		willScaleToScreenSize(soundButton, false);
	    		soundButton.setPosition(this.posFromXIB(240, this.screenCenter().y));
	    		
	    		this.addChild(soundButton, 2);
	    		
	    		soundStatusSprite = new DCSprite(bSfxEnable ? soundButtonOnPath : soundButtonOffPath);
				soundStatusSprite.setScale(1.f);
				CGSize contentSize = soundButton.getContentSize();
				// The status icon sits at 15% of the button width and the label at 60%, so the
				// icon is left of the text. For example, a 200-wide button puts the icon at x 30
				// and the label at x 120.
				soundStatusSprite.setPosition(contentSize.width * 0.15f, contentSize.height * 0.6f);
				soundButton.addChild(soundStatusSprite, 1);
	    	}
	    	//Setup musicButton
	    	if(musicButtonOnPath != null&&musicButtonOffPath != null&&settingButtonPath != null){
	    		
	    		musicButton = new CCButton(settingButtonPath);
	    		musicButton.setAnchorPoint(0.5f , 0.5f);
	    		willScaleToScreenSize(musicButton, false);
	    		musicButton.setPosition(this.posFromXIB(240, this.screenCenter().y));
	    		
	    		this.addChild(musicButton, 2);
	    		
	    		musicStaticSprite = new DCSprite(bBgmEnable ? musicButtonOnPath : musicButtonOffPath);
	    		musicStaticSprite.setScale(1.f);
	    		CGSize contentSize = musicButton.getContentSize();
	    		musicStaticSprite.setPosition(contentSize.width * 0.15f, contentSize.height * 0.6f);
	    		musicButton.addChild(musicStaticSprite, 1);
	    	
	    	}
	    	//Setup CSbutton
	    	if(CSButtonPath != null&&settingBg != null){
	    		CSButton = new CCButton(CSButtonPath);
	    		CSButton.setAnchorPoint(0.5f,0.5f);
	    		CSButton.setScale(1f);
	    		CSButton.setPosition(this.posFromXIB(240, this.screenCenter().y));	
	    		settingBg.addChild(CSButton,3);	    		
	    	}    	
	    	
			// Setup Language Setting button
	    	if (languageSettingButtonPath != null && Localization.shareManager().getAvailableLocale().length > 1) {
	    		if (settingButtonPath != null) {
	    			languageSettingButton = new CCButton(settingButtonPath);
	    			languageSettingButton.setAnchorPoint(0.5f , 0.5f);
	    			willScaleToScreenSize(languageSettingButton, false);
	    			languageSettingButton.setPosition(this.posFromXIB(240, this.screenCenter().y));
	    			
	    			this.addChild(languageSettingButton, 3);
	    			
	        		DCSprite languageSettingSprite = new DCSprite(languageSettingButtonPath);
	        		languageSettingSprite.setScale(1.f);
	        		CGSize contentSize = languageSettingButton.getContentSize();
	        		languageSettingSprite.setPosition(contentSize.width * 0.15f, contentSize.height * 0.6f);
	        		languageSettingButton.addChild(languageSettingSprite, 1);
	    		}
	    	}
	    	
			// Setup SD/HD Setting button
	    	if (HDButtonPath != null && GameSetting.DETECT_HD && !GameUnit.isSmallDevice()) {
	    		if (settingButtonPath != null) {
	    			HDButton = new CCButton(settingButtonPath);
	    			HDButton.setAnchorPoint(0.5f , 0.5f);
	    			willScaleToScreenSize(HDButton, false);
	    			HDButton.setPosition(this.posFromXIB(240, this.screenCenter().y));
	    			
	    			this.addChild(HDButton, 3);
	    			
	        		DCSprite resolutionSettingSprite = new DCSprite(HDButtonPath);
	        		resolutionSettingSprite.setScale(1.f);
	        		CGSize contentSize = HDButton.getContentSize();
	        		resolutionSettingSprite.setPosition(contentSize.width * 0.15f, contentSize.height * 0.6f);
	        		HDButton.addChild(resolutionSettingSprite, 1);
	    		}
	    	}
	    	
	    	//Setup closeButton
	    	if(closeButtonPath != null&&settingBg != null){
	    		closeButton = new CCButton(closeButtonPath);
	    		closeButton.setAnchorPoint(0.5f,0.5f);
	    		closeButton.setPosition(this.posFromXIB(240, this.screenCenter().y));
	    		closeButton.setScale(1.f);
	    		settingBg.addChild(closeButton, 3);    		    	
	    	}   
	    }
	    
	    /**
	     * Refreshes icons and labels from bSfxEnable and bBgmEnable. Each is null-checked because
	     * it is only built when its image paths were set.
	     */
	    public void updateButton(){
			if (soundStatusSprite != null) {
				soundStatusSprite.setTextureWithFilename(bSfxEnable ? soundButtonOnPath : soundButtonOffPath);
			}
			
			if (musicStaticSprite != null) {
				musicStaticSprite.setTextureWithFilename(bBgmEnable ? musicButtonOnPath : musicButtonOffPath);
			}
			
			if (soundLabel != null) {
				soundLabel.setString(bSfxEnable ? soundOn : soundOff);
			}
			
			if (musicLabel != null) {
				musicLabel.setString(bBgmEnable ? musicOn : musicOff);
			}
	    }
	    
		/**
		 * Only direct children are scaled; labels and icons nested in buttons grow with their
		 * parent button.
		 */
		public void setViewScale(float s){
			for(CCNode c: children_){
				c.setScale(s);
			}				
		}
		
		@Override
		public void showView(){
			// The background is scaled to screen height first, and its resulting scale is then
			// copied to every direct child, overwriting any scale set on them earlier.
			GameUnit.scale(settingBg, GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
			setViewScale(settingBg.getScale());
			super.showView();
		}

}
