/*
 * Runs one stage of the cafe game. loadStage resets the object lists, reads the stage from the
 * profile, and then either resumes a running day or enters the prepare phase, while the Clock node
 * calls tick every frame. tick advances stageTime, lets the generators spawn users, switches to
 * ending at the day length, and ends the day once no facility is busy and no user is left.
 * Facilities, users and staff report back through signals that listen binds by method name to
 * public handlers here, so a renamed handler makes the lookup throw. Purchases, level-ups and day
 * changes write money, counters and each placed object back to the profile, and
 * loadStageFromProfile rebuilds the map from that list.
 */
package com.velvovan.prettytemplate;

import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.CHANGE_STYLE;
import com.velvovan.dcgt.FACILITY_USER_STATE;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.PROGRAM_STATE;
import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.gamesystem.GameObject;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStageDialogueView;
import com.velvovan.dcgt.stage.CCStagePurchaseView;
import com.velvovan.dcgt.stage.CCStageReportView;
import com.velvovan.dcgt.stage.CCStageUpgradeView;
import com.velvovan.dcgt.stage.CCStageView;
import com.velvovan.dcgt.stage.SHOP_STATE;
import com.velvovan.dcgt.stage.StageViewController;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSArray;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableArray;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.QuestSystem.PrettyQuestController;
import com.velvovan.signal.Signal;
import com.velvovan.sound.SoundEngine;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

import java.util.Vector;

/**
 * The cafe simulation of one stage (StageDNA.plist DNADict/dnaID). Its objects and numbers live in the
 * current profile under stage/dnaID (money, day, level, exp, score, stageTime, changes = the placed
 * facilities, staff and obstacles); a new stage starts from level 1's changes. A day: prepare (upgrades,
 * READY) -> play (the clock runs, generators spawn users) -> ending (no more spawns) -> result -> next day.
 * The clock is a node on the stage layer scheduled by the engine.
 */
public class PrettyStage
{
    /**
     * Selects both StageDNA.plist DNADict/mDnaID and the profile's stage/mDnaID dictionary;
     * loadStage sets it.
     */
    public int mDnaID = 1;
    /**
     * Current stage level; levelDNA falls back from here to the nearest lower level that has an
     * entry.
     */
    public int mLevel = 1;
    public int mDay = 1;
    public int mExp;
    public int mMoney;
    public float mScore;
    /**
     * Seconds elapsed in the current day. It is saved as nonzero only while a day runs, and
     * loadStage resumes the day mid-way when it finds a nonzero value.
     */
    public float stageTime;
    /**
     * Day totals shown in the result; stageStart clears them only when the day starts at time 0.
     */
    public int todayMoney;
    public int todayPerfectFacilityUser;
    public int todayNormalFacilityUser;
    public int todayWastedFacilityUser;
    public float todayScore;
    public float todayExp;
    /**
     * Set by pauseGame; while it is true, tick and taps do nothing.
     */
    public boolean mBPause;
    /**
     * When true, items as well as characters walk on by themselves to a next facility that summons
     * users.
     */
    public boolean isAutoPlay;
    /**
     * While true, each added user gets money factor 2; stageEnd clears it.
     */
    public boolean mIsVIPDay;
    public boolean isUsingConsumableItem;
    public boolean isUsingQuestSystem;
    /**
     * Music-box uses so far today. It is subtracted from a music box's level to get the users it
     * still allows, and it is saved with the stage.
     */
    protected int mMusicPlayerUsedCount;
    /**
     * Phase of the day; the clock, spawning and staff handling act only in PLAYING and ENDING.
     */
    public STAGE_STATE stageState = STAGE_STATE.STAGE_PREPARE;
    public StageViewController stageViewController;
    public PrettyCCStageMenuBar topMenuBar;
    public PrettyQuestController mQuestController;
    public CCStagePurchaseView purchaseView;
    public CCStageReportView reportView;
    public CCStageUpgradeView UpgradeView;
    /**
     * The object the open purchase view refers to; purchaseOKCallBack reads it and clears it after
     * a successful purchase.
     */
    public PrettyObject selectedObject;
    protected Vector<PrettyFacility> mFacilityArray;
    protected Vector<PrettyFacilityUser> mFacilityUserArray;
    protected Vector<PrettyStaff> mStaffArray;
    protected Vector<PrettyObstacle> mObstacleArray;
    /**
     * Every object on the layer, users included; the typed vectors hold the same objects by kind
     * for lookups.
     */
    protected Vector<PrettyObject> mStageObjectArray;
    protected Vector<PrettyFacilityUserGenerator> mFacilityUserGeneratorArray;
    /**
     * Data of the level's map plist; it is null when the level names no map.
     */
    protected NSDictionary mMapDict;
    protected CCStageDialogueView mDialogueView;
    protected String mDialogueID;
    protected Clock mClock;
    /**
     * Last whole-second count sent to the view, so setTime is called only when the count changes;
     * -1 makes the next tick send it.
     */
    private int mShownSeconds = -1;
    /**
     * Records that the VIP popup was already shown in this prepare phase, so the next READY starts
     * the day.
     */
    private boolean mVIPOffered;

    /** Calls tick(dt) on the stage every frame while it is on the running scene. */
    public static class Clock extends CCNode
    {
        private final PrettyStage mStage;

        public Clock(PrettyStage stage)
        {
            mStage = stage;
        }

        /**
         * Called by the cocos2d scheduler through the name "tick" that initArrays passes to
         * schedule; dt is the time since the last frame.
         */
        public void tick(float dt)
        {
            mStage.tick(dt);
        }
    }

    /**
     * Does no setup; loadStage builds the arrays, the clock and the objects.
     */
    public PrettyStage()
    {
    }

    public String getProfileVersion()
    {
        // Stored under stage/version; a stored value that differs makes loadStageFromProfile call
        // updateStageProfile.
        return "1.0.0";
    }

    // ---- data ----

    protected NSDictionary stageDNA()
    {
        // Looked up on each call, so it follows any change to mDnaID.
        return (NSDictionary)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData("DNADict/" + mDnaID);
    }

    /**
     * Example: with entries for levels 1 and 3 and mLevel 5, level steps 5, 4 and stops at 3.
     * Level 1 is returned even when absent, which gives null.
     */
    protected NSDictionary levelDNA()
    {
        NSDictionary levels = (NSDictionary)stageDNA().getData("level");
        int level = mLevel;
        while (level > 1 && levels.getData("" + level) == null)
        {
            level--;
        }
        return (NSDictionary)levels.getData("" + level);
    }

    /**
     * Returns d[key], inserting an empty dictionary first when the key is absent, so chains such
     * as stage/dnaID do not see null.
     */
    protected static NSMutableDictionary child(NSMutableDictionary d, String key)
    {
        NSMutableDictionary c = (NSMutableDictionary)d.objectForKey(key);
        if (c == null)
        {
            c = new NSMutableDictionary();
            d.setObject(c, key);
        }
        return c;
    }

    /**
     * A missing key reads as 0, and a present value must be an NSNumber; keys may be slash paths,
     * as used throughout this class.
     */
    protected static float number(NSDictionary d, String key)
    {
        Object o = d.getData(key);
        return o == null ? 0 : ((NSNumber)o).floatValue();
    }

    /**
     * A missing key reads as false.
     */
    protected static boolean flag(NSDictionary d, String key)
    {
        Object o = d.getData(key);
        return o != null && ((NSNumber)o).boolValue();
    }

    /** The profile's dictionary of this stage (stage/dnaID). */
    protected NSMutableDictionary stageProfile()
    {
        // Creates stage and stage/dnaID in the current profile when they are missing, so every
        // read and write works on a fresh profile too.
        return child(child(DCProfileManager.sharedManager().getCurrentProfile().dict(), "stage"), "" + mDnaID);
    }

    // ---- loading ----

    public void loadStage(int dnaID)
    {
        // Order matters: the arrays and clock must exist before objects come from the profile, and
        // the menu bar before the setters update its displays.
        mDnaID = dnaID;
        cleanArrays();
        initArrays();
        initMenuBar();
        loadStageFromProfile();
        isUsingConsumableItem = flag(stageDNA(), "usingConsumableItem");
        isUsingQuestSystem = flag(stageDNA(), "usingQuestSystem");
        // A saved nonzero stageTime means the app left mid-day, so the map is set up and the day
        // resumes without a prepare phase. Otherwise stagePrepare shows the offers and then
        // setupStage loads the background and generators.
        if (stageTime > 0)
        {
            setupStage();
            stageStart();
        }
        else
        {
            stagePrepare();
            setupStage();
        }
    }

