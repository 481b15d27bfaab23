/*
 * Reads a text asset fully into a String, decoding it as UTF-8.
 */
package com.mi.globallauncher.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public final class FileUtils2 {
    /**
     * Returns null when the asset cannot be opened or read; the error is logged, not thrown.
     */
    public static String readAsset(Context context, String assetPath) {
        AssetManager am = context.getAssets();
        String content = null;
        try {
            InputStream input = am.open(assetPath);
            content = readStream(input, "utf-8");
        } catch (IOException e) {
            Log.e("FileUtils", "readStringFromAsset", e);
        }
        return content;
    }

    private static String readStream(InputStream input, String encoding) throws IOException {
        Reader rd = null;
        try {
            rd = new InputStreamReader(input, encoding);
            StringBuilder buf = new StringBuilder();
            char[] tmp = new char[512];
            int count = 0;
            // Reads up to 512 chars per pass until read returns -1 at end of stream. For example,
            // a 1200-char asset takes passes of 512, 512 and 176.
            while ((count = rd.read(tmp)) > 0) {
                buf.append(tmp, 0, count);
            }
            return buf.toString();
        } finally {
            if (rd != null)
                rd.close();
        }
    }
}
