package com.velvovan.text;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/** How a label looks: font file ("" = default font), box (0 = fit the text), alignment, size, colour. */
public class TextFormat
{
    public String fontFile = "";
    public CGSize dimensions = CGSize.make(0, 0);
    public CCLabel.TextAlignment alignment = CCLabel.TextAlignment.CENTER;
    public CCLabel_iPhone.TextAlignmentY alignmentY = CCLabel_iPhone.TextAlignmentY.CENTER;
    public boolean wordWrap;
    public float fontSize = 14;
    public ccColor3B color = ccColor3B.ccc3(255, 255, 255);
    public boolean autoScale;
    public int opacity = 255;
}
