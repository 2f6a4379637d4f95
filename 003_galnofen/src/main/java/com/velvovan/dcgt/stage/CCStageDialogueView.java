/*
 * Runs a queue of dialogue entries for a stage, where each entry is a dictionary holding text, a
 * character image, a background picture, a side, begin and end animations and a sound effect.
 * Entries are appended to dialogueArray, and adding to an empty queue shows the head entry at
 * once. A tap on the picture calls hideLastDialogue, which plays the head's end animation and,
 * after the returned delay, either removes the head and shows the next entry or, for the last
 * entry, calls dialogueDidEnd, which invokes a stage method by name. Touch on the picture is
 * flipped off and back on around each animation, so those toggles must stay paired.
 */
package com.velvovan.dcgt.stage;

import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.NSArray;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableArray;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.sound.SoundEngine;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

import java.lang.reflect.Method;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.actions.ease.CCEaseIn;
import org.cocos2d.actions.ease.CCEaseOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.types.CGPoint;

public class CCStageDialogueView extends CCStageView {
	/**
	 * Animation codes as stored in entry dictionaries. fromInt maps 0, 1 and 2, and sends any
	 * other number to DIALOGUE_STATIC, so unknown codes play no animation.
	 */
	public enum DIALOGUE_ANIMATION {
		DIALOGUE_STATIC,
		DIALOGUE_WALKIN,
		DIALOGUE_WALKOUT;

		public static DIALOGUE_ANIMATION fromInt(int i) {
			DIALOGUE_ANIMATION d;
			switch (i) {
				case 0:
					d = DIALOGUE_ANIMATION.DIALOGUE_STATIC;
					break;
				case 1:
					d = DIALOGUE_ANIMATION.DIALOGUE_WALKIN;
					break;
				case 2:
					d = DIALOGUE_ANIMATION.DIALOGUE_WALKOUT;
					break;
				default:
					d = DIALOGUE_ANIMATION.DIALOGUE_STATIC;
					break;
			}
			return d;
		}

		public static int toInt(DIALOGUE_ANIMATION d) {
			// Every constant has a case, so -1 is never returned for a non-null value, and
			// toInt(fromInt(n)) gives n back for 0 to 2.
			int res = -1;
			switch (d) {
				case DIALOGUE_STATIC:
					res = 0;
					break;
				case DIALOGUE_WALKIN:
					res = 1;
					break;
				case DIALOGUE_WALKOUT:
					res = 2;
					break;
			}
			return res;
		}
	}

	/**
	 * Side on which the character stands. fromInt sends any number other than 0 or 1 to
	 * DIALOGUE_LEFT.
	 */
	public enum DIALOGUE_DIR {
		DIALOGUE_LEFT,
		DIALOGUE_RIGHT;

		public static DIALOGUE_DIR fromInt(int n) {
			DIALOGUE_DIR d;
			switch (n) {
				case 0:
					d = DIALOGUE_DIR.DIALOGUE_LEFT;
					break;
				case 1:
					d = DIALOGUE_DIR.DIALOGUE_RIGHT;
					break;
				default:
					d = DIALOGUE_DIR.DIALOGUE_LEFT;
					break;
			}
			return d;
		}

		public static int toInt(DIALOGUE_DIR d) {
			int res = -1;
			switch (d) {
				case DIALOGUE_LEFT:
					res = 0;
					break;
				case DIALOGUE_RIGHT:
					res = 1;
					break;
			}
			return res;
		}
	}

	/**
	 * Keys of an entry dictionary. Entries built by addDialogueByText and entries loaded from
	 * DialogueDNA.plist must both use these strings.
	 */
	protected static final String DIALOGUE_TEXT_KEY = "text";

	protected static final String DIALOGUE_CHAR_KEY = "char";

	protected static final String DIALOGUE_PIC_KEY = "pic";

	protected static final String DIALOGUE_BEGIN_ANIMATION_KEY = "begin animation";

	protected static final String DIALOGUE_END_ANIMATION_KEY = "end animation";

	protected static final String DIALOGUE_DIR_KEY = "dir";

