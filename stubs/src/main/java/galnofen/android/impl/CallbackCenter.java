// Stand-in for the bundled SDK's core: fans each callback call out to the game's listeners and the plugins.
package galnofen.android.impl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import galnofen.android.Callback;
import galnofen.android.impl.util.Logger;

import org.json.JSONObject;

public class CallbackCenter {

    private static final Logger LOGGER = new Logger(CallbackCenter.class);
    private final List<Object> defaultChannel = new CopyOnWriteArrayList<Object>();
    private final List<Object> systemChannel = new CopyOnWriteArrayList<Object>();
    private final Map<String, Callback> stored = new ConcurrentHashMap<String, Callback>();
    private final AtomicInteger keys = new AtomicInteger();

    public void add(Callback... callbacks) {
        defaultChannel.addAll(Arrays.asList(callbacks));
    }

    void addSystem(Object plugin) {
        systemChannel.add(plugin);
    }

    public <T extends Callback> T getCallback(Class<T> c) {
        return fanOut(c, null, true, true);
    }

    public <T extends Callback> T getCallbackOnDefaultAndSystemChannel(Class<T> c, T callback, boolean alsoInvokeCallbackCenter) {
        return fanOut(c, callback, alsoInvokeCallbackCenter, alsoInvokeCallbackCenter);
    }

    public <T> T getSystemCallback(Class<T> c) {
        return fanOut(c, null, false, true);
    }

    public StoredCallback storeCallback(Callback callback) {
        String key = "cb" + keys.incrementAndGet();
        stored.put(key, callback);
        return new StoredCallback(key);
    }

    public Callback takeStoredCallback(JSONObject cargo) {
        return cargo == null || !cargo.has(StoredCallback.KEY) ? null : stored.remove(cargo.optString(StoredCallback.KEY));
    }

    // Listeners are looked up at each call, so ones added later are reached too; one failing listener
    // does not stop the others.
    private <T> T fanOut(final Class<T> c, final Object own, final boolean withGame, final boolean withPlugins) {
        return c.cast(Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] { c }, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                if (m.getDeclaringClass() == Object.class) {
                    return m.invoke(this, args);
                }
                List<Object> targets = new ArrayList<Object>();
                if (own != null) {
                    targets.add(own);
                }
                List<Object> registered = new ArrayList<Object>();
                if (withGame) {
                    registered.addAll(defaultChannel);
                }
                if (withPlugins) {
                    registered.addAll(systemChannel);
                }
                for (Object target : registered) {
                    if (c.isInstance(target) && !targets.contains(target)) {
                        targets.add(target);
                    }
                }
                boolean result = false;
                for (Object target : targets) {
                    try {
                        result |= Boolean.TRUE.equals(m.invoke(target, args));
                    } catch (InvocationTargetException e) {
                        LOGGER.e(c.getSimpleName() + "." + m.getName() + " failed in " + target.getClass().getName(), e.getCause());
                    }
                }
                return m.getReturnType() == boolean.class ? result : null;
            }
        }));
    }
}
