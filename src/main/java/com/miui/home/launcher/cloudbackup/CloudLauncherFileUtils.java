/*
 * Copies restored launcher files from content URIs into the app's database and shared-preferences
 * folders, and manages a cache folder where files can be staged first. The shown callers hold
 * launcherProvider.lock around these steps. copyAllFromUris and the finish receiver call
 * prepareRestoreDirs first, which empties the database folder, and then route each file by its
 * extension through copyFromUri. Targets built from file names pass through childFile, so a name
 * can only land directly inside the intended folder.
 */
package com.miui.home.launcher.cloudbackup;

import android.content.Context;
import android.miui.Shell;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.launcher.utils.LauncherUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

import miui.os.FileUtils;

public final class CloudLauncherFileUtils {
    /**
     * Creates the folder on first use and returns the existing one afterwards; it throws only when
     * the folder is missing and can't be created.
     */
    public static File getRestoreTmpDir(Context context) throws IOException {
        File file = new File(context.getCacheDir(), "restore_tmp_launcher_files");
        if (!file.exists() && !file.mkdirs()) {
            throw new IOException("Create restore tmp dir failed.");
        }
        return file;
    }

    // Copies database files into the database folder and xml files into the shared prefs folder
    public static void copyFromUri(Context context, Uri uri) throws IOException {
        String lastPathSegment = uri.getLastPathSegment();
        File file;
        File file2;
        // The extension match ignores case, so "A.DB" counts. A name with neither extension, such
        // as "notes.txt", is skipped without error.
        if ("db".equalsIgnoreCase(FileUtils.getExtension(lastPathSegment))) {
            file = new File(context.getDatabasePath("foo").getParentFile().getCanonicalPath());
            file2 = childFile(file, lastPathSegment);
            copyUriToFile(context, uri, file2);
        }
        if ("xml".equalsIgnoreCase(FileUtils.getExtension(lastPathSegment))) {
            file = new File(LauncherUtils.getSharedPrefsFile(context, "foo").getParentFile().getCanonicalPath());
            file2 = childFile(file, lastPathSegment);
            copyUriToFile(context, uri, file2);
        }
    }

    /**
     * Same containment check as in BackupRestoreHomeService: the name is rejected when it is null
     * or when its canonical parent is not dir.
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

    /**
     * FileOutputStream opens the target without append, so an existing file with that name is
     * replaced by the source's contents.
     */
    public static void copyUriToFile(Context context, Uri uri, File file) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor = null;
        FileInputStream fileInputStream = null;
        FileChannel srcChannel = null;
        FileOutputStream fileOutputStream = null;
        FileChannel dstChannel = null;
        try {
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFileDescriptor == null) {
                throw new IOException("src pfd is null");
            }
            fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
            srcChannel = fileInputStream.getChannel();
            fileOutputStream = new FileOutputStream(file);
            dstChannel = fileOutputStream.getChannel();
            // Copies srcChannel.size() bytes into the target, starting at position 0.
            dstChannel.transferFrom(srcChannel, 0L, srcChannel.size());
            // Files whose name contains "_world_readable_preferences" get a different mode after
            // they are written.
            if (file.getName().contains("_world_readable_preferences")) {
                Shell.chmod(file.getCanonicalPath(), 502);
            }
        } finally {
            // All five resources are closed quietly on both success and failure.
            LauncherUtils2.closeQuietly(srcChannel);
            LauncherUtils2.closeQuietly(dstChannel);
            LauncherUtils2.closeQuietly((Closeable) fileInputStream);
            LauncherUtils2.closeQuietly(fileOutputStream);
            LauncherUtils2.closeQuietly(parcelFileDescriptor);
        }
    }

    public static void copyAllFromUris(Context context, List<Uri> list) throws IOException {
        // The folders are prepared once, before any URI is copied, so the database folder is empty
        // when the first file arrives.
        prepareRestoreDirs(context);
        for (Uri uri : list) {
            Log.d("CloudLauncherFileUtils", "Copy launcher file uri: " + uri);
            copyFromUri(context, uri);
        }
    }

    /**
     * Deletes everything below file recursively but keeps file itself. When listFiles returns
     * null, such as for a plain file, it does nothing.
     */
    public static void deleteContents(File file) {
        File[] listFiles = file.listFiles();
        if (listFiles != null) {
            for (File file2 : listFiles) {
                if (file2.isDirectory()) {
                    deleteContents(file2);
                }
                file2.delete();
            }
        }
    }

    // Empties the database folder and makes sure the shared prefs folder exists
    static void prepareRestoreDirs(Context context) throws IOException {
        File file = new File(context.getDatabasePath("foo").getParentFile().getCanonicalPath());
        if (!file.exists() && !file.mkdirs()) {
            throw new IOException("Fail to create database folder");
        }
        // Every existing database file is removed. The preferences folder is not emptied, so
        // restored xml files replace same-named ones and any others remain.
        deleteContents(file);
        file = new File(LauncherUtils.getSharedPrefsFile(context, "foo").getParentFile().getCanonicalPath());
        if (!file.exists() && !file.mkdirs()) {
            throw new IOException("Fail to create sp folder");
        }
        // Only the preferences folder's mode is changed here, after it is known to exist.
        Shell.chmod(file.getCanonicalPath(), 493);
    }
}