	protected static final String DIALOGUE_SFX_KEY = "sfx";

	protected DCSprite iDialoguePicImg;

	protected DCSprite iDialogueCharImg;

	protected DCSprite iDialogueTextBase;

	protected CCLabel_iPhone iDialogueText;

	protected CCButton iDialogueSkipButton;

	protected TextFormat iDialogueTextFont;

	protected String iDialogueTextBasePath;

	protected String iDialogueSkipButtonPath;

	protected DIALOGUE_DIR curDialogueDir;

	protected String _dialogueType;

	/**
	 * Name of a public no-argument method on the stage's class, looked up by reflection in
	 * okOnClick. While null, the end of the dialogue invokes nothing.
	 */
	protected String _dialogueOKBtnSelector = null;

	/**
	 * False when the current entry has no text. The text base is then hidden, and no direction or
	 * begin animation is applied.
	 */
	protected boolean hasDialogueTalkingBox = true;

	/**
	 * FIFO of entry dictionaries. Index 0 is the entry on screen, and it stays queued until
	 * hideLastDialogue removes it.
	 */
	protected NSMutableArray dialogueArray = new NSMutableArray();

	/**
	 * onConfigureImagePaths must run before setupElements, because setupButtons and
	 * setupInfoLabels read the paths and font it sets.
	 */
	public CCStageDialogueView(String dialogueType) {
		this._dialogueType = dialogueType;
		if (this != null) {
			onConfigureImagePaths();
			setupElements();
		}
	}

	public void setStageViewController(StageViewController svc) {
		super.setStageViewController(svc);

		// Two lookups. For example, mDnaID 3, mLevel 2 and type "begin" give the key
		// "DNADict/3/level/2/dialogue/begin" in StageDNA.plist, and the ID found there selects an
		// array under DNADict in DialogueDNA.plist. The stage must already be set by the
		// superclass call.
		String dialogueDNAID = (String)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/level/%d/dialogue/%s", this.stage.mDnaID, this.stage.mLevel, this._dialogueType));
		NSArray a = (NSArray)PrettyManager.sharedManager().getDNADict("DialogueDNA.plist").getData(String.format("DNADict/%s", dialogueDNAID));
		// If the queue was empty, the first loaded entry is shown immediately.
		this.addDialogueByArrayOfDict(a);
	}

	protected void onConfigureImagePaths() {
		// Empty strings are not null, so setupButtons still builds the text base and skip button
		// from them. Setting a path to null skips creating that sprite.
		this.iDialogueTextBasePath = "";
		this.iDialogueTextFont = TextFormatManager.sharedManager().getTextFormat("NORMAL_TEXT");
		this.iDialogueSkipButtonPath = "";
	}

	protected void setupElements() {
		if (this != null) {
			setupButtons();
			setupInfoLabels();
			setupPositions();
		}
	}

	protected void setupButtons() {
		// Placeholder texture, replaced per entry by showNextDialogue.
		this.iDialoguePicImg = new DCSprite("empty.png");
		this.iDialoguePicImg.setAnchorPoint(0.5f, 0.5f);
		this.iDialoguePicImg.setPosition(posFromXIB(240.f,160.f));
		addChild(this.iDialoguePicImg, 1);

		this.iDialogueCharImg = new DCSprite("empty.png");
		this.iDialogueCharImg.setAnchorPoint(0.5f, 0.5f);
		this.iDialogueCharImg.setPosition(posFromXIB(240.f, screenCenter().y));
		addChild(this.iDialogueCharImg, 1);

		if (this.iDialogueTextBasePath != null) {
			this.iDialogueTextBase = new DCSprite(this.iDialogueTextBasePath);
			this.iDialogueTextBase.setAnchorPoint(0.5f, 0.5f);
			// With a centred anchor, this puts the base's lower-left corner at the view origin.
			// setDialogueDirection moves it again for each entry.
			this.iDialogueTextBase.setPosition(this.iDialogueTextBase.getContentSize().width/2.f ,this.iDialogueTextBase.getContentSize().height/2.f);
			addChild(this.iDialogueTextBase, 1);
		}

		if (this.iDialogueSkipButtonPath != null) {
			this.iDialogueSkipButton = new CCButton(this.iDialogueSkipButtonPath);
			this.iDialogueSkipButton.setAnchorPoint(0.5f, 0.5f);
			this.iDialogueSkipButton.setPosition(posFromXIB(240.f, screenCenter().y));
			addChild(this.iDialogueSkipButton, 3);
		}
	}

