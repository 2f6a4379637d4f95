// Stand-in for the cocos2d-android engine (no GL drawing): a text node whose size is measured with android Paint.
package org.cocos2d.nodes;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import org.cocos2d.types.CGSize;

import java.util.HashMap;
import java.util.Map;

public class CCLabel extends CCSprite
{
    public enum TextAlignment { LEFT, CENTER, RIGHT }

    private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

    protected String string_;
    protected CGSize dimensions_;
    protected TextAlignment alignment_;
    protected String fontName_;
    protected float fontSize_;

    /** dimensions (0,0) means: as large as the text. */
    protected CCLabel(String string, CGSize dimensions, TextAlignment alignment, String fontName, float fontSize)
    {
        string_ = string == null ? "" : string;
        dimensions_ = dimensions == null ? CGSize.getZero() : CGSize.make(dimensions.width, dimensions.height);
        alignment_ = alignment;
        fontName_ = fontName;
        fontSize_ = fontSize;
        measure();
    }

    public static CCLabel makeLabel(String string, CGSize dimensions, TextAlignment alignment, String fontName, float fontSize)
    {
        return new CCLabel(string, dimensions, alignment, fontName, fontSize);
    }

    public static CCLabel makeLabel(String string, String fontName, float fontSize)
    {
        return new CCLabel(string, null, TextAlignment.CENTER, fontName, fontSize);
    }

    public void setString(String string)
    {
        string_ = string == null ? "" : string;
        measure();
    }

    public String getString()
    {
        return string_;
    }

    /** Content size: the dimensions if given, otherwise the text's lines measured in the label's font. */
    protected void measure()
    {
        if (dimensions_.width > 0 && dimensions_.height > 0)
        {
            setContentSize(dimensions_.width, dimensions_.height);
            return;
        }
        Paint p = makePaint(fontName_, fontSize_);
        String[] lines = string_.split("\n", -1);
        float w = 0;
        for (String line : lines) w = Math.max(w, p.measureText(line));
        setContentSize((float)Math.ceil(w), (float)Math.ceil(lines.length * Math.max(p.getFontSpacing(), fontSize_)));
    }

    /** A paint with the font (an asset .ttf/.ttc/.otf, a family name, or empty for the default) at the size. */
    public static Paint makePaint(String fontName, float fontSize)
    {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(fontSize);
        p.setTypeface(typeface(fontName));
        return p;
    }

    private static synchronized Typeface typeface(String name)
    {
        if (name == null || name.length() == 0) return Typeface.DEFAULT;
        Typeface t = typefaces.get(name);
        if (t != null) return t;
        String lower = name.toLowerCase();
        Context context = CCDirector.sharedDirector().getContext();
        if (lower.endsWith(".ttf") || lower.endsWith(".ttc") || lower.endsWith(".otf"))
        {
            if (context == null) return Typeface.DEFAULT;
            try
            {
                t = Typeface.createFromAsset(context.getAssets(), name);
            }
            catch (RuntimeException e)
            {
                Log.w("CCLabel", "cannot load font " + name + ": " + e);
                t = Typeface.DEFAULT;
            }
        }
        else
        {
            t = Typeface.create(name, Typeface.NORMAL);
        }
        typefaces.put(name, t);
        return t;
    }
}
