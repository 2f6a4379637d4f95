/*
 * An immutable path point: the CGPoint is copied when the waypoint is made and again on every
 * read, so later changes to a caller's point never reach it.
 */
package com.velvovan.PathFindingSystem;

import org.cocos2d.types.CGPoint;

public class Waypoint
{
    private final CGPoint point;

    private Waypoint(CGPoint point)
    {
        this.point = CGPoint.make(point.x, point.y);
    }

    public static Waypoint waypointFromPoint(CGPoint p)
    {
        return new Waypoint(p);
    }

    public CGPoint getPoint()
    {
        return CGPoint.make(point.x, point.y);
    }
}
