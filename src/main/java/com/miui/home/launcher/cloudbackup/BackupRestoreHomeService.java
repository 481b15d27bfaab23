/*
 * Serves a bound binder through which a backup client pulls the launcher's database and preference
 * files as read-only descriptors, and pushes restored files back as URIs. Both calls first check
 * LauncherUtils2.canBackupRestore(). Both also hold launcherProvider.lock while they touch the
 * app's data folders. The restore path depends on the installed cloud backup package's
 * versionCode. It either stages files in a cache folder for CloudRestoreFinishReceiver to apply
 * later, or copies them into place at once and then kills the process so the launcher starts again
 * from them.
 */
package com.miui.home.launcher.cloudbackup;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.miui.Shell;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.util.Log;

import com.mi.android.globallaunches.commonlib.util.LocaleContextUtils;
import com.miui.home.launcher.LauncherDatabaseConfig;
import com.miui.home.launcher.LauncherProvider;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.launcher.utils.LauncherUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BackupRestoreHomeService extends Service {
    /**
     * One stub instance implements both calls, and onBind hands this same object to every client.
     */
    private IBackupRestoreHome.Stub binder = new IBackupRestoreHome.Stub() {
        @Override
        public final List<Bundle> getBackupFiles() {
            if (!LauncherUtils2.canBackupRestore()) {
                return null;
            }
            LauncherProvider launcherProvider = MainApplication.getDelegate(BackupRestoreHomeService.this).launcherProvider;
            if (launcherProvider == null) {
                Log.e("BackupRestoreHome", "launcherProvider is null");
                return null;
            } else if (!launcherProvider.databaseHelper.databaseCreated) {
                Log.e("BackupRestoreHome", "launcherProvider is null");
                return null;
            } else {
                Context context = LocaleContextUtils.wrapContext(BackupRestoreHomeService.this);
                List<Bundle> backupFileList = new ArrayList();
                // Holding the provider's lock keeps any code synchronized on the same lock from
                // changing these files while they are prepared and opened.
                synchronized (launcherProvider.lock) {
                    // Runs inside the lock and before any file is opened, so the opened
                    // descriptors reflect the prepared state.
                    LauncherUtils2.prepareForBackup(context);
                    try {
                        // getDatabasePath("foo") only locates the app's database folder; no file
                        // with that placeholder name is opened.
                        File file = new File(BackupRestoreHomeService.this.getDatabasePath("foo").getParentFile().getCanonicalPath(), LauncherDatabaseConfig.getDatabaseName());
                        Shell.chmod(file.getCanonicalPath(), 0660);
                        backupFileList.add(BackupRestoreHomeService.copyFiles(file));
                        // apps_data.db is optional and is added only when it exists.
                        File file2 = new File(BackupRestoreHomeService.this.getDatabasePath("foo").getParentFile().getCanonicalPath(), "apps_data.db");
                        if (file2.exists()) {
                            Shell.chmod(file2.getCanonicalPath(), 0660);
                            backupFileList.add(BackupRestoreHomeService.copyFiles(file2));
                        }
                        // Every entry of the shared-preferences folder is added, with no filter on
                        // name or type; the folder is located with a placeholder name, as above.
                        File[] listFiles = new File(LauncherUtils.getSharedPrefsFile(context, "foo").getParentFile().getCanonicalPath()).listFiles();
                        for (File file3 : listFiles) {
                            file2 = file3;
                            Shell.chmod(file2.getCanonicalPath(), 0660);
                            backupFileList.add(BackupRestoreHomeService.copyFiles(file2));
                        }
                    } catch (IOException e) {
                        // Any IOException discards the partial list and returns null instead of a
                        // shorter list.
                        Log.e("BackupRestoreHome", "IOException when backup home files", e);
                        return null;
                    }
                }
                // The list order is the main database, then apps_data.db if present, then the
                // preference files in listFiles order.
                return backupFileList;
            }
        }

        @Override
        public final boolean restoreFiles(List<Uri> list) {
            if (!LauncherUtils2.canBackupRestore()) {
                return false;
            }
            Context context = LocaleContextUtils.wrapContext(BackupRestoreHomeService.this);
            int versionCode;
            try {
                // The cloud backup package's versionCode picks the path. For example, 1050 both
                // stages and restores at once, 1200 only stages, and 900 only restores at once. If
                // that package is not installed, the call returns false before any file is
                // touched.
                versionCode = context.getPackageManager().getPackageInfo("com.miui.cloudbackup", 0).versionCode;
            } catch (PackageManager.NameNotFoundException unused) {
                return false;
            }
            // Stage the restored files in a temporary folder
            if (versionCode >= 1010) {
                try {
                    File restoreTmpDir = CloudLauncherFileUtils.getRestoreTmpDir(context);
                    // Old staged files are removed, so the receiver later applies only this call's
                    // files.
                    CloudLauncherFileUtils.deleteContents(restoreTmpDir);
                    for (Uri uri : list) {
                        // Each target must resolve directly inside the stage folder; a last
                        // segment that escapes it makes childFile throw, which aborts the whole
                        // restore.
                        CloudLauncherFileUtils.copyUriToFile(context, uri, childFile(restoreTmpDir, uri.getLastPathSegment()));
                    }
                } catch (IOException e) {
                    Log.e("BackupRestoreHome", "IOException when copy home file to tmp dir", e);
                    return false;
                }
            }
            // Older cloud backup versions get the files restored right away
            if (versionCode < 1100) {
                LauncherProvider launcherProvider = MainApplication.getDelegate(context).launcherProvider;
                if (launcherProvider == null) {
                    Log.e("BackupRestoreHome", "launcherProvider is null");
                    return false;
                }
                synchronized (launcherProvider.lock) {
                    try {
                        // copyAllFromUris empties the database folder before copying. An
                        // IOException returns false and leaves the process running.
                        CloudLauncherFileUtils.copyAllFromUris(context, list);
                    } catch (IOException th) {
                        Log.e("BackupRestoreHome", "IOException when restore home file", th);
                        return false;
                    }
                }
                // Ends this process once the files are in place, so the launcher next starts from
                // the restored files.
                Process.killProcess(Process.myPid());
            }
            // On the stage-only path (versionCode 1100 or above), true means the files were
            // staged, not applied.
            return true;
        }
    };

    /**
     * Returns dir/name only when the canonical parent of that file is dir's canonical form. For
     * example, "a.db" passes, while "../a.db" or "sub/a.db" throw.
     */
    private static File childFile(File dir, String name) throws IOException {
        if (name == null) {
            throw new IOException("File name is null");
        }
        File child = new File(dir, name);
        if (!dir.getCanonicalFile().equals(child.getCanonicalFile().getParentFile())) {
            throw new IOException("Invalid file name: " + name);
        }
        return child;
    }

    // Wraps a read-only descriptor of the file in a bundle, keyed by the file's name
    private static Bundle copyFiles(File file) throws FileNotFoundException {
        Bundle bundle = new Bundle();
        String absolutePath = file.getAbsolutePath();
        if (absolutePath == null || absolutePath.length() == 0) {
            absolutePath = "";
        } else {
            // Keeps only the part after the last separator, so ".../databases/x.db" becomes
            // "x.db", which the client receives as fileName.
            int lastIndexOf = absolutePath.lastIndexOf(File.separatorChar);
            if (lastIndexOf >= 0) {
                absolutePath = absolutePath.substring(lastIndexOf + 1);
            }
        }
        // open throws FileNotFoundException when the file can't be opened; getBackupFiles catches
        // it as an IOException.
        ParcelFileDescriptor open = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        if (open == null) {
            Log.e("BackupRestoreHome", "parcelFileDescriptor of " + absolutePath + " is null");
        } else {
            // The client reads these two keys back from each bundle.
            bundle.putString("fileName", absolutePath);
            bundle.putParcelable("parcelFileDescriptor", open);
        }
        return bundle;
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context so the service runs with the context LocaleContextUtils supplies.
        super.attachBaseContext(LocaleContextUtils.wrapContext(context));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }
}