    /** Takes every stage object off the layer and stops the clock. */
    public void cleanArrays()
    {
        // The arrays are null on the first load, before initArrays has run.
        if (mStageObjectArray != null)
        {
            for (PrettyObject o : mStageObjectArray)
            {
                // Users have a tip sprite that is removed together with them.
                if (o instanceof PrettyFacilityUser)
                {
                    ((PrettyFacilityUser)o).removeTip();
                }
                o.remove();
            }
            mStageObjectArray.clear();
            mFacilityArray.clear();
            mFacilityUserArray.clear();
            mStaffArray.clear();
            mObstacleArray.clear();
            mFacilityUserGeneratorArray.clear();
        }
        if (mClock != null)
        {
            // Removes the old clock so that only one node ticks this stage; initArrays adds a
            // fresh one.
            mClock.removeFromParentAndCleanup(true);
            mClock = null;
        }
    }

    public void initArrays()
    {
        mFacilityArray = new Vector<PrettyFacility>();
        mFacilityUserArray = new Vector<PrettyFacilityUser>();
        mStaffArray = new Vector<PrettyStaff>();
        mObstacleArray = new Vector<PrettyObstacle>();
        mStageObjectArray = new Vector<PrettyObject>();
        mFacilityUserGeneratorArray = new Vector<PrettyFacilityUserGenerator>();
        mClock = new Clock(this);
        // The clock must be on the engine layer to be scheduled, and the name "tick" is resolved
        // as the Clock's own method.
        DCGraphicEngine.sharedManager().layer().addChild(mClock);
        mClock.schedule("tick");
    }

    public void initMenuBar()
    {
        if (stageViewController != null)
        {
            // Built by create from the short name "CCStageMenuBar" with the no-argument
            // constructor; without a view controller no menu bar exists and the setters skip their
            // displays.
            topMenuBar = (PrettyCCStageMenuBar)create("CCStageMenuBar", PrettyCCStageMenuBar.class, new Class<?>[0]);
            topMenuBar.setStageViewController(stageViewController);
            topMenuBar.showView();
        }
    }

    public boolean getIsQuestSystemActived()
    {
        return isUsingQuestSystem;
    }

    /** Reads the stage from the profile (migrating an older version) or starts it from level 1's changes. */
    public void loadStageFromProfile()
    {
        // A stages dictionary with no version gets the current one, and a different version is
        // passed to updateStageProfile before any stage data is read.
        NSMutableDictionary stages = child(DCProfileManager.sharedManager().getCurrentProfile().dict(), "stage");
        String version = (String)stages.objectForKey("version");
        if (version == null)
        {
            stages.setObject(getProfileVersion(), "version");
        }
        else if (!version.equals(getProfileVersion()))
        {
            updateStageProfile(stages, version, getProfileVersion());
        }
        NSMutableDictionary d = stageProfile();
        mMoney = (int)number(d, "money");
        // No saved day means a new stage: the starting free coins are added to whatever money is
        // stored (0 when none), and level 1's changes are placed and saved.
        if (d.objectForKey("day") == null)
        {
            mMoney += GameSetting.BEGINING_FREE_COINS;
            applyChangesToStage(1);
        }
        else
        {
            mDay = (int)number(d, "day");
            mLevel = (int)number(d, "level");
            mExp = (int)number(d, "exp");
            mScore = number(d, "score");
            stageTime = number(d, "stageTime");
            mMusicPlayerUsedCount = (int)number(d, "musicPlayerUsedCount");
            // Rebuilds the placed objects that saveStageAllDataToProfile listed.
            addObjects((NSDictionary)d.getData("changes"));
        }
        // These calls run for a new stage as well, so the menu bar shows the values. addMoney(0)
        // also writes money into the profile without a change popup.
        setLevel(mLevel);
        setExp(mExp);
        setDay(mDay);
        addMoney(0);
    }

    /** Places the facilities, staff and obstacles a "changes" dictionary lists, unless their ID is placed. */
    protected void addObjects(NSDictionary changes)
    {
        // Skipping IDs that are already placed lets this run over a loaded stage, as a level-up
        // does. An obstacle is also skipped when a facility holds its ID, because a bought slot
        // keeps its ID on the new facility, so an old slot entry does not come back on top of it.
        if (changes == null)
        {
            return;
        }
        for (Object o : list(changes, "addFacilities"))
        {
            NSDictionary e = (NSDictionary)o;
            if (findFacilityByID((int)number(e, "ID")) == null)
            {
                addFacility((int)number(e, "dnaID"), (int)number(e, "ID"), (int)number(e, "level"), position(e));
            }
        }
        for (Object o : list(changes, "addStaffs"))
        {
            NSDictionary e = (NSDictionary)o;
            if (findStaffByID((int)number(e, "ID")) == null)
            {
                addStaff((int)number(e, "dnaID"), (int)number(e, "ID"), (int)number(e, "level"), position(e));
            }
        }
        for (Object o : list(changes, "addObstacles"))
        {
            NSDictionary e = (NSDictionary)o;
            int id = (int)number(e, "ID");
            if (findObstacleByID(id) == null && findFacilityByID(id) == null)
            {
                String image = (String)e.getData("imageName");
                // Missing keys read as 0, meaning no upgrade target and no level requirement.
                int to = (int)number(e, "upgradeToFacilityDNAID"), pre = (int)number(e, "levelPrerequisite");
                // Without a saved image, the five-argument path gives the obstacle its DNA pic.
                if (image == null)
                {
                    addObstacle((int)number(e, "dnaID"), id, to, pre, position(e));
                }
                else
                {
                    addObstacle((int)number(e, "dnaID"), id, to, pre, position(e), image);
                }
            }
        }
    }

    private static NSArray list(NSDictionary d, String key)
    {
        // A missing array acts as empty, so an absent section is simply skipped.
        NSArray a = (NSArray)d.getData(key);
        return a == null ? new NSMutableArray() : a;
    }

    private static CGPoint position(NSDictionary e)
    {
        // Unit coordinates; a missing x or y reads as 0.
        return CGPoint.make(number(e, "x"), number(e, "y"));
    }

    /** Adds what StageDNA level/level/changes adds, then saves. */
    public void applyChangesToStage(int level)
    {
        // addObjects returns at once on a null changes dictionary; the stage is saved either way.
        addObjects((NSDictionary)stageDNA().getData("level/" + level + "/changes"));
        saveStageAllDataToProfile();
    }

    /** Writes money, day, level, exp, score, the clock and every placed object into the profile and saves it. */
    public void saveStageAllDataToProfile()
    {
        NSMutableDictionary d = stageProfile();
        d.setObject(NSNumber.numberWithInt(mMoney), "money");
        d.setObject(NSNumber.numberWithInt(mDay), "day");
        d.setObject(NSNumber.numberWithInt(mLevel), "level");
        d.setObject(NSNumber.numberWithInt(mExp), "exp");
        d.setObject(NSNumber.numberWithFloat(mScore), "score");
        // stageTime is kept only while a day runs. Saving in the prepare or result phase stores 0,
        // so a reload then starts with the prepare phase.
        boolean running = stageState == STAGE_STATE.STAGE_PLAYING || stageState == STAGE_STATE.STAGE_ENDING;
        d.setObject(NSNumber.numberWithFloat(running ? stageTime : 0), "stageTime");
        d.setObject(NSNumber.numberWithInt(mMusicPlayerUsedCount), "musicPlayerUsedCount");
        // The changes list is rebuilt from the live arrays and replaces the saved one, so objects
        // taken out of the arrays drop out of it.
        NSMutableArray facilities = new NSMutableArray(), staffs = new NSMutableArray(), obstacles = new NSMutableArray();
        for (PrettyFacility f : mFacilityArray)
        {
            facilities.addObject(entry(f, f.getImageName()));
        }
        for (PrettyStaff s : mStaffArray)
        {
            // Staff is saved without a picture name, so it takes its DNA pic on reload.
            staffs.addObject(entry(s, null));
        }
        for (PrettyObstacle o : mObstacleArray)
        {
            NSMutableDictionary e = entry(o, o.getImageName());
            // The slot's target and prerequisite are saved, so a reload keeps its purchase offer.
            e.setObject(NSNumber.numberWithInt(o.getUpgradeToFacilityDNAID()), "upgradeToFacilityDNAID");
            e.setObject(NSNumber.numberWithInt(o.mUpgradeLevelPrerequisite), "levelPrerequisite");
            obstacles.addObject(e);
        }
        NSMutableDictionary changes = new NSMutableDictionary();
        changes.setObject(facilities, "addFacilities");
        changes.setObject(staffs, "addStaffs");
        changes.setObject(obstacles, "addObstacles");
        d.setObject(changes, "changes");
        DCProfileManager.sharedManager().saveAllProfiles();
    }

