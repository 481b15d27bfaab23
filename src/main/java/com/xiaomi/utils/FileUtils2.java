/*
 * Reads a whole file into a string and copies an input stream into a file, logging failures
 * instead of throwing them and closing streams quietly.
 */
package com.xiaomi.utils;

import com.miui.zeus.logger.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils2 {
  public static String readFileToString(File file) {
    if (file.exists() && !file.isDirectory()) {
      FileInputStream in = null;
      try {
        in = new FileInputStream(file);
        long length = file.length();
        // Null covers a missing path, a directory, an empty file, a length past int range and any
        // read error.
        if (length > 2147483647L)
          return null;
        if (length > 0L) {
          byte[] data = new byte[(int)length];
          // A single read call; the string holds only the bytes it returned, decoded with the
          // platform default charset.
          int read = in.read(data);
          return new String(data, 0, read);
        }
      } catch (Exception e) {
        MLog.e("FileUtil", "stackError", e);
      } finally {
        closeQuietly(in);
      }
      return null;
    }
    return null;
  }

  private static void closeQuietly(InputStream inputStream) {
    if (inputStream != null)
      try {
        inputStream.close();
      } catch (IOException e) {}
  }

  private static void closeQuietly(OutputStream outputStream) {
    if (outputStream != null)
      try {
        outputStream.close();
      } catch (IOException e) {}
  }

  public static void copyStreamToFile(InputStream inputStream, File file) {
    FileOutputStream outputStream = null;
    try {
      outputStream = new FileOutputStream(file);
      byte[] buffer = new byte[8192];
      int n;
      // Copies in 8 KB chunks until end of stream, then closes both streams, including the
      // caller's input, even after an error.
      while ((n = inputStream.read(buffer, 0, buffer.length)) != -1) {
        outputStream.write(buffer, 0, n);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      closeQuietly(inputStream);
      closeQuietly(outputStream);
    }
  }
}
