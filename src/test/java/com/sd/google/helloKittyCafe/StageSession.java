package com.sd.google.helloKittyCafe;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.stage.CCStageView;
import com.velvovan.dcgt.stage.StageViewController;
import com.velvovan.prettytemplate.PrettyStage;

import java.util.List;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

/** Base of the stage tests: the stage reached from the main menu as a player does, and its screen. */
abstract class StageSession extends PlayerSession
{
    protected PrettyStage s;

    /** Title, menu, PLAY; returns once the stage is loaded. */
    PrettyStage enter() throws InterruptedException
    {
        menu();
        tap("PLAY");
        return loaded();
    }

    PrettyStage loaded() throws InterruptedException
    {
        assertTrue("stage", until(60000, () -> controller() != null && controller().mStage != null));
        host.run(500);
        return s = controller().mStage;
    }

    RootActivity root()
    {
        return (RootActivity) host.current();
    }

    StageViewController controller()
    {
        ViewGroup ui = root().getRootUIView();
        for (int i = 0; ui != null && i < ui.getChildCount(); i++) {
            if (ui.getChildAt(i) instanceof StageViewController) return (StageViewController) ui.getChildAt(i);
        }
        return null;
    }

    /** The overlay on top of the active-view list (the one the back key acts on), or null. */
    CCStageView top()
    {
        List<CCStageView> l = root().activeViewList;
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** Whether the game's banner ad is on screen. */
    boolean bannerShown()
    {
        View ad = GameHost.first(root().getRootUIView(), v -> v instanceof AdView);
        return ad != null && ad.getVisibility() == View.VISIBLE;
    }

    /** Drags n to the GL point to (origin bottom-left, as the nodes are placed). */
    void drag(CCNode n, CGPoint to) throws InterruptedException
    {
        CGPoint p = n.convertToWorldSpace(CGPoint.make(n.getContentSize().width / 2, n.getContentSize().height / 2));
        host.touch(p.x, 320 - p.y, to.x, 320 - to.y);
        host.run(100);
    }
}
