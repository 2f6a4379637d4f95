/*
 * Builds a skin store for one category, read from "DNADict/<category>" in SkinDNA.plist, where
 * types and skins are keyed by numeric strings. showCategory creates one tab per type in numeric
 * order and opens the lowest. showType rebuilds the tiles of that type, keeping mItems and mSkins
 * in step so a touched tile index gives its PrettySkin. The upgrade view creates a new store and
 * calls setStageViewController, showCategory and then showView. A tap on an unlocked tile removes
 * the store and starts the reskin with that skin.
 */
package com.velvovan.dcgt.stage;

import android.view.MotionEvent;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.prettytemplate.PrettySkin;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Skin store of one category of SkinDNA.plist: a tab per type and up to eight tiles of that type's
 * skins. Choosing an unlocked tile hands the skin to the upgrade view's reskin mode; a touch
 * outside the panel closes the store.
 */
public class CCStageStoreView extends CCStageView
{
    protected String mBGImagePath;
    protected String mTapNormalBGPath;
    protected String mTapChoosenBGPath;
    protected DCSprite mBGImage;
    protected String mCategory;
    /**
     * The TreeMap keeps the tabs in ascending type number, so the first key is the tab opened by
     * default.
     */
    protected Map<Integer, DCSprite> mTabs = new TreeMap<Integer, DCSprite>();
    /**
     * The tile at each index belongs to the skin at the same index in mSkins. showType clears and
     * refills both lists together to keep them aligned.
     */
    protected List<CCStageShopItem> mItems = new ArrayList<CCStageShopItem>();
    protected List<PrettySkin> mSkins = new ArrayList<PrettySkin>();

    public CCStageStoreView()
    {
        onConfigureImagePaths();
        mBGImage = addCentredBackground(mBGImagePath);
        willScaleToScreenSize(mBGImage, false);
    }

    protected void onConfigureImagePaths()
    {
    }

    private NSDictionary categoryDict()
    {
        // The dictionary is looked up again on every call, not cached; mCategory must be set
        // first.
        return (NSDictionary)PrettyManager.sharedManager().getDNADict("SkinDNA.plist").getData("DNADict/" + mCategory);
    }

    /**
     * Sorts keys as integers, so "10" comes after "9", unlike string order. A key that is not a
     * number makes Integer.valueOf throw NumberFormatException. Keys such as "01" and "1" collapse
     * into one entry.
     */
    private static TreeMap<Integer, String> numericKeys(NSDictionary d)
    {
        TreeMap<Integer, String> keys = new TreeMap<Integer, String>();
        for (Object k : d.allKeys())
        {
            keys.put(Integer.valueOf(k.toString()), k.toString());
        }
        return keys;
    }

    /** Lays out one tab per skin type of the category and opens the first. */
    public void showCategory(String category)
    {
        mCategory = category;
        // Uses the scaled on-screen size because tabs and tiles are children of this view, not of
        // the background, so they are placed in screen coordinates.
        float w = mBGImage.getContentSize().width * mBGImage.getScaleX();
        float h = mBGImage.getContentSize().height * mBGImage.getScaleY();
        // The first tab sits 40% of the width left of centre and 40% of the height above centre.
        // Each next tab moves right by 1.1 times the previous tab's scaled width, so a 100-wide
        // tab at scale 1 steps 110.
        float x = screenCenter().x - w * 0.4f;
        for (Map.Entry<Integer, String> type : numericKeys(categoryDict()).entrySet())
        {
            DCSprite tab = new DCSprite(mTapNormalBGPath);
            tab.setScale(mBGImage.getScaleY());
            tab.setPosition(x, screenCenter().y + h * 0.4f);
            String icon = (String)categoryDict().getData(type.getValue() + "/shopTapIcon");
            if (icon != null)
            {
                DCSprite i = new DCSprite(icon);
                i.setPosition(tab.getContentSize().width / 2, tab.getContentSize().height / 2);
                tab.addChild(i);
            }
            addChild(tab, 2);
            mTabs.put(type.getKey(), tab);
            x += tab.getContentSize().width * tab.getScaleX() * 1.1f;
        }
        // If the category has no types, no tab is built and no tiles are shown.
        if (!mTabs.isEmpty())
        {
            showType(mTabs.keySet().iterator().next());
        }
    }

