/*
 * Applies launcher files that BackupRestoreHomeService staged, once the cloud backup app
 * broadcasts that restore has finished. onReceive moves the work to an RxJava io thread. There,
 * restoreLauncherFiles rebuilds the database and preference folders from the staged files under
 * launcherProvider.lock, clears the stage, and kills the process so the launcher starts again from
 * them.
 */
package com.miui.home.launcher.cloudbackup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.util.Log;

import com.miui.home.launcher.LauncherProvider;
import com.miui.home.launcher.MainApplication;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

public class CloudRestoreFinishReceiver extends BroadcastReceiver {
    /**
     * The Boolean goes only into the Observable, and subscribe() ignores it; true is returned only
     * when the kill does not end the process first.
     */
    private static Boolean restoreLauncherFiles(Context context) {
        // Set just before the data folders are changed. A failure after that point still kills the
        // process; a failure before it leaves the process alive with nothing altered.
        boolean restoreDirsTouched = false;
        try {
            LauncherProvider launcherProvider = MainApplication.getDelegate(context).launcherProvider;
            if (launcherProvider == null) {
                Log.e("RestoreFinishReceiver", "launcherProvider is null");
                return Boolean.valueOf(false);
            }
            synchronized (launcherProvider.lock) {
                File restoreTmpDir = CloudLauncherFileUtils.getRestoreTmpDir(context);
                File[] listFiles = restoreTmpDir.isDirectory() ? restoreTmpDir.listFiles() : null;
                // A missing or empty stage folder throws here, before any data folder is touched,
                // so the process is not killed.
                if (listFiles == null || listFiles.length == 0) {
                    throw new IOException("Launcher files folder list error.");
                }
                restoreDirsTouched = true;
                CloudLauncherFileUtils.prepareRestoreDirs(context);
                int length = listFiles.length;
                int i = 0;
                while (i < length) {
                    File file = listFiles[i];
                    Log.d("CloudLauncherFileUtils", "Copy launcher file : " + file);
                    // Uri.fromFile yields a URI whose last segment is the file name, so
                    // copyFromUri routes each staged file by the same extension rule.
                    CloudLauncherFileUtils.copyFromUri(context, Uri.fromFile(file));
                    i++;
                }
                // The stage is cleared only after every copy succeeds; on failure the staged files
                // remain.
                CloudLauncherFileUtils.deleteContents(restoreTmpDir);
            }
            Log.d("RestoreFinishReceiver", "Restore finish and kill to reset launcher screen.");
            Process.killProcess(Process.myPid());
        } catch (IOException e) {
            Log.e("RestoreFinishReceiver", "Error occurs restore screen: " + e);
            if (restoreDirsTouched) {
                Process.killProcess(Process.myPid());
            }
            return Boolean.valueOf(false);
        }
        return Boolean.valueOf(true);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if ("com.miui.cloudbackup.action.CLOUD_RESTORE_FINISH".equals(intent.getAction())) {
            // Other actions are ignored. The subscription has no error handler because
            // restoreLauncherFiles catches its IOException itself.
            Observable.fromCallable((Callable<Boolean>) () -> restoreLauncherFiles(context)).subscribeOn(Schedulers.io()).subscribe();
        }
    }
}
