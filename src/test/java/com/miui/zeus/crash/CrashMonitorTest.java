/*
 * Checks the default uncaught-exception handler that the SDK's init installs. When it gets a
 * throwable whose top frame is in an ad package, it starts CrashMonitorService with the exception
 * text and raises the stored crash count by one. crashCount reads that count straight from the
 * preferences XML of the first context, so pending writes are flushed first.
 */
package com.miui.zeus.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.QueuedWork;
import android.content.Intent;

import com.miui.zeus.common.GlobalHolder2;

import com.xiaomi.miglobaladsdk.AdHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashMonitorTest {
    /**
     * key_crash_num as written to the preferences file of the context the monitor started with
     * (the first one of this process).
     */
    private static int crashCount() throws Exception {
        // Blocks until pending SharedPreferences apply() writes reach disk; without it the XML
        // could still hold the old count.
        QueuedWork.waitToFinish();
        File file = new File(GlobalHolder2.getAppContext().getDataDir(), "shared_prefs/zeus_crash_info.xml");
        Matcher count = Pattern.compile("name=\"key_crash_num\" value=\"(\\d+)\"")
                .matcher(file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "");
        // A missing file and a missing entry both count as 0, as before the first crash.
        return count.find() ? Integer.parseInt(count.group(1)) : 0;
    }

    @Test
    public void aCrashInAdCodeStartsTheCrashService() throws Exception {
        // the SDK's init starts the monitor for the ad packages
        Application app = AdHost.start();
        // Read after start, so this is the crash monitor and not the fallback handler that AdHost
        // may install.
        Thread.UncaughtExceptionHandler monitor = Thread.getDefaultUncaughtExceptionHandler();
        int before = crashCount();
        RuntimeException crash = new RuntimeException("broken ad");
        // The only frame is a class in the SDK's nativead package, which makes this a crash in ad
        // code.
        crash.setStackTrace(new StackTraceElement[]{
                new StackTraceElement("com.xiaomi.miglobaladsdk.nativead.NativeAd2", "onClick", "NativeAd2.java", 1)});

        // Called directly rather than by throwing on a thread, so the test keeps running and can
        // inspect what happened.
        monitor.uncaughtException(Thread.currentThread(), crash);

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(CrashMonitorService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getStringExtra("exception").contains("broken ad"));
        // Exactly one more, e.g. 2 before gives 3 after.
        assertEquals(before + 1, crashCount());
    }
}
