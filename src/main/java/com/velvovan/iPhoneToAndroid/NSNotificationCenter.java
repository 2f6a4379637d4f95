/*
 * One shared center keeps a list of registrations, each pairing a weakly held observer with a
 * notification name, a method name and an optional sender filter. postNotification walks the list
 * in registration order, prunes entries whose observer was collected, and calls the named method
 * by reflection on each match. The list is copy-on-write, so an observer may add or remove
 * registrations from inside a callback without disturbing the walk in progress.
 */
package com.velvovan.iPhoneToAndroid;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Posts notifications to observers by method name: selector(NSNotification) if the observer has it,
 * else selector(). Observers are held weakly; a post runs the observers on the posting thread.
 */
public class NSNotificationCenter
{
    private static final NSNotificationCenter shared = new NSNotificationCenter();

    private static class Observer
    {
        /**
         * Held weakly so that registering does not keep the observer alive; once it is collected,
         * its entry is dropped at the next post.
         */
        WeakReference<Object> target;
        String name, selector;
        Object sender;
    }

    private final List<Observer> observers = new CopyOnWriteArrayList<Observer>();

    public static NSNotificationCenter defaultCenter()
    {
        return shared;
    }

    /** sender null: notifications from any sender. */
    public void addObserver(Object observer, String name, String selector, Object sender)
    {
        Observer o = new Observer();
        o.target = new WeakReference<Object>(observer);
        o.name = name;
        o.selector = selector;
        o.sender = sender;
        observers.add(o);
    }

    /** Drops every registration of the observer. */
    public void removeObserver(Object observer)
    {
        for (Observer o : observers)
        {
            // Compared by identity, so an equal but distinct object is not removed. Removing from
            // the copy-on-write list is allowed while iterating its snapshot.
            if (o.target.get() == observer) observers.remove(o);
        }
    }

    public void postNotification(String name, Object sender, Object userInfo)
    {
        NSNotification n = new NSNotification(userInfo);
        for (Observer o : observers)
        {
            Object target = o.target.get();
            if (target == null)
            {
                observers.remove(o);
                continue;
            }
            // The name must match by equals, and a registered sender must be the very same object
            // as the poster.
            if (!o.name.equals(name) || (o.sender != null && o.sender != sender)) continue;
            Method m = findMethod(target.getClass(), o.selector, NSNotification.class);
            Object[] args = {n};
            if (m == null)
            {
                m = findMethod(target.getClass(), o.selector);
                args = new Object[0];
            }
            if (m == null)
            {
                Log.w("NSNotificationCenter", target.getClass().getName() + " has no method " + o.selector + " for " + name);
                continue;
            }
            try
            {
                m.invoke(target, args);
            }
            catch (InvocationTargetException e)
            {
                // An exception thrown by the observer is rethrown unwrapped where possible, which
                // ends this post before later observers are called.
                Throwable t = e.getCause();
                if (t instanceof RuntimeException) throw (RuntimeException) t;
                if (t instanceof Error) throw (Error) t;
                throw new RuntimeException(t);
            }
            catch (IllegalAccessException e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    /** A method of the class or a superclass, whatever its visibility. */
    static Method findMethod(Class<?> c, String name, Class<?>... params)
    {
        for (; c != null; c = c.getSuperclass())
        {
            try
            {
                // getDeclaredMethod needs the exact parameter types, so a method taking Object
                // instead of NSNotification is not found by the first lookup.
                Method m = c.getDeclaredMethod(name, params);
                m.setAccessible(true);
                return m;
            }
            catch (NoSuchMethodException e)
            {
                // try the superclass
            }
        }
        return null;
    }
}
