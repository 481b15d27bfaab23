/*
 * Runs on the IntentService worker thread to turn one reported stack trace into an analytics event
 * and, in debug mode, an appended record in a crash file. start packs the trace, debug flag and
 * module name into extras that onHandleIntent reads back under the same keys. In debug mode the
 * trace also shows as a long toast on the main thread. The file goes to external storage when
 * writing is permitted and storage is mounted, otherwise to the app's files directory, opened to
 * all users.
 */
package com.miui.zeus.crash;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.miui.zeus.common.GlobalHolder2;
import com.miui.zeus.common.android.AndroidUtils;
import com.miui.zeus.common.android.SystemPropertyUtils;
import com.miui.zeus.logger.Logger;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.CustomAction;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Date;

public class CrashMonitorService extends IntentService {

    private Handler handler;

    public CrashMonitorService() {
        super("CrashMonitorService");
        // Main-thread handler from GlobalHolder2, needed because the Toast must be shown from the
        // main looper.
        this.handler = GlobalHolder2.getMainHandler();
    }

    public static void start(Context applicationContext, boolean enabled, String exception, String moduleName) {
        // Only logs when the context, trace or module name is missing, so no service starts for an
        // incomplete report.
        if (applicationContext == null || TextUtils.isEmpty(exception) || TextUtils.isEmpty(moduleName)) {
            Logger.warn("CrashMonitorService", "start error, param is null");
            return;
        }
        Intent intent = new Intent(applicationContext, CrashMonitorService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("exception", exception);
        intent.putExtra("debug", enabled);
        intent.putExtra("moduleName", moduleName);
        applicationContext.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialises the shared holder in the service's own process so later application-context
        // lookups there do not throw.
        GlobalHolder2.init(this);
        Logger.debug("CrashMonitorService", "onCreate");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String exception = intent.getStringExtra("exception");
        boolean enabled = intent.getBooleanExtra("debug", false);
        if (enabled) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Toast.makeText(CrashMonitorService.this, exception, Toast.LENGTH_LONG).show();
                }
            });
        }
        Logger.warn("CrashMonitorService", exception);
        // The shared helper's debug flag follows each intent; it controls analytics debug output
        // and whether a file is written.
        CrashFileHelper.getInstance().debug = enabled;
        CrashFileHelper helper = CrashFileHelper.getInstance();
        String moduleName = intent.getStringExtra("moduleName");
        // IntentService delivers intents on a worker thread; this guards the blocking work below
        // from running on the main thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException("Should not run on main thread.");
        }
        if (TextUtils.isEmpty(exception)) {
            return;
        }
        // The analytics event is sent whether or not debug is on; only the file write below
        // depends on it.
        CustomAction action = Actions.newCustomAction();
        action.addParam("exception", exception);
        action.addParam("version", AndroidUtils.getVersionCode(helper.context));
        action.addParam("package_name", helper.context.getPackageName());
        action.addParam("time", System.currentTimeMillis());
        action.addParam("sha1", helper.getApkSha1());
        action.addParam("miui_name", SystemPropertyUtils.get("ro.miui.ui.version.name", "UNKNOWN"));
        action.addParam("module_name", moduleName);
        action.addParam("debug", "" + AndroidUtils.isDebug());
        Analytics analytics = Analytics.getInstance(helper.context);
        analytics.setDebugOn(helper.debug);
        analytics.getTracker("systemadsolution_crash").track("com.miui.systemAdSolution", action);
        if (helper.context == null || TextUtils.isEmpty(exception)) {
            return;
        }
        // Crash files are only written in debug mode
        if (!helper.debug) {
            return;
        }
        // A result of 0 is PackageManager.PERMISSION_GRANTED.
        boolean hasPermission = helper.context.getPackageManager()
                .checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", helper.context.getPackageName()) == 0;
        boolean mounted = "mounted".equals(Environment.getExternalStorageState());
        File dir;
        if (hasPermission && mounted) {
            // External path is zeus/monitor/crash/<package>/ under the storage root, e.g.
            // zeus/monitor/crash/com.example.app/.
            StringBuffer path = new StringBuffer().append("zeus/monitor/crash/").append(helper.context.getPackageName())
                    .append("/");
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), path.toString());
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } else {
            dir = new File(helper.context.getFilesDir(), "zeus/monitor/crash/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Makes the internal directory readable and searchable by all users so the records can
            // be read from outside the app.
            dir.setReadable(true, false);
            dir.setExecutable(true, false);
            helper.worldReadable = true;
        }
        // The name comes from the helper's date format, so reports made while the formatted date
        // is unchanged go to one file.
        String fileName = helper.dateFormat.format(new Date());
        File crashFile = new File(dir, fileName);
        helper.rotateFile(dir, fileName, crashFile);
        helper.keepRecentFiles(dir);
        // For internal storage the file itself is also made world-readable, matching its
        // directory.
        if (helper.worldReadable && crashFile.exists()) {
            crashFile.setReadable(true, false);
        }
        // Each record lists the same fields as the analytics event, followed by a dashed separator
        // line.
        StringBuffer buffer = new StringBuffer();
        CrashFileHelper.appendField(buffer, "exception", exception);
        CrashFileHelper.appendField(buffer, "version", Integer.valueOf(AndroidUtils.getVersionCode(helper.context)));
        CrashFileHelper.appendField(buffer, "package_name", helper.context.getPackageName());
        CrashFileHelper.appendField(buffer, "time", Long.valueOf(System.currentTimeMillis()));
        CrashFileHelper.appendField(buffer, "sha1", helper.getApkSha1());
        CrashFileHelper.appendField(buffer, "miui_name", SystemPropertyUtils.get("ro.miui.ui.version.name", "UNKNOWN"));
        CrashFileHelper.appendField(buffer, "module_name", moduleName);
        CrashFileHelper.appendField(buffer, "debug", Boolean.valueOf(AndroidUtils.isDebug()));
        buffer.append("----------------------------------------------\n");
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(crashFile, "rw");
            // Seeking to the end appends, keeping earlier records in the same file.
            file.seek(file.length());
            // getBytes uses the platform default charset.
            file.write(buffer.toString().getBytes());
        } catch (Exception e) {
            Logger.error("CrashMonitorRecorder", "saveCrash", e);
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (Exception e) {
                    Logger.error("CrashMonitorRecorder", "saveCrash close", e);
                }
            }
        }
    }
}
