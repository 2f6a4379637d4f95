package com.velvovan.iPhoneToAndroid;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A String-keyed dictionary; getData reads a slash path ("DNADict/3/level/2/pic") through nested containers. */
public class NSDictionary
{
    protected final Map<String, Object> map = Collections.synchronizedMap(new LinkedHashMap<String, Object>());

    public static NSDictionary dictionaryWithObject(String key, Object value)
    {
        NSDictionary d = new NSMutableDictionary();
        d.setObjectForKey(value, key);
        return d;
    }

    /** Reads an XML property list whose root is a dict: dict and array come back mutable, numbers and booleans as NSNumber. */
    public static NSMutableDictionary dictionaryWithContentsOfStream(InputStream in) throws Exception
    {
        XmlPullParser p = Xml.newPullParser();
        p.setInput(in, null);
        while (p.next() != XmlPullParser.START_TAG || !p.getName().equals("dict"))
        {
            if (p.getEventType() == XmlPullParser.END_DOCUMENT) throw new IllegalArgumentException("no dict in plist");
        }
        return (NSMutableDictionary) readValue(p);
    }

    /** The value whose start tag the parser is on; leaves it on the matching end tag. */
    private static Object readValue(XmlPullParser p) throws Exception
    {
        String tag = p.getName();
        if (tag.equals("dict"))
        {
            NSMutableDictionary d = new NSMutableDictionary();
            String key = null;
            while (p.nextTag() == XmlPullParser.START_TAG)
            {
                if (p.getName().equals("key")) key = p.nextText();
                else d.setObject(readValue(p), key);
            }
            return d;
        }
        if (tag.equals("array"))
        {
            NSMutableArray a = new NSMutableArray();
            while (p.nextTag() == XmlPullParser.START_TAG) a.addObject(readValue(p));
            return a;
        }
        if (tag.equals("true") || tag.equals("false"))
        {
            p.nextTag();
            return NSNumber.numberWithBoolean(tag.equals("true"));
        }
        String text = p.nextText();
        if (tag.equals("integer") || tag.equals("real")) return new NSNumber(Double.parseDouble(text.trim()));
        return text;
    }

    public Object getData(String path)
    {
        Object o = this;
        for (String part : path.split("/"))
        {
            if (o instanceof NSDictionary) o = ((NSDictionary) o).objectForKey(part);
            else if (o instanceof NSArray && part.matches("\\d+") && Integer.parseInt(part) < ((NSArray) o).count())
                o = ((NSArray) o).objectAtIndex(Integer.parseInt(part));
            else return null;
        }
        return o;
    }

    /** The number at path; a string that holds a number (as the game stores some ids) counts as one. */
    public NSNumber getNSNumber(String path)
    {
        Object o = getData(path);
        if (o instanceof String && ((String) o).matches("-?\\d+(\\.\\d+)?")) {
            return NSNumber.numberWithDouble(Double.parseDouble((String) o));
        }
        return o instanceof NSNumber ? (NSNumber) o : null;
    }

    public Object objectForKey(String key)
    {
        return map.get(key);
    }

    public Object objectForKey(String key, Object defaultValue)
    {
        Object o = map.get(key);
        return o != null ? o : defaultValue;
    }

    /** Sets the value for the key; null removes it. */
    public void setObjectForKey(Object value, String key)
    {
        if (value == null) map.remove(key);
        else map.put(key, value);
    }

    public NSArray allKeys()
    {
        NSMutableArray a = new NSMutableArray();
        synchronized (map)
        {
            for (String k : map.keySet()) a.addObject(k);
        }
        return a;
    }

    public int count()
    {
        return map.size();
    }

    @Override
    public String toString()
    {
        return map.toString();
    }
}
