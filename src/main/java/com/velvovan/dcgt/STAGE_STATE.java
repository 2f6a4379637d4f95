/*
 * Four stage phases, declared as prepare, playing, ending, result.
 */
package com.velvovan.dcgt;

public enum STAGE_STATE {
	STAGE_PREPARE,
	STAGE_PLAYING,
	STAGE_ENDING,
	STAGE_RESULT
}