	protected void setupInfoLabels() {
		// The label is a child of the text base, so it moves, flips and scales along with it. It
		// is only created when both the font and the base exist.
		if (this.iDialogueTextFont != null && this.iDialogueTextBase != null) {
			this.iDialogueText = CCLabel_iPhone.makeLabel("hello", this.iDialogueTextFont);
			this.iDialogueText.setAnchorPoint(0.5f, 0.5f);
			// Centred in the base's own coordinate space.
			this.iDialogueText.setPosition(this.iDialogueTextBase.getContentSize().width/2.f, this.iDialogueTextBase.getContentSize().height/2.f);
			this.iDialogueTextBase.addChild(this.iDialogueText, 1);
		}
	}

	public void showView() {
		if (this != null) {
			this.stopAllActions();
			this.CCAppear();
		}
	}

	public void hideView() {
		if (this != null) {
			this.stopAllActions();
			this.CCDisappear();
		}
	}

	public boolean ccTouchesBegan(MotionEvent event) {
		// The skip button is tested first, so a touch over both sprites skips instead of
		// advancing. Hidden sprites ignore touches, and the event is always passed on to the
		// superclass.
		if (this.iDialogueSkipButton != null && this.iDialogueSkipButton.containsTouch(event) && this.iDialogueSkipButton.getVisible()) {
			this.skipDialogueOncClick();
		} else if (this.iDialoguePicImg != null && this.iDialoguePicImg.containsTouch(event) && this.iDialoguePicImg.getVisible()) {
			this.dialogueNextOnClick();
		}

		return super.ccTouchesBegan(event);
	}

	public void setDialogueOKBtnSelector(String selector) {
		this._dialogueOKBtnSelector = selector;
	}

	public void okOnClick() {
		// Invokes the configured no-argument method on the stage by name
		if (this._dialogueOKBtnSelector != null && this.stage != null) {
			// Any exception from the lookup or the call is caught and ignored, so a selector
			// naming no public no-argument method does nothing.
			try {
				Class<?> cls = this.stage.getClass();
				 Method invocation = cls.getMethod(this._dialogueOKBtnSelector);
				 invocation.invoke(this.stage);
			} catch (Exception e) {

			}
		}
	}

	public void skipDialogueOncClick() {
		if (this.stage != null) {
			this.stage.skipDialogue();
		}
	}

	/**
	 * Converts a point from a 480x320 layout with its origin at the top left into device
	 * coordinates with y pointing up, centring the layout horizontally. For example, on an
	 * 800-wide device with image scale 1.5 and no HD/LD, x 240 gives (800 - 720) / 2 + 360 = 400.
	 * On a 480x320 device at scale 1, (240,160) stays (240,160).
	 */
	public CGPoint posFromXIB(float xibX, float xibY) {
		if (GameSetting.DETECT_HD && GameUnit.isUsingHD()) {
			// Input coordinates are only rescaled when the matching DETECT flag is on.
			xibX = xibX*1024.f/480.f;
			xibY = xibY*768.f/320.f;
		}

		if (GameSetting.DETECT_LD && GameUnit.isUsingLD()) {
			xibX = xibX*320.f/480.f;
			xibY = xibY*240.f/320.f;
		}

		float xibWidth = 480.f;
		// The layout width follows GameUnit alone, whatever the DETECT flags say.
		if (GameUnit.isUsingHD()) xibWidth = 1024.f;
		else if (GameUnit.isUsingLD()) xibWidth = 320.f;

		float realX = (GameUnit.getDeviceScreenSize().width-(GameUnit.getImageScale().width*xibWidth))/2.f + (xibX*GameUnit.getImageScale().width);
		float realY = GameUnit.getDeviceScreenSize().height-(xibY*GameUnit.getImageScale().height);

		return CGPoint.ccp(realX, realY);
	}

