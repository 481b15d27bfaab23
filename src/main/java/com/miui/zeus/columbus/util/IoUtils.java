/*
 * Stream helpers: readBytes drains an input stream into a byte array through a 4096-byte buffer
 * and hands the stream to closeQuietly, which swallows any failure of close.
 */
package com.miui.zeus.columbus.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;

public final class IoUtils {
    private IoUtils() {
    }

    /**
     * Reads the stream to its end and closes it. Null on a null stream or a read error.
     */
    public static byte[] readBytes(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            Logger2.error("IoUtils", "readBytes", e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