    /**
     * Saves the starting position, not where the sprite is now, so a staff member out walking is
     * saved at its home spot.
     */
    private static NSMutableDictionary entry(PrettyObject o, String imageName)
    {
        NSMutableDictionary e = new NSMutableDictionary();
        e.setObject(NSNumber.numberWithInt(o.getDnaID()), "dnaID");
        e.setObject(NSNumber.numberWithInt(o.getId()), "ID");
        e.setObject(NSNumber.numberWithInt(o.getLevel()), "level");
        e.setObject(NSNumber.numberWithFloat(o.getStartingPosition().x), "x");
        e.setObject(NSNumber.numberWithFloat(o.getStartingPosition().y), "y");
        if (imageName != null)
        {
            e.setObject(imageName, "imageName");
        }
        return e;
    }

    /** Brings a stage dictionary of an older profile version up to newVersion. */
    public void updateStageProfile(NSMutableDictionary stageDict, String oldVersion, String newVersion)
    {
        // Only stamps the new version; the stored stage data is left as it is.
        stageDict.setObjectForKey(newVersion, "version");
    }

    /** Background, map and the level's generators. */
    public void setupStage()
    {
        // Cleared first, so running this again after a level-up replaces the old level's
        // generators instead of adding to them.
        mFacilityUserGeneratorArray.clear();
        loadMap(getMapFile());
        // The level must list facilityUserGenerator, and each entry becomes one generator.
        NSArray generators = (NSArray)levelDNA().getData("facilityUserGenerator");
        for (Object g : generators)
        {
            addFacilityUserGenerator((NSDictionary)g);
        }
    }

    /** Shows the background and reads the map file (a data plist; "entrance" x/y in units is where characters come in). */
    public void loadMap(String file)
    {
        displayBG();
        // With no file, mMapDict stays null, and spawning then puts characters straight into their
        // facility.
        mMapDict = file == null ? null : PrettyManager.sharedManager().getDNADict(file);
    }

    public PrettyFacilityUserGenerator addFacilityUserGenerator(NSDictionary d)
    {
        PrettyFacilityUserGenerator g = new PrettyFacilityUserGenerator(d);
        mFacilityUserGeneratorArray.add(g);
        return g;
    }

    public void displayBG()
    {
        CCNode layer = DCGraphicEngine.sharedManager().layer();
        // Tag 99 marks the background, so a reload or level-up replaces it rather than stacking a
        // second one.
        if (layer.getChildByTag(99) != null)
        {
            layer.removeChildByTag(99, true);
        }
        DCSprite bg = new DCSprite(getBGImg());
        bg.setPosition(CGPoint.make(GameUnit.getDeviceScreenSize().width / 2, GameUnit.getDeviceScreenSize().height / 2));
        // Each axis is scaled separately to the screen, so the image stretches to fill it whatever
        // its aspect ratio.
        bg.setScaleX(GameUnit.getDeviceScreenSize().width / bg.getContentSize().width);
        bg.setScaleY(GameUnit.getDeviceScreenSize().height / bg.getContentSize().height);
        bg.setTag(99);
        // z 0 keeps it behind objects, which zFor places at 1000 plus their distance from the
        // screen top.
        layer.addChild(bg, 0);
    }

    public String getBGImg()
    {
        return (String)levelDNA().getData("bg");
    }

    public String getMapFile()
    {
        return (String)levelDNA().getData("map");
    }

    public float getDayLengthValue()
    {
        // Day length in the same seconds as stageTime; 0 when missing, which ends play on the
        // first tick.
        return number(levelDNA(), "dayLength");
    }

    public String getBGM()
    {
        return (String)levelDNA().getData("bgm");
    }

    // ---- the day ----

    /** The clock: runs the day while playing or ending. */
    public void tick(float dt)
    {
        // Nothing moves while paused, while the engine pauses, or outside PLAYING and ENDING.
        if (mBPause || DCGraphicEngine.sharedManager().isPausing()
                || (stageState != STAGE_STATE.STAGE_PLAYING && stageState != STAGE_STATE.STAGE_ENDING))
        {
            return;
        }
        // dt is added before the generators run, so they see the new time.
        stageTime += dt;
        updateGenerators();
        // Switching to ENDING stops new characters, but the day itself ends only once
        // isStageEndable holds.
        if (stageState == STAGE_STATE.STAGE_PLAYING && stageTime >= getDayLengthValue())
        {
            stageState = STAGE_STATE.STAGE_ENDING;
        }
        updateStageObjects();
        // Example: a day length of 120 at stageTime 100.2 gives ceil(19.8) = 20; past the end the
        // value is clamped to 0.
        int left = Math.max(0, (int)Math.ceil(getDayLengthValue() - stageTime));
        if (left != mShownSeconds && stageViewController != null)
        {
            mShownSeconds = left;
            stageViewController.setTime(left);
        }
        // Checked after the objects update, so a user who finished this frame no longer blocks the
        // end.
        if (stageState == STAGE_STATE.STAGE_ENDING && isStageEndable())
        {
            stageEnd();
        }
    }

    /** Prepare phase: every object offers its upgrade; the shop and the level's dialogue show. */
    public void stagePrepare()
    {
        // Resetting stageTime to 0 makes saves in this phase store 0 and lets stageStart clear the
        // day totals.
        stageState = STAGE_STATE.STAGE_PREPARE;
        stageTime = 0;
        mBPause = false;
        // Loops over a copy, so the calls cannot disturb the iteration if mFacilityArray changes.
        for (PrettyFacility f : new Vector<PrettyFacility>(mFacilityArray))
        {
            f.showFacilityUpgrade();
        }
        for (PrettyStaff s : mStaffArray)
        {
            s.showUpgrade();
        }
        for (PrettyObstacle o : mObstacleArray)
        {
            // A slot shows its offer only when it has a target facility and the stage has reached
            // its prerequisite level.
            if (o.getUpgradeToFacilityDNAID() > 0 && o.mUpgradeLevelPrerequisite <= mLevel)
            {
                o.showFacilityUpgrade();
            }
        }
        // Without a view controller, only the object offers are set up.
        if (stageViewController == null)
        {
            return;
        }
        // Reset each prepare phase, so the VIP popup can appear once in it.
        mVIPOffered = false;
        stageViewController.showPrepareView();
        showDialogue("begin");
    }

    protected CCStageView showStageView(String className)
    {
        // Instantiates the view by its full class name through AutoClass; the class must be a
        // CCStageView.
        CCStageView v = (CCStageView)AutoClass.newInstance(className);
        v.setStageViewController(stageViewController);
        v.showView();
        return v;
    }

    /** READY: every 5th day first offers a VIP day (its answer comes back here); the offers and the shop go, the day starts. */
    public void stagePrepareEnd()
    {
        // Example: on day 10, the first READY only opens the VIP popup and returns; when the popup
        // answers and this runs again, mVIPOffered lets the day start. Days not divisible by 5
        // start at once.
        if (mDay % 5 == 0 && !mVIPOffered && stageViewController != null)
        {
            mVIPOffered = true;
            showStageView("com.velvovan.dcgt.stage.CCStageVIPPopUpView");
            return;
        }
        if (UpgradeView != null)
        {
            UpgradeView.removeView();
            UpgradeView = null;
        }
        for (PrettyFacility f : mFacilityArray)
        {
            f.hideFacilityUpgrade();
        }
        for (PrettyStaff s : mStaffArray)
        {
            s.hideUpgrade();
        }
        for (PrettyObstacle o : mObstacleArray)
        {
            // Only slots that were showing the offer are reset, matching the level filter in
            // stagePrepare.
            if (o.getObstacleState() == OBSTACLE_STATE.OBSTACLE_SHOWING_FACILITY_UPGRADE)
            {
                o.hideFacilityUpgrade();
            }
        }
        stageStart();
    }

