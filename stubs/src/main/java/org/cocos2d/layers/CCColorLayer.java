// Stand-in for the cocos2d-android engine (no GL drawing): a layer filled with one colour and opacity.
package org.cocos2d.layers;

import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

public class CCColorLayer extends CCLayer
{
    protected CCColorLayer(ccColor4B color)
    {
        setColor(ccColor3B.ccc3(color.r, color.g, color.b));
        setOpacity(color.a);
    }

    public static CCColorLayer node(ccColor4B color)
    {
        return new CCColorLayer(color);
    }
}
