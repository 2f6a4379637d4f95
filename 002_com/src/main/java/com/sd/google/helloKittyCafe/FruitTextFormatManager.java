/*
 * Builds the game's table of named text styles on top of the base TextFormatManager and hands out
 * copies of them by key. initDefaultTextFormat first lets the superclass fill the shared
 * _textFormatHashMap. It then restyles four inherited entries in place and registers a long run of
 * new TextFormat objects, each with a font file, alignment, size and RGB color, and sometimes a
 * box size or word wrap. Most sizes are picked once from GameUnit.isUsingHD(), so the table
 * reflects the display mode at the time it is built. getTextFormat later reads that same map, so
 * it works only for keys placed there by this method or the superclass.
 */
package com.sd.google.helloKittyCafe;

import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * Keys are plain strings, so renaming a key here breaks any lookup that still passes the old name.
 */
public class FruitTextFormatManager extends TextFormatManager
{

	/**
	 * Order inside matters: inherited entries are edited before new ones are added. A put with a
	 * key the superclass already registered replaces that entry outright rather than merging
	 * fields into it.
	 */
	@Override
	public void initDefaultTextFormat() 
	{
		// Must run first: the lines below call get on TITLE, LOADING_TEXT, BUTTON_LABEL and
		// DAILY_REWARDS_BTN_LBL and dereference the result. If the superclass did not register
		// those keys, this method stops with a NullPointerException.
		super.initDefaultTextFormat();
		
		// One local variable is reused for every entry, but each block assigns it a fresh
		// TextFormat before filling it, so no two keys share the same object.
		TextFormat tf = null;
		// Read once, so every size below is chosen against the same mode. Switching HD after this
		// call leaves the table with the old sizes until initDefaultTextFormat runs again.
		boolean isHD = GameUnit.isUsingHD();
		
		// These edits change the stored objects in place, so only the named fields change and
		// everything else the superclass set on these four styles is kept.
		_textFormatHashMap.get ( "TITLE" ).fontFile = "Chalkboard.ttc";
		_textFormatHashMap.get ( "TITLE" ).color = ccColor3B.ccc3 ( 204, 51, 102 );
		_textFormatHashMap.get ( "LOADING_TEXT" ).fontFile = "Chalkboard.ttc";
		_textFormatHashMap.get ( "BUTTON_LABEL" ).fontFile = "Chalkboard.ttc";
		// The inherited button label becomes 30 in HD and 18 otherwise, not an exact doubling like
		// most sizes below.
		_textFormatHashMap.get ( "BUTTON_LABEL" ).fontSize = isHD ? 30 : 18;
		_textFormatHashMap.get ( "DAILY_REWARDS_BTN_LBL" ).fontFile = "arialbold.ttf";
		_textFormatHashMap.get ( "DAILY_REWARDS_BTN_LBL" ).color = ccColor3B.ccc3 ( 144, 0, 93 );
		
		// Each new style sets only the fields listed in its block; any field not assigned keeps
		// whatever TextFormat's constructor gives it.
		tf = new TextFormat ();
		tf.fontFile         = "arialbold.ttf";
		tf.dimensions           = CGSize.make ( 0, 0 ) ;
		tf.alignment            = CCLabel.TextAlignment.CENTER;
		// Sizes follow the pattern isHD ? hdSize : standardSize. Here it is 48 against 36, so HD
		// text is one third larger rather than double.
		tf.fontSize             = isHD?48:36;
		tf.color                = ccColor3B.ccc3 ( 231, 63, 138 );
		_textFormatHashMap.put ( "PURCHASE_ITEM_TITLE", tf );
		
		tf = new TextFormat ();
		tf.fontFile         = "arialbold.ttf";
		tf.alignment            = CCLabel.TextAlignment.LEFT;
		// Width 200 gives the name the same box width as PURCHASE_ITEM_DESC and REWARD_CELL_18.
		tf.dimensions           = CGSize.make ( 200, 0 );
		tf.fontSize             = isHD?56:28;
		tf.color                = ccColor3B.ccc3 ( 168, 42, 120 );
		_textFormatHashMap.put ( "PURCHASE_ITEM_NAME", tf );
		
		tf = new TextFormat ();
		tf.fontFile         = "helvetica";
		tf.dimensions           = CGSize.make ( 200, 0 );
		tf.alignment            = CCLabel.TextAlignment.LEFT;
		tf.fontSize             = isHD?32:16;
		tf.color                = ccColor3B.ccc3 ( 168, 42, 120 );
		// Word wrap is turned on for only three styles in this method: this one, HELP_DESC and
		// NATIVE_ADS_TITLE.
		tf.wordWrap				= true;
		_textFormatHashMap.put ( "PURCHASE_ITEM_DESC", tf );
		
		tf = new TextFormat ();
		tf.fontFile         = "Chalkboard.ttc";
		tf.alignment            = CCLabel.TextAlignment.CENTER;
		tf.dimensions           = CGSize.make ( 200, 0 );
		tf.fontSize             = isHD?36:18;
		tf.color                = ccColor3B.ccc3 ( 221, 188, 203 );
		// This is the typical doubling case: 36 in HD and 18 otherwise, matching the 18 in the key
		// name. REWARD_CELL_18_W differs from this style only in color and in having no
		// dimensions.
		_textFormatHashMap.put ( "REWARD_CELL_18", tf );
		
		tf = new TextFormat ();
		tf.fontFile        		= "arialbold.ttf";
		tf.alignment            = CCLabel.TextAlignment.LEFT;
		tf.fontSize             = isHD?40:20;
		tf.color                = ccColor3B.ccWHITE;
		// Cost, menu button, report info and ready button labels share one pattern of arial bold,
		// left-aligned and white. Only PURCHASE_ITEM_COST is larger, at 40 against 20, while the
		// other three use 36 and 18.
		_textFormatHashMap.put ( "PURCHASE_ITEM_COST", tf );
		
		tf = new TextFormat ();
		tf.fontFile        		= "arialbold.ttf";
		tf.alignment            = CCLabel.TextAlignment.LEFT;
		tf.fontSize             = isHD?36:18;
		tf.color                = ccColor3B.ccWHITE;
		_textFormatHashMap.put ( "MENU_BUTTON_LABEL", tf );
		
		tf = new TextFormat ();
		tf.fontFile        		= "arialbold.ttf";
		tf.alignment            = CCLabel.TextAlignment.CENTER;
		tf.fontSize             = isHD?24:12;
		tf.color                = ccColor3B.ccc3 ( 144, 0, 93 );
		_textFormatHashMap.put ( "PERIODIC_REWARDS_TIMER", tf );
		
		tf = new TextFormat ();
		tf.fontFile        		= "Chalkboard.ttc";
		tf.alignment            = CCLabel.TextAlignment.CENTER;
		tf.fontSize             = isHD?36:18;
		tf.color                = ccColor3B.ccc3 ( 241, 49, 120 );
		_textFormatHashMap.put ( "REWARD_CELL_18_W", tf );
		
		tf = new TextFormat ();
		tf.fontFile        		= "Chalkboard.ttc";
		tf.alignment            = CCLabel.TextAlignment.CENTER;
		tf.fontSize             = isHD?36:18;
		tf.color                = ccColor3B.ccWHITE;
		_textFormatHashMap.put ( "TIMELBL_32_W", tf );
		
		tf = new TextFormat ();
		tf.fontFile        		= "helvetica";
		tf.alignment            = CCLabel.TextAlignment.LEFT;
		tf.fontSize             = isHD?28:14;
		tf.color                = ccColor3B.ccc3 ( 22, 93, 88 );
		_textFormatHashMap.put ( "MENU_PROFILE_LABEL", tf );
		
		tf = new TextFormat ();
		tf.fontFile        		= "Chalkboard.ttc";
		tf.alignment            = CCLabel.TextAlignment.CENTER;
		tf.fontSize             = isHD?28:14;
		tf.color                = ccColor3B.ccc3 ( 241, 49, 120 );
		_textFormatHashMap.put ( "REWARD_CELL_14_W", tf );
		
		tf = new TextFormat ();
		tf.fontFile        		= "Chalkboard.ttc";
		tf.alignment            = CCLabel.TextAlignment.CENTER;
		tf.fontSize             = isHD?28:14;
		tf.color                = ccColor3B.ccWHITE;
		_textFormatHashMap.put ( "REWARD_BTN_WHITE", tf );
		
		tf = new TextFormat ();
		tf.fontFile        		= "Chalkboard.ttc";
		tf.alignment            = CCLabel.TextAlignment.CENTER;
		tf.fontSize             = isHD?30:18;
		tf.color                = ccColor3B.ccWHITE;
		// Same as REWARD_BTN_WHITE except for the size, which is 30 in HD and 18 otherwise instead
		// of 28 and 14.
		_textFormatHashMap.put ( "REWARD_BTN_WHITE_REWARDSBTN", tf );
		
		tf = new TextFormat ();
		tf.fontFile             = "arialbold.ttf";
		tf.alignment            = CCLabel.TextAlignment.CENTER;
		tf.fontSize             = isHD?32:16;
		tf.color                = ccColor3B.ccWHITE;
		_textFormatHashMap.put ( "IN_APP_PURCHASE_ITEM_LABEL", tf );
		
		tf = new TextFormat ();
		tf.fontFile             = "arialbold.ttf";
		tf.alignment            = CCLabel.TextAlignment.CENTER;
		tf.fontSize             = isHD?28:14;
		tf.color                = ccColor3B.ccWHITE;
		_textFormatHashMap.put ( "IN_APP_PURCHASE_QUANTITY_LABEL", tf );
		
		tf = new TextFormat ();
		tf.fontFile             = "arialbold.ttf";
		tf.alignment            = CCLabel.TextAlignment.CENTER;
		tf.fontSize             = isHD?24:12;
		tf.color                = ccColor3B.ccc3(145, 48, 58);
		_textFormatHashMap.put ( "IN_APP_PURCHASE_PRICE_LABEL", tf );
		
		tf = new TextFormat ();
		tf.fontFile             = "arialbold.ttf";
		tf.alignment            = CCLabel.TextAlignment.LEFT;
		tf.fontSize             = isHD?60:30;
		tf.color                = ccColor3B.ccWHITE;
		_textFormatHashMap.put ( "IN_APP_PURCHASE_POINT_LABEL", tf );
		
		tf = new TextFormat ();
		tf.fontFile        		= "arialbold.ttf";
		tf.alignment            = CCLabel.TextAlignment.LEFT;
		tf.fontSize             = isHD?36:18;
		tf.color                = ccColor3B.ccWHITE;
		_textFormatHashMap.put ( "REPORT_INFO", tf );
		
		tf = new TextFormat ();
		tf.fontFile        		= "arialbold.ttf";
		tf.alignment            = CCLabel.TextAlignment.LEFT;
		tf.fontSize             = isHD?36:18;
		tf.color                = ccColor3B.ccWHITE;
		_textFormatHashMap.put ( "READY_BUTTON_LABEL", tf );
		
		tf = new TextFormat ();
		tf.fontFile             = "Chalkboard.ttc";
		tf.dimensions           = CGSize.make ( 0, 0 );
		tf.alignment            = CCLabel.TextAlignment.CENTER;
		// 36 in HD and 24 otherwise, a ratio of 1.5 rather than 2.
		tf.fontSize             = isHD?36:24;
		tf.color                = ccColor3B.ccc3 ( 204, 51, 102 );
		_textFormatHashMap.put ( "REPORT_NEXTLV", tf );
		
		tf = new TextFormat ();
		tf.fontFile             = "Chalkboard.ttc";
		tf.dimensions           = CGSize.make ( 0, 0 );
		tf.alignment            = CCLabel.TextAlignment.CENTER;
		// There is no isHD check, so this title is 36 in both modes. The same holds for the fixed
		// sizes of MENU_BAR_FONT (24), MENU_BAR_FONT_LV (30) and the two native ad styles (18 and
		// 14).
		tf.fontSize             = 36;
		tf.color                = ccColor3B.ccc3 ( 204, 51, 102 );
		_textFormatHashMap.put ( "REWARDS_TITLE", tf );
		
		tf = new TextFormat ();
		tf.fontFile             = "arialbold.ttf";
		tf.dimensions           = CGSize.make ( 0, 0 );
		tf.alignment            = CCLabel.TextAlignment.CENTER;
		tf.fontSize             = isHD?48:36;
		tf.color                = ccColor3B.ccWHITE;
		_textFormatHashMap.put ( "INPUT_AMOUNT", tf );
		
		tf = new TextFormat ();
		tf.fontFile             = "arialbold.ttf";
		tf.dimensions           = CGSize.make ( 0, 0 );
		tf.alignment            = CCLabel.TextAlignment.CENTER;
		// REPORT_TITLE and TRANSFER_TITLE hold identical settings, 45 in HD and 32 otherwise. Each
		// has its own object, so editing one leaves the other unchanged.
		tf.fontSize             = isHD?45:32;
		tf.color                = ccColor3B.ccc3 ( 231, 63, 138 );
		_textFormatHashMap.put ( "REPORT_TITLE", tf );
		
		tf = new TextFormat ();
		tf.fontFile             = "arialbold.ttf";
		tf.dimensions           = CGSize.make ( 0, 0 );
		tf.alignment            = CCLabel.TextAlignment.CENTER;
		tf.fontSize             = isHD?45:32;
		tf.color                = ccColor3B.ccc3 ( 231, 63, 138 );
		_textFormatHashMap.put ( "TRANSFER_TITLE", tf );
		
		tf = new TextFormat ();
		tf.fontFile             = "Chalkboard.ttc";
		tf.dimensions           = CGSize.make ( 0, 0 );
		tf.alignment            = CCLabel.TextAlignment.CENTER;
		tf.fontSize             = isHD?28:14;
		tf.color                = ccColor3B.ccWHITE;
		_textFormatHashMap.put ( "REWARD_CELL_14", tf );
		
		tf = new TextFormat ();
		tf.fontFile             = "arialbold.ttf";
		tf.dimensions           = CGSize.make ( 0, 0 );
		tf.alignment            = CCLabel.TextAlignment.CENTER;
		tf.fontSize             = isHD?22:11;
		tf.color                = ccColor3B.ccWHITE;
		// In keys such as ARIAL_BOLD_11, ARIAL_BOLD_14 and ARIAL_BOLD_24, the trailing number is
		// the standard size and the HD size is twice that, 22 here.
		_textFormatHashMap.put ( "ARIAL_BOLD_11", tf );
		
		tf = new TextFormat ();
		tf.fontFile             = "arialbold.ttf";
		tf.dimensions           = CGSize.make ( 0, 0 );
		tf.alignment            = CCLabel.TextAlignment.CENTER;
		tf.fontSize             = isHD?24:12;
		tf.color                = ccColor3B.ccWHITE;
		_textFormatHashMap.put ( "ARIAL_BOLD_12_WHITE", tf );
		
		tf = new TextFormat ();
		tf.fontFile             = "arialbold.ttf";
		tf.dimensions           = CGSize.make ( 0, 0 );
		tf.alignment            = CCLabel.TextAlignment.CENTER;
		tf.fontSize             = isHD?28:14;
		tf.color                = ccColor3B.ccBLACK;
		_textFormatHashMap.put ( "ARIAL_BOLD_14", tf );
		
		tf = new TextFormat ();
		tf.fontFile             = "helvetica";
		tf.dimensions           = CGSize.make ( 0, 0 );
		tf.alignment            = CCLabel.TextAlignment.CENTER;
		tf.fontSize             = 24;
		tf.color                = ccColor3B.ccBLACK;
		_textFormatHashMap.put ( "MENU_BAR_FONT", tf );
		
		tf = new TextFormat ();
		tf.fontFile             = "arialbold.ttf";
		tf.dimensions           = CGSize.make ( 0, 0 );
		tf.alignment            = CCLabel.TextAlignment.CENTER;
		tf.fontSize             = 30;
		tf.color                = ccColor3B.ccWHITE;
		_textFormatHashMap.put ( "MENU_BAR_FONT_LV", tf );
		
		tf = new TextFormat ();
		tf.fontFile             = "arialbold.ttf";
		tf.dimensions           = CGSize.make ( 0, 0 );
		tf.alignment            = CCLabel.TextAlignment.CENTER;
		tf.fontSize             = isHD?48:24;
		tf.color                = ccColor3B.ccBLACK;
		_textFormatHashMap.put ( "ARIAL_BOLD_24", tf );
		
		tf = new TextFormat ();
		tf.fontFile             = "arialbold.ttf";
		tf.dimensions           = CGSize.make ( 0, 0 );
		tf.alignment            = CCLabel.TextAlignment.CENTER;
		tf.fontSize             = isHD?48:24;
		tf.color                = ccColor3B.ccc3 ( 231, 63, 138 );
		_textFormatHashMap.put ( "ARIAL_BOLD_24_TITLE", tf );
		
		tf = new TextFormat ();
		tf.fontFile             = "arialbold.ttf";
		tf.dimensions           = CGSize.make ( 0, 0 );
		tf.alignment            = CCLabel.TextAlignment.LEFT;
		tf.fontSize             = isHD?48:24;
		tf.color                = ccColor3B.ccBLACK;
		// The SKIN_TOTAL pair sets arial bold left-aligned against helvetica right-aligned at the
		// same size, 48 in HD and 24 otherwise. The SKIN_AMOUNT pair below repeats this at 36 and
		// 18.
		_textFormatHashMap.put ( "SKIN_TOTAL_ARIAL_BOLD_24", tf );
		
		tf = new TextFormat ();
		tf.fontFile 			= "helvetica";
		tf.dimensions           = CGSize.make ( 0, 0 );
		tf.alignment            = CCLabel.TextAlignment.RIGHT;
		tf.fontSize             = isHD?48:24;
		tf.color                = ccColor3B.ccBLACK;
		_textFormatHashMap.put ( "SKIN_TOTAL_DEFAULT_24", tf );
		
		tf = new TextFormat ();
		tf.fontFile             = "arialbold.ttf";
		tf.dimensions           = CGSize.make ( 0, 0 );
		tf.alignment            = CCLabel.TextAlignment.CENTER;
		tf.fontSize             = isHD?36:18;
		tf.color                = ccColor3B.ccBLACK;
		_textFormatHashMap.put ( "ARIAL_BOLD_18", tf );
		
		tf = new TextFormat ();
		tf.fontFile             = "helvetica";
		tf.dimensions           = CGSize.make ( 0, 0 );
		tf.alignment            = CCLabel.TextAlignment.CENTER;
		tf.fontSize             = isHD?36:18;
		tf.color                = ccColor3B.ccBLACK;
		_textFormatHashMap.put ( "DEFAULT_18", tf );
		
		
		tf = new TextFormat ();
		tf.fontFile             = "arialbold.ttf";
		tf.dimensions           = CGSize.make ( 0, 0 );
		tf.alignment            = CCLabel.TextAlignment.LEFT;
		tf.fontSize             = isHD?36:18;
		tf.color                = ccColor3B.ccBLACK;
		_textFormatHashMap.put ( "SKIN_AMOUNT_ARIAL_BOLD_18", tf );
		
		tf = new TextFormat ();
		tf.fontFile             = "helvetica";
		tf.dimensions           = CGSize.make ( 0, 0 );
		tf.alignment            = CCLabel.TextAlignment.RIGHT;
		tf.fontSize             = isHD?36:18;
		tf.color                = ccColor3B.ccBLACK;
		_textFormatHashMap.put ( "SKIN_AMOUNT_DEFAULT_18", tf );
		
		
		
		
		tf = new TextFormat ();
		tf.fontFile             = "arialbold.ttf";
		tf.dimensions           = CGSize.make ( 0, 0 );
		tf.alignment            = CCLabel.TextAlignment.CENTER;
		tf.fontSize             = isHD?28:14;
		tf.color                = ccColor3B.ccWHITE;
		_textFormatHashMap.put ( "ARIAL_BOLD_14_WHITE", tf );
		
		tf = new TextFormat ();
		tf.fontFile             = "arialbold.ttf";
		tf.dimensions           = CGSize.make ( 0, 0 );
		tf.alignment            = CCLabel.TextAlignment.CENTER;
		tf.fontSize             = isHD?20:10;
		tf.color                = ccColor3B.ccWHITE;
		_textFormatHashMap.put ( "ARIAL_BOLD_10_WHITE", tf );
		
		tf = new TextFormat ();
		tf.fontFile             = "arialbold.ttf";
		tf.dimensions           = CGSize.make ( 0, 0 );
		tf.alignment            = CCLabel.TextAlignment.CENTER;
		tf.fontSize             = isHD?28:14;
		tf.color                = ccColor3B.ccc3(22, 93, 88);
		_textFormatHashMap.put ( "PURCHASE_BTN_LABEL", tf );
		
		tf = new TextFormat ();
		// HD 28 against standard 24, far from doubling.
        tf.fontFile             = "helvetica";
		tf.dimensions           = CGSize.make ( 0, 0 );
		tf.alignment            = CCLabel.TextAlignment.CENTER;
		tf.wordWrap             = true;
		tf.fontSize             = isHD?28:24;
		tf.color                = ccColor3B.ccWHITE;
		_textFormatHashMap.put ( "HELP_DESC", tf );
		
		//Native Ads Title
		tf = new TextFormat ();			
		// Both native ad styles set fontFile to an empty string, set no dimensions and use fixed
		// sizes with no HD variant.
		tf.fontFile = "";
		tf.alignment = CCLabel.TextAlignment.CENTER;
		tf.fontSize = 18;
		tf.color = ccColor3B.ccBLACK;
		tf.wordWrap = true;
		_textFormatHashMap.put ( "NATIVE_ADS_TITLE", tf );
		
		//Native Ads Call to Action
		tf = new TextFormat ();			
		tf.fontFile = "";
		tf.alignment = CCLabel.TextAlignment.CENTER;
		tf.fontSize = 14;
		tf.color = ccColor3B.ccBLUE;
		_textFormatHashMap.put ( "NATIVE_ADS_CALLTOACTION", tf );
		
	}
	
	/**
	 * Returns a new TextFormat holding eight fields copied from the stored style, so callers can
	 * reassign fields on the result without changing the table. The copy is shallow: dimensions
	 * and color are object references shared with the stored entry. Mutating those objects in
	 * place would therefore alter the style for every later caller.
	 */
	@Override
	public TextFormat getTextFormat(String key)
	{
		TextFormat tf = new TextFormat();
		
		// Each line repeats the map lookup. When a key has no entry, the lookup returns null and
		// the first dereference throws a NullPointerException, so callers must pass a key
		// registered by initDefaultTextFormat or the superclass.
		tf.fontFile = _textFormatHashMap.get(key).fontFile ;
		tf.dimensions= _textFormatHashMap.get(key).dimensions ;
		tf.alignment= _textFormatHashMap.get(key).alignment ;
		tf.wordWrap= _textFormatHashMap.get(key).wordWrap ;
		tf.fontSize= _textFormatHashMap.get(key).fontSize ;
		tf.color= _textFormatHashMap.get(key).color ;
		tf.autoScale= _textFormatHashMap.get(key).autoScale ;
		tf.opacity= _textFormatHashMap.get(key).opacity ;
		
		return tf;
	}

}