    public void stageStart()
    {
        // stageTime 0 means a fresh day; a day resumed from a saved nonzero stageTime keeps its
        // music-box count.
        if (stageTime == 0)
        {
            todayMoney = todayPerfectFacilityUser = todayNormalFacilityUser = todayWastedFacilityUser = 0;
            todayScore = todayExp = 0;
            mMusicPlayerUsedCount = 0;
        }
        for (PrettyFacility f : mFacilityArray)
        {
            if (isMusicBox(f))
            {
                // Example: a level 3 music box used once today allows max(0, 3 - 1) = 2 users.
                f.setMaxUserCount(Math.max(0, f.getLevel() - mMusicPlayerUsedCount));
                restorerestoreMusicBoxCount(f);
            }
        }
        stageState = STAGE_STATE.STAGE_PLAYING;
        // Makes the next tick push the time display even if the seconds match an earlier value.
        mShownSeconds = -1;
        SoundEngine.sharedManager().playMusicTrack(getBGM());
    }

    protected boolean isMusicBox(PrettyFacility f)
    {
        return flag((NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData("DNADict/" + f.getDnaID()), "isMusicBox");
    }

    /** While ending: no facility busy, no user left. */
    public boolean isStageEndable()
    {
        // Every facility must be available, not only those that had users.
        for (PrettyFacility f : mFacilityArray)
        {
            if (f.getFacilityState() != FACILITY_STATE.FACILITY_AVAILABLE)
            {
                return false;
            }
        }
        return mFacilityUserArray.isEmpty();
    }

    /** Remaining users go, a day without a normal or wasted customer earns the perfect-day bonus, the result shows. */
    public void stageEnd()
    {
        // Each pass relies on finishedDisappearing reaching facilityUserOnFinishedDisappearing,
        // which removes the user from mFacilityUserArray; otherwise elementAt(0) would be the same
        // user again.
        while (mFacilityUserArray.size() > 0)
        {
            mFacilityUserArray.elementAt(0).disappear();
            mFacilityUserArray.elementAt(0).finishedDisappearing();
        }
        mIsVIPDay = false;
        stageState = STAGE_STATE.STAGE_RESULT;
        // A perfect day has no normal or wasted customer, which includes a day with no customers.
        // Example: a todayMoney of 200 with a 10 percent bonus adds round(20.0) = 20, and
        // todayMoney becomes 220 so the result shows it.
        if (todayNormalFacilityUser + todayWastedFacilityUser == 0)
        {
            int bonus = Math.round(todayMoney * PrettyManager.PERFECT_DAY_BONUS_PERCENTAGE / 100.0f);
            addBonusMoney(bonus);
            todayMoney += bonus;
            bonus = Math.round(todayScore * PrettyManager.PERFECT_DAY_BONUS_PERCENTAGE / 100.0f);
            addBonusScore(bonus);
            todayScore += bonus;
        }
        displayResult();
    }

    public void displayResult()
    {
        // A report that is still open is removed before the new one shows.
        if (reportView != null)
        {
            reportView.removeView();
        }
        reportView = (CCStageReportView)showStageView("com.velvovan.dcgt.stage.CCStageReportView");
    }

    /** On the result, once exp reaches the level's levelUpExp. */
    public boolean checkLevelUp()
    {
        // Only in the result phase. getLevelUpExp gives 0 when the level has no levelUpExp, which
        // lets any exp qualify.
        return stageState == STAGE_STATE.STAGE_RESULT && mExp >= getLevelUpExp();
    }

    public void stageLevelUp()
    {
        // Exp is not reduced by the level-up, and setExp only refreshes its display. The new
        // level's changes are added and saved, then setupStage loads that level's background, map
        // and generators.
        setLevel(mLevel + 1);
        setExp(mExp);
        applyChangesToStage(mLevel);
        setupStage();
    }

    /** After the result: the next day's prepare phase, saved. */
    public void stageNextDay()
    {
        // Music boxes get their picture back before the day counter moves on.
        for (PrettyFacility f : mFacilityArray)
        {
            if (isMusicBox(f))
            {
                restoreMusicBoxImage(f);
            }
        }
        setDay(mDay + 1);
        stagePrepare();
        // Saved after stagePrepare, so stageTime is stored as 0 and a reload opens the prepare
        // phase.
        saveStageAllDataToProfile();
    }

    protected void restoreMusicBoxImage(PrettyFacility f)
    {
    }

    protected void restorerestoreMusicBoxCount(PrettyFacility f)
    {
    }

    public float getLevelUpExp()
    {
        // Read from the current level's own entry, without levelDNA's fallback; a missing value
        // gives 0.
        return number(stageDNA(), "level/" + mLevel + "/levelUpExp");
    }

    public int getLevelUpMoney()
    {
        return 0;
    }

    public float getLevelUpScore()
    {
        // The score target equals the exp target.
        return getLevelUpExp();
    }

    public int addMoney(int m)
    {
        // Money goes into the profile dictionary at once but reaches storage only with a later
        // save.
        mMoney += m;
        stageProfile().setObject(NSNumber.numberWithInt(mMoney), "money");
        if (topMenuBar != null)
        {
            topMenuBar.setMoneyDisplay("" + mMoney);
            if (m != 0)
            {
                // Example: m = 30 shows "+30" rising; m = -30 shows "-30" falling, with the minus
                // sign coming from the number itself.
                topMenuBar.showChangeMoney((m > 0 ? "+" : "") + m, m > 0 ? CHANGE_STYLE.CHANGE_STYLE_UP : CHANGE_STYLE.CHANGE_STYLE_DOWN);
            }
        }
        return mMoney;
    }

    public int addBonusMoney(int m)
    {
        return addMoney(m);
    }

    public float addScore(float s)
    {
        // Like addMoney, this writes the profile dictionary without saving it.
        mScore += s;
        stageProfile().setObject(NSNumber.numberWithFloat(mScore), "score");
        return mScore;
    }

    public float addBonusScore(float s)
    {
        return addScore(s);
    }

    public int setExp(int e)
    {
        // Stored as given; the timeout handler clamps the value at 0 before calling.
        mExp = e;
        if (topMenuBar != null)
        {
            topMenuBar.setExpDisplay("" + mExp);
        }
        return mExp;
    }

    public int setLevel(int l)
    {
        mLevel = l;
        if (topMenuBar != null)
        {
            topMenuBar.setLevelDisplay("" + mLevel);
        }
        return mLevel;
    }

    public int setDay(int d)
    {
        mDay = d;
        if (topMenuBar != null)
        {
            topMenuBar.setDayDisplay("" + mDay);
        }
        return mDay;
    }

    public boolean isPausingGame()
    {
        return mBPause;
    }

    public void pauseGame()
    {
        mBPause = true;
    }

    public void resumeGame()
    {
        mBPause = false;
    }

    // ---- users ----

    /** Every generator whose interval has passed spawns its user into the first facility of its cycle (items only while ending). */
    public void updateGenerators()
    {
        // Spawning runs in PLAYING and ENDING, and spawnFacilityUser filters out characters while
        // ending.
        if (stageState != STAGE_STATE.STAGE_PLAYING && stageState != STAGE_STATE.STAGE_ENDING)
        {
            return;
        }
        for (PrettyFacilityUserGenerator g : mFacilityUserGeneratorArray)
        {
            // A result of 0 or less means this generator has no user due at this time.
            int dnaID = g.nextFacilityUserDNAID(stageTime);
            if (dnaID > 0)
            {
                spawnFacilityUser(dnaID);
            }
        }
    }

    /** Characters walk in from the map's entrance; items appear inside the facility. Nothing when it is full. */
    protected void spawnFacilityUser(int dnaID)
    {
        // The user's DNA must have a facilityCycle with at least one entry; the first entry names
        // the facility DNA it starts at.
        NSDictionary dna = (NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist").getData("DNADict/" + dnaID);
        if (stageState == STAGE_STATE.STAGE_ENDING && flag(dna, "isCharacter"))
        {
            return;
        }
        NSArray cycle = (NSArray)dna.getData("facilityCycle");
        int first = PrettyFacilityUser.cycleID(cycle.objectAtIndex(0));
        PrettyFacility target = null;
        for (PrettyFacility f : mFacilityArray)
        {
            // Passing null asks whether any user could enter. The first facility with room in
            // array order is taken, not the nearest one.
            if (f.getDnaID() == first && f.canFacilityUserEnter(null))
            {
                target = f;
                break;
            }
        }
        // With no free facility, no user is created at all, so the spawn is lost rather than
        // queued.
        if (target == null)
        {
            return;
        }
        // Created at the target's starting position; a character is then moved to the map's
        // entrance, given in units, and walks in from there.
        PrettyFacilityUser u = addFacilityUser(dnaID, target.getStartingPosition());
        NSDictionary entrance = mMapDict == null ? null : (NSDictionary)mMapDict.getData("entrance");
        if (u.isCharacter() && entrance != null)
        {
            u.sprite().setPosition(GameUnit.pixelFromUnit(position(entrance)));
            u.walkToFacility(target);
        }
        else
        {
            // Items, and characters when the map has no entrance, are put into the facility at
            // once.
            facilityUserEnterFacility(u, target);
        }
    }

    public PrettyFacilityUser addFacilityUser(int dnaID, CGPoint pos)
    {
        PrettyFacilityUser u;
        try
        {
            // The class is resolved by the short name and needs an (int, CGPoint) constructor; any
            // reflection failure is rethrown unchecked.
            u = (PrettyFacilityUser)GameSetting.getClassByName("PrettyFacilityUser", PrettyFacilityUser.class.getName())
                    .getConstructor(int.class, CGPoint.class).newInstance(dnaID, pos);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        if (mIsVIPDay)
        {
            // Money factor 2 doubles what this user pays in facilityUserOnFinishedAllService.
            u.setMoneyFactor(2);
        }
        mFacilityUserArray.add(u);
        addStageObject(u);
        // Each call binds a signal to the public handler of that name; the parameter type must
        // match the handler's declared type exactly for getMethod to find it.
        listen(u.dragEndSignal(), u, "facilityUserOnDragEnd", GameObject.class);
        listen(u.reachDestSignal(), u, "facilityUserOnReachDest", GameObject.class);
        listen(u.getSignal(PrettyFacilityUser.PrettyFacilityUser_FinishedAllServiceSignal), u, "facilityUserOnFinishedAllService", PrettyFacilityUser.class);
        listen(u.getSignal(PrettyFacilityUser.PrettyFacilityUser_TimeoutSignal), u, "facilityUserOnTimeout", PrettyFacilityUser.class);
        listen(u.getSignal(PrettyFacilityUser.PrettyFacilityUser_FinishedDisappearingSignal), u, "facilityUserOnFinishedDisappearing", PrettyFacilityUser.class);
        return u;
    }

    /** Puts the object's sprite on the layer and listens to its taps and moves. */
    protected void addStageObject(PrettyObject o)
    {
        mStageObjectArray.add(o);
        // zFor uses the sprite's position at this moment; later moves reorder it through
        // updateObjectZ.
        DCGraphicEngine.sharedManager().layer().addChild(o.sprite(), zFor(o));
        listen(o.updateZSignal(), o, "updateObjectZ", GameObject.class);
        listen(o.touchBeganSignal(), o, "objectOnTouchBegan", GameObject.class);
    }

    private void listen(Signal signal, Object sender, String method, Class<?> param)
    {
        try
        {
            // The lookup is on the runtime class, so a public override in a subclass receives the
            // signal. A missing handler throws here, when binding, not when the signal fires.
            signal.addListener(this, getClass().getMethod(method, param));
        }
        catch (NoSuchMethodException e)
        {
            throw new RuntimeException(e);
        }
    }

    /** Lower on screen draws in front; an obstacle with a DNA "z" keeps it. */
    protected int zFor(GameObject o)
    {
        // An obstacle with a z in its DNA keeps that fixed depth.
        if (o instanceof PrettyObstacle)
        {
            NSNumber z = (NSNumber)PrettyManager.sharedManager().getDNADict("ObstacleDNA.plist").getData("DNADict/" + ((PrettyObstacle)o).getDnaID() + "/z");
            if (z != null)
            {
                return z.intValue();
            }
        }
        // Example: on a 320-pixel-high screen, a sprite at y 100 gets 1220 and one at y 200 gets
        // 1120, so the lower one is drawn on top.
        return 1000 + (int)(GameUnit.getDeviceScreenSize().height - o.sprite().getPosition().y);
    }

    public void updateObjectZ(GameObject o)
    {
        // Skips sprites that have no parent, such as those of objects already taken off the layer.
        if (o.sprite() != null && o.sprite().getParent() != null)
        {
            o.sprite().getParent().reorderChild(o.sprite(), zFor(o));
        }
    }

    public boolean facilityUserEnterFacility(PrettyFacilityUser u, PrettyFacility f)
    {
        // A refused entry leaves the user where it is and returns false; callers decide what
        // happens next.
        if (!f.canFacilityUserEnter(u))
        {
            return false;
        }
        PrettyFacility old = u.getFacility();
        // The user leaves its old facility only when moving into a different one.
        if (old != null && old != f)
        {
            old.facilityUserLeft(u);
        }
        // A user inside a facility cannot be dragged; facilityUserPrepareForNextFacility decides
        // when dragging comes back.
        u.dragEnable(false);
        u.enterFacility(f, stageTime);
        return true;
    }

    /**
     * After a service: the user shows its next facility (a character leaves a facility that is not
     * alwaysEnterable) and can be dragged there unless that facility summons it.
     */
    public void facilityUserPrepareForNextFacility(PrettyFacilityUser u)
    {
        PrettyFacility f = u.getFacility();
        // Does nothing unless startWaitingForNextFacility reports that the user now waits.
        if (u.startWaitingForNextFacility(stageTime))
        {
            if (f != null && u.isCharacter() && !f.alwaysEnterable)
            {
                f.facilityUserLeft(u);
            }
            // Copied into a new point so the stored spot does not follow the sprite while it is
            // dragged.
            u.mWaitPosition = CGPoint.make(u.sprite().getPosition().x, u.sprite().getPosition().y);
            PrettyFacility next = findFacilityByDNAID(u.getNextFacilityDNAID());
            // Dragging stays on when no facility of the next DNA exists, and is turned off when
            // that facility summons users itself.
            u.dragEnable(next == null || !next.getAutoSummonUser());
        }
    }

    /** Sends a waiting user to the nearest facility of its next DNA that has room. */
    public void facilityUserTrytoWalkToNextFacility(PrettyFacilityUser u)
    {
        PrettyFacility target = null;
        for (PrettyFacility f : mFacilityArray)
        {
            // Picks the nearest by sprite distance among facilities of the next DNA that accept
            // this user; on a tie the earlier one is kept.
            if (f.getDnaID() == u.getNextFacilityDNAID() && f.canFacilityUserEnter(u)
                    && (target == null || distance(u, f) < distance(u, target)))
            {
                target = f;
            }
        }
        if (target != null)
        {
            // Leaves the old facility only if the user is still in its list, since a character may
            // already have left in facilityUserPrepareForNextFacility.
            if (u.getFacility() != null && u.getFacility().getFacilityUserArray().contains(u))
            {
                u.getFacility().facilityUserLeft(u);
            }
            u.walkToFacility(target);
        }
    }

    private static float distance(PrettyObject a, PrettyObject b)
    {
        return CGPoint.ccpDistance(a.sprite().getPosition(), b.sprite().getPosition());
    }

    public void facilityUserOnReachDest(GameObject o)
    {
        PrettyFacilityUser u = (PrettyFacilityUser)o;
        // Without a walk target there is no facility to enter, so arrival is ignored.
        PrettyFacility target = u.mWalkTarget;
        if (target == null)
        {
            return;
        }
        // Gives back one reservation on the target before the entry attempt, so the count drops
        // whether or not the user gets in.
        target.reserve(-1);
        u.mWalkTarget = null;
        if (!facilityUserEnterFacility(u, target))
        {
            // A refused user with no facility, such as a newcomer from the entrance, disappears;
            // one that came from a facility waits again at the spot where it stopped.
            if (u.getFacility() == null)
            {
                u.disappear();
            }
            else
            {
                u.mWaitPosition = CGPoint.make(u.sprite().getPosition().x, u.sprite().getPosition().y);
                u.setFacilityUserState(FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY);
            }
        }
    }

    /** A dropped user enters its next facility when dropped within its snap distance, else goes back to its place in the queue. */
    public void facilityUserOnDragEnd(GameObject o)
    {
        PrettyFacilityUser u = (PrettyFacilityUser)o;
        // Only a waiting user with a recorded wait spot is handled; other drops leave the sprite
        // where it was dropped.
        if (!u.isWaitingForNextFacility() || u.mWaitPosition == null)
        {
            return;
        }
        PrettyFacility f = findNearestFacility(u.sprite().getPosition(), u.getNextFacilityDNAID());
        // Example: with a snap distance of 40, a drop 30 pixels from the facility's user spot
        // (sprite position plus offset) tries to enter. A drop 50 pixels away, or a refused entry,
        // sends the user back.
        if (f == null || CGPoint.ccpDistance(u.sprite().getPosition(), CGPoint.ccpAdd(f.sprite().getPosition(), f.getFacilityUserPosOffset())) > f.getSnapDistance()
                || !facilityUserEnterFacility(u, f))
        {
            PrettyFacility queue = u.getFacility();
            // A user still in its facility's list returns to its queue index; otherwise it goes
            // back to the stored wait spot.
            if (queue != null && queue.getFacilityUserArray().contains(u))
            {
                queue.placeUser(u, queue.getFacilityUserArray().indexOf(u));
            }
            else
            {
                u.sprite().setPosition(u.mWaitPosition);
            }
        }
    }

    /** Ran out of patience: counts as wasted, costs the facility's failed exp, leaves. */
    public void facilityUserOnTimeout(PrettyFacilityUser u)
    {
        // Only characters without a master count as wasted customers.
        if (u.isCharacter() && u.getMaster() == null)
        {
            todayWastedFacilityUser++;
        }
        if (u.getFacility() != null)
        {
            // Exp does not drop below 0 here: exp 5 with a failed exp of -8 gives max(0, -3) = 0.
            setExp(Math.max(0, (int)(mExp + u.getFacility().mServiceFailedExp)));
        }
        u.disappear();
    }

    /** End of the cycle: pays profit, score and exp (a perfect customer with the bonus). */
    public void facilityUserOnFinishedAllService(PrettyFacilityUser u)
    {
        // Example: profit 100, a 20 percent perfect bonus and money factor 2 give 100 * 1.2 * 2 =
        // 240 for a perfect customer; the int cast drops fractions.
        float factor = 1;
        // Non-characters and users with a master keep factor 1 and count as neither perfect nor
        // normal.
        if (u.isCharacter() && u.getMaster() == null)
        {
            if (u.getPerfect())
            {
                todayPerfectFacilityUser++;
                factor += PrettyManager.PERFECT_FACILITY_USER_BONUS_PERCENTAGE / 100.0f;
            }
            else
            {
                todayNormalFacilityUser++;
            }
        }
        int money = (int)(u.getProfit() * factor * u.getMoneyFactor());
        addMoney(money);
        todayMoney += money;
        addScore(u.getScore() * factor * u.getScoreFactor());
        todayScore += u.getScore() * factor * u.getScoreFactor();
        // Exp is added without the perfect bonus or any factor.
        setExp((int)(mExp + u.getFinishedExp()));
        todayExp += u.getFinishedExp();
    }

    public void facilityUserOnFinishedDisappearing(PrettyFacilityUser u)
    {
        u.removeTip();
        u.remove();
        // Removing the user from mFacilityUserArray is what lets stageEnd's loop and
        // isStageEndable move on.
        mFacilityUserArray.remove(u);
        mStageObjectArray.remove(u);
    }

    public void facilityUserOnUpdateTip(PrettyFacilityUser u)
    {
        facilityUserAnimateTip(u, u.getNextFacilityDNAID());
    }

    /** The tip arrow runs from the user to the nearest facility of the DNA, over and over. */
    public void facilityUserAnimateTip(PrettyFacilityUser u, int facilityDNAID)
    {
        // Each cycle jumps the arrow to the user's position at that moment, glides for 0.8 s to
        // the facility, then pauses for 0.4 s. With no facility of that DNA, the arrow is hidden.
        DCSprite tip = u.getTipSprite();
        PrettyFacility f = findNearestFacility(u.sprite().getPosition(), facilityDNAID);
        // Nothing happens when the user has no tip sprite.
        if (tip == null)
        {
            return;
        }
        // Earlier actions are stopped so repeated updates do not stack animations.
        tip.stopAllActions();
        tip.setVisible(f != null);
        if (f != null)
        {
            tip.runAction(CCRepeatForever.action(CCSequence.actions(CCMoveTo.action(0, u.sprite().getPosition()),
                    CCMoveTo.action(0.8f, f.sprite().getPosition()), CCDelayTime.action(0.4f))));
        }
    }

    // ---- objects ----

    protected Object create(String shortName, Class<?> base, Class<?>[] types, Object... args)
    {
        try
        {
            // Resolves the class through GameSetting from the short name and the base class name,
            // then calls the constructor matching types; any failure is rethrown unchecked.
            return GameSetting.getClassByName(shortName, base.getName()).getConstructor(types).newInstance(args);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public PrettyFacility addFacility(int dnaID, int id, int level, CGPoint pos)
    {
        PrettyFacility f = (PrettyFacility)create("PrettyFacility", PrettyFacility.class,
                new Class<?>[] {int.class, int.class, int.class, CGPoint.class, String.class}, dnaID, id, level, pos, skinOf(id));
        mFacilityArray.add(f);
        addStageObject(f);
        // The end-of-service signal drives staff release and sends the served users on.
        listen(f.getSignal(PrettyFacility.PrettyFacility_FinishedServingSignal), f, "facilityOnFinishedServingFacilityUser", PrettyFacility.class);
        return f;
    }

    /** The picture a facility ID carries now (its skin): from the placed facility or the saved entry. */
    private String skinOf(int id)
    {
        PrettyFacility f = findFacilityByID(id);
        if (f != null)
        {
            return f.getImageName();
        }
        // Falls back to the saved changes list, which is what a reload uses before the facility
        // exists; null when no entry names a picture.
        for (Object o : list(stageProfile(), "changes/addFacilities"))
        {
            if ((int)number((NSDictionary)o, "ID") == id)
            {
                return (String)((NSDictionary)o).getData("imageName");
            }
        }
        return null;
    }

    public PrettyStaff addStaff(int dnaID, int id, int level, CGPoint pos)
    {
        PrettyStaff s = (PrettyStaff)create("PrettyStaff", PrettyStaff.class,
                new Class<?>[] {int.class, int.class, int.class, CGPoint.class}, dnaID, id, level, pos);
        mStaffArray.add(s);
        addStageObject(s);
        // Arrival turns a walk to a facility into serving.
        listen(s.reachDestSignal(), s, "staffOnReachDest", GameObject.class);
        return s;
    }

    public PrettyObstacle addObstacle(int dnaID, int id, int upgradeToFacilityDNAID, int upgradeLevelPrerequisite, CGPoint pos)
    {
        return addObstacle((PrettyObstacle)create("PrettyObstacle", PrettyObstacle.class,
                new Class<?>[] {int.class, int.class, CGPoint.class, int.class, int.class}, dnaID, id, pos, upgradeToFacilityDNAID, upgradeLevelPrerequisite));
    }

    public PrettyObstacle addObstacle(int dnaID, int id, int upgradeToFacilityDNAID, int upgradeLevelPrerequisite, CGPoint pos, String imageName)
    {
        return addObstacle((PrettyObstacle)create("PrettyObstacle", PrettyObstacle.class,
                new Class<?>[] {int.class, int.class, CGPoint.class, int.class, int.class, String.class}, dnaID, id, pos, upgradeToFacilityDNAID, upgradeLevelPrerequisite, imageName));
    }

    private PrettyObstacle addObstacle(PrettyObstacle o)
    {
        // Obstacles get only the tap and depth signals that addStageObject binds.
        mObstacleArray.add(o);
        addStageObject(o);
        return o;
    }

    /** The highest level among the facilities of the DNA (0 without one). */
    public int sharedFacilityLevel(int dnaID)
    {
        // Example: two facilities of DNA 7 at levels 2 and 4 give 4, so a bought slot of that DNA
        // starts at level 4, or at 1 when none exists.
        int level = 0;
        for (PrettyFacility f : mFacilityArray)
        {
            if (f.getDnaID() == dnaID)
            {
                level = Math.max(level, f.getLevel());
            }
        }
        return level;
    }

    public PrettyFacility findFacilityByDNAID(int dnaID)
    {
        // Returns the first match in array order.
        for (PrettyFacility f : mFacilityArray)
        {
            if (f.getDnaID() == dnaID)
            {
                return f;
            }
        }
        return null;
    }

    public PrettyFacility findFacilityByID(int id)
    {
        for (PrettyFacility f : mFacilityArray)
        {
            if (f.getId() == id)
            {
                return f;
            }
        }
        return null;
    }

    public PrettyObstacle findObstacleByID(int id)
    {
        for (PrettyObstacle o : mObstacleArray)
        {
            if (o.getId() == id)
            {
                return o;
            }
        }
        return null;
    }

    protected PrettyStaff findStaffByID(int id)
    {
        for (PrettyStaff s : mStaffArray)
        {
            if (s.getId() == id)
            {
                return s;
            }
        }
        return null;
    }

    public PrettyStaff findStaffByDNAID(int dnaID)
    {
        for (PrettyStaff s : mStaffArray)
        {
            if (s.getDnaID() == dnaID)
            {
                return s;
            }
        }
        return null;
    }

    public PrettyFacility findNearestFacility(CGPoint p, int dnaID)
    {
        PrettyFacility nearest = null;
        for (PrettyFacility f : mFacilityArray)
        {
            // Compared by sprite position, with ties keeping the earlier facility; null when the
            // stage has no facility of that DNA.
            if (f.getDnaID() == dnaID && (nearest == null
                    || CGPoint.ccpDistance(p, f.sprite().getPosition()) < CGPoint.ccpDistance(p, nearest.sprite().getPosition())))
            {
                nearest = f;
            }
        }
        return nearest;
    }

    /** Takes the object out of play (its sprite hidden, no signals); a facility lets its staff go. */
    public void hideStageObject(PrettyObject o)
    {
        // The object stays on the layer and in mStageObjectArray; callers that replace it also
        // call remove and take it out of that array.
        o.sprite().setVisible(false);
        o.removeAllSignal();
        // Only the vector that holds the object actually changes.
        mFacilityArray.remove(o);
        mStaffArray.remove(o);
        mObstacleArray.remove(o);
        // A removed facility's assigned staff is sent home, which makes it available again.
        if (o instanceof PrettyFacility && ((PrettyFacility)o).getStaff() != null)
        {
            ((PrettyFacility)o).getStaff().returnHome();
        }
    }

    /** Per frame while the day runs: objects update, summoning facilities call their users, staff is sent. */
    public void updateStageObjects()
    {
        // Loops over a copy, so handlers that add or remove objects while it runs do not disturb
        // the iteration.
        for (PrettyObject o : new Vector<PrettyObject>(mStageObjectArray))
        {
            o.update(stageTime);
            if (o instanceof PrettyFacilityUser)
            {
                PrettyFacilityUser u = (PrettyFacilityUser)o;
                PrettyFacility next = findFacilityByDNAID(u.getNextFacilityDNAID());
                // Characters always, and items only in auto play, walk on by themselves when their
                // next facility summons users.
                if (u.isWaitingForNextFacility() && (u.isCharacter() || isAutoPlay) && next != null && next.getAutoSummonUser())
                {
                    facilityUserTrytoWalkToNextFacility(u);
                }
            }
            if (o instanceof PrettyFacility)
            {
                handleAutoStaffForFacility((PrettyFacility)o);
            }
        }
    }

    /**
     * Sends the nearest free staff to a facility that would start with staff there; a staff that has
     * arrived starts the service (or goes home when nothing is left). A facility without staff and
     * without service time passes its users on by itself.
     */
    public void handleAutoStaffForFacility(PrettyFacility f)
    {
        // Nothing is sent or started outside a running day.
        if (stageState != STAGE_STATE.STAGE_PLAYING && stageState != STAGE_STATE.STAGE_ENDING)
        {
            return;
        }
        PrettyStaff s = f.getStaff();
        // Case 1: a facility that needs staff, is idle and has a user waiting gets the nearest
        // hired staff that is free.
        if (s == null && f.getRequireStaffToServe() && f.getFacilityState() == FACILITY_STATE.FACILITY_AVAILABLE && f.hasUserWaitingForService())
        {
            PrettyStaff free = null;
            for (PrettyStaff t : mStaffArray)
            {
                // Level 0 staff are not hired and are never sent.
                if (t.getLevel() > 0 && t.getStaffState() == STAFF_STATE.STAFF_AVAILABLE
                        && (free == null || CGPoint.ccpDistance(t.sprite().getPosition(), f.getStaffPos()) < CGPoint.ccpDistance(free.sprite().getPosition(), f.getStaffPos())))
                {
                    free = t;
                }
            }
            if (free != null)
            {
                // The staff is assigned before canStartService is asked; on refusal the assignment
                // is undone and the staff stays available.
                f.setStaff(free);
                if (f.canStartService())
                {
                    free.walkToFacility(f);
                    for (PrettyFacilityUser u : f.getFacilityUserArray())
                    {
                        // Users are told service is on its way while the staff walks over.
                        u.serviceComing();
                    }
                }
                else
                {
                    f.setStaff(null);
                }
            }
        }
        else if (s != null && s.getStaffState() == STAFF_STATE.STAFF_SERVING && f.getFacilityState() == FACILITY_STATE.FACILITY_AVAILABLE)
        {
            // Case 2: the staff has arrived and the facility is idle, so service starts, or the
            // staff is released and walks home when nothing can start.
            if (f.canStartService())
            {
                f.startServingFacilityUser(stageTime);
            }
            else
            {
                f.setStaff(null);
                s.returnHome();
            }
        }
        else if (s == null && !f.getRequireStaffToServe() && f.getServiceTimeNeeded() <= 0 && f.canStartService())
        {
            // Case 3: a facility that needs no staff and no service time starts by itself as soon
            // as it can.
            f.startServingFacilityUser(stageTime);
        }
    }

    /**
     * Only a walk to a facility turns into serving; a walk home leaves the staff available.
     */
    public void staffOnReachDest(GameObject o)
    {
        ((PrettyStaff)o).reachedDestination();
    }

    /** Service over: the staff goes home, the served users take their share and move on. */
    public void facilityOnFinishedServingFacilityUser(PrettyFacility f)
    {
        // The staff is unassigned and sent home before the users move on.
        PrettyStaff s = f.getStaff();
        if (s != null)
        {
            f.setStaff(null);
            s.returnHome();
        }
        // Loops over a copy because facilityUserPrepareForNextFacility can call facilityUserLeft
        // on this same facility.
        for (PrettyFacilityUser u : new Vector<PrettyFacilityUser>(f.getFacilityUserArray()))
        {
            // Only users in service are finished; users still queued stay as they are.
            if (u.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_IN_SERVICE)
            {
                u.finishedServiceAtFacility(f);
                facilityUserPrepareForNextFacility(u);
            }
        }
    }

    // ---- taps ----

    public void objectOnTouchBegan(GameObject o)
    {
        // Taps are ignored while the game or the engine is paused.
        if (mBPause || DCGraphicEngine.sharedManager().isPausing())
        {
            return;
        }
        // While the upgrade view shows reskin detail, a tap on a facility or slot reskins it
        // instead of its usual action.
        if (UpgradeView != null && UpgradeView.shopState == SHOP_STATE.SHOP_RESKIN_DETAIL && (o instanceof PrettyFacility || o instanceof PrettyObstacle))
        {
            UpgradeView.reskinObject((PrettyObject)o);
        }
        else if (o instanceof PrettyFacility)
        {
            facilityOnClick((PrettyFacility)o);
        }
        else if (o instanceof PrettyObstacle)
        {
            obstacleOnClick((PrettyObstacle)o);
        }
        else if (o instanceof PrettyStaff)
        {
            staffOnClick((PrettyStaff)o);
        }
    }

    /** Prepare: opens the upgrade offer. Day: serves, if the facility can start (and its staff is there). */
    public void facilityOnClick(PrettyFacility f)
    {
        if (stageState == STAGE_STATE.STAGE_PREPARE)
        {
            // During prepare, only a facility showing its upgrade opens the purchase view.
            if (f.getFacilityState() == FACILITY_STATE.FACILITY_SHOWING_UPGRADE)
            {
                showFacilityPurchaseView(f);
            }
        }
        else if ((stageState == STAGE_STATE.STAGE_PLAYING || stageState == STAGE_STATE.STAGE_ENDING) && f.canStartService()
                && (!f.getRequireStaffToServe() || (f.getStaff() != null && f.getStaff().getStaffState() == STAFF_STATE.STAFF_SERVING)))
        {
            // A manual serve is allowed when no staff is needed, or when the assigned staff has
            // arrived and is serving.
            f.startServingFacilityUser(stageTime);
        }
    }

    public void obstacleOnClick(PrettyObstacle o)
    {
        // Shows the price, picture and description from level 1 of the target facility's DNA.
        if (stageState == STAGE_STATE.STAGE_PREPARE && o.getObstacleState() == OBSTACLE_STATE.OBSTACLE_SHOWING_FACILITY_UPGRADE)
        {
            selectedObject = o;
            NSDictionary d = (NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData("DNADict/" + o.getUpgradeToFacilityDNAID());
            showPurchaseView(Localization.localizingLabel("Purchase", "Purchase"), (String)d.getData("level/1/pic"), d.getData("name") + " Lv1",
                    (String)d.getData("level/1/upgrade/desc"), (int)number(d, "level/1/upgrade/money"), (int)number(d, "level/1/upgrade/gamePoint"));
        }
    }

    public void staffOnClick(PrettyStaff s)
    {
        if (s.getStaffState() == STAFF_STATE.STAFF_SHOWING_UPGRADE)
        {
            selectedObject = s;
            // Level 0 shows Hire and other levels Upgrade, and the name shows at least Lv1. Float
            // prices are rounded here just as purchaseOKCallBack rounds them when charging.
            showPurchaseView(Localization.localizingLabel(s.getLevel() == 0 ? "Hire" : "Upgrade", s.getLevel() == 0 ? "Hire" : "Upgrade"), s.getUpgradePic(),
                    s.getName() + " Lv" + Math.max(1, s.getLevel()), s.getUpgradeDesc(), Math.round(s.getUpgradeMoney()), Math.round(s.getUpgradeGamePoint()));
        }
    }

    public void showFacilityPurchaseView(PrettyFacility f)
    {
        selectedObject = f;
        showPurchaseView(Localization.localizingLabel("Upgrade", "Upgrade"), f.getUpgradePic(), f.getName() + " Lv" + f.getLevel(),
                f.getUpgradeDesc(), Math.round(f.getUpgradeMoney()), Math.round(f.getUpgradeGamePoint()));
    }

    protected void showPurchaseView(String title, String pic, String itemName, String desc, int money, int gamePoint)
    {
        // Only one purchase view at a time: a new one is built only when none exists or the old
        // one has left its scene.
        if (stageViewController != null && (purchaseView == null || purchaseView.getParentScene() == null))
        {
            purchaseView = (CCStagePurchaseView)AutoClass.newInstance("com.velvovan.dcgt.stage.CCStagePurchaseView");
            purchaseView.setStageViewController(stageViewController);
            purchaseView.withDimBackGroundShown(false);
            purchaseView.setPurchaseViewTitle(title, pic, itemName, desc, money, gamePoint);
            purchaseView.showView();
        }
    }

    // ---- purchases ----

    /**
     * OK on the purchase view: pays for the selected object (refused when money or points are short),
     * then a slot becomes its facility, a facility or staff goes up a level; saved.
     */
    public void purchaseOKCallBack()
    {
        int money, points;
        if (selectedObject instanceof PrettyObstacle)
        {
            // The same level 1 price that the slot's purchase view showed.
            NSDictionary d = (NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist")
                    .getData("DNADict/" + ((PrettyObstacle)selectedObject).getUpgradeToFacilityDNAID() + "/level/1/upgrade");
            money = (int)number(d, "money");
            points = (int)number(d, "gamePoint");
        }
        else if (selectedObject instanceof PrettyFacility)
        {
            money = Math.round(((PrettyFacility)selectedObject).getUpgradeMoney());
            points = Math.round(((PrettyFacility)selectedObject).getUpgradeGamePoint());
        }
        else if (selectedObject instanceof PrettyStaff)
        {
            money = Math.round(((PrettyStaff)selectedObject).getUpgradeMoney());
            points = Math.round(((PrettyStaff)selectedObject).getUpgradeGamePoint());
        }
        else
        {
            return;
        }
        // Both money and points must be covered; when either is short nothing is spent and
        // selectedObject stays set.
        if (money > mMoney || points > GamePointManager.sharedManager().gamePoint())
        {
            return;
        }
        // A negative amount also shows the decrease on the menu bar.
        addMoney(-money);
        if (points > 0)
        {
            GamePointManager.sharedManager().spendGamePoint(points);
        }
        if (selectedObject instanceof PrettyObstacle)
        {
            PrettyObstacle o = (PrettyObstacle)selectedObject;
            // The slot is fully taken out (hidden, detached, dropped from the object list). A
            // facility with the slot's ID takes its place at the shared level of that DNA, or 1,
            // and shows its own upgrade offer at once.
            hideStageObject(o);
            o.remove();
            mStageObjectArray.remove(o);
            int to = o.getUpgradeToFacilityDNAID();
            addFacility(to, o.getId(), Math.max(1, sharedFacilityLevel(to)), o.getStartingPosition()).showFacilityUpgrade();
        }
        else if (selectedObject instanceof PrettyFacility)
        {
            facilityUpgrade((PrettyFacility)selectedObject);
        }
        else
        {
            staffUpgrade((PrettyStaff)selectedObject);
        }
        selectedObject = null;
        // Saved so that the new object list and the money survive a restart.
        saveStageAllDataToProfile();
    }

    /** Replaces the facility by the same one a level higher (its skin kept). */
    public PrettyFacility facilityUpgrade(PrettyFacility f)
    {
        // The new facility is added before the old one is hidden, so skinOf still finds the old
        // picture by ID.
        PrettyFacility n = addFacility(f.getDnaID(), f.getId(), f.getLevel() + 1, f.getStartingPosition());
        hideStageObject(f);
        f.remove();
        mStageObjectArray.remove(f);
        // The upgrade offer is shown again only in the prepare phase.
        if (stageState == STAGE_STATE.STAGE_PREPARE)
        {
            n.showFacilityUpgrade();
        }
        return n;
    }

    public PrettyStaff staffUpgrade(PrettyStaff s)
    {
        // The staff keeps its ID, DNA and home position; going from level 0 to 1 is the hire.
        PrettyStaff n = addStaff(s.getDnaID(), s.getId(), s.getLevel() + 1, s.getStartingPosition());
        hideStageObject(s);
        s.remove();
        mStageObjectArray.remove(s);
        if (stageState == STAGE_STATE.STAGE_PREPARE)
        {
            n.showUpgrade();
        }
        return n;
    }

    /** The game's data defines no collectible cards. */
    public void handleUnlockCard()
    {
    }

    // ---- dialogue ----

    /** Shows the level's dialogue of this type once per profile. */
    protected void showDialogue(String type)
    {
        // The level's dialogue/type names a dialogue ID, and a dialogue/ID key in the profile
        // marks it as seen, so each ID shows once per profile.
        String id = (String)levelDNA().getData("dialogue/" + type);
        if (id == null || DCProfileManager.sharedManager().getCurrentProfile().dict().getData("dialogue/" + id) != null)
        {
            return;
        }
        mDialogueID = id;
        mDialogueView = new CCStageDialogueView(type);
        mDialogueView.setStageViewController(stageViewController);
        // The OK button calls dialogueDidFinish by name.
        mDialogueView.setDialogueOKBtnSelector("dialogueDidFinish");
        mDialogueView.showView();
    }

    public void dialogueDidFinish()
    {
        // Marks the ID as seen and saves, so showDialogue skips it from then on.
        child(DCProfileManager.sharedManager().getCurrentProfile().dict(), "dialogue").setObject(Boolean.TRUE, mDialogueID);
        DCProfileManager.sharedManager().saveAllProfiles();
        if (mDialogueView != null)
        {
            mDialogueView.hideView();
            mDialogueView = null;
        }
    }

    public void skipDialogue()
    {
        if (mDialogueView != null)
        {
            // The skip marker uses its own key, the ID plus "-skip", and is not saved here;
            // showDialogue checks only the plain ID.
            child(DCProfileManager.sharedManager().getCurrentProfile().dict(), "dialogue").setObject(Boolean.TRUE, mDialogueID + "-skip");
            mDialogueView.skipDialogue();
        }
    }

    // ---- interface and leaving ----

    /** After the stage view was rebuilt: the prepare phase's views again. */
    public void reloadInterface()
    {
        // Only the prepare phase has views to show again.
        if (stageState == STAGE_STATE.STAGE_PREPARE && stageViewController != null)
        {
            stageViewController.showPrepareView();
        }
    }

    /** Stops the clock and every object's signals. */
    public void removeAllSignal()
    {
        if (mClock != null)
        {
            // Unscheduling stops tick, so time and spawning stop while leaving.
            mClock.unschedule("tick");
        }
        for (PrettyObject o : mStageObjectArray)
        {
            o.removeAllSignal();
        }
    }

    public void quitGame()
    {
        removeAllSignal();
        // Saved after the clock stops; a running day stores its stageTime and resumes on return,
        // while any other phase stores 0.
        saveStageAllDataToProfile();
        if (stageViewController != null)
        {
            stageViewController.dismissAndBackToProgramState(PROGRAM_STATE.PROGRAM_MAINMENU_STATE);
        }
    }

    /** Button selector form (looked up with one Object argument). */
    public void quitGame(Object sender)
    {
        // Same as quitGame().
        quitGame();
    }

    /** Button selector form of leaving the stage from its prepare phase. */
    public void quitStage(Object sender)
    {
        // Leaves the same way as quitGame, saving the stage first.
        quitGame();
    }
}
