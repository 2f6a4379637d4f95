/*
 * Sets up the game's loading screen. It picks the background image from the build licence code,
 * sets fixed paths for the loading bar, icon, font and text format, and re-places the bar after
 * the inherited layout. preloadPlist runs the inherited preload steps in order on a new background
 * thread and returns at once. Its preloadOthers step hands off to preloadSkin, which posts a walk
 * over SkinDNA.plist to the UI thread handler and queues every skin texture it finds with the
 * shared texture manager.
 */
package com.sd.google.helloKittyCafe;

import android.app.Activity;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgraphicengine.DCTextureManager;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.prettytemplate.PrettyCCLoadingView;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.text.TextFormatManager;

import java.util.Iterator;

import org.cocos2d.types.CGPoint;

public class FruitCCLoadingView extends PrettyCCLoadingView {
    protected DCSprite loadingCursor;
    
    public FruitCCLoadingView(Activity act){
        super(act);
    }
    
    @Override
    protected void onConfigureImagePaths() {
        // The licence code picks one of three backgrounds: "US" gets the plain title image, "KR"
        // the _kr variant, and any other code falls through to the _other variant.
        if(FruitGameSetting.getBuildLiscense().equals("US")) {
            bgPath = "UI_titleScreen_bg.jpg";
        }
        else if(FruitGameSetting.getBuildLiscense().equals("KR")) {
            bgPath = "UI_titleScreen_bg_kr.jpg";
        }
        else {
            bgPath = "UI_titleScreen_bg_other.jpg";
        }
        
        loadingBarBgPath = "LoadingBase.png";
        loadingBarPath = "LoadingUp.png";
        loadingCharPath = "CochinArchaic.ttf";
        loadingIconPath = "LoadingBase_icon.png";
        titlePath = "";
        loadingTextFormat = TextFormatManager.sharedManager().getTextFormat("LOADING_TEXT");
    }
    
    @Override
    public void setPosition(){
        // The base layout runs first so the bar and its base already have positions and scales
        // before the bar's x is overridden here.
        super.setPosition();
        
        // Scales the background to cover the whole screen, even if parts of it fall outside.
        GameUnit.scale(iBg, GameUnit.ScaleType.FIT_OUTSIDE_FULL_SCREEN);
        
        if(iLoadingBarBg != null) {
            // x is half the screen width minus half the bar's content width times the base's x
            // scale, and y matches the base. For example, an 800-wide screen, a 400-wide bar and a
            // base scale of 1.5 give 400 - 300 = 100.
            iLoadingBar.setPosition(CGPoint.make(GameUnit.getDeviceScreenSize().width/2 - iLoadingBar.getContentSize().width*0.5f*this.iLoadingBarBg.getScaleX(), this.iLoadingBarBg.getPosition().y) );
        }            
    }

    public void preloadSkin(){
        // The dictionary is fetched here on the calling thread, and again inside the posted task
        // that walks it.
        PrettyManager.sharedManager().getDNADict("SkinDNA.plist");        
        this.mUIThreadHandler.post(new Runnable() {   public void run() {
        NSMutableDictionary root = (NSMutableDictionary)PrettyManager.sharedManager().getDNADict("SkinDNA.plist").getData("DNADict");
        Iterator<Object> etr = root.allKeys().iterator();  
        // Walks three levels: outer entries, their items, then each item's skin entries. The STOP
        // flag is checked only between outer entries, so a stop request lets the current entry's
        // inner loops finish.
        while(etr.hasNext() && DCTextureManager.sharedManager().STOP == false){
          String key = (String)etr.next();
          NSMutableDictionary d = (NSMutableDictionary)root.getData(key);       
          Iterator<Object> etr2 = d.allKeys().iterator();  
          while(etr2.hasNext() ){
              String key2 = (String)etr2.next();

              // Nested values are looked up with "key/field" path strings. purchaseBubble and
              // shopTapIcon are queued only when present.
              if(d.getData(key2 + "/purchaseBubble")!=null){
                  DCTextureManager.sharedManager().addFileToPreloadTextureQueue(GameSetting.getAssetPath( "image", (String)d.getData(key2 + "/purchaseBubble")) );
              }   
              if(d.getData(key2 + "/shopTapIcon")!=null){
                  DCTextureManager.sharedManager().addFileToPreloadTextureQueue(GameSetting.getAssetPath( "image", (String)d.getData(key2 + "/shopTapIcon")) );
              }   
              
              NSMutableDictionary d2 = (NSMutableDictionary)d.getData(key2 + "/skin");
              Iterator<Object> etr3 = d2.allKeys().iterator();     
              while(etr3.hasNext()){
                  String key3 = (String)etr3.next();
      
                  // Each skin's pic is queued without a presence check, while its shopIcon is
                  // queued only when present.
                  String skinPic = GameSetting.getAssetPath( "image", (String)d2.getData(key3 + "/pic"));                   
                  DCTextureManager.sharedManager().addFileToPreloadTextureQueue(skinPic);      
                  
                  if(d2.getData(key3 + "/shopIcon")!=null){
                      DCTextureManager.sharedManager().addFileToPreloadTextureQueue(GameSetting.getAssetPath( "image", (String)d2.getData(key3 + "/shopIcon")) );
                  }                    
              }
          }
        }
        }});
    }
    
    @Override
    public void preloadPlist(){
        // All steps run one after another on this single thread. preloadSound runs last, with
        // whatever soundArray holds at that point.
        Thread thread = new Thread(new Runnable(){
            public void run() {
                preloadAudio();
                preloadStagePList();
                preloadObstacles();
                preloadEffects();
                preloadFacilitiesUsers();
                preloadFacilities();
                preloadDialogues();
                preloadStaffs();
                preloadOthers();
                
                preloadSound(soundArray);
            }
        });
        thread.start();           
    }

    @Override
    public void preloadOthers(){
        // preloadSkin only posts its work to the UI thread, so this step returns before any skin
        // texture is queued, and preloadSound may run first.
        preloadSkin();    
    }    
}
