/*
 * Every write goes through buildTag, which joins the shared prefix and the caller's tag with a
 * hyphen, and the many aliases (verbose, debug, log, logError and the rest) forward to v, d, i, w
 * and e. Its only state is two volatile statics, so init and the enable and disable switches take
 * effect for all threads and every subclass at once, and lines logged after a later init carry the
 * new prefix.
 */
package com.miui.zeus.logger;

import android.content.Context;
import android.util.Log;

/**
 * Log facade of the ad modules. The other logger names of these modules (Logger, LogUtils,
 * ZeusLogger, Logger2 ...) extend this class and share its switch. Debug and verbose lines are
 * written only while debug logging is on; info, warn and error lines always.
 */
public class MLog {
    /**
     * Default prefix until init supplies one; a null prefix passed to init keeps the current
     * value.
     */
    private static volatile String prefix = "ZEUS";
    /**
     * Debug output starts off, so v and d write nothing until one of the enable methods runs.
     */
    private static volatile boolean debugOn = false;

    /**
     * Sets the tag prefix, e.g. "MEDIATION" gives tags such as "MEDIATION-MiAdManager".
     */
    public static void init(Context context, String tagPrefix) {
        if (tagPrefix != null) {
            prefix = tagPrefix;
        }
    }

    public static String buildTag(String tag) {
        return prefix + "-" + tag;
    }

    /**
     * Same result as buildTag, e.g. prefix "ZEUS" and tag "Ad" give "ZEUS-Ad".
     */
    public static String formatTag(String tag) {
        return buildTag(tag);
    }

    public static void enable() {
        debugOn = true;
    }

    public static void disable() {
        debugOn = false;
    }

    /**
     * enableLog and enableDebug are aliases of enable; there is no separate switch for info, warn
     * or error lines.
     */
    public static void enableLog() {
        enable();
    }

    public static void disableLog() {
        disable();
    }

    public static void enableDebug() {
        enable();
    }

    public static void disableDebug() {
        disable();
    }

    public static void v(String tag, String msg) {
        if (debugOn) {
            Log.v(buildTag(tag), msg);
        }
    }

    public static void d(String tag, String msg) {
        if (debugOn) {
            Log.d(buildTag(tag), msg);
        }
    }

    public static void d(String tag, String msg, Throwable t) {
        if (debugOn) {
            Log.d(buildTag(tag), msg, t);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(buildTag(tag), msg);
    }

    public static void w(String tag, String msg) {
        Log.w(buildTag(tag), msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        Log.w(buildTag(tag), msg, t);
    }

    public static void e(String tag, String msg) {
        Log.e(buildTag(tag), msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(buildTag(tag), msg, t);
    }

    public static void verbose(String tag, String msg) {
        v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable t) {
        d(tag, msg, t);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable t) {
        w(tag, msg, t);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        e(tag, msg, t);
    }

    /**
     * With a message alone log writes at info level, but with a Throwable it writes at warn level.
     */
    public static void log(String tag, String msg) {
        i(tag, msg);
    }

    public static void log(String tag, String msg, Throwable t) {
        w(tag, msg, t);
    }

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        i(tag, msg);
    }

    public static void logWarning(String tag, String msg) {
        w(tag, msg);
    }

    public static void logError(String tag, String msg, Throwable t) {
        e(tag, msg, t);
    }

    public static void logException(String tag, String msg, Throwable t) {
        e(tag, msg, t);
    }
}