	public void showDialogueView() {
		this.showView();
	}

	public void hideDialogueView() {
		this.hideView();
	}

	/**
	 * For LEFT, the character rests in the bottom-left corner and the text base in the
	 * bottom-right. RIGHT mirrors both sprites and swaps the corners. Half the scaled size is used
	 * because the anchors are centred.
	 */
	protected void setDialogueDirection(DIALOGUE_DIR dir) {
		this.curDialogueDir = dir;
		if (this.curDialogueDir == DIALOGUE_DIR.DIALOGUE_LEFT) {
			this.iDialogueCharImg.setFlipX(false);
			this.iDialogueTextBase.setFlipX(false);
			this.iDialogueCharImg.setPosition(this.iDialogueCharImg.getScale()*this.iDialogueCharImg.getContentSize().width/2.f, this.iDialogueCharImg.getScale()*this.iDialogueCharImg.getContentSize().height/2.f);
			this.iDialogueTextBase.setPosition(this.getContentSize().width-this.iDialogueTextBase.getScale()*this.iDialogueTextBase.getContentSize().width/2.f, this.iDialogueTextBase.getScale()*this.iDialogueTextBase.getContentSize().height/2.f);
		} else {
			this.iDialogueCharImg.setFlipX(true);
			this.iDialogueTextBase.setFlipX(true);
			this.iDialogueCharImg.setPosition(this.getContentSize().width-this.iDialogueCharImg.getScale()*this.iDialogueCharImg.getContentSize().width/2.f, this.iDialogueCharImg.getScale()*this.iDialogueCharImg.getContentSize().height/2.f);
			this.iDialogueTextBase.setPosition(this.iDialogueTextBase.getScale()*this.iDialogueTextBase.getContentSize().width/2.f, this.iDialogueTextBase.getScale()*this.iDialogueTextBase.getContentSize().height/2.f);
		}
	}

	/**
	 * Returns how long the animation runs, in seconds, for callers to delay on. DIALOGUE_STATIC
	 * returns 0.
	 */
	protected float processDialogueAnimation(DIALOGUE_ANIMATION animation) {
		float dt = 0.f;
		switch (animation) {
			case DIALOGUE_WALKIN:
				dt = this.dialogueWalkIn();
				break;
			case DIALOGUE_WALKOUT:
				dt = this.dialogueWalkOut();
				break;
			default:
				break;
		}

		return dt;
	}

	protected float dialogueWalkIn() {
		// Sets the resting position first, so that charPos captures the target before the sprite
		// is moved off-screen.
		this.setDialogueDirection(this.curDialogueDir);

		float moveDT = 0.25f;
		CGPoint charPos = this.iDialogueCharImg.getPosition();
		if (this.curDialogueDir == DIALOGUE_DIR.DIALOGUE_LEFT) {
			// Starts just past the left edge at y 0 and eases back to the resting point.
			this.iDialogueCharImg.setPosition(-this.iDialogueCharImg.getScale()*this.iDialogueCharImg.getContentSize().width/2.f, 0.f);
			CCAction a = CCSequence.actions(CCEaseOut.action(CCMoveTo.action(moveDT, charPos)));
			this.iDialogueCharImg.runAction(a);
		} else {
			this.iDialogueCharImg.setPosition(this.getContentSize().width+this.iDialogueCharImg.getScale()*this.iDialogueCharImg.getContentSize().width/2.f, 0.f);
			CCAction a = CCSequence.actions(CCEaseOut.action(CCMoveTo.action(moveDT, charPos)));
			this.iDialogueCharImg.runAction(a);
		}

		// Disables touch now. The last CCCallFunc of a2 flips it back on once the text base
		// settles.
		this.toggleDialogieViewTouchEnabled();

		float originalScale = this.iDialogueTextBase.getScale();
		// The base collapses almost instantly, waits while the character slides in, pops to 1.1x,
		// plays the entry's sound, then settles through 0.9x back to its original scale.
		CCAction a2 = CCSequence.actions(CCScaleTo.action(0.0001f, 0.f), CCDelayTime.action(moveDT),
			CCScaleTo.action(0.2f, 1.1f*originalScale), 
			CCCallFunc.action(this, "playDialogueSfx"),
			CCScaleTo.action(0.1f, 0.9f*originalScale),
			CCScaleTo.action(0.1f, 1.0f*originalScale),
			CCCallFunc.action(this, "toggleDialogieViewTouchEnabled")
		);
		this.iDialogueTextBase.runAction(a2);

		// Returns 0.75 s. The value is only used when this runs as an end animation through
		// hideLastDialogue.
		return moveDT+0.5f;
	}

