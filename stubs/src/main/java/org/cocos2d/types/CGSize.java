// Stand-in for the cocos2d-android engine (no GL drawing): a mutable width/height pair.
package org.cocos2d.types;

public class CGSize
{
    public float width, height;

    public CGSize(float width, float height)
    {
        this.width = width;
        this.height = height;
    }

    public static CGSize make(float width, float height)
    {
        return new CGSize(width, height);
    }

    public static CGSize getZero()
    {
        return new CGSize(0, 0);
    }

    public float getWidth()
    {
        return width;
    }

    public float getHeight()
    {
        return height;
    }

    @Override
    public String toString()
    {
        return width + "x" + height;
    }
}
