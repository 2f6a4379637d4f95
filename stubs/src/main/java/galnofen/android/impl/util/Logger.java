// Stand-in for the bundled SDK's core: the SDK's log, on android.util.Log (debug and verbose only with Galnofen.DEBUG).
package galnofen.android.impl.util;

import android.util.Log;

import galnofen.android.Galnofen;

public class Logger {

    /** Ordered: a level after Debug is more verbose. */
    public enum LogLevel {
        None, Error, Warn, Info, Debug, Verbose
    }

    private final String tag;

    public Logger(Class<?> c) {
        this(c, null);
    }

    public Logger(Class<?> c, String tag) {
        this.tag = "Galnofen." + (tag != null ? tag : c.getSimpleName());
    }

    public static Logger getLogger(Class<?> c, String tag) {
        return new Logger(c, tag);
    }

    /** The named level, else Debug with Galnofen.DEBUG and Info without. */
    public static LogLevel levelOf(String name) {
        for (LogLevel level : LogLevel.values()) {
            if (level.name().equalsIgnoreCase(name)) {
                return level;
            }
        }
        return Galnofen.DEBUG ? LogLevel.Debug : LogLevel.Info;
    }

    public void v(String format, Object... args) {
        log(Log.VERBOSE, format, args, null);
    }

    public void d(String format, Object... args) {
        log(Log.DEBUG, format, args, null);
    }

    public void i(String format, Object... args) {
        log(Log.INFO, format, args, null);
    }

    public void w(String format, Object... args) {
        log(Log.WARN, format, args, null);
    }

    public void e(String format, Object... args) {
        log(Log.ERROR, format, args, null);
    }

    public void d(Throwable t) {
        log(Log.DEBUG, String.valueOf(t), null, t);
    }

    public void w(Throwable t) {
        log(Log.WARN, String.valueOf(t), null, t);
    }

    public void e(Throwable t) {
        log(Log.ERROR, String.valueOf(t), null, t);
    }

    public void d(String message, Throwable t) {
        log(Log.DEBUG, message, null, t);
    }

    public void i(String message, Throwable t) {
        log(Log.INFO, message, null, t);
    }

    public void w(String message, Throwable t) {
        log(Log.WARN, message, null, t);
    }

    public void e(String message, Throwable t) {
        log(Log.ERROR, message, null, t);
    }

    private void log(int priority, String format, Object[] args, Throwable t) {
        if (priority < Log.INFO && !Galnofen.DEBUG) {
            return;
        }
        String message = args == null || args.length == 0 ? format : String.format(format, args);
        Log.println(priority, tag, t == null ? message : message + "\n" + Log.getStackTraceString(t));
    }
}
