/*
 * Builds the reskin panel that shows the chosen skin's picture and the number the player owns,
 * then lets the player keep or undo the changes. Confirm commits through the stage's upgrade view,
 * calling purchaseConfirmed and then endReskin. Cancel and the back key call restoreSkin. The
 * constructor calls onConfigureImagePaths before it creates any sprite, so the path and font
 * fields must be set in that hook. The picture, labels and buttons are then placed as fractions of
 * the background's size.
 */
package com.velvovan.dcgt.stage;

import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.button.CCButton;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * Reskin panel while the owned skins cover every changed object: the picture, "x" and the owned
 * count, confirm (use them) and cancel; only its buttons take touches. The font fields name font
 * files.
 */
public class CCStageSkinInventoryView extends CCStageView
{
    protected String mBGImagePath;
    protected String mConfirmBtnImagePath;
    protected String mCancelBtnImagePath;
    protected String mInventoryLblFont;
    protected String mXLblFont;
    protected int mInventory;
    protected String mItemImagePath;
    protected DCSprite mBGImage;
    protected CCButton mConfirmBtn;
    protected CCButton mCancelBtn;

    public CCStageSkinInventoryView(int inventory, String imagePath)
    {
        mInventory = inventory;
        mItemImagePath = imagePath;
        onConfigureImagePaths();
        mBGImage = new DCSprite(mBGImagePath);
        willScaleToScreenSize(mBGImage, false);
        mBGImage.setPosition(posFromXIB(240, 250));
        addChild(mBGImage, 1);
        // This is the unscaled content size, because every child is placed in the background's own
        // coordinates. For example, a 400x100 background puts the picture at (80, 50), "x" at
        // (160, 50) and the count at (200, 50).
        float w = mBGImage.getContentSize().width, h = mBGImage.getContentSize().height;
        DCSprite item = new DCSprite(mItemImagePath);
        // Scales the picture to 60% of the background's height. A 50-high image on a 100-high
        // background gets scale 1.2.
        item.setScale(h * 0.6f / item.getContentSize().height);
        item.setPosition(w * 0.2f, h * 0.5f);
        mBGImage.addChild(item);
        text(mXLblFont, "x", w * 0.4f, h * 0.5f);
        text(mInventoryLblFont, Integer.toString(mInventory), w * 0.5f, h * 0.5f);
        mConfirmBtn = cornerButton(mBGImage, mConfirmBtnImagePath, 0.8f, 0.3f);
        mCancelBtn = cornerButton(mBGImage, mCancelBtnImagePath, 0.97f, 0.95f);
    }

    private void text(String fontFile, String s, float x, float y)
    {
        // Draws black, centred text at size 18 in the given font file, at z 1 so it sits above the
        // picture.
        CCLabel_iPhone l = CCLabel_iPhone.makeLabel(s, CGSize.make(0, 0), CCLabel.TextAlignment.CENTER, fontFile, 18, ccColor3B.ccBLACK);
        l.setPosition(x, y);
        mBGImage.addChild(l, 1);
    }

    /** A button placed at a fraction of its parent's size. */
    static CCButton cornerButton(DCSprite parent, String path, float fx, float fy)
    {
        // A null path creates no button and adds no child, so callers must handle a null field.
        if (path == null)
        {
            return null;
        }
        CCButton b = new CCButton(path);
        b.setPosition(parent.getContentSize().width * fx, parent.getContentSize().height * fy);
        parent.addChild(b, 2);
        return b;
    }

    public void onConfigureImagePaths()
    {
    }

    public void cancelOnClick()
    {
        // restoreSkin puts the old sprites back and ends with endReskin, which also removes this
        // panel.
        stage.UpgradeView.restoreSkin();
    }

    /** Back key: same as cancel. */
    @Override
    public void hideView()
    {
        cancelOnClick();
    }

    @Override
    public boolean ccTouchesBegan(MotionEvent event)
    {
        // purchaseConfirmed must run before endReskin. It returns early unless the view is still
        // in reskin detail with changed ids, and endReskin clears both.
        if (StageViewController.touched(mConfirmBtn, event))
        {
            stage.UpgradeView.purchaseConfirmed();
            stage.UpgradeView.endReskin();
        }
        else if (StageViewController.touched(mCancelBtn, event))
        {
            cancelOnClick();
        }
        else
        {
            return false;
        }
        return true;
    }
}
