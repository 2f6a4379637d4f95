/*
 * Extends DCObject with touch signals, finger dragging and a bubble sprite that hangs off the
 * object's sprite. Each touch event is stored in one cached dictionary and rebroadcast as a named
 * signal; when dragging is enabled, touch-down starts a drag, moves reposition the sprite, and
 * touch-up or cancel ends it. The bubble comes from a single image or a sprite sheet, is placed by
 * a ratio of the sprite's size, and is shown or hidden with scale actions whose looping motion
 * depends on GAMEOBJECT_BUBBLESTYLE. Listeners are bound by reflection to spritePositionDidChange
 * and bubbleAnimationDidFinish, which must stay public with one matching parameter. The bubble is
 * only attached to the sprite if the sprite already exists, so load the sprite first.
 */
package com.velvovan.dcgt.gamesystem;

import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.dcgraphicengine.DCAnimatedSprite;
import com.velvovan.dcgraphicengine.DCObject;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.signal.Signal;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class GameObject extends DCObject
{
	/**
	 * Scale of a collapsed bubble: showBubble starts from it and hideBubble shrinks back to it.
	 */
	public static final float MIN_SCALE = 0.0001f;
	/**
	 * Signal keys passed to getSignal and dispatchSignal; the getters below return the matching
	 * Signal objects.
	 */
	public static final String GameObject_TouchBeganSignal = "GameObject_TouchBeganSignal";
	public static final String GameObject_TouchMovedSignal = "GameObject_TouchMovedSignal";
	public static final String GameObject_TouchEndedSignal = "GameObject_TouchEndedSignal";
	/**
	 * Key under which the current MotionEvent is stored in the dictionary sent with touch and
	 * drag-move signals.
	 */
	public static final String GameObject_UserInfo_Touch = "GameObject_UserInfo_Touch";
	public static final String GameObject_UpdateZSignal = "GameObject_UpdateZSignal"; // when the sprite moved
	public static final String GameObject_DragStartSignal = "GameObject_DragStartSignal";
	public static final String GameObject_DragMoveSignal = "GameObject_DragMoveSignal";
	public static final String GameObject_DragEndSignal = "GameObject_DragEndSignal";

	/* Drag Method */
	protected boolean mBCanDrag;
	/**
	 * True between dragStart and dragEndWithSignal.
	 */
	protected boolean mBIsDragging;
	/**
	 * When non-zero, dragMove places the sprite at the touch point plus this offset instead of
	 * keeping the grab offset.
	 */
	protected CGPoint mDefaultDragOffset;
	/**
	 * Sprite position minus touch point at the moment the drag began, in the parent's node space.
	 */
	protected CGPoint mTouchOffset;

	/* Bubble Method */
	protected DCAnimatedSprite mBubbleSprite;
	/**
	 * Chooses which action set showBubble runs; changing it while shown goes through
	 * setBubbleStyle.
	 */
	protected GAMEOBJECT_BUBBLESTYLE mBubbleStyle;
	protected String mBubbleAnimName;
	protected boolean mBIsAnimatedBubble;
	protected boolean mBIsShowingBubble;
	/**
	 * Bubble position as a fraction of the sprite's size, added to the sprite's centre point.
	 */
	protected CGPoint mBubbleOffsetRatio;

	/* Cache method */
	protected NSDictionary mCachedTouchDict;

	/* Get Method */
	public Signal updateZSignal()
	{
		return getSignal(GameObject_UpdateZSignal);
	}

	public Signal dragStartSignal()
	{
		return getSignal(GameObject_DragStartSignal);
	}

	public Signal dragMoveSignal()
	{
		return getSignal(GameObject_DragMoveSignal);
	}

	public Signal dragEndSignal()
	{
		return getSignal(GameObject_DragEndSignal);
	}

	public Signal touchBeganSignal()
	{
		return getSignal(GameObject_TouchBeganSignal);
	}

	public Signal touchMovedSignal()
	{
		return getSignal(GameObject_TouchMovedSignal);
	}

	public Signal touchEndedSignal()
	{
		return getSignal(GameObject_TouchEndedSignal);
	}

	public boolean getIsDragging()
	{
		return mBIsDragging;
	}

	/* Constructor */
	public GameObject()
	{
		// This constructor loads no sprite and registers no position listener, but it does preset
		// the default bubble animation name.
		super();
		this.mBCanDrag = false;
		this.mBIsDragging = false;
		this.mDefaultDragOffset = CGPoint.zero();
		this.mTouchOffset = CGPoint.zero();

		this.mBubbleSprite = null;
		this.mBubbleStyle = GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_ONESHOT;
		this.mBubbleAnimName = null;
		this.mBIsAnimatedBubble = false;
		this.mBIsShowingBubble = false;
		this.mBubbleOffsetRatio = CGPoint.zero();
		this.setBubbleAnimationWithActionAndDirection("STAND", "DOWN");
	}

	public GameObject(String spritefilename)
	{
		super();
		super.initSpriteWithFile(spritefilename);
		if (sprite() != null)
		{
			try
			{
				@SuppressWarnings("rawtypes")
				Class[] params =
				{DCSprite.class};
				// getMethod searches the runtime class's public methods, so a subclass override of
				// spritePositionDidChange is found; if lookup fails the error is only printed and
				// no UpdateZ signals will fire.
				mSprite.positionDidChangeSignal().addListener(this, this.getClass().getMethod("spritePositionDidChange", params));
			}
			catch (SecurityException e)
			{
				System.out.println("Security Exception");
				e.printStackTrace();
			}
			catch (NoSuchMethodException e)
			{
				System.out.println("No Such Method Exception");
				e.printStackTrace();
			}
			catch (IllegalArgumentException e)
			{
				System.out.println("IllegalArgumentException");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reloading a sprite through this method also registers the position listener on the new
	 * sprite.
	 */
	public void initSpriteWithFile(String spritefilename)
	{
		super.initSpriteWithFile(spritefilename);
		if (sprite() != null)
		{
			try
			{
				@SuppressWarnings("rawtypes")
				Class[] params =
				{DCSprite.class};

				Class<? extends GameObject> tmpClass = this.getClass();
				sprite().positionDidChangeSignal().addListener(this, tmpClass.getMethod("spritePositionDidChange", params));
			}
			catch (SecurityException e)
			{
				System.out.println("Security Exception");
				e.printStackTrace();
			}
			catch (NoSuchMethodException e)
			{
				System.out.println("No Such Method Exception");
				e.printStackTrace();
			}
			catch (IllegalArgumentException e)
			{
				System.out.println("IllegalArgumentException");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same as the two-file constructor, for sprite-sheet sprites loaded after construction.
	 */
	public void initSprite(String spriteSheetFileName, String animationFileName)
	{
		super.initSprite(spriteSheetFileName, animationFileName);
		if (mSprite != null)
		{
			try
			{
				@SuppressWarnings("rawtypes")
				Class[] params =
				{DCSprite.class};
				mSprite.positionDidChangeSignal().addListener(this, this.getClass().getMethod("spritePositionDidChange", params));
			}
			catch (SecurityException e)
			{
				e.printStackTrace();
			}
			catch (NoSuchMethodException e)
			{
				Log.e("GameObject","No such method:spritePositionDidChange");
				e.printStackTrace();
			}
		}
	}

	public GameObject(String spriteSheetfilename, String animFilename)
	{
		super();
		super.initSprite(spriteSheetfilename, animFilename);
		if (sprite() != null)
		{
			try
			{
				@SuppressWarnings("rawtypes")
				Class[] params =
				{DCSprite.class};
				mSprite.positionDidChangeSignal().addListener(this, this.getClass().getMethod("spritePositionDidChange", params));
			}
			catch (SecurityException e)
			{
				System.out.println("Security Exception");
				e.printStackTrace();
			}
			catch (NoSuchMethodException e)
			{
				System.out.println("No Such Method Exception");
				e.printStackTrace();
			}
			catch (IllegalArgumentException e)
			{
				System.out.println("IllegalArgumentException");
				e.printStackTrace();
			}
		}
	}

	public void releaseSprite()
	{
		// The bubble is a child of the sprite, so it is torn down first.
		this.releaseBubble();
		super.releaseSprite();
	}

	public void initBubbleWithFile(String filename)
	{
		// Any previous bubble is detached, and mBubbleAnimName is cleared with it.
		this.releaseBubble();
		this.mBubbleSprite = new DCAnimatedSprite(filename, true);
		@SuppressWarnings("rawtypes")
		Class[] params =
		{DCAnimatedSprite.class};
		try
		{
			// When the bubble's animation finishes, bubbleAnimationDidFinish hides it.
			mBubbleSprite.animationDidFinishSignal().addListener(this, this.getClass().getMethod("bubbleAnimationDidFinish", params));
		}
		catch (SecurityException e)
		{
			System.out.println("Security Exception");
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			System.out.println("No Such Method Exception");
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			System.out.println("IllegalArgumentException");
			e.printStackTrace();
		}

		mBubbleSprite.addDelegate(this);
		mBIsAnimatedBubble = false;
		mBIsShowingBubble = false;
		if (this.sprite() != null)
		{
			// Without a sprite the bubble is created but has no parent, and setBubbleOffsetInRatio
			// then leaves it unplaced.
			mSprite.addChild(mBubbleSprite);
		}
		this.reloadBubbleOffset();
	}

	public void setBubbleWithFile(String filename)
	{
		// A single-image bubble that already exists only gets its texture swapped; a missing or
		// sprite-sheet bubble is rebuilt.
		if (mBubbleSprite == null || mBIsAnimatedBubble)
		{
			this.releaseBubble();
			this.initBubbleWithFile(filename);
		}
		else
		{
			mBubbleSprite.setTextureWithFilename(filename);
			this.reloadBubbleOffset();
		}
	}

	/**
	 * Builds a sprite-sheet bubble; set an animation name afterwards, because releaseBubble clears
	 * it and showBubble only plays when one is set.
	 */
	public void initBubbleWithSpriteSheetFile(String spriteSheetfilename, String animfilename)
	{
		this.releaseBubble();
		mBubbleSprite = new DCAnimatedSprite(spriteSheetfilename, animfilename);

		@SuppressWarnings("rawtypes")
		Class[] params =
		{DCAnimatedSprite.class};
		try
		{
			mBubbleSprite.animationDidFinishSignal().addListener(this, this.getClass().getMethod("bubbleAnimationDidFinish", params));
		}
		catch (SecurityException e)
		{
			System.out.println("Security Exception");
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			System.out.println("No Such Method Exception");
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			System.out.println("IllegalArgumentException");
			e.printStackTrace();
		}

		mBubbleSprite.addDelegate(this);
		mBIsAnimatedBubble = true;
		mBIsShowingBubble = false;
		if (this.sprite() != null)
		{
			mSprite.addChild(mBubbleSprite);
		}
		this.reloadBubbleOffset();
	}

	public void setBubbleWithSpriteSheetFile(String spriteSheetfilename, String animfilename)
	{
		// Mirror of setBubbleWithFile: an existing sprite-sheet bubble is reloaded in place,
		// otherwise it is rebuilt as a sprite-sheet bubble.
		if (mBubbleSprite == null || mBIsAnimatedBubble != true)
		{
			this.releaseBubble();
			this.initBubbleWithSpriteSheetFile(spriteSheetfilename, animfilename);
		}
		else
		{
			mBubbleSprite.setSpriteSheetWithFile(spriteSheetfilename);
			mBubbleSprite.setAnimationWithFile(animfilename);
			this.reloadBubbleOffset();
		}
	}

	public DCAnimatedSprite bubbleSprite()
	{
		return mBubbleSprite;
	}

	public void releaseBubble()
	{
		if (mBubbleSprite != null)
		{
			mBubbleSprite.removeAllDelegates();
			mBubbleSprite.stopAllActions();
			// Cleanup also stops the bubble's scheduled actions, so a pending delayed hideBubble
			// call cannot run on a detached bubble.
			mBubbleSprite.removeFromParentAndCleanup(true);
		}
		// Every release resets the animation name.
		mBubbleAnimName = null;
		mBubbleSprite = null;
		mBIsAnimatedBubble = false;
		mBIsShowingBubble = false;
	}

	public boolean haveBubble()
	{
		return (mBubbleSprite != null);
	}

	// Animation played by showBubble when the bubble is animated.
	public void setBubbleAnimationName(String animName)
	{
		mBubbleAnimName = animName;
	}

	public void setBubbleAnimationWithActionAndDirection(String actionName, String dirName)
	{

		// The action and direction are combined by DCAnimatedSprite into one animation name; the
		// constructor uses this to preset "STAND" and "DOWN".
		String animName = DCAnimatedSprite.getAnimationNameWithAction(actionName, dirName);

		this.setBubbleAnimationName(animName);
	}

	public void setBubbleStyle(GAMEOBJECT_BUBBLESTYLE style)
	{
		// While the bubble is visible, a different style hides it and shows it again so the new
		// actions replace the old ones; the same style does nothing.
		if (mBIsShowingBubble && mBubbleSprite != null)
		{
			if (style != mBubbleStyle)
			{
				this.hideBubble();
				mBubbleStyle = style;
				this.showBubble();
			}
		}
		else
		{
			mBubbleStyle = style;
		}
	}

	public GAMEOBJECT_BUBBLESTYLE bubbleStyle()
	{
		return mBubbleStyle;
	}

	public void setBubbleOffsetInRatio(CGPoint offset)
	{
		// The ratio is stored even without a bubble or sprite, so reloadBubbleOffset can apply it
		// later.
		mBubbleOffsetRatio = offset;
		if (mBubbleSprite != null && this.sprite() != null)
		{
			CGSize size = mSprite.rect().size;

			// Example: a sprite of 100 by 50 with ratio (0.5, 1.0) gives a pixel offset of (50,
			// 50), which is then added to the sprite's centre point.
			CGPoint pixelOffset = CGPoint.make(size.width * mBubbleOffsetRatio.x, size.height
					* mBubbleOffsetRatio.y);

			CGPoint cp = CGPoint.make(this.mSprite.centerPoint().x, this.mSprite.centerPoint().y);

			mBubbleSprite.setPosition(CGPoint.make(pixelOffset.x + cp.x, pixelOffset.y + cp.y));
			// Estimated screen position: the parent's position plus the pixel offset scaled by the
			// parent's scale.
			CGPoint worldPoint = CGPoint.make(mBubbleSprite.getParent().getPosition().x,
					mBubbleSprite.getParent().getPosition().y);
			worldPoint.x += (pixelOffset.x * mBubbleSprite.getParent().getScaleX());
			worldPoint.y += (pixelOffset.y * mBubbleSprite.getParent().getScaleY());

			mBubbleSprite.getContentSize();
			// keep the bubble from going off the top of the screen
			if (GameUnit.getDeviceScreenSize().height - 80 - worldPoint.y < 0)
			{
				// Example: with a screen height of 480 and a worldPoint.y of 420, 480 - 80 - 420 =
				// -20, so the bubble is lowered by 15.
				mBubbleSprite.setPosition(CGPoint.make(pixelOffset.x + cp.x,
						pixelOffset.y + cp.y - 15));
			}
		}
	}

	public void setBubbleOffsetInPixel(CGPoint offset)
	{
		// Converts pixels to a ratio of the sprite size, e.g. (20, 10) on a 100 by 50 sprite gives
		// (0.2, 0.2); without a bubble and sprite the offset is dropped rather than stored.
		if (mBubbleSprite != null && this.sprite() != null)
		{
			CGSize size = mSprite.rect().size;

			CGPoint ratioOffset = CGPoint.make(offset.x / size.width, offset.y / size.height);
			this.setBubbleOffsetInRatio(ratioOffset);
		}
	}

	public void reloadBubbleOffset()
	{
		// Puts the bubble back at the stored ratio, which also undoes drift from earlier move
		// actions.
		this.setBubbleOffsetInRatio(mBubbleOffsetRatio);
	}

	public void showBubble()
	{
		if (mBubbleSprite != null)
		{

			// Stopping the old actions first keeps a previous loop or pending hide from running
			// alongside the new ones.
			mBubbleSprite.stopAllActions();
			this.reloadBubbleOffset();

			// play the action.
			mBubbleSprite.setScale(GameUnit.getImageScale().width * MIN_SCALE);
			// Rotation is reset because the LOOPROTATE style leaves the bubble tilted.
			mBubbleSprite.setRotation(0);

			int repeatCount = 0;

			switch (mBubbleStyle)
			{
			case GAMEOBJECT_BUBBLESTYLE_ONESHOT:
			{
				// A one-shot animated bubble plays once; its finish signal reaches
				// bubbleAnimationDidFinish, which hides it.
				repeatCount = 1;
				mBubbleSprite.runAction(CCScaleTo.action(0.3f, 1));
				// A single-image bubble has no finish signal, so hideBubble is called by name
				// after 2 seconds; renaming hideBubble would break this call.
				if (mBIsAnimatedBubble == false)
					mBubbleSprite.runAction(CCSequence.actions(CCDelayTime.action(2),
							CCCallFunc.action(this, "hideBubble")));
			}
				break;
			case GANEOBJECT_BUBBLESTYLE_LOOPSHIFT:
			{
				// Grows to full size while bobbing 1 unit down and up around the position read
				// when the action is built.
				mBubbleSprite.runAction(CCScaleTo.action(0.3f, 1));
				mBubbleSprite.runAction(CCRepeatForever.action(CCSequence.actions(
						CCMoveTo.action(0.3f,
								CGPoint.make(mBubbleSprite.getPosition().x, mBubbleSprite.getPosition().y - 1)),
								CCMoveTo.action(
										0.3f,
										CGPoint.make(mBubbleSprite.getPosition().x,
												mBubbleSprite.getPosition().y + 1)))));
			}
				break;
			case GAMEOBJECT_BUBBLESTYLE_LOOPROTATE:
			{
				mBubbleSprite.runAction(CCScaleTo.action(0.3f, 1));

				// Starts tilted by 10 and swings by -20 then +20, so it rocks between 10 and -10
				// every 0.8 seconds.
				mBubbleSprite.setRotation(10);
				mBubbleSprite.runAction(CCRepeatForever.action(CCSequence.actions(
						CCRotateBy.action(0.4f, -20), CCRotateBy.action(0.4f, 20))));
			}
				break;

			case GAMEOBJECT_BUBBLESTYLE_LOOPSCALE:
			{
				// No separate grow step here: the first scale step takes the bubble from its tiny
				// start up to 0.8, then it pulses between 0.8 and 1.2.
				mBubbleSprite.runAction(CCRepeatForever.action(CCSequence.actions(CCScaleTo.action(0.3f, 0.8f),
						CCScaleTo.action(0.3f, 1.2f))));
			}
				break;

			case GAMEOBJECT_BUBBLESTYLE_LOOPSCALE_HIGHSPEED:
			{
				mBubbleSprite.runAction(CCRepeatForever.action(CCSequence.actions(CCScaleTo.action(0.2f, 0.9f),
						CCScaleTo.action(0.2f, 1.3f))));
			}
			default:
				break;
			}

			// A single-image bubble or one without an animation name runs only the scale and move
			// actions above.
			if (mBIsAnimatedBubble && mBubbleAnimName != null)
			{
				mBubbleSprite.playAnimation(mBubbleAnimName, repeatCount);
			}

			mBIsShowingBubble = true;
		}
	}

	public void hideBubble()
	{
		if (mBubbleSprite != null)
		{
			// The bubble stays attached after hiding; it is only shrunk to MIN_SCALE, so
			// showBubble can reuse it.
			mBubbleSprite.stopAnimation();
			mBubbleSprite.stopAllActions();
			this.reloadBubbleOffset();

			mBubbleSprite.runAction(CCScaleTo.action(0.3f, MIN_SCALE));
		}
		// The flag is cleared even when no bubble exists.
		mBIsShowingBubble = false;
	}

	public boolean isShowingBubble()
	{
		return mBIsShowingBubble;
	}

	/* Drag property and action */
	public void dragEnable(boolean bEnable)
	{
		// Disabling during a drag ends it with the DragEnd signal and resets the scale.
		mBCanDrag = bEnable;
		if (mBCanDrag == false && mBIsDragging)
		{
			this.dragEnd();
		}
	}

	public void dragDefaultOffset(CGPoint cp)
	{
		mDefaultDragOffset = cp;
	}

	public void dragStart(CGPoint touchOffset)
	{
		// The drag look is a grey tint and a 1.2 times larger scale, both undone by dragEnd.
		this.mSprite.setColor(ccColor3B.ccGRAY);
		this.mSprite.setScale(this.sprite().getScale() * 1.2f);
		mBIsDragging = true;
		mTouchOffset = touchOffset;

		this.dispatchSignal(GameObject_DragStartSignal, this, null);
	}

	/**
	 * Example: sprite at (100, 200) grabbed at (90, 180) gives a touch offset of (10, 20); moving
	 * to (150, 180) puts the sprite at (160, 200), so it keeps its place under the finger.
	 */
	public void dragMove(CGPoint cp)
	{
		if (CGPoint.equalToPoint(this.mDefaultDragOffset, CGPoint.zero()))
		{
			mSprite.setPosition(CGPoint.ccpAdd(cp, this.mTouchOffset));
		}
		else
		{
			mSprite.setPosition(CGPoint.ccpAdd(cp, this.mDefaultDragOffset));
		}
	}

	/**
	 * The scale is set to the device image scale rather than the scale from before dragStart.
	 */
	public void dragEnd()
	{
		this.dragEndWithSignal(true);
		this.mSprite.setScale(GameUnit.getImageScale().width);
	}

	/**
	 * This resets colour and drag state but not the scale; only dragEnd restores the scale.
	 */
	public void dragEndWithSignal(boolean sendSignal)
	{
		this.mSprite.setColor(ccColor3B.ccWHITE);
		mBIsDragging = false;
		mTouchOffset = CGPoint.zero();
		if (sendSignal)
		{
			this.dispatchSignal(GameObject_DragEndSignal, this, null);
		}
	}

	public boolean canDrag()
	{
		return mBCanDrag;
	}

	/**
	 * Ends a drag without dispatching DragEnd and leaves the enlarged scale in place.
	 */
	public void killDrag()
	{
		this.dragEndWithSignal(false);
	}

	/* Override method */
	@Override
	public boolean dcTouchesBegan(MotionEvent event)
	{
		// The same cached dictionary is reused for every event, so a listener that keeps it will
		// see later events replace the stored MotionEvent.
		boolean bTouch = super.dcTouchesBegan(event);
		if (mCachedTouchDict == null)
		{
			mCachedTouchDict = NSDictionary.dictionaryWithObject(GameObject_UserInfo_Touch, event);
		}
		else
		{
			mCachedTouchDict.setObjectForKey(event, GameObject_UserInfo_Touch);
		}
		this.dispatchSignal(GameObject_TouchBeganSignal, this, mCachedTouchDict);

		if (this.canDrag())
		{
			// The touch is converted into the parent's space, the space in which the sprite's
			// position is set.
			CGPoint point = this.mSprite.getParent().convertTouchToNodeSpace(event);
			this.dragStart(CGPoint.make(mSprite.getPosition().x - point.x, mSprite.getPosition().y
					- point.y));
			// Called at once with the same point, so with a zero default offset the sprite does
			// not jump.
			this.dragMove(point);
		}
		return bTouch;
	}

	/**
	 * The dictionary is refreshed and TouchMoved is sent even when no drag is in progress;
	 * DragMove is sent only while dragging.
	 */
	@Override
	public boolean dcTouchesMoved(MotionEvent event)
	{
		if (mCachedTouchDict == null)
		{
			mCachedTouchDict = NSDictionary.dictionaryWithObject(GameObject_UserInfo_Touch, event);
		}
		else
		{
			mCachedTouchDict.setObjectForKey(event, GameObject_UserInfo_Touch);
		}

		if (this.canDrag())
		{
			if (mBIsDragging)
			{
				CGPoint point = this.mSprite.getParent().convertTouchToNodeSpace(event);
				this.dragMove(point);
				this.dispatchSignal(GameObject_DragMoveSignal, this, mCachedTouchDict);
			}
		}
		this.dispatchSignal(GameObject_TouchMovedSignal, this, mCachedTouchDict);
		return true;
	}

	/**
	 * TouchEnded is dispatched before the drag ends, so listeners still see getIsDragging return
	 * true.
	 */
	@Override
	public boolean dcTouchesEnded(MotionEvent event)
	{
		if (mCachedTouchDict == null)
		{
			mCachedTouchDict = NSDictionary.dictionaryWithObject(GameObject_UserInfo_Touch, event);
		}
		else
		{
			mCachedTouchDict.setObjectForKey(event, GameObject_UserInfo_Touch);
		}
		this.dispatchSignal(GameObject_TouchEndedSignal, this, mCachedTouchDict);

		if (mBIsDragging)
		{
			this.dragEnd();
		}
		return true;
	}

	/**
	 * A cancel is treated as an end: listeners get TouchEnded and any drag ends with DragEnd.
	 */
	@Override
	public boolean dcTouchesCancelled(MotionEvent event)
	{
		this.dcTouchesEnded(event);
		return true;
	}

	/* Callback function */
	public void spritePositionDidChange(DCSprite dcsprite)
	{
		// Only the object's current sprite triggers UpdateZ, so a signal from a replaced sprite is
		// ignored.
		if (this.sprite() != null && dcsprite == this.mSprite)
		{
			this.dispatchSignal(GameObject_UpdateZSignal, this, null);
		}
	}

	/**
	 * Registered by name through reflection in both bubble init methods.
	 */
	public void bubbleAnimationDidFinish(DCAnimatedSprite dcAnimatedSprite)
	{

		if (mBubbleSprite != null && dcAnimatedSprite == mBubbleSprite)
		{
			this.hideBubble();
		}
	}

	/**
	 * The bubble's signals are cleared as well as the object's own.
	 */
	@Override
	public void removeAllSignal()
	{
		if (this.mBubbleSprite != null)
			this.mBubbleSprite.removeAllSignal();
		super.removeAllSignal();
	}
}
