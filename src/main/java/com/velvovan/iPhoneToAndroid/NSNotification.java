/*
 * Holds the userInfo object of one post, for observer methods that take it.
 */
package com.velvovan.iPhoneToAndroid;

public class NSNotification
{
    private final Object userInfo;

    public NSNotification(Object userInfo)
    {
        this.userInfo = userInfo;
    }

    public Object userinfo()
    {
        return userInfo;
    }
}