	protected float dialogueWalkOut() {
		float moveDT = 0.25f;

		// The character leaves toward the side it stands on.
		if (this.curDialogueDir == DIALOGUE_DIR.DIALOGUE_LEFT) {
			CCAction a = CCSequence.actions(CCEaseIn.action(CCMoveTo.action(moveDT, CGPoint.ccp(-this.iDialogueCharImg.getScale()*this.iDialogueCharImg.getContentSize().width/2.f, 0.f))));
			this.iDialogueCharImg.runAction(a);
		} else {
			CCAction a = CCSequence.actions(CCEaseIn.action(CCMoveTo.action(moveDT, CGPoint.ccp(this.getContentSize().width+this.iDialogueCharImg.getScale()*this.iDialogueCharImg.getContentSize().width/2.f, 0.f))));
			this.iDialogueCharImg.runAction(a);
		}

		// Hiding the picture stops ccTouchesBegan from advancing again until showNextDialogue
		// makes it visible.
		this.iDialoguePicImg.setVisible(false);
		// Cancels any sequence still running on the base, including its pending callbacks, before
		// the shrink starts.
		this.iDialogueTextBase.stopAllActions();
		float originalScale = this.iDialogueTextBase.getScale();
		CCAction a2 = CCSequence.actions(CCScaleTo.action(0.1f, 1.1f*originalScale),
			CCScaleTo.action(0.2f, 0.f),
			CCCallFunc.action(this, "toggleDialogieViewTouchEnabled")
		);
		this.iDialogueTextBase.runAction(a2);

		// Touch is toggled off here and back on by the last CCCallFunc of a2, as in dialogueWalkIn.
		this.toggleDialogieViewTouchEnabled();

		// Returns 0.4 s, while the base's sequence itself lasts 0.3 s.
		return moveDT+0.15f;
	}

	/**
	 * Bounce used for entries whose begin animation is static. Touch is off for the 0.3 s
	 * sequence, and the method returns 0.4.
	 */
	protected float dialogueDidChangeToNextText() {
		this.toggleDialogieViewTouchEnabled();
		float originalScale = this.iDialogueTextBase.getScale();
		CCAction a = CCSequence.actions(CCScaleTo.action(0.1f, 0.95f*originalScale),
			CCCallFunc.action(this, "playDialogueSfx"),
			CCScaleTo.action(0.1f, 1.05f*originalScale),
			CCScaleTo.action(0.1f, 1.0f*originalScale),
			CCCallFunc.action(this, "toggleDialogieViewTouchEnabled")
		);
		this.iDialogueTextBase.runAction(a);

		return 0.4f;
	}

	/**
	 * Runs after the last entry's end animation. It invokes the configured stage method and then
	 * flips touch once more.
	 */
	public void dialogueDidEnd() {
		this.okOnClick();
		this.toggleDialogieViewTouchEnabled();
	}

	protected boolean canShowNextDialogue() {
		// True while any entry is queued, including the one on screen.
		return this.dialogueArray.count() > 0;
	}

