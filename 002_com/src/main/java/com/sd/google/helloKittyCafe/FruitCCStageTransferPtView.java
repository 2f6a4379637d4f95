/*
 * Builds a point-to-money exchange dialog by overriding the setup hooks of CCStageTransferPtView.
 * onConfigureImagePaths fills the path and font fields that setupBackgroundSprite, setupButtons
 * and setupInfoLabels later test, so those fields must be assigned before the setup methods run,
 * and a null value skips building that element. The OK button doubles as the exchange display,
 * with icons, an arrow and two amount labels as its children. showView rescales the direct
 * children before handing off to the superclass, and playTransferAnimation only plays a sound.
 */
package com.sd.google.helloKittyCafe;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStageTransferPtView;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.sound.SoundEngine;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class FruitCCStageTransferPtView extends CCStageTransferPtView {
    /**
     * The two small icons and the arrow become children of the OK button, so their positions are
     * relative to that button's content size.
     */
    protected DCSprite mSmallGamePointIcon, mSmallMoneyIcon,mArrowImage;
    protected String mSmallGamePointIconPath, mSmallMoneyIconPath,mArrowImagePath;
    /**
     * Backgrounds that hold the current point and money labels, which setupInfoLabels attaches as
     * their children.
     */
    protected DCSprite mExistingGamePointBG, mExistingMoneyPointBG;
    protected String mExistingPointBGImagePath, mExistingMoneyBGImagePath;
    
    /**
     * Setting a path or font to null here disables that element: with mGetGamePtButtonPath null,
     * setupButtons never builds the get-points button, and with mTransferOKBtnLabelFont null, the
     * OK button gets no text label.
     */
    protected void onConfigureImagePaths() {
        mBGImagePath = "Base_01.png";
        mGamePtIconPath = null;
        mMoneyIconPath = null;
        mTransferOKButtonPath = "btn_base03.png";
        mTransferCancelButtonPath = "Btn_X.png";
        mGetGamePtButtonPath = null;
        mTransferTitleFont = FruitTextFormatManager.sharedManager()
                .getTextFormat("TRANSFER_TITLE");
        mExistingGamePtFont = FruitTextFormatManager.sharedManager()
                .getTextFormat("PURCHASE_BTN_LABEL");
        mExistingMoneyFont = FruitTextFormatManager.sharedManager()
                .getTextFormat("PURCHASE_BTN_LABEL");
        mInputGamePtFont = FruitTextFormatManager.sharedManager()
                .getTextFormat("INPUT_AMOUNT");
        mOutputMoneyFont = FruitTextFormatManager.sharedManager()
                .getTextFormat("INPUT_AMOUNT");
        mTransferOKBtnLabelFont = null;
        mTransferCancelBtnLabelFont = null;
        mGetGamePtBtnLabelFont = TextFormatManager.sharedManager().getTextFormat("PURCHASE_BTN_LABEL");
        mExistingMoneyBGImagePath = "btn_get_money.png";
        mArrowImagePath = "arrow.png";
        mExistingPointBGImagePath = "btn_get_point.png";
        mSmallGamePointIconPath = "point_small.png";
        mSmallMoneyIconPath = "money_small.png";
    }
    public void showView() {
        // The image-scale height is applied to every direct child first; the title is then reset
        // to scale 1, so it alone keeps its natural size before super.showView runs.
        setViewScale(GameUnit.getImageScale().height);
        if (mTransferTitle != null) {
            mTransferTitle.setScale(1.0f);

        }
        super.showView();

    }
	protected void setupBackgroundSprite() {
        // The background is centred on the device screen and scaled to screen height; the two
        // balance backgrounds sit at z 2, above it at z 1.
        CGSize stageSize = GameUnit.getDeviceScreenSize();

        if (mBGImagePath != null) {
            mBGImage = new DCSprite(mBGImagePath);
            mBGImage.setAnchorPoint(0.5f, 0.5f);
            willScaleToScreenSize(mBGImage, false);

            if (mBGImage != null) {
                GameUnit.scale(mBGImage, GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
                mBGImage.setPosition(stageSize.width / 2,
                        stageSize.height / 2);
            }
            addChild(mBGImage, 1);
        }
        if(mExistingPointBGImagePath!=null)
        {
            mExistingGamePointBG = new DCSprite(mExistingPointBGImagePath);
            mExistingGamePointBG.setAnchorPoint(0.5f, 0.5f);
            mExistingGamePointBG.setPosition(posFromXIB(340,90));
            addChild(mExistingGamePointBG,2);
            
        }
        if(mExistingMoneyBGImagePath!=null)
        {
            mExistingMoneyPointBG = new DCSprite(mExistingMoneyBGImagePath);
            mExistingMoneyPointBG.setAnchorPoint(0.5f, 0.5f);
            // Money background at x 140 sits left of the point background at x 340, both at the
            // same y of 90.
            mExistingMoneyPointBG.setPosition(posFromXIB(140,90));
            addChild(mExistingMoneyPointBG,2);
            
        }
    }
	protected void setupButtons() {
        if (mGamePtIcon != null) {
            mGamePtIcon.setPosition(posFromXIB(86, 144));
        }

        if (mMoneyIcon != null) {

            mMoneyIcon.setPosition(posFromXIB(299, 144));
        }

        // Children are laid out along the button at 60% of its height: point icon at 16% of its
        // width, input amount at 30%, arrow at 50%, output money at 70% and money icon at 84%. A
        // 200-wide button puts them at 32, 60, 100, 140 and 168.
        if (mTransferOKButtonPath != null) {
            mTransferOKButton = new CCButton(mTransferOKButtonPath);
            mTransferOKButton.setPosition(posFromXIB(240, 196));
            CGSize buttonSize = mTransferOKButton.getContentSize();
            if(mSmallGamePointIconPath!=null)
            {
                mSmallGamePointIcon = new DCSprite(mSmallGamePointIconPath);
                mSmallGamePointIcon.setAnchorPoint(0.5f, 0.5f);
                // Both icons are enlarged to 1.2 and drawn at z 3, above the arrow at z 2.
                mSmallGamePointIcon.setScale(1.2f);
                mSmallGamePointIcon.setPosition(buttonSize.width * 0.16f, buttonSize.height * 0.6f);
                mTransferOKButton.addChild(mSmallGamePointIcon,3);
            }
            if(mSmallMoneyIconPath!=null)
            {
                mSmallMoneyIcon = new DCSprite(mSmallMoneyIconPath);
                mSmallMoneyIcon.setAnchorPoint(0.5f, 0.5f);
                mSmallMoneyIcon.setScale(1.2f);
                mSmallMoneyIcon.setPosition(buttonSize.width * 0.84f,
                        buttonSize.height * 0.6f);
                mTransferOKButton.addChild(mSmallMoneyIcon,3);
            }
           
            if(mArrowImagePath!=null)
            {
                mArrowImage = new DCSprite(mArrowImagePath);
                mArrowImage.setAnchorPoint(0.5f, 0.5f);
                mArrowImage.setScale(1f);
                mArrowImage.setPosition(buttonSize.width * 0.5f,
                        buttonSize.height * 0.6f);
                mTransferOKButton.addChild(mArrowImage,2);
                
            }
            // The amounts start as the fixed texts "10" and "500"; they are created here, not
            // changed here.
            if (mInputGamePtFont != null) {
                mInputGamePt = CCLabel_iPhone.makeLabel(
                        Integer.toString(10),
                        mInputGamePtFont, false);
                mInputGamePt.setAnchorPoint(0.5f, 0.5f);
               
                // Label z orders 10 and 11 keep the numbers above the icons and the arrow.
                mInputGamePt.setPosition(buttonSize.width * 0.3f, buttonSize.height * 0.6f);
                mTransferOKButton.addChild(mInputGamePt,10);
            }

            if (mOutputMoneyFont != null) {
                mOutputMoney = CCLabel_iPhone.makeLabel(
                        Integer.toString(500),
                        mOutputMoneyFont, false);
                mOutputMoney.setAnchorPoint(0.5f, 0.5f);
                mOutputMoney.setPosition(buttonSize.width * 0.7f,
                        buttonSize.height * 0.6f);
                mTransferOKButton.addChild(mOutputMoney,11);
            }
            if (mTransferOKBtnLabelFont != null) {
                // The label text comes from the "ui_button_ok" string resource, looked up in the
                // activity's package.
                mTransferOKBtnLabel = CCLabel_iPhone.makeLabel(GameSetting
                        .getContext().getString(
                                GameSetting
                                        .getIdentifier(
                                                "ui_button_ok",
                                                "string",
                                                NSObject.sharedActivity
                                                        .getPackageName())),
                        mTransferOKBtnLabelFont);
                mTransferOKBtnLabel.setAnchorPoint(0.5f, 0.5f);
                mTransferOKBtnLabel.setPosition(
                        mTransferOKButton.getContentSize().width / 2, mTransferOKButton
                                .getContentSize().height / 2);
                mTransferOKButton.addChild(mTransferOKBtnLabel, 1);
            }
            addChild(mTransferOKButton, 4);
        }

        // This branch reads mBGImage's content size, so the background must already have been
        // built by setupBackgroundSprite.
        if (mTransferCancelButtonPath != null) {
            mTransferCancelButton = new CCButton(mTransferCancelButtonPath);
            mTransferCancelButton.setAnchorPoint(0.5f, 0.5f);
            willScaleToScreenSize(mTransferCancelButton, false);

            // At 96% of the width and 94% of the height of the background, this places the cancel
            // button near its top-right corner; adding it as a child of the background makes it
            // follow the background's position and scale.
            mTransferCancelButton.setPosition(mBGImage.getContentSize().width * 0.96f,
                    mBGImage.getContentSize().height * 0.94f);
            mTransferCancelButton.setScale(1.0f);
            if (mBGImage != null) {
                mBGImage.addChild(mTransferCancelButton, 1);
            }
        }

        // Centres a cancel label on the button only if one exists; this class never creates one.
        if (mTransferCancelBtnLabel != null) {
            mTransferCancelBtnLabel.setPosition(
                    mTransferCancelButton.getContentSize().width / 2, mTransferCancelButton
                            .getContentSize().height / 2);
        }

        // Skipped in this class because onConfigureImagePaths leaves the path null.
        if (mGetGamePtButtonPath != null) {
            mGetGamePtButton = new CCButton(mGetGamePtButtonPath);
            mGetGamePtButton.setAnchorPoint(0.5f, 0.5f);
            willScaleToScreenSize(mGetGamePtButton, false);
            mGetGamePtButton.setPosition(posFromXIB(350, 98));
            addChild(mGetGamePtButton, 6);

            if (mGetGamePtBtnLabelFont != null) {
                mGetGamePtBtnLabel = CCLabel_iPhone.makeLabel(GameSetting
                                .getContext()
                                .getString(
                                        GameSetting
                                                .getIdentifier(
                                                        "ui_button_getpp",
                                                        "string",
                                                        NSObject.sharedActivity
                                                                .getPackageName())),
                        mGetGamePtBtnLabelFont);
                mGetGamePtBtnLabel.setAnchorPoint(0.5f, 0.5f);
                mGetGamePtBtnLabel.setScale(1.0f);
                mGetGamePtBtnLabel.minFontSize = 9;
                // The label is shifted right of centre by 50/420 of the button width; on a
                // 420-wide button its x becomes 210 + 50 = 260.
                mGetGamePtBtnLabel.setPosition(mGetGamePtButton.getContentSize().width / 2
                        + mGetGamePtButton.getContentSize().width * 50f / 420f,
                        mGetGamePtButton.getContentSize().height / 2);
                // Label bounds are 300/400, so 75%, of the scaled button width and the full scaled
                // height, and autoScale lets the text shrink to fit, down to minFontSize 9.
                mGetGamePtBtnLabel.dimensions = CGSize.make(
                        mGetGamePtButton.getContentSize().width * mGetGamePtButton.getScaleX()
                                * 300 / 400, mGetGamePtButton.getContentSize().height
                                * mGetGamePtButton.getScaleY());
                mGetGamePtBtnLabel.autoScale = true;

                // Fixed English text replaces the localized string loaded just above.
                mGetGamePtBtnLabel.setString("GET MORE POINTS");

                // setLabel is given the button centre and 70% of the scaled width as the label
                // area.
                mGetGamePtButton.setLabel(mGetGamePtBtnLabel, CGPoint.make(mGetGamePtButton
                        .getContentSize().width / 2, mGetGamePtButton.getContentSize().height / 2),
                        CGSize.make(mGetGamePtButton.getContentSize().width * 0.7f
                                * mGetGamePtButton.getScaleX(),
                                mGetGamePtButton.getContentSize().height * mGetGamePtButton.getScaleY()));
            }

        }
    }

    protected void setupInfoLabels() {
        // Title
        if (mTransferTitleFont != null) {
            // The label is made with a placeholder key and its text is then replaced with "COIN
            // EXCHANGE".
            mTransferTitle = CCLabel_iPhone.makeLabel(
                    "ui_transfer_title_text", mTransferTitleFont);
            mTransferTitle.setAnchorPoint(0.5f, 0.5f);
            mTransferTitle.setPosition(posFromXIB(240, 40));

            mTransferTitle.setString("COIN EXCHANGE");
            mTransferTitle.setScale(1.0f);

            addChild(mTransferTitle, 7);

        }

        // Labels for the Existing Money and Game Points
        if (mExistingGamePtFont != null) {
            // Shows the game point balance read once from GamePointManager when the labels are set
            // up.
            mExistingGamePt = CCLabel_iPhone.makeLabel(Integer
                    .toString(GamePointManager.sharedManager().gamePoint()),
                    mExistingGamePtFont, false);
            mExistingGamePt.setAnchorPoint(0.5f, 0.5f);
            // Without a background the label is still created but never added to the scene, so it
            // does not appear.
            if(mExistingGamePointBG!=null)
            {
                CGSize contentSize=mExistingGamePointBG.getContentSize();
                // Placed at 60% of the width and 58% of the height of its background; for a 100×50
                // background that is (60, 29).
                mExistingGamePt.setPosition(contentSize.width*0.6f, contentSize.height*0.58f);
                mExistingGamePointBG.addChild(mExistingGamePt);
            }
        }

        if (mExistingMoneyFont != null) {
            // The money balance always starts as "0" here.
            mExistingMoney = CCLabel_iPhone.makeLabel(Integer.toString(0),
                    mExistingMoneyFont, false);
            mExistingMoney.setAnchorPoint(0.5f, 0.5f);
            if(mExistingMoneyPointBG!=null)
            {
                CGSize contentSize=mExistingMoneyPointBG.getContentSize();
                mExistingMoney.setPosition(contentSize.width*0.6f, contentSize.height*0.58f);
                mExistingMoneyPointBG.addChild(mExistingMoney);
            }
        }
    }
    /**
     * Sets an absolute scale on direct children only; their own children are scaled through the
     * parent's transform, and any earlier per-child scale is overwritten.
     */
    public void setViewScale(float s)
    {
        for(CCNode c:children_)
        {
            c.setScale(s);
        }
    }
	
    /**
     * The exchange plays only the sound effect; no animation runs in this override.
     */
    protected void playTransferAnimation() {
        SoundEngine.sharedManager().playSoundEffect("moneyUp.ogg");

    }
}
