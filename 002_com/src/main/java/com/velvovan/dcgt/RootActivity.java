/*
 * Hosts the whole game in one activity: an OpenGL surface from DCGraphicEngine with a native UI
 * layout, mRootUIView, stacked above it in a code-built RelativeLayout. A small state machine
 * (setNextProgramState, then fadeOutSubViewController, then gotoNextProgramState) swaps the title,
 * menu, loading, stage and map screens, either as a native sub-view controller or as cocos2d
 * nodes. Overlay stage views register in activeViewList, which the back and menu keys use to close
 * the topmost one first. Galnofen SDK callbacks drive banners, takeovers, purchases and reward
 * messages, and Facebook login state is tracked in isFbLoggedIn. Boolean crash flags saved in the
 * system profile let the next launch report a crash and fall back from HD to SD resolution.
 */
package com.velvovan.dcgt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgt.Loading.CCLoadingView;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.inapp.CCInAppPurchase;
import com.velvovan.dcgt.inapp.InAppPurchaseManager;
import com.velvovan.dcgt.inapp.InAppPurchasePackage;
import com.velvovan.dcgt.menu.CCMenuView;
import com.velvovan.dcgt.setting.CCLanguageSettingView;
import com.velvovan.dcgt.setting.CCSettingView;
import com.velvovan.dcgt.stage.CCStageReportView;
import com.velvovan.dcgt.stage.CCStageView;
import com.velvovan.dcgt.stage.SHOP_STATE;
import com.velvovan.dcgt.stage.StageViewController;
import com.velvovan.dcgt.standardviewcontroller.StandardViewController;
import com.velvovan.dcgt.storage.DataManager;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.dcgt.storage.dcprofile.DCSystemProfile;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.prettytemplate.CardCollection.PrettyCardCollectionManager;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.sound.SoundEngine;
import com.velvovan.text.TextFormatManager;
import com.velvovan.utilities.BANNER_POSITION;
import com.velvovan.utilities.Utilities;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import galnofen.android.CallbackContext;
import galnofen.android.Callbacks;
import galnofen.android.LifecycleHooks;
import galnofen.android.GalnofenException;
import galnofen.android.appevent.AppEvents;
import galnofen.android.bannerad.BannerAdCallback;
import galnofen.android.bannerad.BannerAdEvent;
import galnofen.android.bannerad.BannerAdResponse;
import galnofen.android.bannerad.BannerAdSize;
import galnofen.android.impl.ui.Dimension;
import galnofen.android.messaging.AddressType;
import galnofen.android.messaging.AlertMessage;
import galnofen.android.messaging.CustomMessage;
import galnofen.android.messaging.ReceiveAlertMessageCallback;
import galnofen.android.messaging.ReceiveCustomMessageCallback;
import galnofen.android.messaging.ReceiveVirtualItemBundleAcknowledgmentCallback;
import galnofen.android.messaging.ReceiveVirtualItemBundleMessageCallback;
import galnofen.android.messaging.SourceAddress;
import galnofen.android.messaging.VirtualItemBundleAcknowledgment;
import galnofen.android.messaging.VirtualItemBundleMessage;
import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverResponse;
import galnofen.android.virtualgood.PurchaseCancelledException;
import galnofen.android.virtualgood.PurchaseFailedException;
import galnofen.android.virtualgood.PurchaseVirtualGoodCallback;
import galnofen.android.virtualgood.RestoreVirtualGoodsCallback;
import galnofen.android.virtualgood.VirtualGood;
import galnofen.android.virtualitem.VirtualItemAndQuantity;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.types.CGSize;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static members (notification names, profile keys, the weak activity reference and hasFocus) are
 * shared across the process, so they outlive any one instance of this activity.
 */
public class RootActivity extends Activity{	
	/**
	 * Names for NSNotificationCenter posts. Of these lifecycle names, this class itself posts only
	 * ApplicationOnStart (from onCreate) and ApplicationOnDestroy (from onDestroy and the exit
	 * dialogs).
	 */
	public static final String ApplicationOnCreate = "ApplicationOnCreate";
	public static final String ApplicationOnStart = "ApplicationOnStart";
	public static final String ApplicationOnRestart = "ApplicationOnRestart";
	public static final String ApplicationOnResume = "ApplicationOnResume";
	public static final String ApplicationOnPause = "ApplicationOnPause";
	public static final String ApplicationOnStop = "ApplicationOnStop";
	public static final String ApplicationOnDestroy = "ApplicationOnDestroy";

	public static final String FbLoggedIn = "FbLoggedIn";
	public static final String FbLoggedOut = "FbLoggedOut";

	/** Crash Detection **/
	public static final String passedLoadingScreen = "passedLoadingScreen";
	/**
	 * Keys for Boolean crash flags in the system profile dictionary. onCreate treats a stored
	 * false as a sign that the previous run stopped before the flag was set back to true.
	 */
	public static final String enteredMenu = "enteredMenu";
	public static boolean showOOMAlertAlready = false;

	/**
	 * Size reported by the most recently loaded banner; layoutBannerAdView maps it to a width and
	 * height in dp.
	 */
	private BannerAdSize mBannerSize;
	/**
	 * Posted on every takeover dismissal, with the takeover event name under the key "event".
	 */
	public static final String takeoverDismissNotification = "GalnofenReceiverTakeoverDismiss";
		
	// The singleton.
	public static WeakReference<Activity> pRootActivity;
	/**
	 * pRootActivity is null until onCreate assigns it, so calling this earlier throws; after the
	 * activity is garbage-collected, get() yields null instead.
	 */
	public static Activity getActivity(){
		return pRootActivity.get();
	}

	/**
	 * Resolves the id named main_layout at run time through getIdentifier; findViewById returns
	 * null when no view with that id is in the current hierarchy.
	 */
	public static RelativeLayout getMainLayout() {
		Activity activity = getActivity();
		return ((RelativeLayout)activity.findViewById(activity.getResources()
				.getIdentifier("main_layout", "id", activity.getPackageName())));
	}
	// Actual views
	private BANNER_POSITION mBannerPosition = BANNER_POSITION.TOP;
	/**
	 * Banner view from the latest onLoadBannerAd. Each load replaces it and clearBannerAdView
	 * nulls it; layout changes to it run on the UI thread.
	 */
	private View mAdView;

    /**
     * Set by loadingView and added directly to the graphic engine's scene rather than to a native
     * layout.
     */
    public CCLoadingView ccloadingview;
    /**
     * Menu built by showMenu or showMenuWithTitle; each of them removes the previous menu before
     * creating a new one, so at most one is kept here.
     */
    public CCMenuView mCCMenuView;
    protected BroadcastReceiver mScreenStateReceiver;

	/**
	 * Content view. It holds the GL surface attached by DCGraphicEngine and then mRootUIView.
	 * Because RelativeLayout draws later-added children on top, mRootUIView is always re-added
	 * after the surface is attached.
	 */
	private RelativeLayout mRootView;
	public AppRater appRater;
	// InApp Purchase
	protected CCInAppPurchase mInAppPurchaseView;
	/**
	 * Toggled by showLoadingScreen and hideLoadingScreen; both do nothing while it is null.
	 */
	protected Button mInAppPurchaseLoadingScreen;
	protected ListView mListView;
	//Offer Wall View controllers
	protected ViewGroup mOfferWallViewController;	
	

	protected CallbackManager mFBCallbackManager;
	
	// Sub view controllers
	private RelativeLayout mRootUIView;
	/**
	 * Current full-screen native controller, a child of mRootUIView. gotoNextProgramState sets it,
	 * and removeSubViewController and onDestroy clean it up. It stays null for the title and menu
	 * states, which use cocos2d views.
	 */
	protected StandardViewController mSubViewController;
	
	// States
	protected final String hookname = "TestingForMyCarSalon"; 
	// Transition
	protected boolean mInTransition;
		
    // For Program state. *PROG
    protected PROGRAM_STATE prevProgramState;
    /**
     * nextProgramState holds the pending target until gotoNextProgramState runs. That method
     * shifts cur into prev and next into cur, then resets next to PROGRAM_NONE_STATE.
     */
    protected PROGRAM_STATE curProgramState;
    protected PROGRAM_STATE nextProgramState;

    // For Thread Handling
    public Handler mUIThreadHandler;

    private boolean callingGetTapPoints;
    /**
     * Created in onCreate and read from Galnofen callbacks, timer threads and the UI thread.
     * showingTakeOver blocks a second takeover, isClosingApp is set once exit is confirmed,
     * shouldShowBanner remembers the last show or hide request, and isDestroyingApp stops pending
     * transitions after onDestroy.
     */
    public AtomicBoolean callingAPI;
    public AtomicBoolean showingTakeOver;
    public AtomicBoolean isClosingApp;
    public AtomicBoolean shouldShowBanner;
    public AtomicBoolean hasOffer;
    public AtomicBoolean isDestroyingApp;
    /** Used for focus control **/
    public static boolean hasFocus = false;	
	private boolean payPalEnabled = false;

