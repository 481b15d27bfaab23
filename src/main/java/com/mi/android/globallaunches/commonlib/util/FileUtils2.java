/*
 * Reads assets and files and copies files, through small stream helpers. The public methods catch
 * IOException, log it, and report failure as null or false. readFileBytes is the exception and
 * throws IOException to its caller. copyFile hands an open source stream to copyStreamToFile,
 * which replaces the destination and forces the written data to storage before reporting success.
 */
package com.mi.android.globallaunches.commonlib.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;

public final class FileUtils2 {

    /**
     * Returns null when the asset cannot be opened or read. readStream decodes it as UTF-8 and
     * closes it.
     */
    public static String readAssetAsString(Context context, String assetName) {
        AssetManager assets = context.getAssets();
        String str = null;
        try {
            InputStream inputStream = assets.open(assetName);
            str = readStream(inputStream, "utf-8");
        } catch (IOException e) {
            Log.e("FileUtils", "readStringFromAsset", e);
        }
        return str;
    }

    /**
     * Decodes 512 chars at a time. Closing the reader in finally also closes the wrapped stream.
     */
    private static String readStream(InputStream inputStream, String charset) throws IOException {
        Reader in = null;

        try {
            in = new InputStreamReader(inputStream, charset);
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[512];
            int read;
            while (true) {
                read = in.read(buffer);
                // read gives -1 at end of stream, and a 0 result also ends the loop.
                if (read <= 0) {
                    break;
                }
                sb.append(buffer, 0, read);
            }
            return sb.toString();
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Returns false if the source cannot be opened or the copy fails. try-with-resources closes
     * the source either way.
     */
    public static boolean copyFile(File srcFile, File distFile) {
        boolean ret = false;
        try (FileInputStream input = new FileInputStream(srcFile)) {
            ret = copyStreamToFile(input, distFile);
        } catch (IOException e) {
            Log.e("FileUtils", "copyFile error", e);
        }
        return ret;
    }

    /**
     * copy input
     */
    private static boolean copyStreamToFile(InputStream input, File distFile) {
        // An existing destination is deleted first. If that delete fails, the method gives up with
        // false and writes nothing.
        if (distFile.exists()) {
            if (!distFile.delete()) {
                return false;
            }
        }
        try {
            FileOutputStream output = new FileOutputStream(distFile);
            try {
                int n;
                byte[] buffer = new byte[1024 * 4];
                // Copies in 4 KB chunks until read returns -1.
                while (0 <= (n = input.read(buffer))) {
                    output.write(buffer, 0, n);
                }
            } finally {
                // Flushing and then syncing the descriptor pushes the bytes to storage before
                // close. A failed sync is only logged, so the copy can still report true.
                output.flush();
                try {
                    output.getFD().sync();
                } catch (IOException e) {
                    Log.e("FileUtils", "copyToFile error1", e);
                }
                output.close();
            }
        } catch (IOException e) {
            Log.e("FileUtils", "copyToFile error2", e);
            return false;
        }
        return true;
    }


    /**
     * Reads the contents of a file into a byte array.
     * The file is always closed.
     *
     * @param filename the filename
     * @return byte[] the file content
     * @throws NullPointerException if the filename is {@code null}
     * @throws IOException          if an I/O error occurs
     */
    public static byte[] readFileBytes(String filename) throws IOException {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(filename, "r");
            // The file length only sizes the output buffer. The loop reads until -1 regardless of
            // that length.
            int bufferSize = (int) raf.length();
            ByteArrayOutputStream output = new ByteArrayOutputStream(bufferSize);
            byte[] buf = new byte[8192];
            int n = -1;
            while ((n = raf.read(buf)) != -1) {
                output.write(buf, 0, n);
            }
            return output.toByteArray();
        } finally {
            // Errors from close are swallowed so they cannot replace the returned bytes or an
            // exception already thrown.
            if (null != raf) {
                try {
                    raf.close();
                } catch (IOException e) {

                }
                raf = null;
            }
        }
    }

}
