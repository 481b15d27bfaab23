/*
 * Reads whole streams into byte arrays or text while reusing memory. Each thread keeps its copy
 * buffers behind SoftReference, and small pools hold ByteArrayOutputStream, CharArrayWriter and
 * StringWriter sinks. Each call takes a sink from its pool, copies through the cached buffer until
 * EOF, takes the result, and then releases the sink. The static block captures the platform line
 * separator with a pooled StringWriter.
 */
package com.mi.android.globallaunches.commonlib.util;

import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.SoftReference;

public final class IoUtils {

    /**
     * There is one 4 KB buffer per thread. The SoftReference lets the collector reclaim it under
     * memory pressure, and the next call then allocates a new one.
     */
    private static final ThreadLocal<SoftReference<byte[]>> byteBufferCache = new ThreadLocal<>();
    private static final ThreadLocal<SoftReference<char[]>> charBufferCache = new ThreadLocal<>();
    private static final Pools.Pool<ByteArrayOutputStream> byteStreamPool = Pools.createPool(
            new Pools.Manager() {

                @Override
                public Object createInstance() {
                    return new ByteArrayOutputStream();
                }

                // reset empties the stream, so a reused instance carries no bytes from an earlier
                // caller.
                @Override
                public void reset(Object o) {
                    ((ByteArrayOutputStream) o).reset();
                }
            }, 2);

    private static final Pools.Pool<CharArrayWriter> charWriterPool = Pools.createPool(
            new Pools.Manager() {

                @Override
                public Object createInstance() {
                    return new CharArrayWriter();
                }

                @Override
                public void reset(Object o) {
                    ((CharArrayWriter) o).reset();
                }
            }, 2);

    private static final Pools.Pool<StringWriter> stringWriterPool = Pools.createPool(
            new Pools.Manager() {

                @Override
                public Object createInstance() {
                    return new StringWriter();
                }

                @Override
                public void reset(Object o) {
                    ((StringWriter) o).getBuffer().setLength(0);
                }
            }, 2);

    private static final String lineSeparator;


    static {
        // println writes only the system line separator, so the captured text is exactly that
        // separator.
        final StringWriter result = stringWriterPool.acquire();

        final PrintWriter printWriter = new PrintWriter(result);
        printWriter.println();
        printWriter.flush();
        lineSeparator = result.toString();
        printWriter.close();
        stringWriterPool.release(result);
    }

    public static byte[] toByteArray(InputStream inputStream) throws IOException {

        final ByteArrayOutputStream outputStream = byteStreamPool.acquire();

        SoftReference<byte[]> sBuffer = byteBufferCache.get();
        byte[] buffer = null;

        if (sBuffer != null) {
            buffer = sBuffer.get();
        }

        // Either this thread has no cached buffer yet, or its soft reference has been cleared.
        if (buffer == null) {
            buffer = new byte[1024 * 4];
            sBuffer = new SoftReference<>(buffer);
            byteBufferCache.set(sBuffer);
        }

        int n = 0;
        while (EOF != (n = inputStream.read(buffer))) {
            outputStream.write(buffer, 0, n);
        }
        outputStream.flush();
        // toByteArray returns a copy, so the result stays valid after the stream goes back to the
        // pool.
        final byte[] result = outputStream.toByteArray();

        byteStreamPool.release(outputStream);

        return result;
    }

    public static String toText(InputStream inputStream) throws IOException {
        final StringWriter target = stringWriterPool.acquire();
        // InputStreamReader uses the platform default charset here. Neither the reader nor the
        // input stream is closed, so the caller still owns the stream.
        copyLarge(new InputStreamReader(inputStream), target);
        final String result = target.toString();
        stringWriterPool.release(target);
        return result;
    }

    /**
     * Both copy loops stop only on -1.
     */
    private static final int EOF = -1;

    private static long copyLarge(Reader from, Writer to) throws IOException {


        SoftReference<char[]> cBuffer = charBufferCache.get();
        char[] buffer = null;

        if (null != cBuffer) {
            buffer = cBuffer.get();
        }

        if (null == buffer) {
            buffer = new char[1024 * 4];
            cBuffer = new SoftReference<>(buffer);
            charBufferCache.set(cBuffer);
        }


        // count totals the chars written. For example, 10,000 chars read in full buffers move as
        // 4,096 + 4,096 + 1,808.
        long count = 0;
        int n = 0;
        while (EOF != (n = from.read(buffer))) {
            to.write(buffer, 0, n);
            count += n;
        }

        to.flush();

        return count;
    }

}
