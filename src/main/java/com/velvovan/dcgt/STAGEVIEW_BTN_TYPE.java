/*
 * The two stage view buttons: map and OK.
 */
package com.velvovan.dcgt;

public enum STAGEVIEW_BTN_TYPE {
	STAGEVIEW_BTN_MAP,
	STAGEVIEW_BTN_OK
}
