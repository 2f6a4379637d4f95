/*
 * Shows a short challenge-result banner. A bar sprite with a "Challenge Complete" or "Challenge
 * Fail" label starts just below the screen's bottom edge, slides up, holds, slides back down, then
 * removes this node from its parent. The boolean constructor picks the text. Both init paths add
 * the children, then call layout, then show, in that order.
 */
package com.velvovan.prettytemplate.QuestSystem;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class PrettyQuestNotification extends CCNode
{
	protected DCSprite mBar;
	protected CCLabel_iPhone mInfo;
	
	/**
	 * Distance in game units, converted to pixels at each use. The same value moves the bar up and
	 * back down, so the bar ends where layout put it.
	 */
	protected final float moveOffset = 3.7f;
	
	public PrettyQuestNotification()
	{
	}
	
	public PrettyQuestNotification(boolean Complete)
	{
		if (Complete)
		{
			initComplete();
		}
		else
		{
			initFail();
		}
	}
	
	public void initComplete()
	{
		mBar = new DCSprite("Achievements_List.png");
		mInfo = new CCLabel_iPhone("Challenge Complete", TextFormatManager.sharedManager().getTextFormat("NORMAL_TEXT"));
		
		// With a bottom-centre anchor and y set to minus the bar height in layout, the bar's top
		// edge sits at y 0.
		mBar.setAnchorPoint(0.5f, 0.0f);
		mBar.addChild(mInfo);
		addChild(mBar);
		// Must run before show, because the moves in show are relative to the position set here.
		layout();
		
		show();
	}
	
	public void initFail()
	{
		mBar = new DCSprite("Achievements_List.png");
		mInfo = new CCLabel_iPhone("Challenge Fail", TextFormatManager.sharedManager().getTextFormat("NORMAL_TEXT"));
		
		mBar.setAnchorPoint(0.5f, 0.0f);
		mBar.addChild(mInfo);
		addChild(mBar);
		layout();
		
		show();
	}
	
	public void layout()
	{
		mBar.setPosition(CGPoint.ccp(GameUnit.getDeviceScreenSize().width / 2, -mBar.getContentSize().height));
		// Centres the label horizontally, 1.4 game units below the bar's top edge.
		mInfo.setPosition(CGPoint.ccp(mBar.getContentSize().width / 2, (mBar.getContentSize().height - GameUnit.pixelLengthFromUnitLength(1.4f))));
	}
	
	public void show()
	{
		// The full run takes 2.5 seconds: 0.25 up, 2 held, 0.25 down, then destroy.
		mBar.runAction(CCSequence.actions(CCMoveBy.action(0.25f, CGPoint.ccp(0, GameUnit.pixelLengthFromUnitLength(moveOffset))), 
										  
										  CCDelayTime.action(2.0f),
										  
										  CCMoveBy.action(0.25f, CGPoint.ccp(0, GameUnit.pixelLengthFromUnitLength(-moveOffset))), 
										  CCCallFunc.action(this, "destroy")));
	}
	
	public void destroy()
	{
		// A node already detached is left alone.
		if (getParent() != null)
			getParent().removeChild(this, true);
	}
	
	
	
	@Override
	public void cleanup()
	{
		// Detaches the label, then the bar, before the base cleanup runs.
		mBar.removeChild(mInfo, true);
		removeChild(mBar, true);
		super.cleanup();
	}
	
}
