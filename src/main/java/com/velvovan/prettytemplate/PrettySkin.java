/*
 * Describes one buyable skin, read once from SkinDNA.plist at construction: its picture, shop
 * icon, and money and game-point prices, with a missing price read as 0. The owned count is not
 * cached. getInventory and setInventory walk the current profile's skins/category/type
 * dictionaries on every call, keyed by the skin's picture name, so two skins of the same category
 * and type that share a pic also share one count. Reading creates nothing, while writing creates
 * any missing levels and then saves the profiles.
 */
package com.velvovan.prettytemplate;

import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;

/**
 * A skin of SkinDNA.plist (DNADict/category/type/skin/dnaID). The owned count is kept in the current
 * profile under skins/category/type/imageName.
 */
public class PrettySkin
{
    protected String mCategory;
    protected int mType;
    protected int mDnaID;
    protected String mImageName;
    protected String mShopIconName;
    protected int mPurchaseMoney;
    protected int mPurchaseGamePoint;

    /**
     * Leaves every field at its default (null or 0), including the category and picture that the
     * inventory methods use as keys.
     */
    public PrettySkin()
    {
    }

    public PrettySkin(String category, int type, int dnaID)
    {
        mCategory = category;
        mType = type;
        mDnaID = dnaID;
        // Example path: category "hair", type 2 and dnaID 5 read DNADict/hair/2/skin/5; that entry
        // must exist, since pic is read from it directly.
        NSDictionary d = (NSDictionary)PrettyManager.sharedManager().getDNADict("SkinDNA.plist")
                .getData("DNADict/" + category + "/" + type + "/skin/" + dnaID);
        mImageName = (String)d.getData("pic");
        mShopIconName = (String)d.getData("shopIcon");
        mPurchaseMoney = number(d, "money");
        mPurchaseGamePoint = number(d, "gamePoint");
    }

    /**
     * A missing key gives 0, so a skin without a gamePoint entry costs no points.
     */
    private static int number(NSDictionary d, String key)
    {
        NSNumber n = (NSNumber)d.getData(key);
        return n == null ? 0 : n.intValue();
    }

    public int getDnaID()
    {
        return mDnaID;
    }

    public String getCategory()
    {
        return mCategory;
    }

    public int getType()
    {
        return mType;
    }

    public String getImageName()
    {
        return mImageName;
    }

    public int getPurchaseGamePoint()
    {
        return mPurchaseGamePoint;
    }

    public int getPurchaseMoney()
    {
        return mPurchaseMoney;
    }

    /**
     * Walks from the profile root through skins, mCategory and the type as text. With create
     * false, the first missing level makes it return null; with create true, each missing level is
     * added as an empty dictionary, so the result is not null.
     */
    private NSMutableDictionary inventoryDict(boolean create)
    {
        DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
        NSMutableDictionary d = profile.dict();
        for (String key : new String[] {"skins", mCategory, String.valueOf(mType)})
        {
            NSMutableDictionary next = (NSMutableDictionary)d.objectForKey(key);
            if (next == null)
            {
                if (!create)
                {
                    return null;
                }
                next = new NSMutableDictionary();
                d.setObject(next, key);
            }
            d = next;
        }
        return d;
    }

    public int getInventory()
    {
        NSMutableDictionary d = inventoryDict(false);
        // Either no inventory dictionary yet or no entry for this picture reads as 0 owned.
        return d == null ? 0 : number(d, mImageName);
    }

    public void setInventory(int n)
    {
        // Overwrites the count rather than adding to it, then asks the profile manager to save all
        // profiles.
        inventoryDict(true).setObject(NSNumber.numberWithInt(n), mImageName);
        DCProfileManager.sharedManager().saveAllProfiles();
    }
}
