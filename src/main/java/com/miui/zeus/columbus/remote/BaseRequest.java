/*
 * Runs one server call that yields a typed entity: a subclass builds the request in
 * buildHttpRequest and parses the body in parseHttpResponse, and connect drives the steps between
 * them. connect stores the context and credentials, builds the request, adds the isbase64 flag,
 * signs it, executes it and folds the reply into a Result2. Each failure path, from an empty body
 * to an exception in any step, ends as a Result2 failure rather than a thrown error.
 */
package com.miui.zeus.columbus.remote;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.columbus.ad.enity.IResponseEntity;
import com.miui.zeus.columbus.ad.nativead.NativeAdError;
import com.miui.zeus.columbus.util.IoUtils;
import com.miui.zeus.columbus.util.Logger2;
import com.miui.zeus.columbus.util.Md5Utils;
import com.miui.zeus.columbus.util.SignUtils;

import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

public abstract class BaseRequest<T extends IResponseEntity> {

    private static final String TAG = "ASE";
    private static final String KEY_APP_KEY = "appKey";
    private static final String KEY_SIGN = "sign";

    final protected String mUrl;
    /**
     * Set once in the constructor, so it marks when the request object was made, not when connect
     * runs.
     */
    final protected long mTs;
    protected Context mContext;
    private String mAppKey;
    private String mAppToken;
    private JSONObject extra;

    public BaseRequest(final String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url can't be null");
        }
        mUrl = url;
        mTs = System.currentTimeMillis();
    }

    /**
     * For example, prefix "Ad" gives the tag "Ad@ASE".
     */
    private String getFullTag() {
        return getTagPrefix() + "@" + TAG;
    }

    private String getServerResponse(HttpResponse response) {
        byte[] resp;
        // UrlClient returns null for a non-200 status or an exception, and that null ends here as
        // a null body. The bytes are decoded with the platform default charset.
        if (response != null && (resp = IoUtils.readBytes(response.getInputStream())) != null) {
            String respStr = new String(resp);
            Logger2.debug(getFullTag(), String.format("HttpResponse: %s", respStr));
            return respStr;
        }
        return null;
    }

    /**
     * parse the response from the server
     */
    private Result2<T> parseHttpResponseInternal(HttpResponse response) {

        // Get response from server
        final String respStr = getServerResponse(response);
        if (TextUtils.isEmpty(respStr)) {
            Logger2.warn(getFullTag(), "response null");
            return Result2.failure(NativeAdError.SERVER_ERROR);
        }

        T resp = parseHttpResponse(respStr);

        if (resp == null) {
            Logger2.warn(getFullTag(), "response invalid");
            return Result2.failure(NativeAdError.SERVER_ERROR);
        }

        // A parsed entity that reports failure keeps its own status code but takes the generic
        // server-error message.
        if (resp.isSuccessful()) {
            return Result2.success(resp);
        } else {
            return Result2.failure(new NativeAdError(resp.getStatus(), NativeAdError.SERVER_ERROR.getErrorMessage()));
        }
    }

    private void sign(HttpRequest request) {
        if (request == null) {
            Logger2.warn(getFullTag(), "HttpRequest is null, skip sign");
            return;
        }
        if (TextUtils.isEmpty(mAppKey) || TextUtils.isEmpty(mAppToken)) {
            Logger2.warn(getFullTag(), "No appKey or appToken, maybe need one");
            return;
        }

        // appKey is added before the signature is computed, so it and every earlier param, such as
        // isbase64, are in the signed set. The sign param is appended after the signature is
        // computed.
        final String appKey = mAppKey;
        request.addParam(KEY_APP_KEY, appKey);
        request.addParam(KEY_SIGN, SignUtils.sign(request.getHost(),
                request.getPath(), request.getParams(), mAppToken));
    }

    final protected Result2<T> connect(Context context, String appKey, String appToken) {
        return connect(new UrlClient(), context, appKey, appToken);
    }

    final protected Result2<T> connect(Context context, String appKey, String appToken, JSONObject extra) {
        // Stored before connecting so buildHttpRequest can read it through getExtra. The overload
        // without extra leaves any earlier value in place.
        this.extra = extra;
        return connect(new UrlClient(), context, appKey, appToken);
    }

    final protected JSONObject getExtra() {
        return extra;
    }

    abstract protected String getTagPrefix();


    final protected Result2<T> connect(HttpClient client, Context params, String appKey,
                                       String appToken) {
        try {
            // Set first because buildHttpRequest and sign read these fields.
            mContext = params;
            mAppKey = appKey;
            mAppToken = appToken;

            HttpRequest request = buildHttpRequest();
            // Added before sign so the flag is part of the signed params.
            request.addParam("isbase64", "false");
            sign(request);
            Logger2.debug(getFullTag(), "HttpRequest: " + request.toString());
            final HttpResponse response = client.execute(request);
            return parseHttpResponseInternal(response);
        } catch (final Exception ex) {
            Logger2.error(getFullTag(), "request exception", ex);
            return Result2.failure(NativeAdError.INTERNAL_ERROR);
        }
    }

    /**
     * @return nonce字符串
     */
    final protected String nonce() {
        // Returns the lowercase hex MD5 of a random UUID joined with a random long. The fallback
        // hashes only the long.
        Random random = new Random(System.nanoTime());
        try {
            return Md5Utils.md5(UUID.randomUUID().toString() + ":" + random.nextLong());
        } catch (final Exception e) {
            return Md5Utils.md5(Long.toString(random.nextLong()));
        }
    }

    abstract protected HttpRequest buildHttpRequest();

    abstract protected T parseHttpResponse(String body);

}
