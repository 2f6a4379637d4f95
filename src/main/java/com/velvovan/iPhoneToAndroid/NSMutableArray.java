/*
 * Adds the changing operations to NSArray, each applied directly to the shared list.
 */
package com.velvovan.iPhoneToAndroid;

public class NSMutableArray extends NSArray
{
    public static NSMutableArray array()
    {
        return new NSMutableArray();
    }

    public void addObject(Object o)
    {
        list.add(o);
    }

    public void insertObject(Object o, int index)
    {
        list.add(index, o);
    }

    public void removeObjectAtIndex(int index)
    {
        list.remove(index);
    }

    public void removeLastObject()
    {
        // On an empty array this does nothing instead of throwing.
        if (!list.isEmpty()) list.remove(list.size() - 1);
    }

    public void removeAllObjects()
    {
        list.clear();
    }
}
