package com.sd.google.helloKittyCafe;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.newday.CCNewDay;

import org.cocos2d.nodes.CCNode;

public class FruitCCNewDay extends CCNewDay{

	public void onConfigureImagePaths() {
		// KR builds use their own image.
		if(FruitGameSetting.getBuildLiscense().equals("KR")){
			newDayPath = "newday_KR.png";
		}
		else{
			newDayPath = "newday.png";			
		}
	}
	
	public void setViewScale(float s){
		for(CCNode c: children_){
			c.setScale(s);
		}		
		
	}
	
	@Override
	public void showView(){
		// Children are rescaled by the image scale height before the parent shows the view,
		// overwriting any scale they already had.
		setViewScale(GameUnit.getImageScale().height);
		super.showView();
	}
	
	public void setupPositions(){
    	if(newDayPath != null){
    		newDay = new DCSprite(newDayPath);
    		newDay.setAnchorPoint(0.5f, 0.5f); 
    		willScaleToScreenSize(newDay, false);
    		newDay.setPosition(STAGESIZE.width/2, STAGESIZE.height/2);		
    		
    		this.addChild(newDay,1);    		

    	}	    	
	}

}
