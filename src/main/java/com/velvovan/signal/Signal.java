/*
 * Keeps a list of (target, method) listeners and calls each of them on dispatch through
 * reflection. Each listener method receives as many of sender and userInfo as it has parameters.
 * The list is copy-on-write, so listeners can be added or removed while a dispatch is running.
 */
package com.velvovan.signal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Listeners are (target, method) pairs; a method gets (), (sender) or (sender, userInfo) by its parameter count. */
public class Signal
{
    /**
     * Each entry is a two-element array holding the target and then its Method.
     */
    private final List<Object[]> listeners = new CopyOnWriteArrayList<Object[]>();

    public void addListener(Object target, Method method)
    {
        for (Object[] l : listeners)
        {
            // Targets are compared by identity and methods by equals, so the same pair is never
            // stored twice.
            if (l[0] == target && l[1].equals(method)) return;
        }
        listeners.add(new Object[] {target, method});
    }

    public void removeListener(Object target)
    {
        for (Object[] l : listeners)
        {
            // Removing while iterating is allowed here because the copy-on-write iterator walks a
            // snapshot.
            if (l[0] == target) listeners.remove(l);
        }
    }

    public void removeAllListeners()
    {
        listeners.clear();
    }

    public void dispatch(Object sender, Object userInfo)
    {
        // The loop walks a snapshot of the list, so a listener added during dispatch is first
        // called on the next dispatch.
        for (Object[] l : listeners)
        {
            Method m = (Method) l[1];
            int n = m.getParameterTypes().length;
            try
            {
                m.invoke(l[0], n == 0 ? new Object[0] : n == 1 ? new Object[] {sender} : new Object[] {sender, userInfo});
            }
            catch (InvocationTargetException e)
            {
                Throwable t = e.getCause();
                // A listener's own exception is unwrapped and rethrown, so any listeners after it
                // are not called on this dispatch.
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
}
