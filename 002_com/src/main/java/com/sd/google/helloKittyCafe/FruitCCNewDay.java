/*
 * Builds the new-day banner view: it picks the banner image from the build licence code, centres
 * it on the stage and scales every direct child by the image height scale just before the view is
 * shown.
 */
package com.sd.google.helloKittyCafe;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.newday.CCNewDay;

import java.util.Iterator;

import org.cocos2d.nodes.CCNode;

public class FruitCCNewDay extends CCNewDay {

    @Override
    public void onConfigureImagePaths() {
        if(FruitGameSetting.getBuildLiscense().equals("KR")) {
            newDayPath = "newday_KR.png";
        }
        else {
            newDayPath = "newday.png";
        }
    }
    
    /**
     * Sets the scale of each direct child only; the node's own scale and deeper descendants are
     * left as they are.
     */
    public void setViewScale(float s) {
        Iterator<CCNode> etr = children_.iterator();
        while(etr.hasNext()) {
            etr.next().setScale(s);
        }
    }
    
    @Override
    public void showView() {        
        // Children are scaled before the inherited show logic runs, so the banner appears at its
        // final size.
        setViewScale(GameUnit.getImageScale().height);
        super.showView();
    }

    @Override
    public void setupPositions() {
        // With no path set, no banner sprite is created or added.
        if (newDayPath!=null) {
            newDay = new DCSprite(newDayPath);
            newDay.setAnchorPoint(0.5f, 0.5f);
            willScaleToScreenSize(newDay, false);
            newDay.setPosition(STAGESIZE.width/2,STAGESIZE.height/2);
            this.addChild(newDay, 1);
        }
    }

}
