// Stand-in for the cocos2d-android engine (no GL drawing): the root node of a screen, as large as the window.
package org.cocos2d.layers;

import org.cocos2d.nodes.CCNode;

public class CCScene extends CCNode
{
    public CCScene()
    {
        winSized_ = true;
        isRelativeAnchorPoint_ = false;
        setAnchorPoint(0.5f, 0.5f);
    }

    public static CCScene node()
    {
        return new CCScene();
    }
}
