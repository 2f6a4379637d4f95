// Stand-in for the cocos2d-android engine (no GL drawing): an axis-aligned rectangle and its hit test.
package org.cocos2d.types;

public class CGRect
{
    public CGPoint origin;
    public CGSize size;

    public CGRect(float x, float y, float w, float h)
    {
        origin = new CGPoint(x, y);
        size = new CGSize(w, h);
    }

    public static CGRect make(float x, float y, float w, float h)
    {
        return new CGRect(x, y, w, h);
    }

    /** Half-open, as the engine's: the far edges lie outside, so an empty rect holds no point. */
    public static boolean containsPoint(CGRect r, CGPoint p)
    {
        return p.x >= r.origin.x && p.x < r.origin.x + r.size.width
            && p.y >= r.origin.y && p.y < r.origin.y + r.size.height;
    }

    @Override
    public String toString()
    {
        return "[" + origin + " " + size + "]";
    }
}