	/**
	 * Expects at least one queued entry, because it reads the head.
	 */
	protected void hideLastDialogue() {
		NSDictionary d = (NSDictionary)this.dialogueArray.objectAtIndex(0);
		NSNumber endNumber = (NSNumber)d.objectForKey(CCStageDialogueView.DIALOGUE_END_ANIMATION_KEY);
		// A missing end animation means static, so the delay is 0 and the next step runs on the
		// next action update.
		DIALOGUE_ANIMATION endAnimation = DIALOGUE_ANIMATION.fromInt(endNumber == null ? 0 : endNumber.intValue());

		float delayTime = this.processDialogueAnimation(endAnimation);

		// The head is removed only when another entry follows. The last entry stays queued, so a
		// later addDialogueByDict sees a non-empty queue and does not show it automatically.
		if (this.dialogueArray.count() > 1) {
			this.dialogueArray.removeObjectAtIndex(0);
			CCAction a = CCSequence.actions(
				CCDelayTime.action(delayTime),
				CCCallFunc.action(this, "showNextDialogue")
			);
			this.runAction(a);
		} else {
			CCAction a = CCSequence.actions(
				CCDelayTime.action(delayTime),
				CCCallFunc.action(this, "dialogueDidEnd")
			);
			this.runAction(a);

			// After the last entry, the skip button is disabled and faded out over 0.25 s.
			if (this.iDialogueSkipButton != null) {
				this.iDialogueSkipButton.setButtonEnable(false);
				this.iDialogueSkipButton.stopAllActions();
				CCAction a2 = CCSequence.actions(CCFadeOut.action(0.25f));
				this.iDialogueSkipButton.runAction(a2);
			}
		}
	}

	/**
	 * Shows the head entry without removing it. A missing direction or begin animation defaults to
	 * LEFT and STATIC.
	 */
	public void showNextDialogue() {
		if (this.dialogueArray.count() > 0) {
			if (this.iDialoguePicImg != null) this.iDialoguePicImg.setVisible(true);
			if (this.iDialogueCharImg != null) this.iDialogueCharImg.setVisible(true);
			if (this.iDialogueTextBase != null) this.iDialogueTextBase.setVisible(true);
			if (this.iDialogueText != null) this.iDialogueText.setVisible(true);

			NSDictionary d = (NSDictionary)this.dialogueArray.objectAtIndex(0);
			String content = (String)d.objectForKey(CCStageDialogueView.DIALOGUE_TEXT_KEY);
			String character = (String)d.objectForKey(CCStageDialogueView.DIALOGUE_CHAR_KEY);
			String picture = (String)d.objectForKey(CCStageDialogueView.DIALOGUE_PIC_KEY);
			NSNumber ddn = (NSNumber)d.objectForKey(CCStageDialogueView.DIALOGUE_DIR_KEY);
			DIALOGUE_DIR direction;
			if (ddn == null) {
				direction = DIALOGUE_DIR.fromInt(0);
			} else {
				direction = DIALOGUE_DIR.fromInt(ddn.intValue());
			}
			ddn = (NSNumber)d.objectForKey(CCStageDialogueView.DIALOGUE_BEGIN_ANIMATION_KEY);
			DIALOGUE_ANIMATION beginAnimation;
			if (ddn == null) {
				beginAnimation = DIALOGUE_ANIMATION.fromInt(0);
			} else {
				beginAnimation = DIALOGUE_ANIMATION.fromInt(ddn.intValue());
			}

			// An entry has a talking box only if its text is non-null and non-empty. Otherwise
			// only the picture changes.
			if (content != null && content != "" && content.length() > 0) {
				this.hasDialogueTalkingBox = true;
				this.iDialogueText.setString(content);
			} else {
				this.hasDialogueTalkingBox = false;
			}
			this.iDialogueTextBase.setVisible(this.hasDialogueTalkingBox);
			// The character texture is replaced only for entries with text, otherwise the previous
			// one is kept.
			if (this.hasDialogueTalkingBox && character != null  && character != "" && character.length() > 0) {
				this.iDialogueCharImg.setTextureWithFilename(character);
			}
			if (picture != null && picture != "" && picture.length() > 0) {
				this.iDialoguePicImg.setTextureWithFilename(picture);
				// The picture is stretched to fill the screen every time a new one is set.
				GameUnit.scale(this.iDialoguePicImg, GameUnit.ScaleType.STRETCH_TO_FULL_SCREEN);
			}
			if (this.hasDialogueTalkingBox) {
				this.setDialogueDirection(direction);
				// The durations returned by both branches are not used here.
				if (beginAnimation == DIALOGUE_ANIMATION.DIALOGUE_STATIC) {
					this.dialogueDidChangeToNextText();
				} else {
					this.processDialogueAnimation(beginAnimation);
				}
			}
		}
	}

