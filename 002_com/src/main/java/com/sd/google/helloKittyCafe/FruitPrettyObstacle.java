/*
 * Builds a cafe obstacle whose sprite depends on the build license and on the facility it upgrades
 * into. The image-name constructor swaps a few wall and floor sprites to their US variants on US
 * builds, and back to the plain ones on EU or blank-license builds. showFacilityUpgrade picks a
 * seat or table sprite after the base class has shown the upgrade.
 */
package com.sd.google.helloKittyCafe;

import com.velvovan.prettytemplate.PrettyObstacle;

import org.cocos2d.types.CGPoint;

public class FruitPrettyObstacle extends PrettyObstacle {
	public FruitPrettyObstacle( int pDNAID, int pID,CGPoint pPosition,int pUpgradeToFacilityDNAID,int pUpgradeLevelPrerequisite )
	{
		super( pDNAID,pID,pPosition,pUpgradeToFacilityDNAID,pUpgradeLevelPrerequisite );
	}
	
	public FruitPrettyObstacle( int pDNAID, int pID,CGPoint pPosition,int pUpgradeToFacilityDNAID,int pUpgradeLevelPrerequisite, String pImageName )
	{
		super( pDNAID,pID,pPosition,pUpgradeToFacilityDNAID,pUpgradeLevelPrerequisite,pImageName );
		// Only the first branch whose name matches is applied; any other image name keeps the
		// sprite set by the base constructor.
		if (FruitGameSetting.getBuildLiscense().equals("US") ){
				{
					if( pImageName.equals( "Wall_011.png" ) )
					{
						changeSprite( "Wall_011_US.png" );
					}
					else if( mImageName.equals( "Floor_005.png" ) )
					{
						changeSprite( "Floor_005_us.png" );
					}
					else if( mImageName.equals( "Floor_012.png" ) )
					{
						changeSprite( "Floor_012_us.png" );
					}
				}
		}else if (FruitGameSetting.getBuildLiscense().equals("EU")||FruitGameSetting.getBuildLiscense().equals("")){
			{
				if( pImageName.equals( "Wall_011_US.png" ) )
				{
					changeSprite( "Wall_011.png" );
				}
				else if( mImageName.equals( "Floor_005_us.png" ) )
				{
					changeSprite( "Floor_005.png" );
				}
				else if( mImageName.equals( "Floor_012_us.png" ) )
				{
					changeSprite( "Floor_012.png" );
				}
			}
						
		}
	}
	
	public void showFacilityUpgrade()
	{
		super.showFacilityUpgrade();
		// Facility 41 uses seats and 42 uses tables, alternating by the parity of mID: id 3 gives
		// 3 % 2 == 1, so Seat_14 or Table_07. A negative id gives -1 and keeps the base sprite.
		if( mUpgradeToFacilityDNAID ==41)
		{
			if( mID%2 == 1 )
			{
				changeSprite( "Seat_14.png" );
			}
			else if( mID%2 ==0 )
			{
				changeSprite( "Seat_01.png" );
			}
		}
		else if( mUpgradeToFacilityDNAID ==42)
		{
			if( mID%2 == 0 )
			{
				changeSprite( "Table_17.png" );
			}
			else if( mID%2 ==1 )
			{
				changeSprite( "Table_07.png" );
			}
		}
	}
}
