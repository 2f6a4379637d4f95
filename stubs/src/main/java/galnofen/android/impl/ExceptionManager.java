// Stand-in for the bundled SDK's core: builds SDK exceptions by class, with registered messages per error code.
package galnofen.android.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.GalnofenException;

public class ExceptionManager {

    private static final Map<Class<?>, String> messages = new ConcurrentHashMap<Class<?>, String>();

    public static <T extends GalnofenException> T newException(Class<T> c, Object... args) {
        String message = null;
        Throwable cause = null;
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                cause = (Throwable) arg;
            } else if (arg != null) {
                message = arg.toString();
            }
        }
        if (message == null) {
            message = cause != null ? cause.toString() : messages.containsKey(c) ? messages.get(c) : c.getSimpleName();
        }
        try {
            T e = c.getConstructor(String.class).newInstance(message);
            if (cause != null) {
                e.initCause(cause);
            }
            return e;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + c.getName(), e);
        }
    }

    public static <T extends GalnofenException> T wrapException(Class<T> c, Throwable t) {
        return newException(c, t);
    }

    public static void register(String code, String message, Class<? extends GalnofenException> c) {
        messages.put(c, code + ": " + message);
    }
}
