/*
 * Staff member whose walk speed, service speed and next-upgrade cost come from the StaffDNA.plist
 * entry for its DNA id and level, with formula fallbacks when a level has no data.
 */
package com.sd.google.helloKittyCafe;

import com.velvovan.dcgt.gamesystem.GAMEOBJECT_BUBBLESTYLE;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.prettytemplate.PrettyStaff;
import com.velvovan.prettytemplate.STAFF_STATE;

import org.cocos2d.types.CGPoint;

public class FruitPrettyStaff extends PrettyStaff {
	public FruitPrettyStaff()
	{
		super();
	}

	public FruitPrettyStaff( int pDNAID, int pID, int pLevel, CGPoint pPosition )
	{
		super( pDNAID,pID,pLevel,pPosition );
		NSDictionary dnaDict= (NSDictionary)PrettyManager.sharedManager().getDNADict( "StaffDNA.plist" ).getData("DNADict/"+mDnaID);
		
		if( dnaDict.getData("level/"+mLevel ) != null )
		{
			// Speeds are authored for a 480-wide screen and scaled by the device width, so a
			// 960-wide screen doubles walkPPS.
			walkPPS = ((NSNumber)dnaDict.getData("level/"+mLevel+"/walkPPS" )).floatValue() * GameUnit.getDeviceScreenSize().width/480;
			serviceSpeed = ((NSNumber)dnaDict.getData("level/"+mLevel+"/serviceSpeed" )).floatValue();
		}
		else
		{
			// no data for this level: derive the values from the level
			walkPPS = ((mLevel-1)*20+100) * GameUnit.getDeviceScreenSize().width/480;
			// Each level multiplies service speed by 0.9: level 3 gives 0.9^2 = 0.81, and a
			// walkPPS of 140 before scaling.
			serviceSpeed = (float)Math.pow(0.9,(mLevel-1));						
		}
		
		

		// A missing next-level entry means this is the last level. The upgrade then costs no money
		// and 100 game points, and its text is formatted from ultUpgradeDesc with the name and the
		// next level number.
		if( dnaDict.getData("level/"+(mLevel+1)) != null )
		{
			upgradeMoney = dnaDict.getNSNumber( "level/"+(mLevel+1)+"/upgrade/money" ).floatValue();						
			upgradeGamePoint = dnaDict.getNSNumber( "level/"+(mLevel+1)+"/upgrade/gamePoint" ).floatValue();
			upgradeDesc = (String)dnaDict.getData( "level/"+(mLevel+1)+"/upgrade/desc" );
		}
		else
		{
			upgradeMoney = 0;
			upgradeGamePoint = 100;
			upgradeDesc = String.format((String)dnaDict.getData( "ultUpgradeDesc" ),name, mLevel+1);
		}
		if (FruitGameSetting.getBuildLiscense().equals("KR") )
		{
			if( pDNAID == 12 )
			{
				upgradePic = "thumbnail_xo_KR.png";
			}
			else if( pDNAID == 13 )
			{
				upgradePic = "thumbnail_kt_KR.png";
			}
		}
	}
	
	/**
	 * Level 0 marks staff not yet bought, so it is drawn at opacity 150 with the purchase bubble
	 * instead of the upgrade bubble.
	 */
	public void showUpgrade()
	{
		mSprite.setUserInteractionEnabled( true);
		staffState = STAFF_STATE.STAFF_SHOWING_UPGRADE;
		mSprite.setVisible( true );
		mSprite.setOpacity( mLevel>0 ? 255:150 );
		displayBubble( (String)( PrettyManager.sharedManager().getDNADict( "StaffDNA.plist" )
				.getData(mLevel==0?  "Bubbles/picDict/purchase" : "Bubbles/picDict/upgrade")), GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPROTATE );
	}
}
