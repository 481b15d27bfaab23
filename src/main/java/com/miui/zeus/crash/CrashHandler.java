/*
 * Captures uncaught exceptions for a named module, reports qualifying ones to CrashMonitorService
 * and then hands the crash on or ends the process. The single instance is configured through the
 * ConfigBuilder calls. start must run after GlobalHolder2 is initialised, because it opens a
 * PreferenceStore; it installs this object as the default handler and keeps the previous one. On a
 * crash, uncaughtException logs a header, and handleCrash decides whether to report and whether
 * the process may be killed.
 */
package com.miui.zeus.crash;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.common.CollectionUtils2;
import com.miui.zeus.common.PreferenceStore;
import com.miui.zeus.common.android.AndroidUtils;
import com.miui.zeus.logger.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class CrashHandler implements ConfigBuilder, Thread.UncaughtExceptionHandler {
    private static CrashHandler INSTANCE = new CrashHandler();
    private Context context;
    private boolean killProcessOnCrash;
    private PreferenceStore crashInfoStore;
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Keywords gathered from every setWhitelist call; duplicates collapse, and an empty set means
     * every crash is reported.
     */
    private Set<String> filterKeywords = Collections.synchronizedSet(new HashSet<>());
    private boolean debugMode;
    private String moduleName;
    private boolean initialized;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable th) {
        String threadName = thread.getName();
        if (!TextUtils.isEmpty(threadName)) {
            // Digits are masked so thread names group together, e.g. pool-3-thread-12 becomes
            // pool-X-thread-X.
            threadName = thread.getName().replaceAll("[0-9]+", "X");
        }
        String header = "Module[" + moduleName + "] Process[" + AndroidUtils.getProcessName(context)
                + "] Thread[" + threadName + "] Debug[" + AndroidUtils.isDebug() + "]";
        final String tag = "ZEUS-FATAL-EXCEPTION: " + header;
        Logger.error("CrashMonitor", tag, th);
        int myPid = android.os.Process.myPid();
        // killProcessOnCrash is only ever set to false, so this is false and the crash goes to the
        // previous handler, or the process is killed if there is none.
        boolean shouldKillSelf = this.handleCrash(th) && this.killProcessOnCrash;
        if (shouldKillSelf) {
            Logger.warn("CrashMonitor", tag + ", KILL SELF!!!");
            android.os.Process.killProcess(myPid);
            System.exit(0);
        } else if (this.defaultHandler != null) {
            Logger.warn("CrashMonitor", tag + ", HANDLE WITH DEFAULT HANDLER: " + this.defaultHandler + "!!!");
            this.defaultHandler.uncaughtException(thread, th);
        } else {
            Logger.warn("CrashMonitor", tag + ", ERROR STATE: NO DEFAULT HANDLER, KILL SELF!!!");
            android.os.Process.killProcess(myPid);
            System.exit(0);
        }
    }

    @Override
    public void start(Context context, String moduleName) {
        // Only the first successful start takes effect, and the app's own ":crash" process is
        // skipped so the monitor does not watch itself.
        if (initialized) {
            return;
        }
        String currentProcessName = AndroidUtils.getProcessName(context);
        String crashProcessName = context.getPackageName() + ":crash";
        if (TextUtils.equals(crashProcessName, currentProcessName)) {
            Logger.debug("CrashMonitor", "Skip monitor itself process");
            return;
        }
        if (context == null) {
            throw new IllegalArgumentException("context can not null");
        }
        if (TextUtils.isEmpty(moduleName)) {
            throw new IllegalArgumentException("moduleName can not null");
        }
        this.context = context;
        initialized = true;
        this.moduleName = moduleName;
        this.crashInfoStore = new PreferenceStore("zeus_crash_info");
        // The previous handler is kept so crashes are still passed on to it after being recorded.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public ConfigBuilder setEnabled(boolean enabled) {
        this.debugMode = enabled;
        return this;
    }

    @Override
    public ConfigBuilder setWhitelist(List<String> keywords) {
        if (!CollectionUtils2.isEmpty(keywords)) {
            this.filterKeywords.addAll(keywords);
        }
        return this;
    }

    @Override
    public ConfigBuilder build() {
        killProcessOnCrash = false;
        return this;
    }


    private void reportCrash(String exception) {
        incrementCrashCount();
        CrashMonitorService.start(context, debugMode, exception, moduleName);
    }

    /**
     * Returns true only when the crash was reported outside debug mode; debug reports and
     * unreported crashes return false.
     */
    private boolean handleCrash(Throwable tr) {
        if (tr == null || this.context == null) {
            Logger.warn("CrashMonitor", "tr or context is null");
            return false;
        }

        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        tr.printStackTrace(printWriter);
        printWriter.flush();
        String exception = stringWriter.toString();
        if (TextUtils.isEmpty(exception)) {
            return false;
        }
        // Once the app's BuildConfig reports debug, debugMode stays true for later crashes.
        debugMode = debugMode || AndroidUtils.isDebug();
        if (debugMode) {
            reportCrash(exception);
            return false;
        }
        // With keyword com.miui.zeus, for example, only traces containing that text get past the
        // loop below.
        if (CollectionUtils2.isEmpty(this.filterKeywords)) {
            reportCrash(exception);
            return true;
        }
        // Only crashes whose stack trace contains a whitelisted keyword are reported
        boolean found = false;
        for (String keyWord : this.filterKeywords) {
            if (exception.contains(keyWord)) {
                found = true;
                break;
            }
        }
        if (!found) {
            return false;
        }
        reportCrash(exception);
        return true;
    }

    private void incrementCrashCount() {
        // Locks on the store so concurrent crashes on different threads do not lose an increment;
        // an absent key counts from 0.
        synchronized (this.crashInfoStore) {
            this.crashInfoStore.putInt("key_crash_num", this.crashInfoStore.getInt("key_crash_num") + 1);
        }
    }
}
