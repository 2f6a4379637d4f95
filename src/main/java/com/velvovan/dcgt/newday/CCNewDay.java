package com.velvovan.dcgt.newday;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.stage.CCStageView;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;

/**
 * "New day" banner shown when a day begins; it leaves by itself after a moment and neither pauses
 * the stage nor takes touches.
 */
public class CCNewDay extends CCStageView
{
    protected String newDayPath;
    protected DCSprite newDay;

    public CCNewDay()
    {
        joinActiveViewList = false;
        onConfigureImagePaths();
        setupPositions();
    }

    public void onConfigureImagePaths()
    {
        newDayPath = "newday.png";
    }

    @Override
    public void setupPositions()
    {
        if (newDayPath != null)
        {
            newDay = new DCSprite(newDayPath);
            newDay.setPosition(screenCenter());
            addChild(newDay, 1);
        }
    }

    @Override
    public void showView()
    {
        super.showView();
        runAction(CCSequence.actions(CCDelayTime.action(1.5f), CCCallFunc.action(this, "hideView")));
    }
}
