/*
 * Builds one store tile as a w x h node whose background sprite is stretched to that size. All
 * other pieces hang off the background at positions given as fractions of its content size. The
 * constructor stores the item data and calls onConfigureImagePaths so a subclass can set paths and
 * fonts. It then adds the picture, price icon, cost and count, and the lock, in-use and new marks
 * according to their flags. The no-argument constructor builds nothing.
 */
package com.velvovan.dcgt.stage;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.text.TextFormat;

import org.cocos2d.nodes.CCNode;

/**
 * One store tile of w x h: background (owned or to buy), item picture, price icon and cost,
 * owned count, and the lock (with its unlock level), in-use and new marks.
 */
public class CCStageShopItem extends CCNode
{
    protected String mOwnedItemBGImage;
    protected String mBuyItemBGImage;
    protected String mLockImagePath;
    protected String mLockDimImagePath;
    protected String mGamePointIconImagePath;
    protected String mMoneyIconImagePath;
    protected String mUsingIconImagePath;
    protected String mBuyIconImagePath;
    protected String mNewIconImagePath;
    protected TextFormat mUnlockLevelLblFont;
    protected TextFormat mCostLblFont;
    protected TextFormat mInventoryLblFont;
    protected DCSprite mBGImage;
    protected DCSprite mItemImage;
    protected DCSprite mPriceIconImage;
    protected String mItemImageName;
    protected String mCategory;
    protected int mDnaUnlockID;
    protected int mGamePoint;
    protected int mMoney;
    protected int mInventory;
    protected boolean mIsLocked;
    protected int mUnlockLevel;
    protected boolean mIsUsing;
    protected boolean mIsNew;
    protected CCLabel_iPhone mCostLbl;
    protected CCLabel_iPhone mInventoryLbl;

    public CCStageShopItem()
    {
    }

    public CCStageShopItem(float w, float h, String category, String itemImageName, int dnaUnlockID, int gamePointCost, int moneyCost, int inventory, boolean lock, int unLockLevel, boolean beingUsed, boolean newItem)
    {
        mCategory = category;
        mItemImageName = itemImageName;
        mDnaUnlockID = dnaUnlockID;
        mGamePoint = gamePointCost;
        mMoney = moneyCost;
        mInventory = inventory;
        mIsLocked = lock;
        mUnlockLevel = unLockLevel;
        mIsUsing = beingUsed;
        mIsNew = newItem;
        onConfigureImagePaths();
        setContentSize(w, h);
        // The owned background is used when the item has stock or is in use; otherwise the buy
        // background is used.
        mBGImage = new DCSprite(inventory > 0 || beingUsed ? mOwnedItemBGImage : mBuyItemBGImage);
        // Stretches the background to the tile; for example, w 120 over a 60-wide image gives
        // scaleX 2.
        mBGImage.setScaleX(w / mBGImage.getContentSize().width);
        mBGImage.setScaleY(h / mBGImage.getContentSize().height);
        mBGImage.setPosition(w / 2, h / 2);
        addChild(mBGImage);
        setupItemImage();
        setupPriceIcon();
        setupCostLbl();
        setupInventoryLbl();
        if (mIsLocked)
        {
            // The dim overlay is scaled to the background's content size and, as a child, shares
            // its scale, so it covers the whole tile. Opacity 150 out of 255 darkens the tile.
            DCSprite dim = mark(mLockDimImagePath, 0.5f, 0.5f);
            if (dim != null)
            {
                dim.setOpacity(150);
                dim.setScaleX(mBGImage.getContentSize().width / dim.getContentSize().width);
                dim.setScaleY(mBGImage.getContentSize().height / dim.getContentSize().height);
            }
            mark(mLockImagePath, 0.5f, 0.55f);
            if (mUnlockLevelLblFont != null)
            {
                CCLabel_iPhone level = CCLabel_iPhone.makeLabel("Lv " + mUnlockLevel, mUnlockLevelLblFont, false);
                // The level label sits at 30% of the height, below the lock at 55%.
                level.setPosition(mBGImage.getContentSize().width / 2, mBGImage.getContentSize().height * 0.3f);
                mBGImage.addChild(level, 6);
            }
        }
        if (mIsUsing)
        {
            mark(mUsingIconImagePath, 0.2f, 0.85f);
        }
        if (mIsNew)
        {
            mark(mNewIconImagePath, 0.8f, 0.85f);
        }
    }

    /**
     * Places a sprite at a fraction of the background's content size at z 5; for example, fx 0.2
     * and fy 0.85 on a 100 x 80 background gives (20, 68). A null path returns null.
     */
    private DCSprite mark(String path, float fx, float fy)
    {
        if (path == null)
        {
            return null;
        }
        DCSprite s = new DCSprite(path);
        s.setPosition(mBGImage.getContentSize().width * fx, mBGImage.getContentSize().height * fy);
        mBGImage.addChild(s, 5);
        return s;
    }

    protected void onConfigureImagePaths()
    {
    }

    protected void setupItemImage()
    {
        if (mItemImageName != null)
        {
            mItemImage = mark(mItemImageName, 0.5f, 0.6f);
            // Scales the picture to half the background height; for example, a background 80 high
            // and a picture 100 high give scale 0.4.
            mItemImage.setScale(mBGImage.getContentSize().height * 0.5f / mItemImage.getContentSize().height);
        }
    }

    protected void setupPriceIcon()
    {
        // A point price wins over a money price, and with both at 0 no icon is added.
        if (mGamePoint > 0)
        {
            mPriceIconImage = mark(mGamePointIconImagePath, 0.25f, 0.15f);
        }
        else if (mMoney > 0)
        {
            mPriceIconImage = mark(mMoneyIconImagePath, 0.25f, 0.15f);
        }
    }

    protected void setupCostLbl()
    {
        if (mCostLblFont != null && (mGamePoint > 0 || mMoney > 0))
        {
            // Uses the same preference as the icon; for example, mGamePoint 0 and mMoney 250 show
            // "250".
            mCostLbl = CCLabel_iPhone.makeLabel(Integer.toString(mGamePoint > 0 ? mGamePoint : mMoney), mCostLblFont, false);
            mCostLbl.setPosition(mBGImage.getContentSize().width * 0.6f, mBGImage.getContentSize().height * 0.15f);
            mBGImage.addChild(mCostLbl, 4);
        }
    }

    protected void setupInventoryLbl()
    {
        // The count appears only when inventory is above 0; for example, 3 shows "x3".
        if (mInventoryLblFont != null && mInventory > 0)
        {
            mInventoryLbl = CCLabel_iPhone.makeLabel("x" + mInventory, mInventoryLblFont, false);
            mInventoryLbl.setPosition(mBGImage.getContentSize().width * 0.8f, mBGImage.getContentSize().height * 0.8f);
            mBGImage.addChild(mInventoryLbl, 4);
        }
    }
}
