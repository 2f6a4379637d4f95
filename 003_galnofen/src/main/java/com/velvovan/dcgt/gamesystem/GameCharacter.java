/*
 * Moves a character's sprite through a queue of waypoints at a set speed, one CCMoveTo at a time,
 * and keeps its walk or stand animation and its facing in step. Adding waypoints starts movement
 * only when no move is active. Each move ends in moveDidFinish, which either starts the next
 * waypoint or stands the character facing down and dispatches the reach-destination signal.
 * mCurMoveAction acts as the shared guard: non-null means a move is running. The animation methods
 * cast sprite() to DCAnimatedSprite.
 */
package com.velvovan.dcgt.gamesystem;

import com.badlogic.gdx.math.MathUtils;
import com.velvovan.PathFindingSystem.Waypoint;
import com.velvovan.dcgraphicengine.DCAnimatedSprite;
import com.velvovan.signal.Signal;

import java.util.Vector;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.types.CGPoint;

public class GameCharacter extends GameObject {
	/**
	 * A first-in, first-out queue. moveToNextWaypoint removes the front entry when it starts a
	 * move.
	 */
	protected Vector<Waypoint> mWaypointList = new Vector<Waypoint>();
	/**
	 * Null when idle. While it is non-null, new waypoints only queue.
	 */
	protected CCAction mCurMoveAction;
	
	public final static String CHAR_STAND = "STAND";
	public final static String CHAR_WALK = "WALK";
	public final static String CHAR_DIR_DOWN = "DOWN";
	public final static String CHAR_DIR_UP = "UP";
	public final static String CHAR_DIR_RIGHT = "RIGHT";
	public final static String CHAR_DIR_LEFT = "LEFT";
	
	protected String mCurActionName = null;
	protected String mCurDirectionName = null;
	/**
	 * Divides distance to give move duration. A zero value gives an infinite or NaN duration.
	 */
	protected float walkPPS = DEFAULT_WALKPPS;
	public final static float DEFAULT_WALKPPS = 100.0f;
	
	public String getCurActionName() {
		return mCurActionName;
	}
	
	public String getCurDirectionName() {
		return mCurDirectionName;
	}
	
	public float getWalkPPS() {
		return walkPPS;
	}
	
	public void setWalkPPS(float v) {
		walkPPS = v;
	}
					
	public static final String GameCharacter_ReachDestSignal = "GameCharacter_ReachDestSignal";
	protected Signal reachDestSignal;
	
	public Signal getReachDestSignal() {
		return reachDestSignal;
	}
	
	/**
	 * Looks the signal up by name through getSignal.
	 */
	public Signal reachDestSignal() {
		return getSignal(GameCharacter_ReachDestSignal);
	}
	
	/**
	 * Does nothing while a move runs, when the sprite is null, or when the queue is empty. For
	 * example, from (0,0) to (300,400) the distance is 500, which takes 5 s at 100.
	 */
	public void moveToNextWaypoint()
	{
		if(mCurMoveAction == null && this.mSprite != null)
		{
			if(mWaypointList.size() > 0)
			{
				CGPoint curPoint = mWaypointList.firstElement().getPoint();
				mWaypointList.removeElementAt(0);
				
				float distance = CGPoint.ccpDistance(curPoint, this.mSprite.getPosition());
				float moveDuration = distance / walkPPS;
				
				mCurMoveAction = CCSequence.actions(CCMoveTo.action(moveDuration, curPoint), 
						CCCallFunc.action(this, "moveDidFinish"));
				this.mSprite.runAction(mCurMoveAction);
				
				// The sprite has not moved yet, so facing is taken from the start point toward the
				// target.
				String directionName = this.getDirectionName(this.mSprite.getPosition(), curPoint);
				this.setActionWithDirection(CHAR_WALK, directionName);
			}
		}
	}
	
	public void moveDidFinish()
	{
		// Clears the guard only when the action reports done. If it stays non-null, the
		// moveToNextWaypoint call below starts nothing.
		if(mCurMoveAction != null && mCurMoveAction.isDone())
		{
			mCurMoveAction = null;
		}
		
		if(mWaypointList.size() > 0)
		{
			moveToNextWaypoint();
			return;
		}
		
		// Once the queue is empty, the character stands facing down and signals with itself as
		// sender.
		resetAction();
		this.dispatchSignal(GameCharacter_ReachDestSignal, this, null);
	}
	
