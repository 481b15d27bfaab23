/*
 * Keeps the launcher's current-wallpaper string, moves prefixed files between directories and
 * queries activities for a given user. Below API 21 the wallpaper string lives in PreferenceUtils
 * under the same key. From API 21 on, getCurrentWallpaperInfo and updateCurrentWallpaperInfo go
 * through a content provider at a caller-given URI, using a package context created for the owner
 * user, so both run as that user. File moves rely on listFilesOrEmpty, so a missing directory
 * counts as empty.
 */
package com.miui.launcher.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.FileUtils;
import android.os.UserHandle;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;

public class PortableUtilsInRom {
    public static final String PREF_KEY_CURRENT_WALLPAPER_INFO = "currentWallpaperInfo";
    private static final File[] EMPTY = new File[0];
    private static final String TAG = "PortableUtilsInRom";

    public static String getCurrentWallpaperInfo(Context context, String uri) {
        String wallpaperInfo = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Returns "" when nothing is stored, while the provider path below returns null when
            // it fails, so callers may see either for no value.
            return PreferenceUtils.getString(context, "currentWallpaperInfo", "");
        }
        Cursor cursor = null;
        try {
            Context createPackageContextAsUser = context.createPackageContextAsUser(context.getPackageName(), 2, UserHandle.OWNER);
            ContentResolver contentResolverForUser = createPackageContextAsUser.getContentResolver();
            // uri is the provider URI; only the first column of the first row is read.
            cursor = contentResolverForUser.query(Uri.parse(uri), new String[]{"currentWallpaperInfo"}, null, null, null);
            if (cursor != null) {
                // The result of moveToFirst is not checked: on an empty cursor getString throws,
                // the catch closes the cursor and null is returned.
                cursor.moveToFirst();
                wallpaperInfo = cursor.getString(0);
                if (cursor != null) {
                    cursor.close();
                }
                return wallpaperInfo;
            }
            if (cursor != null) {
                cursor.close();
            }
            return null;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    public static File[] listFilesOrEmpty(File file, FilenameFilter filenameFilter) {
        if (file == null) {
            return EMPTY;
        }
        File[] listFiles = file.listFiles(filenameFilter);
        return listFiles != null ? listFiles : EMPTY;
    }

    /**
     * Moves every file in fileDir whose name starts with prefix by copying it, copying its
     * permissions, then deleting the source. Returns the number moved, 0 when none match, or -1
     * once any file fails. Later files are still tried but the count stays -1, so three files with
     * the second failing give -1 even though two moved.
     */
    public static int moveFiles(File fileDir, File fileDest, final String prefix) {
        int movedCount = 0;
        for (File file : listFilesOrEmpty(fileDir, new FilenameFilter() {
            @Override
            public final boolean accept(File file, String name) {
                return name.startsWith(prefix);
            }
        })) {
            File targetFile = new File(fileDest, file.getName());
            try {
                FileUtils.copyFileOrThrow(file, targetFile);
                FileUtils.copyPermissions(file, targetFile);
                // A source that cannot be deleted counts as a failure even though its copy already
                // exists in fileDest.
                if (file.delete()) {
                    if (movedCount != -1) {
                        movedCount++;
                    }
                } else {
                    throw new IOException("Failed to clean up ".concat(String.valueOf(file)));
                }
            } catch (IOException e) {
                Log.w("PortableUtilsInRom", "Failed to migrate " + file + ": " + e);
                movedCount = -1;
            }
        }
        return movedCount;
    }

    public static List<ResolveInfo> queryIntentActivitiesAsUser(Context context, Intent intent, int flags, int userId) {
        return context.getPackageManager().queryIntentActivitiesAsUser(intent, flags, userId);
    }

    /**
     * value is the value and uri the provider URI; failures are only printed, so the caller cannot
     * tell whether the update happened.
     */
    public static void updateCurrentWallpaperInfo(Context context, String value, String uri) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            PreferenceUtils.putString(context, "currentWallpaperInfo", value);
            return;
        }
        try {
            ContentResolver contentResolverForUser = context.createPackageContextAsUser(context.getPackageName(), 2, UserHandle.OWNER).getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put("currentWallpaperInfo", value);
            contentResolverForUser.update(Uri.parse(uri), contentValues, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