    /** Fills the tiles with the skins of one type (locked below their unlockLevel). */
    public void showType(int type)
    {
        for (Map.Entry<Integer, DCSprite> tab : mTabs.entrySet())
        {
            // Every tab's texture is reset, so only the chosen type shows the chosen background.
            tab.getValue().setTextureWithFilename(tab.getKey() == type ? mTapChoosenBGPath : mTapNormalBGPath);
        }
        // The previous type's tiles are removed before the refill, so indices start again from 0.
        for (CCStageShopItem item : mItems)
        {
            removeChild(item, true);
        }
        mItems.clear();
        mSkins.clear();
        NSDictionary skins = (NSDictionary)categoryDict().getData(type + "/skin");
        float w = mBGImage.getContentSize().width * mBGImage.getScaleX();
        float h = mBGImage.getContentSize().height * mBGImage.getScaleY();
        // Each tile is 20% of the panel's width and 34% of its height.
        float tileW = w * 0.2f, tileH = h * 0.34f;
        try
        {
            // Both classes are resolved by name through GameSetting.getClassByName and built by
            // reflection. The item class must have a public constructor with exactly this
            // 12-parameter signature.
            Class<?> skinClass = GameSetting.getClassByName("PrettySkin", "com.velvovan.prettytemplate.PrettySkin");
            Constructor<?> itemCtor = GameSetting.getClassByName("CCStageShopItem", "com.velvovan.dcgt.stage.CCStageShopItem")
                    .getConstructor(float.class, float.class, String.class, String.class, int.class, int.class, int.class, int.class,
                            boolean.class, int.class, boolean.class, boolean.class);
            for (Map.Entry<Integer, String> id : numericKeys(skins).entrySet())
            {
                // Shows at most eight tiles, taken in ascending skin id order; any later skins of
                // the type are not shown.
                if (mItems.size() == 8)
                {
                    break;
                }
                PrettySkin skin = (PrettySkin)skinClass.getConstructor(String.class, int.class, int.class).newInstance(mCategory, type, id.getKey());
                String icon = (String)skins.getData(id.getValue() + "/shopIcon");
                NSNumber unlock = (NSNumber)skins.getData(id.getValue() + "/unlockLevel");
                // A missing unlockLevel counts as 0.
                int unlockLevel = unlock == null ? 0 : unlock.intValue();
                // The tile uses shopIcon when present and otherwise the skin's image. It is locked
                // only when a stage exists and the stage's level is below unlockLevel.
                CCStageShopItem item = (CCStageShopItem)itemCtor.newInstance(tileW, tileH, mCategory, icon != null ? icon : skin.getImageName(),
                        id.getKey(), skin.getPurchaseGamePoint(), skin.getPurchaseMoney(), skin.getInventory(),
                        stage != null && stage.mLevel < unlockLevel, unlockLevel, false, false);
                int n = mItems.size();
                // Places tiles in four columns: column n % 4, row n / 4, with rows going down. For
                // example, n = 5 is column 1, row 1, at x = centre − 0.45w + 1.1·tileW and y =
                // centre + 0.02h − 1.1·tileH.
                item.setPosition(screenCenter().x - w * 0.45f + (n % 4) * tileW * 1.1f, screenCenter().y + h * 0.02f - (n / 4) * tileH * 1.1f);
                addChild(item, 3);
                mItems.add(item);
                mSkins.add(skin);
            }
        }
        catch (Exception e)
        {
            // Any reflection or cast failure is wrapped in a RuntimeException and rethrown.
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean ccTouchesBegan(MotionEvent event)
    {
        // While the view is animating, taps change nothing and go straight to the base handler.
        if (isUnderAnimation)
        {
            return super.ccTouchesBegan(event);
        }
        for (Map.Entry<Integer, DCSprite> tab : mTabs.entrySet())
        {
            if (StageViewController.touched(tab.getValue(), event))
            {
                showType(tab.getKey());
                return super.ccTouchesBegan(event);
            }
        }
        for (int i = 0; i < mItems.size(); i++)
        {
            if (StageViewController.touched(mItems.get(i).mBGImage, event))
            {
                // A locked tile takes the tap but does nothing. For an unlocked tile, the store is
                // removed before startReskin so that only the reskin panel remains.
                if (!mItems.get(i).mIsLocked && stage != null && stage.UpgradeView != null)
                {
                    removeView();
                    stage.UpgradeView.startReskin(mSkins.get(i));
                }
                return super.ccTouchesBegan(event);
            }
        }
        // A tap that misses the tabs, the tiles and the background closes the store.
        if (!StageViewController.touched(mBGImage, event))
        {
            hideView();
        }
        return super.ccTouchesBegan(event);
    }
}
