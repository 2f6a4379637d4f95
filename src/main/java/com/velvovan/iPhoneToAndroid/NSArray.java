/*
 * An ordered list of any objects, read-only through its own methods, which subclasses change
 * through the protected list. objectAtIndex throws for an index outside 0 to count() - 1.
 */
package com.velvovan.iPhoneToAndroid;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NSArray implements Iterable<Object>
{
    protected final List<Object> list = new ArrayList<Object>();

    public int count()
    {
        return list.size();
    }

    public Object objectAtIndex(int i)
    {
        return list.get(i);
    }

    @Override
    public Iterator<Object> iterator()
    {
        return list.iterator();
    }

    @Override
    public String toString()
    {
        return list.toString();
    }
}
