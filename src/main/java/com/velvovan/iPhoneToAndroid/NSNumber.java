/*
 * An immutable numeric value: every factory widens to double and each getter converts back.
 */
package com.velvovan.iPhoneToAndroid;

/** A number (or a boolean, as 1/0) kept as a double, so long millisecond times stay exact. */
public class NSNumber
{
    private final double value;

    public NSNumber(double value)
    {
        this.value = value;
    }

    public static NSNumber numberWithInt(int v)
    {
        return new NSNumber(v);
    }

    public static NSNumber numberWithFloat(float v)
    {
        return new NSNumber(v);
    }

    public static NSNumber numberWithDouble(double v)
    {
        return new NSNumber(v);
    }

    public static NSNumber numberWithBoolean(boolean v)
    {
        return new NSNumber(v ? 1 : 0);
    }

    public int intValue()
    {
        // The cast truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
        return (int) value;
    }

    public float floatValue()
    {
        return (float) value;
    }

    public double doubleValue()
    {
        return value;
    }

    public boolean boolValue()
    {
        return value != 0;
    }

    @Override
    public String toString()
    {
        // Whole values below 1e15 print without a fraction, so 3.0 prints as "3". Others use
        // Double.toString, so 2.5 prints as "2.5" and 1e15 as "1.0E15".
        return value == Math.rint(value) && Math.abs(value) < 1e15 ? Long.toString((long) value) : Double.toString(value);
    }
}
