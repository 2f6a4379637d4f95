package com.velvovan.prettytemplate.QuestSystem;

import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.NSArray;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableArray;
import com.velvovan.prettytemplate.PrettyManager;

/**
 * Quest list of a stage that sets usingQuestSystem: the plist's "quests" array of dicts with an "id".
 * The active quests are those whose id the current profile does not list under quests/completed.
 */
public class PrettyQuestController
{
    protected NSArray mQuestList;
    protected NSMutableArray mActiveQuests = new NSMutableArray();
    protected Object mQuestDelegate;

    public PrettyQuestController()
    {
    }

    public void loadQuestListName(String plist)
    {
        mQuestList = (NSArray)PrettyManager.sharedManager().getDNADict(plist).getData("quests");
    }

    public void setQuestDelegate(Object delegate)
    {
        mQuestDelegate = delegate;
    }

    public void loadActiveQuests()
    {
        mActiveQuests.removeAllObjects();
        NSArray completed = (NSArray)DCProfileManager.sharedManager().getCurrentProfile().dict().getData("quests/completed");
        for (Object quest : mQuestList)
        {
            Object id = ((NSDictionary)quest).getData("id");
            boolean done = false;
            for (Object c : completed == null ? new NSMutableArray() : completed)
            {
                done |= c.equals(id);
            }
            if (!done)
            {
                mActiveQuests.addObject(quest);
            }
        }
    }
}
