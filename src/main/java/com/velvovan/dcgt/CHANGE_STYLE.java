/*
 * Two change directions, up and down, with no further data.
 */
package com.velvovan.dcgt;

public enum CHANGE_STYLE {
	CHANGE_STYLE_UP,
	CHANGE_STYLE_DOWN
}
