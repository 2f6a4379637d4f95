/*
 * Which shop panel is open: none, staff, facility or reskin detail.
 */
package com.velvovan.dcgt.stage;

public enum SHOP_STATE
{
    SHOP_NONE,
    SHOP_STAFF,
    SHOP_FACILITY,
    SHOP_RESKIN_DETAIL
}
