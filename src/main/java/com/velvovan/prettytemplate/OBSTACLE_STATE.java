/*
 * Two plain constants with no fields or behaviour of their own.
 */
package com.velvovan.prettytemplate;

public enum OBSTACLE_STATE
{
    OBSTACLE_NORMAL,
    OBSTACLE_SHOWING_FACILITY_UPGRADE
}
