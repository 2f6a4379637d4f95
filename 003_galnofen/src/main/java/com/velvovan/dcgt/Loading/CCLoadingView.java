/*
 * Shows a loading screen layer and drives the game's startup loading in three stages. A background
 * thread loads plist DNA dictionaries and posts progress to the UI thread. Sound effects are then
 * preloaded on the UI thread, and finally DCTextureManager texture preloading starts. Texture
 * progress and completion come back through NSNotificationCenter observers registered in the
 * constructor. When loading finishes, the program moves to the stage state, or waits by polling
 * until the activity is unpaused and focused. Image paths, sounds, labels and label text come from
 * overridable hooks.
 */
package com.velvovan.dcgt.Loading;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Debug;
import android.os.Handler;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCLayer;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgraphicengine.DCTextureManager;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.PROGRAM_STATE;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNotification;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.sound.SoundEngine;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;
import com.velvovan.utilities.Utilities;

import java.util.Iterator;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCLoadingView extends DCLayer {
	
	/**
	 * Static, so every instance shares one set of paths. onConfigureImagePaths resets them in the
	 * constructor before any sprite is built, except loadingIconPath, which keeps whatever value
	 * it already had.
	 */
	public static String bgPath;
	public static String loadingBarBgPath;
	public static String loadingBarPath;
	public static String loadingIconPath;
	public static String loadingCharPath;
	public static String titlePath;
	protected DCSprite iBg;
	
	/**
	 * Filled by onConfigureSoundPaths; the base version leaves it empty.
	 */
	public String[] soundArray;
	
	protected DCSprite iLoadingBarBg;
	protected DCSprite iLoadingBar;
	protected DCSprite iLoadingIcon;
	protected CCLabel_iPhone iLoadingLabel;
	protected CCGLSurfaceView iEAGLView;
	protected Rect barOriginalFrame;
	protected float oldPer;
	/**
	 * Stepped 0.2, 0.4, 0.6, 0.8, 1 as each plist loads, for overriding updateBar or updateLabel
	 * code to read.
	 */
	protected float plistLoadingPercent;
	protected float soundLoadingPercent;
	protected DCSprite iTitle;
	/**
	 * The no-argument Handler binds to the constructing thread's looper, so runnables posted from
	 * the plist thread run back on that thread.
	 */
	protected Handler mUIThreadHandler = new Handler();
	protected String percentageLabelText = "";
	protected int processNumber = Utilities.checkProcessNumber();
	
	protected TextFormat loadingTextFormat;
	

	/**
	 * Paths are configured before the sprites are built, because building reads them. Observers
	 * are registered before preloadPlist starts the chain that ends in startPreload.
	 */
	public CCLoadingView (Activity act) {
		super();
		// Runs process every frame to watch memory.
		schedule("process");
		this.actLoadingString = act.getString(GameSetting.getIdentifier("Loading", "string", NSObject.sharedActivity.getPackageName()));
		this.onConfigureImagePaths();
		this.onConfigureSoundPaths();
			
		// The selectors are resolved by name: texturePreloadProgress takes the notification, and
		// texturePreloadDidFinish takes no argument.
		NSNotificationCenter.defaultCenter().addObserver(this, "DCTextureManagerPreloadProgressNotification","texturePreloadProgress",null);
		NSNotificationCenter.defaultCenter().addObserver(this, "DCTextureManagerPreloadDidFinishedNotification","texturePreloadDidFinish",null);
		DCTextureManager.releaseManager();
		
		iEAGLView = DCGraphicEngine.sharedManager().getCCGLSurfaceView();
		
		//Loading bar's bg
		if(loadingBarBgPath != "" && loadingBarBgPath != null){
			iLoadingBarBg = new DCSprite(loadingBarBgPath);
			
			this.addChild(iLoadingBarBg, 2);
		}
		//Loading bar
		if(loadingBarPath != "" && loadingBarPath != null){
			iLoadingBar = new DCSprite(loadingBarPath);
			// Starts almost zero width; updateBar sets the real width.
			iLoadingBar.setScaleX(0.01f);
			
			this.addChild(iLoadingBar, 3);
		}
		//Bg
		if(bgPath != "" && bgPath != null){
			iBg = new DCSprite(bgPath);
			
			this.addChild(iBg, 0);
		}
		
		if(iBg != null)
			GameUnit.scale(iBg, GameUnit.ScaleType.FIT_OUTSIDE_FULL_SCREEN);
		
		//Title
		if(titlePath != "" && titlePath != null){
			iTitle = new DCSprite(titlePath);
			
			this.addChild(iTitle, 1);
		}
		//Loading icon
		if(loadingIconPath != "" && loadingIconPath != null){
			iLoadingIcon = new DCSprite(loadingIconPath);
			
			this.addChild(iLoadingIcon, 5);
		}
		
		this.setupTextLabels();
		this.setPosition();
		
		this.preloadPlist();

		// Fade in every child; the last one hides the menu view once it is done
		for(CCNode c : this.getChildren()){
			if (c.equals(this.getChildren().get(this.getChildren().size()-1))){
				c.runAction(CCSequence.actions(CCFadeIn.action(0.5f),CCCallFunc.action(((RootActivity)NSObject.sharedActivity).mCCMenuView, "hideView")));
			}
			else{
				c.runAction(CCSequence.actions(CCFadeIn.action(0.5f)));
			}
		}
		// removeMenu also hides the menu, as soon as the bar background reaches full opacity.
		this.schedule("removeMenu");
	}
	
	/**
	 * The base version leaves the image paths empty, so no sprites are built; subclasses override
	 * it to supply them.
	 */
	protected void onConfigureImagePaths(){
		loadingBarBgPath = "";
		loadingBarPath = "";
		bgPath = "";
		loadingCharPath = "DEFAULT_FONT";
		titlePath = "";
		loadingTextFormat = TextFormatManager.sharedManager().getTextFormat("LOADING_TEXT");
	}
	
	protected void onConfigureSoundPaths(){
		soundArray = new String[]{
				
		};
	}
	
	public void setupTextLabels(){
	}
	
	/**
	 * The bar is anchored at its left edge, so growing scaleX extends it rightwards. Its left x is
	 * the centre minus half the bar width times the background scale: screen 800, bar 400, scale 1
	 * gives x=200, and a full bar ends at 600.
	 */
	public void setPosition(){
		CGSize stageSize = GameUnit.getDeviceScreenSize();
		if(iBg != null){
			GameUnit.scale(iBg, GameUnit.ScaleType.FIT_OUTSIDE_FULL_SCREEN);
			iBg.setAnchorPoint(0.5f, 0.5f);
			iBg.setPosition(GameUnit.getDeviceScreenSize().width/2, GameUnit.getDeviceScreenSize().height/2);
		}
		if(iLoadingBarBg != null){
			// Sits its own scaled height plus 20 above the bottom: a 40-high background at scale 1
			// lands at y=60.
			iLoadingBarBg.setPosition(CGPoint.make(stageSize.width / 2, iLoadingBarBg.getContentSize().height*iLoadingBarBg.getScaleY() + 20));
		}if(iLoadingBar != null){
			iLoadingBar.setAnchorPoint(CGPoint.make(0, 0.5f));		
			iLoadingBar.setVisible(false);
		}if(iLoadingLabel != null && iLoadingBarBg != null){
			iLoadingLabel.setPosition(CGPoint.make(iLoadingBarBg.getPosition().x, iLoadingBarBg.getPosition().y));
		}if(iLoadingBarBg != null && iLoadingBar != null){
			iLoadingBar.setPosition(CGPoint.make(stageSize.width / 2 - (iLoadingBar.getContentSize().width*0.5f*iLoadingBarBg.getScaleX()), iLoadingBarBg.getPosition().y));
		}if(iBg != null){
			iBg.setPosition(stageSize.width / 2, stageSize.height / 2);
		}if(iTitle != null){
			iTitle.setPosition(stageSize.width / 2, stageSize.height - iTitle.getContentSize().height - 20);
		}if(iLoadingIcon != null && iLoadingBar != null){
			iLoadingIcon.setPosition(CGPoint.make(iLoadingBar.getPosition().x + iLoadingBar.getContentSize().width*iLoadingBar.getScaleX(), iLoadingBar.getPosition().y));
		}
	}
	
	protected void startPreload(){
		DCTextureManager.sharedManager().startPreload();
	}
	
	public void updateLabel(float percent){
	}
	
	public void updateBar(float percent){
		if(iLoadingBar != null){
			if(!iLoadingBar.getVisible())
				iLoadingBar.setVisible(true);
			// Scale is the background scale (1 without a background) times percent, so 1.0 matches
			// the background's width. The plist and sound steps pass 0f, which leaves the bar at zero
			// width until texture progress arrives.
			iLoadingBar.setScaleX((iLoadingBarBg != null ? iLoadingBarBg.getScaleX() : 1f) * percent);
			
			// Keeps the icon at the bar's right end: bar x plus width times scaleX.
			if(iLoadingIcon != null && iLoadingBar != null)
				iLoadingIcon.setPosition(CGPoint.make(iLoadingBar.getPosition().x + iLoadingBar.getContentSize().width*iLoadingBar.getScaleX(), iLoadingBar.getPosition().y));
		}
	}
	/**
	 * Runs the plist loads on a new thread, each followed by a UI update. Updates go through one
	 * handler, so they run in order and before the sound work that preloadSound posts at the end.
	 */
	public void preloadPlist(){

		new Thread(new Runnable() {
			public void run() {

                    PrettyManager.sharedManager().getDNADict("StaffDNA.plist");
                    mUIThreadHandler.post(new Runnable(){
                        public void run() {
                            plistLoadingPercent = 0.2f;
                            updateBar(0f);
                            updateLabel(0f);
                        }
                    });
                    PrettyManager.sharedManager().getDNADict("FacilityDNA.plist");
                    mUIThreadHandler.post(new Runnable(){
                        public void run() {
                            plistLoadingPercent = 0.4f;
                            updateBar(0f);
                            updateLabel(0f);
                        }
                    });
                    PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist");
                    mUIThreadHandler.post(new Runnable(){
                        public void run() {
                            plistLoadingPercent = 0.6f;
                            updateBar(0f);
                            updateLabel(0f);
                        }
                    });

                    // Reads FacilityUserDNA again and prints each key of its DNADict entry, which
                    // is cast to NSDictionary.
                    NSDictionary facilityUserDict = (NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist").getData("DNADict");
                    Iterator<Object> iter = facilityUserDict.allKeys().iterator();
                    while(iter.hasNext())
                    {
                        String key = (String)iter.next();
                        System.out.println("facility user preload: "+key);
                    }

                    PrettyManager.sharedManager().getDNADict("ObstacleDNA.plist");
                    mUIThreadHandler.post(new Runnable(){
                        public void run() {
                            plistLoadingPercent = 0.8f;
                            updateBar(0f);
                            updateLabel(0f);
                        }
                    });
                    PrettyManager.sharedManager().getDNADict("StageDNA.plist");
                    mUIThreadHandler.post(new Runnable(){
                        public void run() {
                            plistLoadingPercent = 1f;
                            updateBar(0f);
                            updateLabel(0f);
                        }
                    });

				// Called on the worker thread; preloadSound posts its work, so the sounds load on
				// the handler's thread.
				preloadSound(soundArray);
			}
		}).start();
		
	}
	
	protected void preloadSound(final String[] soundArray){
		  mUIThreadHandler.post(new Runnable() {
		          public void run() {
		        	  int i = 0;
		        	  for(String fileName: soundArray)
		        	  {
		        		  SoundEngine.sharedManager().preloadSoundEffect(fileName);
		        		  // With 4 sounds this gives 0.25, 0.5, 0.75 and 1.0; an empty array skips
		        		  // the loop, so no division happens.
		        		  soundLoadingPercent = ((float)i+1.0f)/(float)soundArray.length;
		        		  updateBar(0f);
		        		  updateLabel(0f);
		        		  i++;
		        	  }
		        	  // Queues empty.png so the texture queue holds at least one file when
		        	  // preloading starts.
		        	  DCTextureManager.sharedManager().addFileToPreloadTextureQueue(GameSetting.getAssetPath("empty.png"));
				      startPreload();
		          }
		    });
	}
	protected String actLoadingString = "";
	
	public void texturePreloadProgress(NSNotification notification){
		NSDictionary userInfo = (NSDictionary)notification.userinfo();
		
    	NSNumber percentage = (NSNumber)userInfo.objectForKey("DCTEXTUREMANAGER_USERINFO_PERCENT");

    	float per = percentage.floatValue();
    	// A NaN percent is treated as complete, so the bar shows full.
    	if(Float.isNaN(per))
    		per = 1.0f;
    	updateLabel(per);
    	updateBar(per);
	}
	
	public void texturePreloadDidFinish(){
		// Cancels any running poll first. If the activity is paused or unfocused, polling
		// restarts, and resumeLoadingView calls back here once both conditions clear.
		this.unschedule("resumeLoadingView");
		if(!((RootActivity)(NSObject.sharedActivity)).onPause && RootActivity.hasFocus){
			// While the texture manager's STOP flag is set, the view stays on the loading screen
			// even after finishing.
			if(NSObject.sharedActivity != null && !DCTextureManager.sharedManager().STOP)
				((RootActivity)(NSObject.sharedActivity)).setNextProgramState(PROGRAM_STATE.PROGRAM_STAGE_STATE);
		}else{
			this.schedule("resumeLoadingView");
		}
	}
	
	public void resumeLoadingView(float dt){
		if(!((RootActivity)(NSObject.sharedActivity)).onPause && RootActivity.hasFocus){
			this.texturePreloadDidFinish();
		}
	}
	
	public void removeMenu(float dt){
		
		// Waits for full opacity (255) so the menu is hidden only after the bar background has
		// faded in; it then unschedules itself.
		if(this.iLoadingBarBg!=null && this.iLoadingBarBg.getOpacity()==255)
		{
			((RootActivity)(NSObject.sharedActivity)).mCCMenuView.hideView();
			this.unschedule("removeMenu");
		}
	}
	public CGPoint posFromXIB(float xibX, float xibY){
		return GameUnit.posFromXIB(xibX, xibY);
	}
	
	public void process(float t)
	{
		if(GameUnit.isUsingHD())
		{
			 // Max Java heap minus allocated native heap, in whole MB by integer division: 256 MB
			 // minus 255.5 MB gives 0, which is below 2.
			 long availableMB = (Runtime.getRuntime().maxMemory() - Debug.getNativeHeapAllocatedSize())/1024/1024;
			 if(availableMB < 2)
				 GameSetting.StopWhenNumberOfProcessDied = 5;
		}
	}
	
	/**
	 * Unlike texturePreloadDidFinish, switches state without checking pause, focus or the STOP
	 * flag.
	 */
	public void changeProgramState(){
		if(NSObject.sharedActivity != null)
			((RootActivity)(NSObject.sharedActivity)).setNextProgramState(PROGRAM_STATE.PROGRAM_STAGE_STATE);
	}
}