	/**
	 * Flips the flag instead of setting it, so every disable must be matched by exactly one later
	 * enable, as each animation does with a toggle at its start and another at its end.
	 */
	protected void toggleDialogieViewTouchEnabled() {
		if (this.iDialoguePicImg != null) this.iDialoguePicImg.setUserInteractionEnabled(!this.iDialoguePicImg.userInteractionEnabled());
	}

	protected void playDialogueSfx() {
		// Plays the head entry's sound. It is called partway through the text-base animations.
		if (this.dialogueArray.count() > 0) {
			NSDictionary d = (NSDictionary)this.dialogueArray.objectAtIndex(0);
			String sfxFile = (String)d.objectForKey(CCStageDialogueView.DIALOGUE_SFX_KEY);

			if (sfxFile != null && sfxFile != "" && sfxFile.length() > 0) {
				SoundEngine.sharedManager().playSoundEffect(sfxFile);
			}
		}
	}

	/**
	 * Null strings are left out of the dictionary, so showNextDialogue reads them as absent.
	 * Direction and both animations are always stored as numbers.
	 */
	protected void addDialogueByText(String text, String characterPicture, String bgImgFile, DIALOGUE_DIR direction, DIALOGUE_ANIMATION beginAnimation, DIALOGUE_ANIMATION endAnimation, String sfxFile) {
		NSMutableDictionary d = new NSMutableDictionary();
		if (text != null) d.setObject(text, CCStageDialogueView.DIALOGUE_TEXT_KEY);
		if (characterPicture != null) d.setObject(characterPicture, CCStageDialogueView.DIALOGUE_CHAR_KEY);
		if (bgImgFile != null) d.setObject(bgImgFile, CCStageDialogueView.DIALOGUE_PIC_KEY);
		d.setObject(NSNumber.numberWithInt(DIALOGUE_DIR.toInt(direction)), CCStageDialogueView.DIALOGUE_DIR_KEY);
		d.setObject(NSNumber.numberWithInt(DIALOGUE_ANIMATION.toInt(beginAnimation)), CCStageDialogueView.DIALOGUE_BEGIN_ANIMATION_KEY);
		d.setObject(NSNumber.numberWithInt(DIALOGUE_ANIMATION.toInt(endAnimation)), CCStageDialogueView.DIALOGUE_END_ANIMATION_KEY);
		if (sfxFile != null) d.setObject(sfxFile, CCStageDialogueView.DIALOGUE_SFX_KEY);

		this.addDialogueByDict(d);
	}

	/**
	 * Only an append to an empty queue shows the entry at once. Otherwise it waits its turn.
	 */
	protected void addDialogueByDict(NSDictionary d) {
		int origCount = this.dialogueArray.count();
		this.dialogueArray.addObject(d);

		if (origCount == 0) {
			this.showNextDialogue();
		}
	}

	/**
	 * Entries are appended in array order, with the same auto-show rule as addDialogueByDict.
	 */
	protected void addDialogueByArrayOfDict(NSArray a) {
		int origCount = this.dialogueArray.count();
		for (Object o : a) {
			this.dialogueArray.addObject(o);
		}

		if (origCount == 0) {
			this.showNextDialogue();
		}
	}

	/**
	 * Clears the queue without changing what is on screen.
	 */
	protected void cleanDialogue() {
		this.dialogueArray.removeAllObjects();
	}

	public void skipDialogue() {
		// Drops entries from the tail until only the on-screen head remains. With 4 queued, 3 are
		// removed, so hideLastDialogue takes its final-entry path and ends the dialogue.
		while (this.dialogueArray.count() > 1) {
			this.dialogueArray.removeLastObject();
		}
		this.hideLastDialogue();
	}

	/**
	 * Each tap on the picture hides the current entry, which leads to the next entry or to the
	 * end.
	 */
	protected void dialogueNextOnClick() {
		this.hideLastDialogue();
	}
}