	// For activity stack
	public List<CCStageView> activeViewList = new ArrayList<CCStageView>();
	/**
	 * Mirrors the number of successful adds minus removes on activeViewList. Only the synchronized
	 * addActiveView and removeActiveView change it, and index minus one addresses the topmost
	 * overlay.
	 */
	public int activeViewListIndex = 0;
	
	/**
	 * Removes the UI layer, lets the engine attach its surface again, then re-adds the UI layer so
	 * it stays above the GL view. Returns the surface the engine now holds.
	 */
	public CCGLSurfaceView reattachOpenGLView() {
		mRootView.removeView(mRootUIView);
		DCGraphicEngine.sharedManager().attachToView(mRootView, this);
		mRootView.addView(mRootUIView);
		return DCGraphicEngine.sharedManager().getCCGLSurfaceView();
	}
	/** Customized Activity Function **/
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);   	 
    	
    	// Keeps the display awake for as long as this window is visible.
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);

		// Galnofen setup is wrapped so that a failure is logged and the rest of onCreate still
		// runs.
		try {
			Log.i("Galnofen","start setting Callback");
			GalnofenConfig.setContext(this);
			GalnofenWrapper.setActivityRef(this);
			Log.i("Galnofen","LifecycleHooks.onCreate");
			LifecycleHooks.onCreate(this, savedInstanceState);

			// Activate the GalnofenAdapter
			GalnofenWrapper.getInstance();
		    // Register initiating callbacks
		    Log.i("Galnofen","initCallback");
		    // Each init method adds listeners to the global Callbacks registry. They are
		    // registered once per onCreate, after the Galnofen lifecycle hook and wrapper instance
		    // are set up.
		    initBannerAdCallback(this);
		    initTakeoverCallback(this);
		    initMessageCallback();
		    initIAPCallback();		// Initialize with the purchase Callback

		} catch(Exception e) {
			Log.e("Galnofen","Galnofen init error : "+e.toString());
		}
	    	   		
		// Flags are reset on every create. The Atomic ones are shared with timer and callback
		// threads.
		mInTransition = false;
        callingGetTapPoints = false;
        callingAPI = new AtomicBoolean(false);
        showingTakeOver = new AtomicBoolean(false);
        isClosingApp = new AtomicBoolean(false);
        shouldShowBanner = new AtomicBoolean(false);
        hasOffer = new AtomicBoolean(false);
        isDestroyingApp = new AtomicBoolean(false);
    	// Assumes focus at creation; onWindowFocusChanged corrects it later.
    	hasFocus = true;
        
        Display display = getWindowManager().getDefaultDisplay();
	    // Make reference
    	NSObject.sharedActivity = this;
    	// Gives the profile manager a context before the system profile is read on the next lines.
    	DCProfileManager.setContext(getApplicationContext());
    	
    	/** Crash Detection **/
    	mUIThreadHandler = new Handler();
        DCSystemProfile SysProfile = DCProfileManager.sharedManager().getSystemProfile();

		// Crash check for the loading screen. Example: the last run called loadingView, which
		// stored false, and the process ended before the flag became true again. This launch then
		// reports "Crash when loading" and, if the saved resolution is "HD", rewrites it to "SD"
		// and saves.
		if (SysProfile != null && SysProfile.dict() != null
				&& SysProfile.dict().getData(passedLoadingScreen) != null
				&& ((Boolean)SysProfile.dict().getData(passedLoadingScreen))==false) {
			Log.i("DC main", "Crashed at loading screen last time");

			HashMap<String, String> para = new HashMap<String, String>();
			para.put("Crash", "Crash when loading");
			GalnofenWrapper.reportAppEvent("Crash", para);

			// The HD fallback saves immediately, so the next asset load in this same launch
			// already reads "SD".
			if (SysProfile != null && SysProfile.dict().getData("RESOLUTION_KEY") != null && SysProfile.dict().getData("RESOLUTION_KEY").equals("HD")) {
				HashMap<String, String> para2 = new HashMap<String, String>();
				para2.put("Crash", "Crash when loading and is using HD");
				GalnofenWrapper.reportAppEvent("Crash", para2);
				
				SysProfile.dict().setObject("SD", "RESOLUTION_KEY");
				DCProfileManager.sharedManager().saveAllProfiles();
				System.err.println("OUT OF MEMORY         USING HD          SET DEFAULT RESOLUTION TO SD");	
			}
		}
		
		// Same check for the enteredMenu flag, which is written only through enteredMenu(boolean).
		// A stored false means the last run never reached the point that sets it true.
		if (SysProfile != null && SysProfile.dict() != null
				&& SysProfile.dict().getData(enteredMenu) != null
				&& ((Boolean)SysProfile.dict().getData(enteredMenu))==false) {
			Log.i("DC main", "Crashed before menu last time");

			HashMap<String, String> para = new HashMap<String, String>();
			para.put("Crash", "Crash before menu");
			GalnofenWrapper.reportAppEvent("Crash", para);

			if (SysProfile != null && SysProfile.dict().getData("RESOLUTION_KEY") != null && SysProfile.dict().getData("RESOLUTION_KEY").equals("HD")) {
				HashMap<String, String> para2 = new HashMap<String, String>();
				para2.put("Crash", "Crash before menu AND is using HD");
				GalnofenWrapper.reportAppEvent("Crash", para2);
				
				SysProfile.dict().setObject("SD", "RESOLUTION_KEY");
				DCProfileManager.sharedManager().saveAllProfiles();
				System.err.println("OUT OF MEMORY         USING HD          SET DEFAULT RESOLUTION TO SD");	
			}
		}
		// Resets the loading flag to true only after both checks have read the old value.
		// Otherwise this launch would not see the previous run's false.
		setPassedLoadingScreen(true);
        
    	// Set Device Screen size first
        GameUnit.setDeviceScreenSize(display.getWidth(), display.getHeight());
        // Check device memory
    	getMemoryInfo();
        
    	// Set static reference
    	pRootActivity = new WeakReference<Activity>(this);
        // Layouts
        mRootView = new RelativeLayout(getApplicationContext());
        // Both layouts use the application context. The UI layer is added to mRootView only after
        // the engine attaches its GL view, so it is drawn on top.
        mRootUIView = new RelativeLayout(getApplicationContext());
        
        // Initialize Library
        DCGraphicEngine.sharedManager().attachToView(mRootView, this);        
        // The sound engine is bound to this activity; onDestroy later unregisters the same
        // context.
        SoundEngine.init(this);
        
        /** Set Reference to save and load value using Boolean **/
        DataManager.setSharedPreferencesReference(this.getPreferences(MODE_PRIVATE));
        
        // Place init code base here
        NSNotificationCenter.defaultCenter().postNotification(ApplicationOnStart, this, null);
  
        // The director gets the same width and height that GameUnit stored from the default
        // display above.
        CCDirector.sharedDirector().setDisplayFPS(false);
        CCDirector.sharedDirector().setScreenSize(GameUnit.getDeviceScreenSize().width, GameUnit.getDeviceScreenSize().height);
        // Provide layout for open GL
        mRootView.addView(mRootUIView);       
        // Set native User interface
        setContentView(mRootView);
        // Load current profile index
        DCProfileManager.sharedManager().setCurrentProfileIndex(DCProfileManager.sharedManager().getSystemProfile().curProfileIndex);
                
        // Set program state
        setNextProgramState(PROGRAM_STATE.PROGRAM_TITLE_STATE);               
        /** Set current Name for point in profile **/
		GamePointManager.sharedManager().setNames(GameSetting.GAMEPOINT_SINGULARNAME, GameSetting.GAMEPOINT_PLURALNAME);
		
		Log.i("GameSetting", "Point Name : "+GamePointManager.sharedManager().pluralName()+" // "+GamePointManager.sharedManager().singularName());
		
		// Hardware volume keys then adjust the music stream instead of the ringer.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// AutoClass builds the rater by class name, and the result is cast to AppRater. init runs
		// before app_launched.
		appRater = (AppRater) AutoClass.newInstance("com.velvovan.dcgt.AppRater");
		appRater.init();	
		
		appRater.app_launched(this);
		
		// API 19 and above hide both bars in sticky immersive mode; API 14 to 18 only dim the
		// navigation bar; older versions keep the default.
		if (Build.VERSION.SDK_INT >= 19) { //Hide Navigation Bar on Screen for Android 4.4 up
			//Full Screen
			mRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else if (Build.VERSION.SDK_INT >= 14) { //Dim Navigation Bar on Screen for Android 4.0 up
            mRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
		// Whenever the system reports a visibility change that still includes the fullscreen bit,
		// the same flags as above are reapplied.
		mRootView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener(){
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0) {
					//Full Screen
					if (Build.VERSION.SDK_INT >= 19) { //Hide Navigation Bar on Screen for Android 4.4 up
						mRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
					} else if (Build.VERSION.SDK_INT >= 14) { //Dim Navigation Bar on Screen for Android 4.0 up
						mRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
					}
				}
			}
		});
		
		// Login results reach these callbacks through onActivityResult; fbLogout clears isFbLoggedIn.
		if (GameSetting.USING_FACEBOOK_PLUGIN) {
			// The SDK is initialized, app events activated and the callback manager created only
			// when the plugin flag is on. onActivityResult checks the same flag, so the manager is
			// never used while null.
			FacebookSdk.sdkInitialize(this.getApplicationContext());
			AppEventsLogger.activateApp(getApplication());
		
			mFBCallbackManager = CallbackManager.Factory.create();
			LoginManager.getInstance().registerCallback(mFBCallbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					Log.i("DC main", "Facebook Login succeeded");
					// This private flag is the only record of login state; isFbLoggedIn() also
					// requires the plugin flag.
					isFbLoggedIn = true;
				}

				@Override
				public void onCancel() {
					Log.d("DC main", "Facebook Login canceled");
					isFbLoggedIn = false;
				}

				@Override
				public void onError(FacebookException error) {
					Log.e("DC main", "Facebook Login error " + error.getMessage());
					isFbLoggedIn = false;
				}
			});
		}
    }
    
    /**
     * Rebuilds the layer order on each start: detach the UI layer if attached, let the engine
     * attach its surface, then add the UI layer full size on top.
     */
    @Override
	public void onStart() {	    
	    {
	    	if (mRootUIView != null && mRootUIView.getParent() != null) {
	    		mRootView.removeView(mRootUIView);
	    	}
	    	DCGraphicEngine.sharedManager().attachToView(mRootView, this);	    	
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mRootView.addView(mRootUIView, lp);
	    }
	    
		super.onStart();
		// The Galnofen hook runs after the platform's onStart, while onStop calls its hook before
		// the platform's.
		LifecycleHooks.onStart(this);
	}

    /**
     * True from onPause until onResume. onWindowFocusChanged reads it so that gaining focus while
     * paused does not restart music or the engine.
     */
    public boolean onPause = false;
	@Override
    public void onPause() {
    	onPause = true;
        super.onPause();

		// Only a stage controller has game logic to pause; other controllers are left as they are.
		if (mSubViewController instanceof StageViewController) {
			Log.d("pasue", "on pause");
	    	StageViewController activeStage = (StageViewController) mSubViewController;
	    	activeStage.pause();
		}

		// Rendering and music are suspended on every pause; onResume and onWindowFocusChanged
		// resume them.
		DCGraphicEngine.sharedManager().pause();
        SoundEngine.sharedManager().suspendMusicTrack();      

		LifecycleHooks.onPause(this);
    }    
	 
	 @Override
	public void onRestart() {
		super.onRestart();
		LifecycleHooks.onRestart(this);
	}
		 
	/**
	 * Resumes only when the window has focus and the activity is not paused. Any other case pauses
	 * a running stage. Example: a system dialog takes focus mid-game, hasFocus becomes false, and
	 * the stage is paused even though onPause was never called.
	 */
	public void onWindowFocusChanged(boolean hasFocus){
		// Stores into the static field; the parameter of the same name shadows it here.
		RootActivity.hasFocus = hasFocus;
		if(RootActivity.hasFocus && onPause == false){
			SoundEngine.sharedManager().resumeMusicTrack();
			
			DCGraphicEngine.sharedManager().resume();
			if (Build.VERSION.SDK_INT >= 19) { //Hide Navigation Bar on Screen for Android 4.4 up
				mRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		}
		else {
			// In the stage state mSubViewController is cast directly to StageViewController.
			if((curProgramState==PROGRAM_STATE.PROGRAM_STAGE_STATE)){
				StageViewController activeStage = (StageViewController) mSubViewController;
				activeStage.pause();
			}
		}
}
	
    @Override
    public void onResume() {
    	// Cleared before super.onResume so the music check below sees the activity as running.
    	onPause = false;
        super.onResume();
        
        // The engine resumes on every resume, but music waits for focus. Example: if onResume runs
        // before the window regains focus, hasFocus is false and music starts later from
        // onWindowFocusChanged(true).
        DCGraphicEngine.sharedManager().resume();

		LifecycleHooks.onResume(this);

		if (hasFocus && onPause == false){
			SoundEngine.sharedManager().resumeMusicTrack();
		}

		// Reapplies immersive mode, which the system may have cleared while the activity was in
		// the background.
		if (Build.VERSION.SDK_INT >= 19) { //Hide Navigation Bar on Screen for Android 4.4 up
			mRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
		if (GameSetting.USING_FACEBOOK_PLUGIN) {
			AppEventsLogger.activateApp(getApplication());
		}
    }
	
	@Override
    public void onStop() {

		LifecycleHooks.onStop(this);
		super.onStop();
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
    public void onDestroy() {
		// Set first, so a transition timer that fires during teardown skips
		// fadeOutSubViewController.
		isDestroyingApp.set(true);
		LifecycleHooks.onDestroy(this);
		Log.i("RootActivity", "OnDestroy");
		
		super.onDestroy();
		
		// The sub-controller is cleaned up before the engine is stopped and the sound pools are
		// released below.
		if (mSubViewController != null) {
			mSubViewController.cleanup();
			mSubViewController = null;
		}
		
		// Listeners hear the destroy notice while the engine and managers are still alive; they
		// are released right after.
		NSNotificationCenter.defaultCenter().postNotification(ApplicationOnDestroy, this, null);
        // Clear reference
        DCGraphicEngine.sharedManager().detachAndStop();
        SoundEngine.sharedManager().releaseSoundEffectPool();
        SoundEngine.sharedManager().stopMusicTrack();
        SoundEngine.sharedManager().unregisterContext(this);

        PrettyManager.releaseManager();
        PrettyCardCollectionManager.releaseManager();
        Localization.releaseManager();
        TextFormatManager.releaseManager();
    }
	
	// Exits the process one second after finishing.
    @Override
    public void finish() {
    	// The delay runs on its own thread, so the UI thread is not blocked while the exit is
    	// pending.
    	super.finish();
    	Thread exitThread = new Thread() {
			@Override
			public void run() {
				try {
					sleep(1000);
					System.exit(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		exitThread.start();
    }
   
    /**
     * Runs under the activity's monitor. The loading state swallows every key. A first Back press
     * is always consumed; held-Back repeats return false; Menu toggles the settings view; all
     * other keys, and Menu after its handling, go to super.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	synchronized (this) {
			// Returning true here consumes every key, volume keys included, while loading.
			if (curProgramState == PROGRAM_STATE.PROGRAM_LOADING_STATE) {
				return true;
			}
	    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		    	Log.d("activeViewListIndex", "activeViewListIndex    " + activeViewListIndex);
		    	if (curProgramState == PROGRAM_STATE.PROGRAM_STAGE_STATE && StageViewController.class.isInstance(mSubViewController)) {
			    	StageViewController stageViewController = (StageViewController)mSubViewController;
			    	// Looks up the stage's isStoreView setting under the path
			    	// "DNADict/<dnaID>/isStoreView" in StageDNA.plist.
			    	NSNumber isStoreView = (NSNumber) PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData("DNADict/"+stageViewController.mStage.mDnaID+"/isStoreView");		    	
			    	if (isStoreView != null && isStoreView.boolValue()) {
			    		
			    		// In the prepare phase with exactly one overlay, that overlay is hidden,
			    		// and execution continues into the general handling below. Only the reskin
			    		// detail cases return early.
			    		if (stageViewController.mStage.stageState.equals(STAGE_STATE.STAGE_PREPARE) && activeViewListIndex == 1){
			    			
			    			activeViewList.get(activeViewListIndex - 1).hideView();
			    		}
			    		else if (stageViewController.mStage.UpgradeView != null && stageViewController.mStage.UpgradeView.shopState == SHOP_STATE.SHOP_RESKIN_DETAIL){
			    			if (stageViewController.mStage.UpgradeView.mSkinDetailInventoryView != null) {
				    			stageViewController.mStage.UpgradeView.mSkinDetailInventoryView.cancelOnClick();
				    			return true;
				    		}
				    		else if(stageViewController.mStage.UpgradeView.mSkinDetailPriceView != null){ 
				    			stageViewController.mStage.UpgradeView.mSkinDetailPriceView.cancelOnClick();
				       			return true;
				    		}
				    	}
			    	}
			    }
			    // The main menu's store view is closed through hideInAppPurchaseView so that
			    // mInAppPurchaseView is cleared too.
			    if (curProgramState == PROGRAM_STATE.PROGRAM_MAINMENU_STATE && mInAppPurchaseView != null) {
			    	hideInAppPurchaseView();
			    }
				// With overlays open, only the topmost one reacts, and not while it is animating.
				// A store view closes through hideInAppPurchaseView, a report view through
				// OKOnClick, and any other view through hideView.
				if (activeViewListIndex != 0) {
					if (!activeViewList.get(activeViewListIndex - 1).isUnderAnimation){
						CCStageView stageView = activeViewList.get(activeViewListIndex - 1);
						
						if(stageView instanceof CCInAppPurchase){
							hideInAppPurchaseView();
						}
						else if(!CCStageReportView.class.isAssignableFrom(activeViewList.get(activeViewListIndex - 1).getClass()))activeViewList.get(activeViewListIndex - 1).hideView();
						else ((CCStageReportView)activeViewList.get(activeViewListIndex - 1)).OKOnClick();
					}
				}
				else {
					// With no overlay open, the result depends on the state. Title and main menu
					// ask to exit, choosing the dialog by a package-name check. A stage quits if
					// it is still preparing and pauses otherwise, posted onto the stage
					// controller's own queue.
					switch (curProgramState) {
					case PROGRAM_TITLE_STATE:
					case PROGRAM_MAINMENU_STATE:
						if (NSObject.sharedActivity.getPackageName().toLowerCase().contains("entaz")) {
							showExitAlertBox();
						} else {
							showExitDialogBox();
						}
						break;
					case PROGRAM_LOADING_STATE:
						break;
					case PROGRAM_STAGE_STATE:
					{
						if(StageViewController.class.isInstance(mSubViewController)){
							final StageViewController stageViewController = (StageViewController)mSubViewController;
							if (stageViewController.mStage.stageState.equals(STAGE_STATE.STAGE_PREPARE)) {
								stageViewController.post(new Runnable() {
									
									@Override
									public void run() {
										stageViewController.mStage.quitGame();
									}
								});
								
							}
							else {
								stageViewController.post(new Runnable() {
									@Override
									public void run() {
										stageViewController.pauseOnClick(this);
									}
								});
							}
						}
						break;
					}
					default:
						showExitAlertBox();
						break;					
					}
				}
		    	// Consumed in every branch, so the activity is never finished directly by Back.
		    	return true;
			} else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() > 0) {
		        // Held-Back repeats are reported as unhandled, and super.onKeyDown is skipped for
		        // them.
		        return false;
			}  else if (keyCode == KeyEvent.KEYCODE_MENU &&
    			event.getRepeatCount() == 0) {
				// If a setting or language-setting view is on top, it is hidden. Otherwise a new
				// CCSettingView is created by name and given this activity and the current
				// controller.
				StageViewController stageViewController = (StageViewController)mSubViewController;
				if (checkSettingViewShown() == false) {
					CCSettingView settingView = (CCSettingView) AutoClass.newInstance("com.velvovan.dcgt.setting.CCSettingView");
					if (settingView != null) {
						settingView.setRootViewController(this);
						settingView.setStageViewController(stageViewController);
						settingView.showView();	
					}
				}
				else {
					// hide the setting view
					activeViewList.get(activeViewListIndex - 1).hideView();
				}

			}
    	}
    	// Reached by Menu presses and by keys that are neither Back nor Menu.
    	return super.onKeyDown(keyCode, event);
    }

	/**
	 * Looks at the overlay directly beneath the top one. Example: stack [pause view, settings]
	 * with index 2 checks the pause view; if that view paused the stage on entry, this returns
	 * false and the caller should not resume the game.
	 */
	public boolean checkHaveToResume() {
		if (activeViewListIndex >= 2) {
			CCStageView checkPreviousViewPause = activeViewList.get(activeViewListIndex - 2);
			if (checkPreviousViewPause.pausedStageOnEnter()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when the top overlay is a CCSettingView or a CCLanguageSettingView, including
	 * subclasses; false when no overlay is open.
	 */
	public boolean checkSettingViewShown() {
		if (activeViewListIndex >= 1) {
			Class<CCSettingView> settingViewClass = com.velvovan.dcgt.setting.CCSettingView.class;
			CCStageView checkIsSettingView = activeViewList.get(activeViewListIndex - 1);
			if (settingViewClass.isAssignableFrom(checkIsSettingView.getClass())) {
				return true;
			}
			else if (CCLanguageSettingView.class.isAssignableFrom(checkIsSettingView.getClass())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Loops over a copy of the list, so the loop is unaffected when hideView removes the view from
	 * activeViewList.
	 */
	public void closeAllView() {
		for (Object view : activeViewList.toArray().clone()) {
			((CCStageView)view).hideView();
		}
	}

    /**
     * Yes flags closing, posts ApplicationOnDestroy with the click listener as sender, stops the
     * engine, sound and managers, then calls finish, which schedules the process exit. No only
     * closes the dialog.
     */
    public void showExitDialogBox() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);    
    	String msg = Localization.localizingLabel(getString(GameSetting.getIdentifier("ui_exit_msg", "string", NSObject.sharedActivity.getPackageName())));
    			builder.setMessage(msg)
    		.setCancelable(false)
    		.setPositiveButton(Localization.localizingLabel("Yes"), new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int id) {
        				isClosingApp.set(true);
        		        System.runFinalization();

        				NSNotificationCenter.defaultCenter().postNotification(ApplicationOnDestroy, this, null);
        				// Clear reference
        		        DCGraphicEngine.sharedManager().detachAndStop();
        		        SoundEngine.sharedManager().releaseSoundEffectPool();
        		        SoundEngine.sharedManager().stopMusicTrack();
        		        PrettyManager.releaseManager();
        		        PrettyCardCollectionManager.releaseManager();
        		        Localization.releaseManager();
        		        TextFormatManager.releaseManager();
        		        
        				finish();
        			}
        		})
        		.setNegativeButton(Localization.localizingLabel("No"), new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int id) {
        				dialog.cancel();
        			}
        		});
    	AlertDialog alert = builder.create();    	
    	alert.show();   
    }
    
    /**
     * The message depends on CoinBonusData: when it has an "after4day" entry the plain exit text
     * is shown, otherwise the bonus exit text. The Yes and No actions match showExitDialogBox.
     */
    public void showExitAlertBox() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);

		 DCSystemProfile SysProfile = DCProfileManager.sharedManager().getSystemProfile();
		 NSDictionary bonusData = (NSDictionary)SysProfile.dict().getData("CoinBonusData");

		 String msg;
		if (bonusData != null && bonusData.getData("after4day") != null) {
			msg = Localization.localizingLabel(getString(GameSetting.getIdentifier("ui_exit_msg", "string", NSObject.sharedActivity.getPackageName())));
		}
		else {
			msg = Localization.localizingLabel(getString(GameSetting.getIdentifier("ui_exit_msg_bonus", "string", NSObject.sharedActivity.getPackageName())));		
		}
		builder.setMessage(msg)
			.setCancelable(false)
			.setPositiveButton(Localization.localizingLabel("Yes"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					isClosingApp.set(true);
			        System.runFinalization();

				NSNotificationCenter.defaultCenter().postNotification(ApplicationOnDestroy, this, null);
					// Clear reference
			        DCGraphicEngine.sharedManager().detachAndStop();
			        SoundEngine.sharedManager().releaseSoundEffectPool();
			        SoundEngine.sharedManager().stopMusicTrack();
			        PrettyManager.releaseManager();
			        PrettyCardCollectionManager.releaseManager();
			        Localization.releaseManager();
			        TextFormatManager.releaseManager();
			        
					finish();
				}
			})
			.setNegativeButton(Localization.localizingLabel("No"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		AlertDialog alert = builder.create();    	
		alert.show();   
    }


	/**
	 * Same dialog with no settings to apply on OK.
	 */
	public void showForceCloseAlertBox() {
		showForceCloseAlertBox(null);
	}

	/**
	 * The builder is set up on the calling thread, but the dialog is created and shown through
	 * mUIThreadHandler, which onCreate built on the UI thread. OK saves the given settings and
	 * finishes.
	 */
	public void showForceCloseAlertBox( final HashMap<String, String> userInfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(NSObject.sharedActivity);

		String msg = Localization.localizingLabel("You_must_restart_the_game_to_complete_this_operation__nDo_you_want_quit_and_apply_the_changes_now_",
				"You must restart the game to complete this operation.\nDo you want quit and apply the changes now?");
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(Localization.localizingLabel("OK"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						setSystemPorfile(userInfo);
						System.runFinalization();
						NSObject.sharedActivity.finish();
					}
				})
				.setNegativeButton(Localization.localizingLabel("No"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		mUIThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}
    
    /**
     * Reports an out-of-memory event as soon as it is called. OK switches the saved resolution to
     * "SD", saves and finishes; No only closes the dialog.
     */
    public void showOOMBox() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(NSObject.sharedActivity);	
    	
    	HashMap<String, String> para = new HashMap<String, String>();
		para.put("Out of memory", "Out of memory");
		GalnofenWrapper.reportAppEvent("Crash", para);
    	
    	String msg = Localization.localizingLabel("Memory_Warning", "Your device may not have enough memory to utilize HD images properly.\nDo you want to switch back to using normal images?");
    	builder.setMessage(msg)
    		.setCancelable(false)
    		.setPositiveButton(Localization.localizingLabel("OK"), new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int id) {
	    				DCSystemProfile SysProfile = DCProfileManager.sharedManager().getSystemProfile();
	    				if (SysProfile != null) {
							SysProfile.dict().setObject("SD", "RESOLUTION_KEY");
		    				DCProfileManager.sharedManager().saveAllProfiles();
		    				System.err.println("OUT OF MEMORY         USING HD          SET DEFAULT RESOLUTION TO SD");
						}
		    			System.runFinalization();
	    				NSObject.sharedActivity.finish();
	    			}
	    		})
	    		.setNegativeButton(Localization.localizingLabel("No"), new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int id) {
	    				dialog.cancel();
	    			}
	    		});

		mUIThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
    }
    
    /**
     * Like showOOMBox, but No also calls the public no-argument method named selectorDidCancel on
     * obj by reflection. Example: ("onCancel", view) calls view.onCancel(). A null obj or a
     * missing method raises an exception that is caught and printed.
     */
    public void showOOMBox(final String selectorDidCancel, final Object obj) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(NSObject.sharedActivity);	
    	
    	HashMap<String, String> para = new HashMap<String, String>();
		para.put("Out of memory", "Out of memory");
		GalnofenWrapper.reportAppEvent("Crash", para);
    	
    	String msg = Localization.localizingLabel("Memory_Warning", "Your device may not have enough memory to utilize HD images properly.\nDo you want to switch back to using normal images?");
    	builder.setMessage(msg)
    		.setCancelable(false)
    		.setPositiveButton(Localization.localizingLabel("OK"), new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int id) {
	    				DCSystemProfile SysProfile = DCProfileManager.sharedManager().getSystemProfile();
	    				if (SysProfile != null) {
							SysProfile.dict().setObject("SD", "RESOLUTION_KEY");
		    				DCProfileManager.sharedManager().saveAllProfiles();
		    				System.err.println("OUT OF MEMORY         USING HD          SET DEFAULT RESOLUTION TO SD");
						}
		    			System.runFinalization();
	    				NSObject.sharedActivity.finish();
	    			}
	    		})
	    		.setNegativeButton(Localization.localizingLabel("No"), new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int id) {
	    				dialog.cancel();
						if (selectorDidCancel != null) {
							try {
								obj.getClass().getMethod(selectorDidCancel).invoke(obj);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
	    			}
	    		});

		mUIThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
    }
    
    /**
     * OK saves "SD" but, unlike showOOMBox, does not finish. The dialog is created and shown on
     * the calling thread, so call it from the UI thread.
     */
    public void showLastCrashAlert() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(NSObject.sharedActivity);	
    	
    	HashMap<String, String> para = new HashMap<String, String>();
		para.put("Crash", "Crashed before loading last time");
		GalnofenWrapper.reportAppEvent("Crash", para);
    	
    	String msg = Localization.localizingLabel("Memory_Warning", "Your device may not have enough memory to utilize HD images properly.\nDo you want to switch back to using normal images?");
    	builder.setMessage(msg)
    		.setCancelable(false)
    		.setPositiveButton(Localization.localizingLabel("OK"), new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int id) {
	    				DCSystemProfile SysProfile = DCProfileManager.sharedManager().getSystemProfile();
	    				if (SysProfile != null) {
							SysProfile.dict().setObject("SD", "RESOLUTION_KEY");
		    				DCProfileManager.sharedManager().saveAllProfiles();
		    				System.err.println("OUT OF MEMORY         USING HD          SET DEFAULT RESOLUTION TO SD");
						}
	    			}
	    		})
	    		.setNegativeButton(Localization.localizingLabel("No"), new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int id) {
	    				dialog.cancel();
	    			}
	    		});
    	AlertDialog alert = builder.create();    	
    	alert.show();   
    }

    public PROGRAM_STATE getPreviousProgramState(){
    	return prevProgramState;
    }
    
    public PROGRAM_STATE getCurrentProgramState(){
    	return curProgramState;
    }
    
    /**
     * Uses a 10 ms delay before fading out the current screen.
     */
    public void setNextProgramState(PROGRAM_STATE state){
    	setNextProgramState(state, 10);
    }
    
    /**
     * Always records the target. A new timer is started only when no transition is pending, so
     * calls made in between just retarget it. Example: MAINMENU and then STAGE within 10 ms give
     * one transition, to STAGE. The task cancels its timer, then hops to the UI thread.
     */
    public void setNextProgramState(final PROGRAM_STATE state, long delay) {
    	nextProgramState = state;
    	if(!mInTransition){
    		mInTransition = true;
    		final Timer timer = new Timer();
        	timer.schedule(new TimerTask() {
    			@Override
    			public void run() {
    				timer.cancel();
    				runOnUiThread(new Runnable() {						
    					public void run() {
							if (isDestroyingApp.get() == false) {
								fadeOutSubViewController();
							}
    					}
    				});
    			}
    		}, delay);
    	}
    }
    
    /**
     * Without a controller, the switch happens at once. Otherwise alpha goes from 1 to 0;
     * fill-after keeps it invisible until removal, and the switch happens at animation end.
     */
    public void fadeOutSubViewController() {
    	if (mSubViewController == null) {
    		gotoNextProgramState();
    	}
    	else {
		    AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
		    fadeOut.setFillAfter(true);
		    fadeOut.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				
				public void onAnimationRepeat(Animation animation) {
				}
				
				public void onAnimationEnd(Animation animation) {
					gotoNextProgramState();
					
				}
		    });
		    mSubViewController.startAnimation(fadeOut);
    	}
    }
    
    /**
     * Clears mInTransition first, so the new screen can schedule another transition. Nothing
     * happens when the target is PROGRAM_NONE_STATE. Title, menu and loading are cocos2d views, so
     * mSubViewController stays null for them and nothing is added to mRootUIView.
     */
    public void gotoNextProgramState() {
		mInTransition = false;
		if (nextProgramState != PROGRAM_STATE.PROGRAM_NONE_STATE) {
			// Remove old view			
			removeSubViewController();
			
			// Prepare new view
			try {	
				// The stage controller is created by class name. The map controller's class is
				// resolved through GameSetting and built through its Context constructor.
				// Reflection errors are printed, and the state still advances.
				switch (nextProgramState) {
				case PROGRAM_TITLE_STATE:
				    showMenuWithTitle();
					break;
				case PROGRAM_MAINMENU_STATE:
					showMenu();
					break;
				case PROGRAM_LOADING_STATE:
					clearBannerAdView();
					loadingView();
					break;
					case PROGRAM_STAGE_STATE:
						clearBannerAdView();
						mSubViewController = (StandardViewController) AutoClass.newInstance("com.velvovan.dcgt.stage.StageViewController",this);
						mSubViewController.setRootViewController(this);				
						break;
					case PROGRAM_MAP_STATE:
						Class<StandardViewController> cvc = (Class<StandardViewController>) GameSetting.getClassByName("MapViewController", "com.velvovan.dcgt.map.MapViewController");
						Constructor<StandardViewController> constructor = cvc.getConstructor(Context.class);
						mSubViewController = constructor.newInstance(this);
						mSubViewController.setRootViewController(this);
						break;
				default:
					break;
		    	}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {				
				e.printStackTrace();
			}

			// Status cleanup
			prevProgramState = curProgramState;
			// Example: cur MAINMENU and next STAGE become prev MAINMENU, cur STAGE and next
			// PROGRAM_NONE_STATE.
			curProgramState = nextProgramState;
			nextProgramState = PROGRAM_STATE.PROGRAM_NONE_STATE;

			// A newly built controller is attached to the UI layer and faded in from transparent.
			if(mSubViewController != null){
				mRootUIView.addView(mSubViewController);
				fadeInSubViewController();
			}
			
		} 
    }

    public void loadingView() 
    {
		// Stores false and saves before loading starts, so a crash during loading is seen by
		// onCreate at the next launch.
		setPassedLoadingScreen(false);
    	ccloadingview = (CCLoadingView) AutoClass.newInstance("com.velvovan.dcgt.Loading.CCLoadingView", this);

		// The loading node is added straight to the engine scene with a z value of 1073741824, so
		// it draws above every child of that scene with a smaller z.
		DCGraphicEngine.sharedManager().scene().addChild(ccloadingview, 1073741824);
	}
    
    /**
     * Fill-after keeps the controller at full opacity once the fade-in ends.
     */
    public void fadeInSubViewController() {
	    AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
	    fadeIn.setFillAfter(true);
	    mSubViewController.startAnimation(fadeIn);
    }
    
    /**
     * Detaches the controller only when its parent is mRootUIView, then cleans it up and clears
     * the field. Calling it with no controller does nothing.
     */
    public void removeSubViewController(){
    	if (mSubViewController != null) {
    		if (mSubViewController.getParent().equals(mRootUIView)) {
    			mRootUIView.removeView(mSubViewController);
    		}
	    	mSubViewController.cleanup();
	    	mSubViewController = null;
    	}
    }
    

    public void showInAppPurchase() {
    	showInAppPurchaseView();
    }
    
    public void showAchievements() {
    	
    }
    
    /**
     * Opens a separate activity whose class GameSetting resolves by name, with the given default.
     */
    public void showProfile() {
		Intent i = new Intent(getApplicationContext(), 
				GameSetting.getClassByName("ProfileViewActivity", "com.velvovan.dcgt.profile.ProfileViewActivity"));
		startActivity(i);
	}

    /**
     * Delegates to GamePointManager; no range check is done here.
     */
    public void addPoints(int points){
	    GamePointManager.sharedManager().addGamePoint(points);
    }

    /**
     * Only reports an app event with this name; the SDK side decides what is shown.
     */
    public void showCustomerServiceReport() {
    	GalnofenWrapper.reportAppEvent("customersupport");
    }

    public void showMoreApps() {
    	GalnofenWrapper.reportAppEvent("moreapps");
    }
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Results go to Galnofen first, then to the platform, then to Facebook. The Facebook login
    	// callbacks registered in onCreate fire only through this forwarding.
    	LifecycleHooks.onActivityResult(this, requestCode, resultCode, data);
		
        super.onActivityResult(requestCode, resultCode, data);
        if (GameSetting.USING_FACEBOOK_PLUGIN) {
			mFBCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}    
	
    public void showLoadingScreen() {
    	if (mInAppPurchaseLoadingScreen != null) {
    		mInAppPurchaseLoadingScreen.setVisibility(View.VISIBLE);
    	}
    }

    public void hideLoadingScreen() {
    	if (mInAppPurchaseLoadingScreen != null) {
    		mInAppPurchaseLoadingScreen.setVisibility(View.GONE);
    	}
    }
	
	/// In App Purchase    
	public void showInAppPurchaseView(StageViewController stageViewController) {
		// Only create a new store view if none is currently showing.
		if (mInAppPurchaseView == null || mInAppPurchaseView.getParentScene() == null) {
			// Binds the new store view to the given stage controller and tells it not to pause the
			// stage when it enters.
			mInAppPurchaseView = (CCInAppPurchase) AutoClass.newInstance("com.velvovan.dcgt.inapp.CCInAppPurchase");
			mInAppPurchaseView.setStageViewController(stageViewController);
			mInAppPurchaseView.willPauseStageOnEnter(false);
			mInAppPurchaseView.showView();
		}
	}

	public void showInAppPurchaseView() {
		// Removes the current sub-controller first. A store view is created only while the field
		// is null, so a previous one must have been closed through hideInAppPurchaseView.
		removeSubViewController();
		if (mInAppPurchaseView == null) {
			mInAppPurchaseView = (CCInAppPurchase) AutoClass.newInstance("com.velvovan.dcgt.inapp.CCInAppPurchase");
			mInAppPurchaseView.willPauseStageOnEnter(false);
			mInAppPurchaseView.showView();
		}
	}
	
	public void hideInAppPurchaseView(){
		// Clears the field even when it was already null, which lets the next
		// showInAppPurchaseView() build a fresh view.
		if( mInAppPurchaseView != null)mInAppPurchaseView.hideView();
		mInAppPurchaseView = null;
	}
	
	public void iapDidDismiss(){
		// Rebuilds the current screen on the UI thread, since showInAppPurchaseView() removed its
		// controller. Example: from MAINMENU the menu is rebuilt and prev also becomes MAINMENU.
		// In the stage state the target is recorded but not applied here.
		nextProgramState = curProgramState;
		if (curProgramState != PROGRAM_STATE.PROGRAM_STAGE_STATE) {
			NSObject.sharedActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					gotoNextProgramState();
				}
			});
		}
	}
	
    /**
     * Replaces any existing menu and removes the sub-controller. The menu is bound to the shared
     * activity with the title flag set to true; showMenu passes false. Errors are printed, not
     * thrown.
     */
    public void showMenuWithTitle() {
	    if (mCCMenuView != null){
	    	mCCMenuView.removeView();
	    	mCCMenuView = null;
	    }
	    
	    try {    	
			removeSubViewController();
			mCCMenuView = (CCMenuView) AutoClass.newInstance("com.velvovan.dcgt.menu.CCMenuView");
			mCCMenuView.setRootViewController((RootActivity)NSObject.sharedActivity, true);
			
			if (mCCMenuView != null) {
				mCCMenuView.showView();	
			}
	    	
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public void showMenu() {
    	if (mCCMenuView != null){
    		mCCMenuView.removeView();
    		mCCMenuView = null;
    	}
    
		try {    	
			removeSubViewController();
			mCCMenuView = (CCMenuView) AutoClass.newInstance("com.velvovan.dcgt.menu.CCMenuView");
			mCCMenuView.setRootViewController((RootActivity)NSObject.sharedActivity, false);
			
			if (mCCMenuView != null) {
				mCCMenuView.showView();	
			}
	    	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    
    /**
     * Removes the menu view and drops the reference; it does nothing when no menu exists.
     */
    public void hideMenuView() {
    	if( mCCMenuView != null){
            mCCMenuView.removeView();
            mCCMenuView = null;
    	}
	}

    //***
	//key board event
	//***
    protected boolean backButtonEnable = true;
	
	public void setBackButtonEnable(boolean value){
		backButtonEnable = value;
	}
    
    /***
     * Getter for app state
     */
	public PROGRAM_STATE getState(){
 		// Returns the same field as getCurrentProgramState.
 		return curProgramState;
 	}
	
	public PROGRAM_STATE getNextState() {
		return nextProgramState;
	}
	
	/**
	 * Registers four purchase-related callbacks with Galnofen: acknowledgment (log only), purchase
	 * result, restore (ignored) and item-bundle rewards.
	 */
	public void initIAPCallback(){
		Callbacks.add(new ReceiveVirtualItemBundleAcknowledgmentCallback() {
		     public void onReceiveVirtualItemBundleAcknowledgment(
		    		 VirtualItemBundleAcknowledgment virtualItemBundleAcknowledgment) {
		      // An acknowledgment is received
		    	 Log.i("GalnofenPurchase","onReceiveVirtualItemBundleAcknowledgment");
		     }
		   });
		
		 Callbacks.add(new PurchaseVirtualGoodCallback() {
		     public void onPurchaseVirtualGood(
		    		 VirtualGood virtualGood, CallbackContext callbackContext,
		    		 GalnofenException galnofenException) {
		    	 
		       // On success, store buttons are unlocked and the package is found by parsing the
		       // virtual good id as an integer. Example: id "3" with 500 points reports "500"
		       // followed by the currency name.
		       if (galnofenException == null) {
		    	   Log.i("GalnofenPurchase","PurchaseComplete");
		    	   InAppPurchaseManager.sharedManager().lockInAppButtons(false);


				   InAppPurchasePackage selectedPackage = InAppPurchaseManager.sharedManager()
						   .getInAppPurchasePackage(Integer.parseInt(virtualGood.getVirtualGoodId()));
				   Map<String, String> para = new HashMap<String, String>();
				   para.put("Package Purchased", String.format("%s",Integer.toString(selectedPackage.points)+" "+InAppPurchaseManager.sharedManager().getCurrencyName()));
		    	   GalnofenWrapper.reportAppEvent("GalnofenInApp",para);
		       } else if (galnofenException instanceof PurchaseFailedException) {
		    	   Log.i("GalnofenPurchase","PurchaseFail");
		    	   Log.i("GalnofenPurchase",galnofenException.toString());
		    	   InAppPurchaseManager.sharedManager().lockInAppButtons(false);
		    	   String desc = "";
		    	   try{
					   InAppPurchasePackage selectedPackage = InAppPurchaseManager.sharedManager()
							   .getInAppPurchasePackage(Integer.parseInt(virtualGood.getVirtualGoodId()));
					   if (selectedPackage != null)
						   desc = String.format("%s",Integer.toString(selectedPackage.points));
		    	   }
		    	   catch(NumberFormatException numberError){
		    		   desc = virtualGood.getVirtualGoodId();
		    	   }
		    	   catch(Exception ex){
		    		   ex.printStackTrace();
		    	   }
		    	   if(desc.equals("")==false){
					   Map<String, String> para = new HashMap<String, String>();
					   para.put("Package Dismissed",desc+" "+InAppPurchaseManager.sharedManager().getCurrencyName());
		    		   GalnofenWrapper.reportAppEvent("GalnofenInApp", para);
		    		   JSONObject jsonObject = new JSONObject();
		    		   try{
		    			   jsonObject.put("error", desc);
		    		   }
		    		   catch(JSONException jsonError){
		    			   Log.w("GalnofenPurchase", "Invalid format for App Event Callback" + jsonError.toString());
		    		   }
					   NSNotificationCenter.defaultCenter().postNotification(GalnofenWrapper.GalnofenPurchaseProductPackageFailNotification, this, jsonObject);		    		   
		    	   }
		       } else if (galnofenException instanceof PurchaseCancelledException) {
		    	   // A cancelled purchase only unlocks the store buttons.
		    	   Log.i("GalnofenPurchase","PurchaseCancel");
		    	   InAppPurchaseManager.sharedManager().lockInAppButtons(false);
		       }
		     }
		   });
		 
		 Callbacks.add(new RestoreVirtualGoodsCallback() {
		     public void onRestoreVirtualGoods(List<VirtualGood> restoreCompletedVirtualGoods,
		    		 CallbackContext callbackContext,
		    		 GalnofenException galnofenException) {
		     }
		   });
		 
		 Callbacks.add(new ReceiveVirtualItemBundleMessageCallback() {
		      public void onReceiveVirtualItemBundleMessage(
		    		  VirtualItemBundleMessage virtualItemBundleMessage) {
		    	  
		    	  Log.i("GalnofenProductMessage","onProductMessageReceive");
		        // Each item in the bundle is handled on its own. With non-empty text, every item
		        // shows the same dialog and adds its quantity. Without text, the message source
		        // picks the path: a Channel source counts as bought, any other source as received.
		        Iterator<VirtualItemAndQuantity> itr = virtualItemBundleMessage.getVirtualItemBundle().getVirtualItemAndQuantities().iterator();


				String text = virtualItemBundleMessage.getText("");
				SourceAddress source = virtualItemBundleMessage.getSource();

		        while (itr.hasNext()) {
		        VirtualItemAndQuantity item = itr.next();
		        String productId = item.getVirtualItem().getVirtualItemId();
		        int qty = item.getQuantity();
		        Log.i("GalnofenProductMessage","Quantity:"+Integer.toString(qty));
		        Log.i("GalnofenProductMessage","Product:"+productId);

					// Example: a two-item bundle with text opens two dialogs and adds points
					// twice, once per quantity.
					if(text.length()>0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(NSObject.sharedActivity);
						builder.setTitle(Localization.localizingLabel("")).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						builder.setMessage(text);
						addPoints(qty);

						AlertDialog alert = builder.create();
						alert.show();
					}
					else if (source.getType() == AddressType.Channel){
						InAppPurchaseManager.sharedManager().gamePointsDidBuy(qty);
					}
					else{
						InAppPurchaseManager.sharedManager().gamePointsDidReceive(qty);
					}
		        }
		        Log.i("GalnofenProductMessage","Text: "+text);
		        
		      }
		    });
	}
	
	public void initTakeoverCallback(final Activity activity) {
		// Registers takeover callbacks: the activity is attached at request start, a loaded
		// takeover is shown only when allowed, and music resumes when the request ends or when the
		// last takeover is dismissed.
		Callbacks.add(new TakeoverCallback() {
			@Override
			public void onStartTakeoverRequest(TakeoverEvent takeoverEvent) {
				Log.d("GalnofenTakeover", "onTakeoverRequestStart");
				takeoverEvent.setActivity(activity);
			}
			@Override
			public void onLoadTakeover(TakeoverEvent takeoverEvent,
					TakeoverResponse takeoverResponse) {
				Log.d("GalnofenTakeover", "onTakeoverLoad");
				// A takeover is shown only if none is already showing, the game is not loading and
				// the app is not closing. Music is paused before the built-in view appears.
				if (showingTakeOver.get() == false) {
					if (curProgramState == PROGRAM_STATE.PROGRAM_LOADING_STATE) {
						showingTakeOver.set(false);
					} else if (isClosingApp.get() == true) {
						showingTakeOver.set(false);
					} else {
						SoundEngine.sharedManager().pauseMusicTrack();
						takeoverResponse.showBuiltInView();						
						showingTakeOver.set(true);
					}
				}
			}
			@Override
			public void onDismissTakeover(TakeoverEvent takeoverEvent) {
				Log.d("GalnofenTakeover", "onTakeoverDismiss");
				// Only the final takeover of an event resumes music. Every dismissal still posts
				// the notification with its event name.
				if (takeoverEvent.isLast()) {
					resumeFromTakeover();
				}
				NSMutableDictionary userInfo = new NSMutableDictionary();
				userInfo.setObject(takeoverEvent.getEvent(), "event");
				NSNotificationCenter.defaultCenter().postNotification(takeoverDismissNotification, this, userInfo);
			}
			@Override
			public void onFailTakeover(TakeoverEvent takeoverEvent,
					GalnofenException galnofenException) {
				Log.e("GalnofenTakeover", "onTakeoverFail");
				Log.e("GalnofenTakeover", takeoverEvent.getEvent());
				Log.e("GalnofenTakeover", galnofenException.toString());
			}
			@Override
			public void onEndTakeoverRequest(TakeoverEvent takeoverEvent) {
				Log.d("GalnofenTakeover", "onTakeoverRequestEnd");
				resumeFromTakeover();
			}
		});
	}
		
	/**
	 * Clears the showing flag so the next takeover can appear, then restarts music.
	 */
	protected void resumeFromTakeover() {
		showingTakeOver.set(false);
		SoundEngine.sharedManager().resumeMusicTrack();
	}
	
	// Get Message and Alert Box
	public void initMessageCallback() {
		// Custom and alert messages are only logged.
		Callbacks.add(new ReceiveCustomMessageCallback() {
			@Override
			public void onReceiveCustomMessage(CustomMessage customMessage) {
				Log.i("Galnofen", "onTextMessageReceive");
			}
		});
		
		Callbacks.add(new ReceiveAlertMessageCallback() {
			@Override
			public void onReceiveAlertMessage(AlertMessage alertMessage) {
				Log.i("Galnofen", "onReceiveAlertMessage");
			}
		});
		
	}
	
	/**
	 * Waits 1000 ms on a Timer thread, then posts the dialog to the UI thread through
	 * mUIThreadHandler. The Toast runs only if scheduling itself throws.
	 */
	public void showMsgDialog(String msg) {
		try {
			final String message = msg;
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mUIThreadHandler.post(new Runnable() {
						@Override
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(RootActivity.this);
							builder.setTitle("").setMessage(message)
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									});
							AlertDialog d = builder.create();
							d.show();
						}
					});
				}
			}, 1000);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	//Get Banner AD
	public void initBannerAdCallback(final Activity activity) {
		// Registers banner callbacks: the init callback asks for a 320x50 banner tied to the
		// activity, and the load callback swaps in the new view and applies the last show or hide
		// request.
		Callbacks.add(new BannerAdCallback() {
            @Override
            public void onLoadBannerAd(BannerAdEvent bannerAdEvent,
                    BannerAdResponse bannerAdResponse) {
				Log.i("Galnofen", "onBannerAdLoad");

				// An older banner is removed from the UI layer before the new view replaces it, so
				// only one banner is ever attached.
				if (mAdView != null) {
					mRootUIView.removeView(mAdView);
					mAdView = null;
				}

				mAdView = bannerAdResponse.getBannerAdView();
				mBannerSize = bannerAdEvent.getBannerAdSize();
				// The show or hide request made before loading wins. Example: after
				// hideBannerAdView, a banner loaded later starts hidden.
				if (shouldShowBanner.get()) {
					showBannerAdView(mBannerPosition, false);
				} else {
					hideBannerAdView(false);
				}
            }
            
            @Override
            public void onInitBannerAd(BannerAdEvent bannerAdEvent) {
                bannerAdEvent.setBannerSize(new Dimension(BannerAdSize.Size320x50.toString()));
                bannerAdEvent.setActivity(activity);
            }

            @Override
            public void onDismissBannerAd(BannerAdEvent bannerAdEvent) {
				Log.i("GalnofenBannerAd", "onBannerDismiss");
            }

            @Override
            public void onFailBannerAd(BannerAdEvent bannerAdEvent,
                    GalnofenException galnofenException) {
				Log.i("GalnofenBannerAd", "onBannerFailed");
				Log.i("GalnofenBannerAd", galnofenException.toString());
            }
        });
	}
	
	/**
	 * Screens at least 1280 wide after dividing by the DPI scale get no banner. Example: 2560 px
	 * at scale 2 gives 1280 and is skipped; 1920 px gives 960 and is laid out.
	 */
	protected void layoutBannerAdView() {
		CGSize stageSize = GameUnit.getDeviceScreenSize();
		float dpiScale = GameUnit.getDPIScale();
		Log.d("screenSize", "Size: " + stageSize);
		if (stageSize.width / dpiScale >= 1280) {
			Log.d("screenSize", "Tablet size: " + stageSize);
		}
		else if (mAdView == null) {
			Log.i("Galnofen", "Ads Banner is null");
		}
		else if (mRootUIView != null) {
			// Takes the banner off any current parent and re-adds it last, so it is drawn above
			// the sub-controller.
			if (mAdView.getParent() != null) ((ViewGroup)mAdView.getParent()).removeView(mAdView);
			mRootUIView.addView(mAdView);			
			DisplayMetrics metrics = new DisplayMetrics();		
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			// Unknown or null sizes keep the 320x50 default.
			int viewX = 320, viewY = 50;
			if (mBannerSize == BannerAdSize.Size160x600) {
				viewX = 160;
				viewY = 600;
			}
			else if (mBannerSize == BannerAdSize.Size300x250) {
				viewX = 300;
				viewY = 250;
			}
			else if (mBannerSize == BannerAdSize.Size320x50) {
				viewX = 320;
				viewY = 50;
			}
			else if (mBannerSize == BannerAdSize.Size640x100) {
				viewX = 640;
				viewY = 100;
			}
			else if (mBannerSize == BannerAdSize.Size728x90) {
				viewX = 728;
				viewY = 90;
			}
			else if (mBannerSize == BannerAdSize.Size768x90) {
				viewX = 768;
				viewY = 90;
			}
			RelativeLayout.LayoutParams lp;

			// The sizes are treated as dp and scaled by the display density. Example: 320x50 at
			// density 2 gives 640 by 100 pixels.
			lp = new RelativeLayout.LayoutParams((int)(viewX*metrics.density), (int)(viewY*metrics.density));

			// The banner is centred horizontally and aligned to the top or bottom edge of the UI
			// layer, following mBannerPosition.
			if (mBannerPosition == BANNER_POSITION.TOP) {
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);				
			} else {
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			mAdView.setLayoutParams(lp);
			// Applied every time the banner is laid out, so any newly attached child views also
			// get software layers.
			fixBlackScreen(mAdView);
		}
	}
	
	// Switches the view and all its descendants to software rendering.
	protected void fixBlackScreen(View v) {
		{
			// Children are handled first by recursion, then the view itself.
			if (v instanceof ViewGroup) {
				int childcount = ((ViewGroup)v).getChildCount();
				for (int i = 0; i < childcount; i++) {
					View sv = ((ViewGroup)v).getChildAt(i);
					fixBlackScreen(sv);
				}
			}
			v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	/**
	 * The request and position are stored even when no banner exists yet, so onLoadBannerAd can
	 * apply them later. When animated, the banner slides in from 150 px beyond its edge over 500
	 * ms.
	 */
	public void showBannerAdView(final BANNER_POSITION position, final boolean animated) {
		shouldShowBanner.set(true);
		mBannerPosition = position;

		if (mAdView != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					layoutBannerAdView();
					if (animated) {
						TranslateAnimation anim = null;
						if (mBannerPosition == BANNER_POSITION.TOP) {
							anim = new TranslateAnimation(0, 0, -150, 0);
						} else {
							anim = new TranslateAnimation(0, 0, 150, 0);
						}
						anim.setDuration(500);
						mAdView.startAnimation(anim);
					}
					mAdView.setVisibility(View.VISIBLE);
					mAdView.setEnabled(true);
				}
			});
		}
	}
	
	/**
	 * Clears any running slide first. When animated, the banner slides 150 px out over 500 ms and
	 * is hidden and disabled only when the slide ends.
	 */
	public void hideBannerAdView(final boolean animated) {
		shouldShowBanner.set(false);
		if (mAdView!= null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdView.clearAnimation();
					if (animated) {
						TranslateAnimation anim = null;
						if (mBannerPosition == BANNER_POSITION.TOP) {
							anim = new TranslateAnimation(0, 0, 0, -150);
						} else {
							anim = new TranslateAnimation(0, 0, 0, 150);
						}
						anim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								// clearBannerAdView may null the banner during the slide, so the
								// end handler checks before touching it.
								if (mAdView == null) return;
								mAdView.setVisibility(View.INVISIBLE);
								mAdView.setEnabled(false);
							}
						} );
						anim.setDuration(500);
						mAdView.startAnimation(anim);
					} else {
						mAdView.setVisibility(View.INVISIBLE);
						mAdView.setEnabled(false);
					}
				}
			});
		}
	}
	
	/**
	 * Removal and nulling happen on the UI thread and are checked again there. shouldShowBanner is
	 * left as it was, so the next loaded banner follows the last request.
	 */
	public void clearBannerAdView() {
		if (mAdView != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mRootUIView != null && mAdView != null) {
						mRootUIView.removeView(mAdView);
						mAdView = null;
					}
				}
			});
		}
	}
	
	/**
	 * The report runs later on the UI thread, but the log line runs at once on the calling thread.
	 */
	public static void actionComplete(final String actionID) {
		NSObject.sharedActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AppEvents.report(actionID, NSObject.sharedActivity).execute();
		    }
		});
		Log.i("Galnofen PPA ", actionID);
	}
	
	/**
	 * Hides only the native UI layer; the GL surface stays visible.
	 */
	public void showmRootUIView(boolean show){
		if(this.mRootUIView != null)
			this.mRootUIView.setVisibility(show?View.VISIBLE:View.INVISIBLE);
	}
    
	  /**
	   * The index counts only successful adds. ArrayList.add always returns true, so adding the
	   * same view twice raises the index by two.
	   */
	  public synchronized void addActiveView(CCStageView stageView){
		  	if(activeViewList.add(stageView)){
		  		activeViewListIndex++;
		  	}
	  }
	  
	  /**
	   * remove drops only the first matching entry, and the index falls only when one was found.
	   */
	  public synchronized void removeActiveView(CCStageView stageView){
		  if(activeViewList.remove(stageView)){
			  activeViewListIndex--;
		  }
	  }
	  public RelativeLayout getRootUIView(){
		  return mRootUIView;
	  }

	  /** Check device Memory **/
	public void getMemoryInfo(){
		String path = "/proc/meminfo"; 
		try 
		{      
			FileReader fileReader = new FileReader(path);      
			BufferedReader br = new BufferedReader(fileReader,8192);      
			String line;      
			while( (line = br.readLine()) != null) 
			{          
				if(line.contains("MemTotal"))
				{          
					StringBuffer strRam = new StringBuffer();           
					for(int i=0;i<line.length();i++) 
					{            
						char a = line.charAt(i);            
						if (Character.isDigit(a))
						{                
							strRam.append(a);            
						}          
					}           
					Utilities.setDeviceTotalMemory(Float.parseFloat(strRam.toString()));
					break;       
				}     
			}      
			br.close();
		} catch (IOException e) 
		{      
		}

	}

	/**
	 * The value is autoboxed into the profile dictionary and every profile is saved on each call.
	 * Nothing happens when there is no system profile.
	 */
	public void setPassedLoadingScreen(boolean passed) {
		DCSystemProfile SysProfile = DCProfileManager.sharedManager().getSystemProfile();
		if (SysProfile != null) {
			SysProfile.dict().setObject(passed, passedLoadingScreen);
			DCProfileManager.sharedManager().saveAllProfiles();
			Log.i("crash detect", "set passed loading screen to "+passed);
		}
	}
	
	/**
	 * Written only through this method; onCreate reads the stored value at the next launch.
	 */
	public void enteredMenu(boolean entered) {
		DCSystemProfile SysProfile = DCProfileManager.sharedManager().getSystemProfile();
		if (SysProfile != null) {
			SysProfile.dict().setObject(entered, enteredMenu);
			DCProfileManager.sharedManager().saveAllProfiles();
			Log.i("crash detect", "set enteredMenu to "+entered);
		}
	}

	/**
	 * Copies only RESOLUTION_KEY and currentLocaleKey, saving after each one found. A null map
	 * does nothing; a missing profile still logs.
	 */
	public void setSystemPorfile(HashMap<String, String> userInfo) {
		if (userInfo != null) {
			DCSystemProfile SysProfile = DCProfileManager.sharedManager().getSystemProfile();
			if (userInfo.containsKey("RESOLUTION_KEY")) {
				if (SysProfile != null) {
					SysProfile.dict().setObject(userInfo.get("RESOLUTION_KEY"), "RESOLUTION_KEY");
					DCProfileManager.sharedManager().saveAllProfiles();
				}
				Log.i("Settings", "Update resolution");
			}

			if (userInfo.containsKey("currentLocaleKey")) {
				if (SysProfile != null) {
					SysProfile.dict().setObject(userInfo.get("currentLocaleKey"), "currentLocaleKey");
					DCProfileManager.sharedManager().saveAllProfiles();
				}
				Log.i("Settings", "Update languages");
			}
		}
	}

	/**
	 * Java keeps fields and methods in separate namespaces, so this field and the method below
	 * share a name.
	 */
	private boolean isFbLoggedIn = false;
	public boolean isFbLoggedIn() {
		// Reports logged in only while the plugin is enabled.
		return GameSetting.USING_FACEBOOK_PLUGIN == true && isFbLoggedIn == true;
	}
	
	/**
	 * Toggles between login and logout; it does nothing when the plugin is disabled.
	 */
	public void FBbuttonOnClick() {
		
		Log.i("FacebookTesting","buttonClicked");
		if(GameSetting.USING_FACEBOOK_PLUGIN){
			if (isFbLoggedIn) {
				fbLogout();
			} else {
				fbLogin();
			}
		}
	}
	
	private synchronized void earnFacebookFirstTimeAccessBonus() {
	}
	
	// Facebook feed hooks; subclasses may override these.
	public boolean shouldPostFeedToFb() {
		return false;
	}
	public Bundle setupLogginFeedContent(){
		return null;
	}
	public void newsFeedPostToMyWallPopUp(){
	}
	
	public void fbLogin(){

		// Starts a read-permission login only when not already logged in. The outcome arrives
		// later through onActivityResult and the callback registered in onCreate.
		if (isFbLoggedIn==false){
			Log.i("FacebookTesting", "fbLogin");
			Log.i("FacebookTesting", "Package Name:"+this.getPackageName());
			LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
		}
	}
	
	public void fbLogout() {
		// The flag is cleared right after logOut; no callback is involved in logging out.
		if (isFbLoggedIn) {
			Log.i("FacebookTesting", "fbLogout");
			LoginManager.getInstance().logOut();
			isFbLoggedIn = false;
		}
	}
}
