/*
 * Builds instances by name with three ways to pick the constructor: no arguments, fitting the
 * given argument values, or exact parameter types. Each way resolves the class through resolve and
 * builds through create. Every failure is logged and returned as null rather than thrown.
 */
package com.velvovan.iPhoneToAndroid;

import android.util.Log;

import com.velvovan.dcgt.GameSetting;

import java.lang.reflect.Constructor;

/**
 * Creates objects by class name, preferring the game's own subclass: for "a.b.Name" it tries
 * GameSetting.CLASS_PREFIX + "Name" first, then "a.b.Name". Returns null when nothing can be made.
 */
public class AutoClass
{
    public static Object newInstance(String fqcn)
    {
        return newInstance(fqcn, new Object[0]);
    }

    /** Uses the first public constructor whose parameters accept the arguments. */
    public static Object newInstance(String fqcn, Object... args)
    {
        Class<?> c = resolve(fqcn);
        if (c == null) return null;
        // getConstructors gives no fixed order, so when several constructors fit, which one runs
        // is not pinned down.
        for (Constructor<?> k : c.getConstructors())
        {
            Class<?>[] types = k.getParameterTypes();
            if (types.length != args.length) continue;
            boolean fits = true;
            for (int i = 0; i < types.length && fits; i++) fits = accepts(types[i], args[i]);
            if (fits) return create(k, args);
        }
        Log.e("AutoClass", "no constructor of " + c.getName() + " takes " + args.length + " such arguments");
        return null;
    }

    public static Object newInstance(String fqcn, Class<?>[] types, Object[] args)
    {
        Class<?> c = resolve(fqcn);
        try
        {
            // c is checked before getConstructor is reached, so the catch below only runs with a
            // resolved class.
            return c == null ? null : create(c.getConstructor(types), args);
        }
        catch (NoSuchMethodException e)
        {
            Log.e("AutoClass", "no such constructor of " + c.getName(), e);
            return null;
        }
    }

    private static Class<?> resolve(String fqcn)
    {
        // The simple name is the text after the last dot: "a.b.Name" gives "Name", and a name with
        // no dot is passed whole.
        Class<?> c = GameSetting.getClassByName(fqcn.substring(fqcn.lastIndexOf('.') + 1), fqcn);
        if (c == null) Log.e("AutoClass", "no class for " + fqcn);
        return c;
    }

    private static boolean accepts(Class<?> type, Object arg)
    {
        if (arg == null) return !type.isPrimitive();
        // Primitive parameters are boxed so isInstance can test them. There is no widening, so an
        // Integer does not fit a long parameter, and short, byte and char parameters never fit a
        // non-null argument.
        if (type == int.class) type = Integer.class;
        else if (type == float.class) type = Float.class;
        else if (type == double.class) type = Double.class;
        else if (type == long.class) type = Long.class;
        else if (type == boolean.class) type = Boolean.class;
        return type.isInstance(arg);
    }

    private static Object create(Constructor<?> k, Object[] args)
    {
        try
        {
            return k.newInstance(args);
        }
        catch (Exception e)
        {
            Log.e("AutoClass", "cannot create " + k.getDeclaringClass().getName(), e);
            return null;
        }
    }
}
