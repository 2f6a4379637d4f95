/*
 * Rebuilds the label's layout in measure each time the text or alignment changes. The constructors
 * only copy a TextFormat or loose arguments into fields; start then marks the label ready and sets
 * the text. measure localizes the text, resolves the font path, breaks it into lines with layout,
 * and shrinks the size while fits reports overflow. It then writes the joined lines, font size,
 * font name and content size into the CCLabel fields.
 */
package com.velvovan.cocos2DiPhoneToAndroid;

import android.graphics.Paint;
import android.text.TextUtils;

import com.velvovan.dcgt.Localization;
import com.velvovan.text.TextFormat;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

import java.util.ArrayList;
import java.util.List;

/**
 * A label laid out from its public fields: the text is a localization key unless localize is false;
 * wordWrap breaks lines to the box width; autoScale shrinks the font (down to minFontSize) until the
 * text fits the box. A box side of 0 follows the text. Font files are read from assets/font/.
 */
public class CCLabel_iPhone extends CCLabel
{
    public enum TextAlignmentY { TOP, CENTER }

    public CGSize dimensions;
    public boolean autoScale;
    public String text;
    public float fontSize;
    /**
     * This is the floor for autoScale: measure stops shrinking here even if the text still
     * overflows the box.
     */
    public float minFontSize = 4;
    public boolean wordWrap;
    public CCLabel.TextAlignment alignment;
    public boolean localize = true;
    private String fontFile;
    /**
     * Stays false until start runs, so measure ignores any call made while the constructors are
     * still filling in fields.
     */
    private boolean ready;

    public CCLabel_iPhone(String text, TextFormat tf)
    {
        this(text, tf, true);
    }

    private CCLabel_iPhone(String text, TextFormat tf, boolean localize)
    {
        this(tf.dimensions, tf.alignment, tf.fontFile, tf.fontSize, tf.color, localize);
        wordWrap = tf.wordWrap;
        autoScale = tf.autoScale;
        setOpacity(tf.opacity);
        start(text);
    }

    private CCLabel_iPhone(CGSize dimensions, CCLabel.TextAlignment alignment, String fontFile, float fontSize, ccColor3B color,
            boolean localize)
    {
        super("", CGSize.getZero(), alignment, fontFile, fontSize);
        // A null dimensions becomes zero by zero, so the box follows the text on both sides.
        this.dimensions = dimensions == null ? CGSize.getZero() : dimensions;
        this.alignment = alignment;
        this.fontFile = fontFile;
        this.fontSize = fontSize;
        this.localize = localize;
        if (color != null) setColor(color);
    }

    private CCLabel_iPhone start(String text)
    {
        ready = true;
        setString(text);
        return this;
    }

    public static CCLabel_iPhone makeLabel(String text, TextFormat tf)
    {
        return new CCLabel_iPhone(text, tf, true);
    }

    public static CCLabel_iPhone makeLabel(String text, TextFormat tf, boolean localize)
    {
        return new CCLabel_iPhone(text, tf, localize);
    }

    public static CCLabel_iPhone makeLabel(String text, CGSize dimensions, CCLabel.TextAlignment alignment, String fontFile,
            float fontSize, ccColor3B color)
    {
        return new CCLabel_iPhone(dimensions, alignment, fontFile, fontSize, color, true).start(text);
    }

    @Override
    public void setString(String s)
    {
        text = s == null ? "" : s;
        measure();
    }

    public void updateString(String s)
    {
        setString(s);
    }

    public void setAutoScaleString(String s)
    {
        autoScale = true;
        setString(s);
    }

    public void setAlignment(CCLabel.TextAlignment a)
    {
        alignment = a;
        measure();
    }

    /** Lays the text out into string_ (lines joined by newlines), fontSize_ and the content size. */
    @Override
    protected void measure()
    {
        if (!ready) return;
        String shown = localize && text.length() > 0 ? Localization.localizingLabel(text) : text;
        // Only names ending in .ttf, .ttc or .otf, in any letter case, get the font/ prefix; other
        // names pass through as given.
        String font = fontFile != null && fontFile.toLowerCase().matches(".*\\.(ttf|ttc|otf)") ? "font/" + fontFile : fontFile;
        float w = dimensions.width, h = dimensions.height, size = fontSize;
        Paint p = makePaint(font, size);
        // A zero box width turns wrapping off even when wordWrap is set, because layout then keeps
        // each paragraph whole.
        List<String> lines = layout(shown, p, wordWrap ? w : 0);
        while (autoScale && size > minFontSize && !fits(lines, p, w, h))
        {
            // Steps down one point at a time: fontSize 20 with minFontSize 4 tries 19, 18 and so
            // on, and 4.5 drops straight to 4 through the max.
            size = Math.max(minFontSize, size - 1);
            p = makePaint(font, size);
            lines = layout(shown, p, wordWrap ? w : 0);
        }
        float textW = 0;
        for (String line : lines) textW = Math.max(textW, p.measureText(line));
        string_ = TextUtils.join("\n", lines);
        fontSize_ = size;
        fontName_ = font;
        alignment_ = alignment;
        // A side of 0 takes the measured text: the widest line rounded up, or the line count times
        // the font spacing, so 3 lines at spacing 16.2 give a height of 49.
        setContentSize(w > 0 ? w : (float) Math.ceil(textW), h > 0 ? h : (float) Math.ceil(lines.size() * p.getFontSpacing()));
    }

    private static boolean fits(List<String> lines, Paint p, float w, float h)
    {
        // A zero side is never checked, so a box with height 0 can only fail on width, and the
        // reverse.
        if (h > 0 && lines.size() * p.getFontSpacing() > h) return false;
        for (String line : lines)
        {
            if (w > 0 && p.measureText(line) > w) return false;
        }
        return true;
    }

    /** The text's lines; with a width, each paragraph is broken at spaces, or inside a word too long for the width. */
    private static List<String> layout(String s, Paint p, float width)
    {
        List<String> lines = new ArrayList<String>();
        // The -1 limit keeps trailing empty paragraphs, so text ending in a newline still gets a
        // blank last line.
        for (String para : s.split("\n", -1))
        {
            if (width <= 0)
            {
                lines.add(para);
                continue;
            }
            String line = "";
            for (String word : para.split(" "))
            {
                String next = line.length() == 0 ? word : line + " " + word;
                if (p.measureText(next) <= width)
                {
                    line = next;
                    continue;
                }
                if (line.length() > 0) lines.add(line);
                line = word;
                // An overlong word is cut into pieces of as many characters as breakText fits in
                // the width. The max with 1 makes each cut take at least one character, so the
                // loop always ends, and a single character is left whole even when it is wider
                // than the box.
                while (line.length() > 1 && p.measureText(line) > width)
                {
                    int n = Math.max(1, p.breakText(line, true, width, null));
                    lines.add(line.substring(0, n));
                    line = line.substring(n);
                }
            }
            // The last partial line is always added, so an empty paragraph still yields one empty
            // line.
            lines.add(line);
        }
        return lines;
    }
}
