/*
 * Shop skin that, on US builds only, renames the wall image and two floor images to their US
 * variants right after the base constructor fills them in; the wall also gets a US shop icon.
 */
package com.sd.google.helloKittyCafe;

import com.velvovan.prettytemplate.PrettySkin;

public class FruitPrettySkin extends PrettySkin {
	public FruitPrettySkin()
	{
		super();
	}
	
	public FruitPrettySkin( String category,int type,int dnaID )
	{
		super( category,type,dnaID );
		if (FruitGameSetting.getBuildLiscense().equals("US") ){
			{
				if( mImageName.equals("Wall_011.png") )
				{
					mImageName = "Wall_011_US.png";
					mShopIconName = "wall_11_US.png";
				}
				else if( mImageName.equals( "Floor_005.png" ) )
				{
					mImageName = "Floor_005_us.png";
				}
				else if( mImageName.equals( "Floor_012.png" ) )
				{
					mImageName = "Floor_012_us.png";
				}
			}
		}
	}

}
