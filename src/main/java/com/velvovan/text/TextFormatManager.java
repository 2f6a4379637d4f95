package com.velvovan.text;

import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.AutoClass;

import java.util.HashMap;

/** The named text formats; the shared manager is the game's subclass when there is one (AutoClass). */
public class TextFormatManager
{
    private static TextFormatManager shared;
    protected HashMap<String, TextFormat> _textFormatHashMap = new HashMap<String, TextFormat>();

    public TextFormatManager()
    {
        initDefaultTextFormat();
    }

    public static synchronized TextFormatManager sharedManager()
    {
        if (shared == null) shared = (TextFormatManager) AutoClass.newInstance("com.velvovan.text.TextFormatManager");
        return shared;
    }

    public static synchronized void releaseManager()
    {
        shared = null;
    }

    /** The base formats the game edits: TITLE, LOADING_TEXT, BUTTON_LABEL, DAILY_REWARDS_BTN_LBL, NORMAL_TEXT. */
    public void initDefaultTextFormat()
    {
        float hd = GameUnit.isUsingHD() ? 2 : 1;
        put("TITLE", 24 * hd, false);
        put("LOADING_TEXT", 16 * hd, false);
        put("BUTTON_LABEL", 18 * hd, false);
        put("DAILY_REWARDS_BTN_LBL", 14 * hd, false);
        put("NORMAL_TEXT", 14 * hd, true);
    }

    private void put(String key, float fontSize, boolean wordWrap)
    {
        TextFormat tf = new TextFormat();
        tf.fontSize = fontSize;
        tf.wordWrap = wordWrap;
        _textFormatHashMap.put(key, tf);
    }

    /** A copy of the named format (defaults for an unknown name), free for the caller to change. */
    public TextFormat getTextFormat(String key)
    {
        TextFormat t = _textFormatHashMap.get(key);
        TextFormat tf = new TextFormat();
        if (t == null) return tf;
        tf.fontFile = t.fontFile;
        tf.dimensions = t.dimensions;
        tf.alignment = t.alignment;
        tf.alignmentY = t.alignmentY;
        tf.wordWrap = t.wordWrap;
        tf.fontSize = t.fontSize;
        tf.color = t.color;
        tf.autoScale = t.autoScale;
        tf.opacity = t.opacity;
        return tf;
    }
}
