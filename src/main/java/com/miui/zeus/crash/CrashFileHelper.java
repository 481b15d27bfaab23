/*
 * Helpers for the crash recorder's files, shared through a lazily created singleton that takes the
 * application context from GlobalHolder2. They cap a folder at 30 files by deleting the oldest
 * ones. They move a file aside under a numbered name once it reaches 1 MB. They also compute the
 * SHA-1 of the app's installed package file as lowercase hex and cache it.
 */
package com.miui.zeus.crash;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.common.GlobalHolder2;
import com.miui.zeus.columbus.util.IoUtils;
import com.miui.zeus.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

class CrashFileHelper {
    /**
     * Volatile, with a second check inside the lock, so concurrent first callers share one
     * instance.
     */
    private static volatile CrashFileHelper instance;
    DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    Context context;
    boolean debug;
    boolean worldReadable;
    private String apkSha1;

    private CrashFileHelper() {
        context = GlobalHolder2.getAppContext();
    }

    public static CrashFileHelper getInstance() {
        if (instance == null) {
            synchronized (CrashFileHelper.class) {
                if (instance == null) {
                    instance = new CrashFileHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Writes one "field:value" line. The value goes through String.valueOf, so a null value prints
     * as "null".
     */
    static void appendField(StringBuffer buffer, String field, Object value) {
        buffer.append(field).append(":")
                .append(value).append("\n");
    }

    // Keeps only the 30 most recently modified files in the folder.
    final void keepRecentFiles(File file) {
        final int maxCnt = 30;
        File[] files = file.listFiles();
        if (files.length > maxCnt) {
            // Sorted newest first, so indexes from 30 upward hold the oldest files. With 35 files,
            // the five least recently modified are deleted.
            Arrays.sort(files, (o1, o2) -> Long.valueOf(o2.lastModified()).compareTo(o1.lastModified()));
            for (int i = maxCnt; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    // Once the file reaches 1 MB it is renamed to "<prefix>@<next number>".
    final void rotateFile(File folder, String prefix, File file) {
        if (file.length() < 1048576L) {
            return;
        }
        // Only names that start with the prefix and contain '@' count as earlier rotations. Their
        // count only decides whether numbering starts at 1.
        File[] files = folder.listFiles((dir, name) -> name.startsWith(prefix) && name.contains("@"));
        int counter = 0;
        if (files != null) {
            counter = files.length;
        }

        File target;
        if (counter == 0) {
            String fileName = prefix + "@" + "1";
            target = new File(folder, fileName);
        } else {
            int maxNo = 0;
            for (File hisFile : files) {
                // Takes the text after the first '@' and skips suffixes that are not numeric. With
                // prefix@1 and prefix@3 present, maxNo becomes 3 and the file is renamed prefix@4.
                String[] arr = hisFile.getName().split("@");
                if (arr.length > 1) {
                    String str = arr[1];
                    if (TextUtils.isDigitsOnly(str)) {
                        int no = Integer.valueOf(str);
                        if (no > maxNo) {
                            maxNo = no;
                        }
                    }
                }
            }
            String fileName = prefix + "@" + (maxNo + 1);
            target = new File(folder, fileName);
        }
        file.renameTo(target);
    }

    final String getApkSha1() {
        // A cached hash is reused. A null result is never cached, so a failure is retried on the
        // next call.
        if (!TextUtils.isEmpty(apkSha1)) {
            return apkSha1;
        }

        String path = context.getPackageResourcePath();
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        char hexDigits[] = {'0', '1', '2', '3', '4',
                '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // Reads the package file in 512 KB chunks, so it is hashed without loading it whole.
            byte[] buffer = new byte[1024 * 512];
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            int len;
            while ((len = fis.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            byte[] bytes = md.digest();
            StringBuffer buf = new StringBuffer(bytes.length * 2);
            for (int i = 0; i < bytes.length; i++) {
                // Each byte becomes two hex digits, high nibble first: 0xA3 gives "a3", so the
                // 20-byte digest yields 40 characters.
                buf.append(hexDigits[(bytes[i] & 0xf0) >> 4]);
                buf.append(hexDigits[bytes[i] & 0x0f]);
            }
            apkSha1 = buf.toString();
            return apkSha1;
        } catch (Exception e) {
            Logger.log("CrashMonitorRecorder", "getApkSHA1", e);
        } finally {
            IoUtils.closeQuietly(fis);
        }
        return null;
    }
}
