package com.velvovan.dcgt.gamesystem;

import android.content.Context;
import android.content.res.Configuration;

import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * Screen and unit helpers. The UI is laid out in a 480x320 design space (XIB points), drawn with SD art
 * (480x320) or, when HD art is shipped under image/hd and the screen is large enough, HD art
 * (DEFINED_HD_WIDTH x DEFINED_HD_HEIGHT). One map unit is 1/32 of the design height (10 SD points).
 */
public class GameUnit {
	public enum ScaleType {
		FIT_OUTSIDE_FULL_SCREEN,
		STRETCH_TO_FULL_SCREEN,
		SCREEN_HEIGHT_SCALE
	}

	public static CGSize UNIT_SIZE = CGSize.make(10, 10);
	private static float screenW = 480, screenH = 320;
	private static boolean usingHD, usingLD;

	/** The larger side is taken as the width: the game runs in landscape. */
	public static void setDeviceScreenSize(int w, int h) {
		screenW = Math.max(w, h);
		screenH = Math.min(w, h);
		usingLD = GameSetting.DETECT_LD && screenH < 320;
		usingHD = false;
		if (GameSetting.DETECT_HD && GameSetting.USING_HD_ASSETS && screenH >= GameSetting.DEFINED_HD_HEIGHT) {
			try {
				Object res = DCProfileManager.sharedManager().getSystemProfile().dict().getData("RESOLUTION_KEY");
				String[] hd = GameSetting.getContext().getAssets().list("image/hd");
				usingHD = !"SD".equals(res) && hd != null && hd.length > 0;
			} catch (Exception e) {
				usingHD = false;
			}
		}
		float u = getImageScale().height * designSize().height / 32f;
		UNIT_SIZE = CGSize.make(u, u);
	}

	public static CGSize getDeviceScreenSize() {
		return CGSize.make(screenW, screenH);
	}

	private static CGSize designSize() {
		if (usingHD) return CGSize.make(GameSetting.DEFINED_HD_WIDTH, GameSetting.DEFINED_HD_HEIGHT);
		if (usingLD) return CGSize.make(320, 240);
		return CGSize.make(480, 320);
	}

	/** Uniform scale from the art's design size to the screen (the smaller of the two ratios). */
	public static CGSize getImageScale() {
		CGSize d = designSize();
		float s = Math.min(screenW / d.width, screenH / d.height);
		return CGSize.make(s, s);
	}

	public static float getDPIScale() {
		Context c = GameSetting.getContext();
		return c == null ? 1f : c.getResources().getDisplayMetrics().density;
	}

	public static boolean isUsingHD() {
		return usingHD;
	}

	public static boolean isUsingLD() {
		return usingLD;
	}

	public static boolean isSmallDevice() {
		Context c = GameSetting.getContext();
		return c == null || (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				<= Configuration.SCREENLAYOUT_SIZE_NORMAL;
	}

	private static CGPoint origin() {
		CGSize d = designSize();
		float s = getImageScale().width;
		return CGPoint.ccp((screenW - s * d.width) / 2f, (screenH - s * d.height) / 2f);
	}

	public static CGPoint pixelFromUnit(CGPoint unit) {
		CGPoint o = origin();
		return CGPoint.ccp(o.x + unit.x * UNIT_SIZE.width, o.y + unit.y * UNIT_SIZE.height);
	}

	public static CGPoint unitFromPixel(CGPoint px) {
		CGPoint o = origin();
		return CGPoint.ccp((px.x - o.x) / UNIT_SIZE.width, (px.y - o.y) / UNIT_SIZE.height);
	}

	/** An SD design length in the pixels of the art in use. */
	public static float pixelHeightFromSDScale(float sd) {
		return sd * designSize().height / 320f;
	}

	public static float pixelLengthFromUnitLength(float u) {
		return u * UNIT_SIZE.height;
	}

	/** A 480x320 layout point (y down from the top) to screen coordinates (y up), design area centred. */
	public static CGPoint posFromXIB(float x, float y) {
		CGSize d = designSize();
		float s = getImageScale().width;
		CGPoint o = origin();
		return CGPoint.ccp(o.x + x * d.width / 480f * s, screenH - o.y - y * d.height / 320f * s);
	}

	public static void scale(CCNode node, ScaleType type) {
		CGSize c = node.getContentSize();
		if (c.width <= 0 || c.height <= 0) return;
		switch (type) {
		case FIT_OUTSIDE_FULL_SCREEN:
			node.setScale(Math.max(screenW / c.width, screenH / c.height));
			break;
		case STRETCH_TO_FULL_SCREEN:
			node.setScaleX(screenW / c.width);
			node.setScaleY(screenH / c.height);
			break;
		case SCREEN_HEIGHT_SCALE:
			node.setScale(screenH / designSize().height);
			break;
		}
	}
}