	/**
	 * atan2 gets x first, so the angle is measured from +y toward +x: 0 is up, 90 is right, −90 is
	 * left, ±180 is down. Target (10,0) gives 90, which is RIGHT. An angle of exactly ±45 counts
	 * as UP, and exactly ±135 falls through to DOWN.
	 */
	public String getDirectionName(CGPoint sourcePoint, CGPoint destPoint)
	{
		final float segmentDegree = 45.0f;	
		CGPoint diffVect = CGPoint.ccpSub(destPoint, sourcePoint);
		
        float angle = 180 * MathUtils.atan2(diffVect.x, diffVect.y) / (MathUtils.PI);
        
		if(angle >= -segmentDegree && angle <= segmentDegree)
			return GameCharacter.CHAR_DIR_UP;
		
		if(angle > -segmentDegree*3 && angle < -segmentDegree)
			return GameCharacter.CHAR_DIR_LEFT;
		
		if(angle > segmentDegree && angle < segmentDegree*3)
			return GameCharacter.CHAR_DIR_RIGHT;		
			
		return GameCharacter.CHAR_DIR_DOWN;
	}
	
	public void addWaypoint(CGPoint dest)
	{
		Waypoint waypoint = Waypoint.waypointFromPoint(dest);
		addWaypointObject(waypoint);
	}
		
	/**
	 * Appends the waypoint and starts moving only if idle.
	 */
	public void addWaypointObject(Waypoint waypoint)
	{
		mWaypointList.add(waypoint);
		if(mCurMoveAction == null)
			moveToNextWaypoint();
	}
	
	/**
	 * Drains the caller's vector, leaving it empty, and keeps the waypoint order.
	 */
	public void addWaypointArray(Vector<Waypoint> waypointList)
	{
		while(waypointList.size() > 0)
		{
			Waypoint waypoint = waypointList.firstElement();
			mWaypointList.add(waypoint);
			waypointList.remove(0);
		}
		if(mCurMoveAction == null)
			moveToNextWaypoint();
	}

	/**
	 * Stops and clears the move and the queue. It dispatches no signal and leaves the animation as
	 * it is.
	 */
	public void forceStop() {
		if(mCurMoveAction != null) {
			mCurMoveAction.stop();
			mCurMoveAction = null;
		}
		mWaypointList.removeAllElements();
	}
	
	public void resetAction()
	{
		setActionWithDirection(CHAR_STAND, CHAR_DIR_DOWN);
	}
	
	public void setAction(String actionName) {
		setActionWithDirection(actionName, mCurDirectionName);
	}
	
	public void setDirection(String directionName) {
		setActionWithDirection(mCurActionName, directionName);
	}
	
	/**
	 * If any value is null, the call logs and returns, keeping the stored action and direction.
	 */
	public void setActionWithDirection(String actionName, String directionName)
	{
		if(mSprite == null || actionName == null || directionName == null)
		{
			System.out.println(String.format("[object null Error]:sprite=%s, action=%s, direction=%s",
					mSprite != null ? mSprite.filename() : null, actionName, directionName));
			return;
		}
		mCurActionName = actionName;
		mCurDirectionName = directionName;
		
		((DCAnimatedSprite)this.sprite()).playAnimationWithAction(actionName, directionName);
	}
	
	/**
	 * Returns false, with a log line, when the sprite or direction is missing.
	 */
	public boolean isStanding()
	{
		boolean result = false;
		
		//if mCurDirectionName == null, must call setActionWithDirection() to set up related data
		if(mSprite == null || mCurDirectionName == null)
		{
			System.out.println(String.format("[object null error]:sprite = %s, direction=%s",
					mSprite != null ? mSprite.filename() : null, mCurDirectionName));
			return false;
		}
		
		result = ((DCAnimatedSprite)this.sprite()).isPlayingAnimationWithAction(CHAR_STAND, mCurDirectionName);
		return result;
	}
	
	/**
	 * Mirrors isStanding but checks the walk animation.
	 */
	public boolean isWalking()
	{
		boolean result = false;
		
		if(mSprite == null || mCurDirectionName == null)
		{
			System.out.println(String.format("[object null error]:sprite = %s, direction=%s",
					mSprite != null ? mSprite.filename() : null, mCurDirectionName));
			return false;
		}
		
		result = ((DCAnimatedSprite)this.sprite()).isPlayingAnimationWithAction(CHAR_WALK, mCurDirectionName);
		return result;
	}

}
