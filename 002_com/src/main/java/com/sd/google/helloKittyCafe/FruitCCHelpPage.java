/*
 * Customizes a help-page screen from its base class: it supplies image paths, a description font
 * and a page count of 13, tints the background black, pins the left, right and close buttons to
 * the edges of the scaled help image, and turns on word wrap for both description labels. The
 * setup overrides call the superclass first and then adjust its nodes.
 */
package com.sd.google.helloKittyCafe;

import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.help.CCHelpPage;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.types.ccColor3B;

public class FruitCCHelpPage extends CCHelpPage
{
    @Override
    protected void setupBackgroundSprite()
    {
        super.setupBackgroundSprite();

        if (layerBg != null)
        {
            layerBg.setColor(ccColor3B.ccBLACK);
        }
    }

    @Override
    protected void onConfigureImagePaths()
    {
        layerBgPath      = "white.png";
        leftButtonPath   = "Btn_Left.png";
        rightButtonPath  = "Btn_Right.png";
        closeButtonPath  = "Btn_X.png";

        descFont = TextFormatManager.sharedManager().getTextFormat("HELP_DESC");
    }

    @Override
    protected void setupButtons()
    {
        super.setupButtons();

        GameUnit.getDeviceScreenSize();

        // left button properties
        if (leftButton != null)
        {
            leftButton.setAnchorPoint(0.0f, 0.5f);
            // The x is the left edge of the scaled help image, with the button's left side
            // anchored there; for example, a 960-wide stage and an 800-wide image at scale 1 give
            // 480 - 400 = 80.
            leftButton.setPosition(STAGESIZE.width / 2 - helpBg.getContentSize().width *
                                   helpBg.getScaleX() * 0.5f, STAGESIZE.height / 2);
        }

        // right button properties
        if (rightButton != null)
        {
            rightButton.setAnchorPoint(1, 0.5f);
            rightButton.setPosition(STAGESIZE.width / 2 + helpBg.getContentSize().width *
                                    helpBg.getScaleX() * 0.5f, STAGESIZE.height / 2);
        }

        // close button properties
        if (closeButton != null)
        {
            closeButton.setAnchorPoint(1, 1);
            // The top-right anchor puts the button at the image's right edge and the stage's top.
            closeButton.setPosition(STAGESIZE.width / 2 + helpBg.getContentSize().width *
                                    helpBg.getScaleX() * 0.5f, STAGESIZE.height);
        }
    }

    @Override
    protected void onConfigureNumberOfPages()
    {
        NumberOfPages = 13;
    }

    @Override
    protected void setupInfoLabels()
    {
        super.setupInfoLabels();

        desc.wordWrap  = true;
        desc2.wordWrap = true;
    }

    @Override
    public void goToHelpPage()
    {
        super.goToHelpPage();

        // US builds show their own image on page 9
        if ((FruitGameSetting.getBuildLiscense().equals("US")) &&
            (pageNumber == 9))
        {
            // This runs after the superclass call, so on page 9 it is the last texture set.
            helpBg.setTextureWithFilename("Help_09_us.png");
        }
    }
}
