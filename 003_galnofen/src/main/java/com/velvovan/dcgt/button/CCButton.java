/*
 * A sprite button that plays a press effect when a touch lands inside its rect or its child
 * sprite, unless it is disabled or locked. containsTouch does the hit test and calls
 * buttonAnimation. That either runs a built-in effect chosen by effectType through buttonAni, or
 * invokes a method found by reflection in setAnimation. Built-in effects run between btnLock and
 * btnUnLock, so touches are refused while an effect plays. The click sound comes from a per-button
 * name or, failing that, a class-wide default.
 */
package com.velvovan.dcgt.button;

import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.sound.SoundEngine;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.ease.CCEaseBounceIn;
import org.cocos2d.actions.ease.CCEaseBounceOut;
import org.cocos2d.actions.ease.CCEaseIn;
import org.cocos2d.actions.ease.CCEaseOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCBlink;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCRepeat;
import org.cocos2d.actions.interval.CCScaleBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.actions.interval.CCTintBy;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class CCButton extends DCSprite{
    
    /**
     * Each value selects one effect builder in buttonAni's switch.
     */
    public enum btnEffectType {
		BTN_EFFECT_DIM, BTN_EFFECT_BLINK, BTN_EFFECT_INFLATE,
		BTN_EFFECT_BOUNCE, BTN_EFFECT_VIBRATEX, BTN_EFFECT_VIBRATEY,
		BTN_EFFECT_SHIVER, BTN_EFFECT_CHANGESPRITE
	}
	
	public DCSprite childSprite;
	public CCLabel_iPhone childLabel;
    /**
     * True means buttonAni runs on a hit. setAnimation sets it to false, and nothing here sets it
     * back.
     */
    protected boolean customAnimation = true;
    protected boolean animationEnabled = true;
    /**
     * Checked in containsTouch. setButtonEnable keeps it in step with the framework's
     * user-interaction flag.
     */
    protected boolean enable = true;
    protected btnEffectType effectType = btnEffectType.BTN_EFFECT_DIM;

    /**
     * Fraction of the button's content width given to the label by the two-argument setLabel.
     */
    public static float defaultLabelDimensionsFactor = 0.9f;
    /**
     * Null falls back to defaultClickSoundEffect. An empty string silences this button even when a
     * default exists.
     */
    protected String clickSoundEffect;
    protected static String defaultClickSoundEffect = "click.wav";
    /**
     * Texture shown by BTN_EFFECT_CHANGESPRITE. While it is null, btnChangeSprite does nothing.
     */
    protected String touchUpInsideSprite = null;
    /**
     * Captured each time btnEffectChangeSprite builds its sequence, then restored by
     * revertOldSprite.
     */
    protected String originalSprite = null;

    public CCButton(String filename) {
        super(filename);
    }
	
	/**
	 * Puts the button in reflection mode. It throws IllegalArgumentException unless target has a
	 * public method matching the name and parasType.
	 */
	public CCButton(String filename,Object target,String animationMethod,Object[] paras,Class<?>... parasType)
	{
		super(filename);
		setAnimation(target,animationMethod,paras,parasType);

	}

    public  CCButton(String spriteFrameName,boolean isFrame){
        super(spriteFrameName, isFrame);
    }
	    
	    
	/**
	 * The child is reset to scale 1 and also counts in containsTouch's hit test.
	 */
	public void setImage(DCSprite child,CGPoint pos)
	{
		removeChild(childSprite,true);
		childSprite=child;
		childSprite.setPosition(pos);
		childSprite.setScale(1.0f);
		addChild(childSprite);
	}
	
	public void setLabel(CCLabel_iPhone child,CGPoint pos) {
		removeChild(childLabel,true);
		childLabel=child;
		childLabel.setPosition(pos);
		addChild(childLabel, 2);
		childLabel.setScale(1.0f);
		// Runs after addChild, so the parent scale chain includes this button. For a 200×80 button
		// with all parent scales 1, the label area is 180×40.
		childLabel.dimensions = CGSize.make(getContentSize().width*defaultLabelDimensionsFactor*DCSprite.getAllParentScaleX(childLabel), getContentSize().height*0.5f*DCSprite.getAllParentScaleY(childLabel));
		childLabel.autoScale = true;
		childLabel.setString(childLabel.text);
	}
	
	/**
	 * Unlike the other overload, the caller picks the label area, and the label is attached after
	 * its text is set.
	 */
	public void setLabel(CCLabel_iPhone child,CGPoint pos, CGSize dimension) {
		removeChild(childLabel,true);
		childLabel=child;
		childLabel.setPosition(pos);
		childLabel.setScale(1.0f);
		childLabel.dimensions = dimension;
		childLabel.autoScale = true;
		childLabel.setString(childLabel.text);
		addChild(childLabel,2);
	}
	
	protected Object target;
	protected String methodName;	
	protected Method invocation;	
	protected Object[] paras;
	protected Class<?>[] parasType;

	/**
	 * getMethod finds only public methods, inherited ones included. A null target fails at
	 * getClass, and that failure is also rethrown as IllegalArgumentException. paras must match
	 * parasType when the method is invoked.
	 */
	public void setAnimation(Object target,String animationMethod,Object[] paras,Class<?>... parasType)
	{
		customAnimation =false;
		methodName = animationMethod;
		this.target = target;
		this.parasType = parasType;
		this.paras = paras;

		//Use reflection to get the animation method.
		try{
	    	Class<?> cls = target.getClass();
			invocation =cls.getMethod(methodName,parasType);
		}
		catch (Exception e){
			throw new IllegalArgumentException("no public method " + methodName, e);
		}
	}
	
	public void setClickSoundEffect( String effect ){
		this.clickSoundEffect = effect;
	}
	
	public static void setDefaultClickSoundEffect( String effect ){
		defaultClickSoundEffect = effect;
	}
	
	public void setBtnEffectType( btnEffectType effect ) {
		this.effectType = effect;
	}
	
	public void setChangeSpriteFileName(String fileName) {
		touchUpInsideSprite = fileName;
	}
	
	public boolean getAnimationEnabled() {
		return animationEnabled;
	}
	
	public void setAnimationEnabled( boolean _animationEnabled ) {
		this.animationEnabled = _animationEnabled;
	}

	public void setButtonEnable(boolean enable)
	{
		this.enable=enable;
		this.setUserInteractionEnabled(enable);
	}
	
	public boolean getButtonEnable()
	{
		return this.enable;
	}
	
	//Check for the touch collision.
	protected boolean contains;
	@Override
    public boolean containsTouch(MotionEvent event) {

		// Tested in node space against rect(). The result is kept in the field.
		contains =CGRect.containsPoint(rect(), 
			convertTouchToNodeSpaceAR(event));
		
		if (childSprite!=null)
			contains=contains||childSprite.containsTouch(event);

		// A disabled or locked button reports no hit, so it does not claim the touch. A hit starts
		// the press effect as a side effect of this test.
		if(this.enable&&!lock&&contains)
		{
			buttonAnimation();
			return true;
		}
		return false;
	}

	//decide to use custom animation or reflection to do the button animation.
	public void buttonAnimation()
	{
		if(customAnimation)
		{
			buttonAni();	//custom animation
		}
		else
		{
			try {
				// Failures are printed and not propagated, so containsTouch still returns true. No
				// lock is taken in this mode.
				invocation.invoke(target,paras);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}
	
	//Locking the button.
	protected boolean lock;
	/**
	 * Called as the first step of each buttonAni sequence. While it is set, containsTouch rejects
	 * touches.
	 */
	public void btnLock()
	{
		lock=true;
	}
	
	public void btnUnLock()
	{
		lock=false;
	}
	public boolean getIsLocked(){
		return lock;
	}
	
	/**
	 * The sound plays first, even when animation is disabled.
	 */
	public void buttonAni()
	{
		btnSoundEffect();
		if (!animationEnabled){
			// With animation off, the lock/unlock pair still runs as an action, so the lock is
			// released through the action system.
			CCAction aniAct = CCSequence.actions(CCCallFunc.action(this,"btnLock"), CCCallFunc.action(this,"btnUnLock"));
			this.runAction( aniAct );
			return;
		}
		
		CCSequence effectAct;
		
		switch( effectType ) {
		case BTN_EFFECT_DIM:
			effectAct = btnEffectDim();
			break;
		case BTN_EFFECT_BLINK:
			effectAct = btnEffectBlink();
			break;
		case BTN_EFFECT_INFLATE:
			effectAct = btnEffectInflate();
			break;
		case BTN_EFFECT_BOUNCE:
			effectAct = btnEffectBounce();
			break;
		case BTN_EFFECT_VIBRATEX:
			effectAct = btnEffectVibrateX();
			break;
		case BTN_EFFECT_VIBRATEY:
			effectAct = btnEffectVibrateY();
			break;
		case BTN_EFFECT_SHIVER:
			effectAct = btnEffectShiver();
			break;
		case BTN_EFFECT_CHANGESPRITE:
			effectAct = btnEffectChangeSprite();
			break;
		// No enum value reaches this branch today. It falls back to bounce.
		default:
			effectAct = btnEffectBounce();
			break;
		}
		
		// The lock lasts exactly as long as the effect. For example, dim holds it for about 0.4 s.
		CCAction aniAct = CCSequence.actions(CCCallFunc.action(this,"btnLock"), 
				effectAct, CCCallFunc.action(this,"btnUnLock"));
		this.runAction( aniAct );
		
	}
	
	/**
	 * A per-button name takes precedence over the default. Null or empty defaults play nothing.
	 */
	public void btnSoundEffect() {
		if( clickSoundEffect != null ) {
			if( !clickSoundEffect.equals("") ) {
				SoundEngine.sharedManager().playSoundEffect( clickSoundEffect );
			}			
		}
		else if( defaultClickSoundEffect != null && !defaultClickSoundEffect.equals("") ){
			SoundEngine.sharedManager().playSoundEffect( defaultClickSoundEffect );//Play the default sound effect if no sound effect is given.
		}
	}
	
	public void btnChangeSprite() {
		if( touchUpInsideSprite != null ) {
			this.setTextureWithFilename(touchUpInsideSprite);
		}
	}
	
	public void revertOldSprite() {
		if( originalSprite != null )
			this.setTextureWithFilename(originalSprite);
	}
	
	/**
	 * Darkens each channel by 127 over 0.2 s, then adds 127 back over 0.2 s.
	 */
	protected CCSequence btnEffectDim() {
		return CCSequence.actions(
				CCTintBy.action( 0.2f, ccColor3B.ccc3(-127, -127, -127)),
	            CCTintBy.action( 0.2f, ccColor3B.ccc3(127, 127, 127)));
	}
	
	/**
	 * Three blinks spread over 0.4 s.
	 */
	protected CCSequence btnEffectBlink() {
		return CCSequence.actions(CCBlink.action(0.4f,3));
	}
	
	/**
	 * Scaling by 1.25 then 0.8 gives 1.25 × 0.8 = 1.0, which restores the original size.
	 */
	protected CCSequence btnEffectInflate() {
		return CCSequence.actions(
				CCEaseIn.action(CCScaleBy.action( 0.2f, 1.25f )),
	            CCEaseOut.action(CCScaleBy.action( 0.2f, 0.8f )));
	}
	
	/**
	 * Scale and tint run in parallel, each 0.1 s down and 0.3 s back. The scale nets 0.8 × 1.25 =
	 * 1.0.
	 */
	protected CCSequence btnEffectBounce() {
		return CCSequence.actions(
				CCSpawn.actions(
						CCSequence.actions(
								CCEaseBounceIn.action(CCScaleBy.action( 0.1f, 0.8f )),
								CCEaseBounceOut.action(CCScaleBy.action( 0.3f, 1.25f ))),
						CCSequence.actions(
								CCEaseBounceIn.action(CCTintBy.action( 0.1f, ccColor3B.ccc3(-127, -127, -127) )),
								CCEaseBounceOut.action(CCTintBy.action( 0.3f, ccColor3B.ccc3(127, 127, 127) ))))
		);
	}
	
	/**
	 * Each cycle moves −5, +10, −5, netting zero over 0.04 s. Ten cycles take 0.4 s and end where
	 * they started.
	 */
	protected CCSequence btnEffectVibrateX() {
		return CCSequence.actions(
				CCRepeat.action(CCSequence.actions(
						CCMoveBy.action( 0.01f, CGPoint.ccp(-5, 0) ),
						CCMoveBy.action( 0.02f, CGPoint.ccp( 10, 0) ),
						CCMoveBy.action( 0.01f, CGPoint.ccp(-5, 0) )),10)//Vibrate by 5 pixels by 10 times
		);
	}
	
	/**
	 * The same pattern as the X vibration on the vertical axis: it nets zero per cycle and takes
	 * 0.4 s in total.
	 */
	protected CCSequence btnEffectVibrateY() {
		return CCSequence.actions(
				CCRepeat.action(CCSequence.actions(
						CCMoveBy.action( 0.01f, CGPoint.ccp(0, 5) ),
						CCMoveBy.action( 0.02f, CGPoint.ccp( 0, -10) ),
						CCMoveBy.action( 0.01f, CGPoint.ccp(0, 5) )),10)//Vibrate by 5 pixels by 10 times
		);
	}
	
	/**
	 * Inflate and the X vibration both take 0.4 s and run together.
	 */
	protected CCSequence btnEffectShiver() {
		
		CCSpawn vibrateAndInflate = CCSpawn.actions(btnEffectInflate(),btnEffectVibrateX());
		return CCSequence.actions(
				vibrateAndInflate
		);
	}
	
	/**
	 * The current image is recorded when the tap happens, before the swap. The replacement texture
	 * shows for 0.2 s.
	 */
	protected CCSequence btnEffectChangeSprite() {
		
		originalSprite = this.imageName();
		return CCSequence.actions(
				CCCallFunc.action(this, "btnChangeSprite"), 
				CCDelayTime.action(0.2f), 
				CCCallFunc.action(this, "revertOldSprite")
		);
	}
}
