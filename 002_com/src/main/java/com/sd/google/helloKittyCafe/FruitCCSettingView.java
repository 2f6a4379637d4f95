/*
 * Builds the settings panel. onConfigureImagePaths fills in image paths and label texts.
 * setupButtons creates each button only when its paths and conditions hold, placing it at a
 * temporary position. setPosition then lays the buttons out in one of two arrangements, chosen by
 * whether a language button exists. setupInfoLabels attaches text to the sound and music buttons
 * and the version label to the background, so it relies on those buttons and settingBg already
 * existing. updateButton keeps icons and labels in step with the bSfxEnable and bBgmEnable flags.
 */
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

import java.util.Iterator;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class FruitCCSettingView extends CCSettingView {
    
    /**
     * On/off icon shown inside the sound button; updateButton swaps its texture when the sound
     * flag changes.
     */
    DCSprite soundStatusSprite;
    DCSprite musicStaticSprite;
    
    /**
     * One shared base image for the sound, music, language and HD buttons; when it is null, none
     * of the four is built.
     */
    String settingButtonPath;
    
    @Override
    protected void onConfigureImagePaths(){
        // Tablets get a different panel background from other devices.
        settingBgPath = Utilities.isiPad() ? "Base_01.png" : "reward_base_01.png";
        
        settingButtonPath = "btn_setting_base.png";
        
        soundButtonOnPath = "btn_sound_On.png";
        musicButtonOnPath = "btn_music_On.png";

        soundButtonOffPath = "btn_sound_Off.png";
        musicButtonOffPath = "btn_music_Off.png";
        
        closeButtonPath = "Btn_X.png";
        CSButtonPath = "Btn_Info.png";
        
        languageSettingButtonPath = "btn_language_on.png";
        // With HDButtonPath null as configured here, the HD branch in setupButtons is skipped.
        HDButtonPath = null;

        soundOn = "SOUND ON";
        soundOff = "SOUND OFF";
        musicOn = "MUSIC ON";
        musicOff = "MUSIC OFF";  
        
        // fontSize is changed only on HD; otherwise the inherited value stays.
        if(GameUnit.isUsingHD())
            fontSize = 26;
    }
    
    @Override
    protected void setupInfoLabels(){
        Context context = GameSetting.getContext();
        TextFormat labelTextFormat = TextFormatManager.sharedManager().getTextFormat("ARIAL_BOLD_14_WHITE");
        // The text follows the current sound flag. It sits at 60% of the button's width and
        // height, to the right of the status icon at 15%.
        soundLabel = new CCLabel_iPhone(bSfxEnable ? soundOn : soundOff, labelTextFormat);
        soundLabel.setPosition(CGPoint.make(soundButton.getContentSize().width * 0.60f, soundButton.getContentSize().height * 0.6f));
        soundButton.addChild(soundLabel, 1);        
        
        musicLabel = CCLabel_iPhone.makeLabel(bBgmEnable ? musicOn : musicOff, labelTextFormat);
        musicLabel.setPosition(CGPoint.make(musicButton.getContentSize().width * 0.6f, musicButton.getContentSize().height * 0.6f));
        musicButton.addChild(musicLabel, 1);
        
        // "OPTIONS" is localized with the app string resource as the fallback, and the result is
        // upper-cased.
        String titleText = Localization.localizingLabel("OPTIONS", context.getString(R.string.ui_setting_title)).toUpperCase();
        mTitle = CCLabel_iPhone.makeLabel(titleText, FruitTextFormatManager.sharedManager().getTextFormat("PURCHASE_ITEM_TITLE"));
        mTitle.setScale(1.0f);
        this.addChild(mTitle, 4);
        
        if(languageSettingButton != null) {
            languageSettingLabel = CCLabel_iPhone.makeLabel(context.getString(R.string.ui_setting_language), labelTextFormat);
            languageSettingButton.setLabel(languageSettingLabel, CGPoint.make(languageSettingButton.getContentSize().width * 0.6f, languageSettingButton.getContentSize().height * 0.6f));            
        }
        if(HDButton != null) {
            HDButtonLabel = CCLabel_iPhone.makeLabel(GameUnit.isUsingHD() ? context.getString(R.string.ui_setting_sd) : context.getString(R.string.ui_setting_hd), labelTextFormat);
            HDButton.setLabel(HDButtonLabel, CGPoint.make(HDButton.getContentSize().width * 0.6f, HDButton.getContentSize().height * 0.6f));
        }

        // Builds the version text in the form v<version name>(<version code>).
        String sVersionStr = "v" + Utilities.getPackageVersionName() + "(" + Utilities.getPackageVersionCode() + ")";
        CCLabel_iPhone versionLabel = CCLabel_iPhone.makeLabel(sVersionStr, labelTextFormat);
        versionLabel.setAnchorPoint( 0.0f, 0.5f );
        CGSize size = settingBg.getContentSize();
        // Anchored at its left-middle point, the label sits near the background's bottom-left
        // corner, at 5% of its width and 10% of its height.
        versionLabel.setPosition(size.width*0.05f, size.height*0.1f);
        settingBg.addChild(versionLabel, 4);

    }

    
    @Override
    public void setPosition(){
        if (settingBg != null) {
            settingBg.setAnchorPoint( 0.5f, 0.5f);
            settingBg.setPosition(STAGESIZE.width/2,STAGESIZE.height/2);
        }

        // Without a language button, sound and music stack in the centre column at x 240, y 210
        // and 143. With one, two columns at x 135 and 335 hold music and sound at y 126, with the
        // language and HD buttons at y 200.
        if(languageSettingButton == null) {
            if(this.soundButton != null) {
                this.soundButton.setPosition( posFromXIB( 240.0f, 210.0f ));
            }
            if(this.musicButton != null) {
                this.musicButton.setPosition( posFromXIB( 240.0f, 143.0f ));
            }
        }
        else {
            if(this.musicButton != null) {
                this.musicButton.setPosition( posFromXIB( 135.0f, 126.0f ));
            }
            if(this.soundButton != null) {
                this.soundButton.setPosition( posFromXIB( 335.0f, 126.0f ));
            }
            

            if(this.languageSettingButton != null) {
                this.languageSettingButton.setAnchorPoint( 0.5f, 0.5f );
                this.languageSettingButton.setPosition( posFromXIB( 135.0f, 200.0f ));
            }
            if(this.HDButton != null) {
                this.HDButton.setAnchorPoint( 0.5f, 0.5f );
                this.HDButton.setPosition( posFromXIB( 335.0f, 200.0f ));
            }
        }
        if(this.closeButton != null) {
            // With its top-right anchor set to the background's full content size, the close
            // button sits in the background's top-right corner, since it is a child of settingBg.
            this.closeButton.setAnchorPoint( 1.0f, 1.0f );      
            CGSize size = settingBg.getContentSize();
            this.closeButton.setPosition( size.width*1.0f, size.height*1.0f );
        }
        if(this.mTitle != null) {
            this.mTitle.setPosition( posFromXIB( 240.0f, 45.0f ));
        }
        if(this.CSButton != null) {
            this.CSButton.setAnchorPoint( 0.5f, 0.5f );
            CGSize size = settingBg.getContentSize();
            // The info button sits at 92% of the background's width and 10% of its height, across
            // from the version label.
            this.CSButton.setPosition( size.width*0.92f, size.height*0.1f);
        }
    }
    
    @Override
    protected void setupButtons(){
        // Each button starts at a placeholder position, posFromXIB(240, screen centre), and
        // setPosition moves it later. Sound, music, language and HD buttons are children of this
        // view and are sized by willScaleToScreenSize. The info and close buttons are children of
        // settingBg at scale 1, so they follow the background's scale.
        if(this.soundButtonOnPath != null && this.soundButtonOffPath != null && settingButtonPath != null) {
            soundButton = new CCButton(settingButtonPath);                
            soundButton.setAnchorPoint( 0.5f, 0.5f );
            willScaleToScreenSize(soundButton, false);
            soundButton.setPosition( posFromXIB( 240.0f, screenCenter().y ));
            this.addChild(soundButton,2);
            
            // The first icon is picked from the sound flag at build time; updateButton changes it
            // afterwards.
            soundStatusSprite = new DCSprite(bSfxEnable ? this.soundButtonOnPath : this.soundButtonOffPath);
            soundStatusSprite.setScale(1.0f);
            CGSize size = soundButton.getContentSize();
            soundStatusSprite.setPosition(size.width * 0.15f, size.height * 0.6f);
            this.soundButton.addChild(soundStatusSprite, 1);        
        }
        
        
        
        if(this.musicButtonOnPath != null && this.musicButtonOffPath != null&& settingButtonPath != null) {
            musicButton = new CCButton(settingButtonPath);
            musicButton.setAnchorPoint( 0.5f, 0.5f );
            willScaleToScreenSize(musicButton, false);
            musicButton.setPosition( posFromXIB( 240.0f, screenCenter().y ));
            this.addChild(musicButton, 2);
            
            musicStaticSprite = new DCSprite(bBgmEnable ? this.musicButtonOnPath : this.musicButtonOffPath);
            musicStaticSprite.setScale(1.0f);
            CGSize size = musicButton.getContentSize();
            musicStaticSprite.setPosition(size.width * 0.15f, size.height * 0.6f);
            this.musicButton.addChild(musicStaticSprite, 1);        
        }
        
        if(this.CSButtonPath != null && settingBg != null) {
            CSButton = new CCButton(CSButtonPath);
            CSButton.setAnchorPoint( 0.5f, 0.5f );
            CSButton.setScale( 1.0f );
            CSButton.setPosition( posFromXIB( 240.0f, screenCenter().y ));
            settingBg.addChild(CSButton, 3);
        }
        // A language button is built only when more than one locale is available.
        if(languageSettingButtonPath != null && Localization.shareManager().getAvailableLocale().length > 1 && settingButtonPath != null) {
            languageSettingButton = new CCButton(settingButtonPath);
            languageSettingButton.setAnchorPoint( 0.5f, 0.5f );
            willScaleToScreenSize(languageSettingButton, false);
            languageSettingButton.setPosition(posFromXIB( 240.0f, screenCenter().y ));
            this.addChild(languageSettingButton, 3);
            
            DCSprite languageSettingSprite = new DCSprite(languageSettingButtonPath);
            languageSettingSprite.setScale(1.0f);
            CGSize size = languageSettingButton.getContentSize();
            languageSettingSprite.setPosition(size.width * 0.15f, size.height * 0.6f);
            languageSettingButton.addChild(languageSettingSprite, 1);  
        }
        // The HD button also needs HD detection turned on and a device that is not small.
        if(HDButtonPath != null && GameSetting.DETECT_HD && !GameUnit.isSmallDevice() && settingButtonPath != null) {
            HDButton = new CCButton(settingButtonPath);
            HDButton.setAnchorPoint( 0.5f, 0.5f );
            willScaleToScreenSize(HDButton, false);
            HDButton.setPosition( posFromXIB( 240.0f, screenCenter().y ));
            this.addChild(HDButton, 3);
            
            DCSprite resolutionSettingSprite = new DCSprite(HDButtonPath);
            resolutionSettingSprite.setScale(1.0f);
            CGSize size = HDButton.getContentSize();
            resolutionSettingSprite.setPosition(size.width * 0.15f, size.height * 0.6f);
            HDButton.addChild(resolutionSettingSprite, 1);    
        }
        if(this.closeButtonPath != null && settingBg != null) {
            closeButton = new CCButton(closeButtonPath);
            closeButton.setAnchorPoint( 0.5f, 0.5f );
            closeButton.setPosition( posFromXIB( 240.0f, screenCenter().y ));
            closeButton.setScale( 1.0f );
            settingBg.addChild(closeButton, 3);
        }
    }
        
    @Override
    public void updateButton(){
        if(soundStatusSprite != null)
            soundStatusSprite.setTextureWithFilename(bSfxEnable ? this.soundButtonOnPath : this.soundButtonOffPath);
        
        if(musicStaticSprite != null)
            musicStaticSprite.setTextureWithFilename(bBgmEnable ? this.musicButtonOnPath : this.musicButtonOffPath);
        
        if(soundLabel != null)
            soundLabel.setString(bSfxEnable ? soundOn : soundOff);
        if(musicLabel != null)
            musicLabel.setString(bBgmEnable ? musicOn : musicOff);        
    }
    
    /**
     * Only direct children are rescaled; children of settingBg pick up its scale through the node
     * hierarchy.
     */
    public void setViewScale(float s) {
        Iterator<CCNode> etr = children_.iterator();
        while(etr.hasNext()) {
            etr.next().setScale(s);
        }
    }
    
    @Override
    public void showView() {
        // settingBg is first scaled to the screen height. Every direct child then takes that same
        // scale, so the buttons match the background before the inherited show logic runs.
        GameUnit.scale(settingBg, GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
        this.setViewScale(settingBg.getScale());
        super.showView();
    }
}
