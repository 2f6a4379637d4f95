/*
 * Adds setObject, which works as setObjectForKey, so a null value removes the key.
 */
package com.velvovan.iPhoneToAndroid;

public class NSMutableDictionary extends NSDictionary
{
    public static NSMutableDictionary dictionaryWithCapacity(int capacity)
    {
        return new NSMutableDictionary();
    }

    public void setObject(Object value, String key)
    {
        setObjectForKey(value, key);
    }
}
