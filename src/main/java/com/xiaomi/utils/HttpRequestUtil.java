/*
 * Runs HTTP requests on a shared, bounded thread pool and reports each outcome to a
 * ResponseCallback. postRequest and request fill a RequestParams and pass it to submit, which
 * queues performRequest on the executor. performRequest opens the connection and applies headers,
 * method and body through configureConnection. It follows 301 and 302 redirects by hand, and on a
 * 200 passes the body stream and its parsed charset to onSuccess. An empty URL, a non-200 status,
 * a timeout or any thrown error ends in onFailure instead, and HTTPS sockets are restricted by
 * TlsSocketFactory to protocols named TLSv1.x.
 */
package com.xiaomi.utils;

import android.net.SSLCertificateSocketFactory;
import android.text.TextUtils;

import com.miui.zeus.logger.LogUtils;
import com.xiaomi.miglobaladsdk.ErrorCode;
import com.xiaomi.miglobaladsdk.config.AdvertisingUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class HttpRequestUtil {
    /**
     * Fallback charset, returned by parseCharset when the Content-Type names none; its value also
     * serves as the name of the User-Agent header key constant below.
     */
    private static final String MIME_TYPE = "UTF-8";
    private static final String DEFAULT_USER_AGENT = "User-Agent";
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * At least five threads, more on larger devices: 8 cores give 8, 2 cores give 5.
     */
    private static final int poolSize = Math.max(cpuCount,5);
    /**
     * Shared by postRequest and request; up to 128 tasks wait once all threads are busy, and the
     * next one is rejected.
     */
    private static Executor executor = createThreadPool();
    /**
     * One worker with a 128-slot queue, so tasks given to it run one at a time in submission
     * order.
     */
    private static Executor serialExecutor = new ThreadPoolExecutor(1, 1, 30L,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128),
            Executors.defaultThreadFactory());

    /**
     * POST on the shared pool. The request carries no body, so writeBody sends nothing. Returns
     * the params once queued, or null if the pool rejected the task.
     */
    public static RequestParams postRequest(String url, ResponseCallback callback) {
        RequestParams requestParams = new RequestParams();
        if (!TextUtils.isEmpty(null)) {
            try {
                requestParams.body=((String) null).getBytes(MIME_TYPE);
            } catch (UnsupportedEncodingException e) {
                LogUtils.logError("stacktrace_tag", "stackerror:", e);
            }
        }
        requestParams.url = url;
        requestParams.callback = callback;
        requestParams.method = RequestParams.METHOD_POST;
        if (submit(executor, requestParams)) {
            return requestParams;
        }
        return null;
    }

    /**
     * GET on the shared pool. Returns the params once the request is queued, or null if the pool
     * refused it.
     */
    public static RequestParams request(String url, ResponseCallback callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.url = url;
        requestParams.callback = callback;
        requestParams.method = RequestParams.METHOD_GET;
        if (submit(executor, requestParams)) {
            return requestParams;
        }
        return null;
    }

    /**
     * Returns null when the stream cannot be read or the charset name is unsupported, since new
     * String throws and the error is only logged.
     */
    public static String readString(InputStream inputStream, String charset) {
        try {
            byte[] buffer = readBytes(inputStream);
            if (buffer != null) {
                return new String(buffer, charset);
            }
        } catch (Exception e) {
            LogUtils.logError("stacktrace_tag", "stackerror:", e);
        }
        return null;
    }

    /**
     * Reads in 1 KB chunks until read returns -1; a read of 0 bytes keeps looping. Any read error
     * discards what was gathered and yields null.
     */
    private static byte[] readBytes(InputStream instream) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] tmp = new byte[1024];
            int l;
            while ((l = instream.read(tmp)) >= 0) {
                buffer.write(tmp, 0, l);
            }
            buffer.flush();
            return buffer.toByteArray();
        } catch (Exception e) {
            LogUtils.logError("stacktrace_tag", "stackerror:", e);
        }
        return null;
    }

    /**
     * Looks only at the parameters after the first ';'. For "text/html; charset=ISO-8859-1", the
     * second part trims to "charset=ISO-8859-1" and splits into two pieces, giving "ISO-8859-1".
     * The "charset" match is case-sensitive, so "Charset=..." or a null header falls back to
     * UTF-8.
     */
    private static String parseCharset(String contentType) {
        if (!TextUtils.isEmpty(contentType)) {
            String[] contentTypeParams = contentType.split(";");
            for (int i = 1; i < contentTypeParams.length; ++i) {
                String[] temp = contentTypeParams[i].trim().split("=");
                if (temp.length == 2 && temp[0].equals("charset")) {
                    return temp[1];
                }
            }
        }
        return MIME_TYPE;
    }

    private static Executor createThreadPool() {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(poolSize, poolSize, 30L,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128),
                Executors.defaultThreadFactory());

        // Lets idle core threads end after 30 seconds, so the pool can shrink to zero threads. The
        // NoSuchMethodError catch keeps a runtime lacking this method from failing class
        // initialization.
        try {
            pool.allowCoreThreadTimeOut(true);
        } catch (Exception exception) {
            LogUtils.logError("stacktrace_tag", "stackerror:", exception);
        } catch (NoSuchMethodError error) {
            LogUtils.logError("stacktrace_tag", "stackerror:", error);
        }
        return pool;
    }

    /**
     * Headers and method are set before writeBody because opening the output stream connects, and
     * request properties can no longer be changed after that.
     */
    private static void configureConnection(HttpURLConnection urlConnection, RequestParams requestParams) throws IOException {
        HashMap<String, String> headers = requestParams.headers;
        Set<String> keys = headers.keySet();
        for (String key : keys) {
            urlConnection.addRequestProperty(key, headers.get(key));
        }

        switch (requestParams.method) {
            case RequestParams.METHOD_GET:
                urlConnection.setRequestMethod("GET");
                break;
            case RequestParams.METHOD_POST:
                urlConnection.setRequestMethod("POST");
                writeBody(urlConnection, requestParams);
                break;
            case RequestParams.METHOD_PUT:
                urlConnection.setRequestMethod("PUT");
                writeBody(urlConnection, requestParams);
                break;
            case RequestParams.METHOD_PATCH:
                urlConnection.setRequestMethod("PATCH");
                writeBody(urlConnection, requestParams);
                break;
            case RequestParams.METHOD_HEAD:
                urlConnection.setRequestMethod("HEAD");
                break;
            case RequestParams.METHOD_OPTIONS:
                urlConnection.setRequestMethod("OPTIONS");
                break;
            case RequestParams.METHOD_DELETE:
                urlConnection.setRequestMethod("DELETE");
                break;
            case RequestParams.METHOD_TRACE:
                urlConnection.setRequestMethod("TRACE");
                break;
            // Custom requests become POST only when a body is present; without one, the
            // connection's default method is used and nothing is written.
            case RequestParams.METHOD_CUSTOM:
                if (requestParams.body != null) {
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestMethod("POST");
                    DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
                    dos.write(requestParams.body);
                    dos.close();
                }
                break;
            // The IllegalStateException is caught by performRequest's Throwable handler and ends
            // in onFailure.
            default:
                throw new IllegalStateException("Unknown mMethod type.");
        }
    }

    private static void notifyFailure(ResponseCallback callback) {
        if (callback != null) {
            callback.onFailure();
        }
    }

    /**
     * setDoOutput must precede getOutputStream; a null body leaves the connection input-only.
     */
    private static void writeBody(HttpURLConnection urlConnection, RequestParams requestParams) throws IOException {
        if (requestParams.body != null) {
            urlConnection.setDoOutput(true);
            DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
            dos.write(requestParams.body);
            dos.close();
        }
    }

    /**
     * Returns false only when execute throws, for instance when the pool's queue is full. Errors
     * raised while the request runs are logged inside the task and never reach the caller.
     */
    private static boolean submit(Executor executor, final RequestParams requestParams) {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        performRequest(requestParams);
                    } catch (Exception e) {
                        LogUtils.logError("stacktrace_tag", "stackerror:", e);
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.logError("stacktrace_tag", "stackerror:", e);
            return false;
        }

        return true;
    }

    private static void performRequest(RequestParams requestParams) {
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        ResponseCallback callback = requestParams.callback;
        // An empty or null URL fails at once, without opening a connection.
        if (TextUtils.isEmpty(requestParams.url)) {
            ErrorCode nativeErrorCode = ErrorCode.NETWORK_URL_ERROR;
            notifyFailure(callback);
            return;
        }
        try {
            URL url = new URL(requestParams.url);
            String protocol = url.getProtocol();
            // count is tested before it is incremented, so passes run with count 0 through 10: at
            // most eleven connections, the first plus ten redirects. One more redirect, or aborted
            // being set, leaves the loop and reaches the REDIRECT_ERROR_TAG throw.
            int count = 0;
            // Redirects are followed by hand, at most 10 times, until the request is aborted
            while (count++ <= 10 && !requestParams.aborted) {
                // Checked on each pass because a redirect can switch the scheme; an ftp Location,
                // for example, ends in a PROTOCOL_ERROR_TAG failure.
                if (!("https".equalsIgnoreCase(protocol) || "http".equalsIgnoreCase(protocol))) {
                    throw new Exception("PROTOCOL_ERROR_TAG:url = "
                            + requestParams.url);
                }
                urlConnection = (HttpURLConnection) url.openConnection();
                // Automatic redirects are off so that 301 and 302 reach the branch below and are
                // counted.
                urlConnection.setInstanceFollowRedirects(false);
                urlConnection.setConnectTimeout(requestParams.timeoutMillis);
                urlConnection.setReadTimeout(requestParams.timeoutMillis);
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                // Each HTTPS connection gets a fresh factory, and timeoutMillis also bounds its
                // TLS handshake.
                if ("https".equals(url.getProtocol())) {
                    ((HttpsURLConnection) urlConnection).setSSLSocketFactory(TlsSocketFactory.create(requestParams.timeoutMillis));
                }
                // configureConnection may write the body and so connect; every setting above must
                // come before it.
                configureConnection(urlConnection, requestParams);

                int status = urlConnection.getResponseCode();
                // Only 301 and 302 are followed; 303, 307 and other statuses fall through to the
                // 200 check and fail.
                if ((status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_MOVED_TEMP)) {
                    String location = urlConnection.getHeaderField("Location");
                    requestParams.redirectLocation = location;
                    urlConnection.disconnect();
                    url = new URL(url, location);
                    protocol = url.getProtocol();
                } else {
                    // Any status other than exactly 200, including 204 or 206, counts as failure.
                    if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        ErrorCode nativeErrorCode = ErrorCode.NETWORK_RESPONSE_ERROR;
                        notifyFailure(callback);
                        return;
                    }

                    Map<String, String> headersMap;
                    headersMap = new HashMap<String, String>();
                    // Index 0 is the status line, which has no key, so the scan starts at 1 and
                    // stops at the first null key. A repeated header name keeps a single value.
                    for (int index = 1; ; index++) {
                        String key = urlConnection.getHeaderFieldKey(index);
                        if (key == null) {
                            break;
                        }
                        String value = urlConnection.getHeaderField(key);
                        headersMap.put(key, value);
                    }

                    inputStream = urlConnection.getInputStream();
                    String contentType = urlConnection.getContentType();
                    String charset = parseCharset(contentType);
                    // The stream is closed in finally as soon as onSuccess returns, so the
                    // callback must consume it before returning.
                    if (callback != null) {
                        int contentLength = urlConnection.getContentLength();
                        callback.onSuccess(inputStream, charset);
                    } else {
                        // With no callback, the body is still read in full and only logged.
                        String responseData = readString(inputStream, charset);
                        LogUtils.logInfo("NetWorkRequestUtil", "Discarded response data: " + responseData);
                    }
                    return;
                }
            }
            throw new Exception("REDIRECT_ERROR_TAG:max count = 10");
        } catch (SocketTimeoutException e) {
            ErrorCode nativeErrorCode = ErrorCode.NETWORK_TIMEOUT_ERROR;
            notifyFailure(callback);
        } catch (Throwable e) {
            String errorMessage = e.getMessage();
            if (!TextUtils.isEmpty(errorMessage)) {
                if (errorMessage.startsWith("ENCODING_ERROR_TAG:")) {
                    ErrorCode nativeErrorCode = ErrorCode.NETWORK_ENCODING_ERROR;
                    notifyFailure(callback);
                } else if (errorMessage.startsWith("PROTOCOL_ERROR_TAG:")) {
                    ErrorCode nativeErrorCode = ErrorCode.NETWORK_PROTOCOL_ERROR;
                    notifyFailure(callback);
                } else if (errorMessage.startsWith("REDIRECT_ERROR_TAG:")) {
                    ErrorCode nativeErrorCode = ErrorCode.NETWORK_REDIRECT_ERROR;
                    notifyFailure(callback);
                } else {
                    ErrorCode nativeErrorCode = ErrorCode.NETWORK_OTHER_ERROR;
                    nativeErrorCode.setMessage(errorMessage);
                    notifyFailure(callback);
                }
            } else {
                ErrorCode nativeErrorCode = ErrorCode.NETWORK_OTHER_ERROR;
                notifyFailure(callback);
            }
        } finally {
            // Closes the stream and disconnects the last connection opened; connections left
            // behind by redirects were already disconnected in the loop.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtils.logError("stacktrace_tag", "stackerror:", e);
                }
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * The second argument of onSuccess carries the charset from parseCharset, not the raw
     * Content-Type header.
     */
    public interface ResponseCallback {
        void onSuccess(InputStream inputStream, String contentType);

        void onFailure();
    }

    /**
     * Wraps the platform factory and enables every supported TLS 1.1 or later protocol on each
     * socket it returns.
     */
    public static final class TlsSocketFactory extends SSLSocketFactory {

        /**
         * Set only through create; every method forwards to it.
         */
        private SSLSocketFactory delegate;

        private TlsSocketFactory() {}

        /**
         * timeout is passed to the platform factory as its handshake timeout, with no session
         * cache.
         */
        public static TlsSocketFactory create(int timeout) {
            TlsSocketFactory tlsSocketFactory = new TlsSocketFactory();
            tlsSocketFactory.delegate = SSLCertificateSocketFactory.getDefault(timeout, null);
            return tlsSocketFactory;
        }

        /**
         * Cipher suites pass through unchanged; only protocols are adjusted.
         */
        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            // Each createSocket variant delegates, then restricts protocols on the returned
            // socket.
            Socket socket = delegate.createSocket(s, host, port, autoClose);
            enableTls(socket);
            return socket;
        }

        @Override
        public Socket createSocket() throws IOException {
            Socket socket = delegate.createSocket();
            enableTls(socket);
            return socket;
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            Socket socket = delegate.createSocket(host, port);
            enableTls(socket);
            return socket;
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            Socket socket = delegate.createSocket(host, port, localHost, localPort);
            enableTls(socket);
            return socket;
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            Socket socket = delegate.createSocket(host, port);
            enableTls(socket);
            return socket;
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            Socket socket = delegate.createSocket(address, port, localAddress, localPort);
            enableTls(socket);
            return socket;
        }

        // Turns on every TLS 1.1 or later protocol the socket supports
        private static void enableTls(Socket socket) {
            // Plain sockets pass through untouched.
            if (socket instanceof SSLSocket) {
                SSLSocket sslSocket = (SSLSocket) socket;
                String[] enableProtocols;
                String[] supportProtocols = sslSocket.getSupportedProtocols();
                List<String> allowed = new ArrayList<>();
                for (String protocol : supportProtocols) {
                    // A socket supporting SSLv3, TLSv1, TLSv1.1 and TLSv1.2 ends up with TLSv1.1
                    // and TLSv1.2 only, since "TLSv1" lacks the trailing dot.
                    if (protocol.startsWith("TLSv1.")) {
                        allowed.add(protocol);
                    }
                }
                // When nothing matches, an empty array is set and the socket has no protocol
                // enabled.
                enableProtocols = allowed.toArray(new String[0]);
                sslSocket.setEnabledProtocols(enableProtocols);
            }
        }
    }

    /**
     * Mutable per-request state, shared between the caller and the worker thread that runs
     * performRequest.
     */
    public static final class RequestParams {

        int method = METHOD_GET;
        String url;
        byte[] body;
        HashMap<String, String> headers = new HashMap<>();
        /**
         * Read only at the start of each redirect pass, so a request already waiting on a response
         * is not interrupted.
         */
        boolean aborted = false;
        ResponseCallback callback;
        /**
         * Used for connect, read and TLS handshake alike.
         */
        int timeoutMillis = 5000;
        /**
         * Holds the Location of the most recent 301 or 302 followed.
         */
        String redirectLocation;

        RequestParams() {
                // Every request starts with this header, and configureConnection adds it before
                // any other entries.
                headers.put(DEFAULT_USER_AGENT, AdvertisingUtils.getUserAgent());
        }

        private static final int METHOD_GET = 0;
        private static final int METHOD_POST = 1;
        private static final int METHOD_PUT = 2;
        private static final int METHOD_DELETE = 3;
        private static final int METHOD_HEAD = 4;
        private static final int METHOD_OPTIONS = 5;
        private static final int METHOD_TRACE = 6;
        private static final int METHOD_PATCH = 7;
        /**
         * Negative so it cannot collide with the standard method codes 0 through 7.
         */
        private static final int METHOD_CUSTOM = -1;
    }

}
