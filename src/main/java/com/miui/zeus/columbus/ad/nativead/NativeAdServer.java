/*
 * Sends one native-ad request as a URL-encoded POST and parses the reply into a NativeAdResponse.
 * requestNativeAd stores the context and AdRequest in fields and calls connect(), which passes
 * them to the inherited connect together with the SDK key and secret. The overridden
 * buildHttpRequest and parseHttpResponse supply the request body and turn the response text into
 * the result. The body is one JSON object with device, impression, user, app, app-version and SDK
 * sections, sent as the clientInfo parameter alongside the API version. The state lives in fields,
 * so each instance serves one request at a time, and NativeAdManager creates a new instance for
 * every load.
 */
package com.miui.zeus.columbus.ad.nativead;

import android.content.Context;
import android.os.Build;

import com.miui.zeus.columbus.ad.enity.AdRequest;
import com.miui.zeus.columbus.common.SdkConfig;
import com.miui.zeus.columbus.remote.BaseRequest;
import com.miui.zeus.columbus.remote.HttpRequest;
import com.miui.zeus.columbus.remote.Result2;
import com.miui.zeus.columbus.util.AppUtils;
import com.miui.zeus.columbus.util.Logger2;
import com.miui.zeus.columbus.util.MiuiUtils;
import com.miui.zeus.columbus.util.NetworkUtils;
import com.xiaomi.utils.advertising.AdvertisingIdHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NativeAdServer extends BaseRequest<NativeAdResponse> {

    private static final String TAG = "NativeAdServer";
    private static final String KEY_DEVICE_INFO = "deviceInfo";
    private static final String KEY_CLIENT_INFO = "clientInfo";
    private static final String KEY_IMP_REQUESTS = "impRequests";
    private static final String KEY_USER_INFO = "userInfo";
    private static final String KEY_APP_INFO = "appInfo";
    private static final String KEY_APP_VERSION_INFO = "appsVersionInfo";
    private static final String KEY_AD_SDK_INFO = "adSdkInfo";
    private static final String KEY_API_VERSION = "v";
    private static final String CONTENT_TYPE = "application/x-www-form-urlencoded;charset=UTF-8";
    private static final String SDK_SERVICE_API_VERSION = "3.1";
    /**
     * Chosen once, when the class loads, from MiuiUtils.isInternational(); the installed version
     * of this package is reported in appsVersionInfo.
     */
    private static final String MI_MARKET_PACKAGE_NAME = MiuiUtils.isInternational() ?
            "com.xiaomi.mipicks" : "com.xiaomi.market";
    private static final String GOOGLE_PLAY_PACKAGE_NAME = "com.android.vending";

    /**
     * Null until requestNativeAd sets it; the build methods read it and expect it to be set.
     */
    private Context mContext;
    /**
     * Supplies the tag id, ad count and excluded packages for buildImpRequest.
     */
    private AdRequest mAdRequest;

    public NativeAdServer(String url) {
        super(url);
    }

    public Result2<NativeAdResponse> requestNativeAd(Context context, AdRequest request) {
        Logger2.debug(TAG, "request native ad");
        mContext = context;
        mAdRequest = request;
        return connect();
    }

    @Override
    public String getTagPrefix() {
        return TAG;
    }

    protected Result2<NativeAdResponse> connect() {
        // Adds the SDK's app key and secret to the stored context for the inherited request flow.
        return connect(mContext, SdkConfig.APP_KEY, SdkConfig.APP_SECRET);
    }

    @Override
    public HttpRequest buildHttpRequest() {
        HttpRequest request = new HttpRequest(mUrl);
        request.setMethod(HttpRequest.Method.POST);
        // If a step throws, the request is still returned, but without clientInfo, the version
        // parameter or the Content-Type header.
        try {
            JSONObject jsonObject = new JSONObject();
            // buildDeviceInfo is the only section builder that lets JSONException escape; the
            // others log their errors and return whatever fields they had filled.
            jsonObject.put(KEY_DEVICE_INFO, buildDeviceInfo());
            jsonObject.put(KEY_IMP_REQUESTS, buildImpRequest());
            jsonObject.put(KEY_USER_INFO, buildUserInfo(mContext));
            jsonObject.put(KEY_APP_INFO, buildAppInfo());
            jsonObject.put(KEY_APP_VERSION_INFO, buildAppVersionInfo());
            jsonObject.put(KEY_AD_SDK_INFO, buildAdSdkInfo());
            // All of the client JSON travels as a single form field, matching the URL-encoded
            // content type.
            request.addParam(KEY_CLIENT_INFO, jsonObject.toString());
            request.addParam(KEY_API_VERSION, SDK_SERVICE_API_VERSION);
            request.addHeader("Content-Type", CONTENT_TYPE);
        } catch (Exception e) {
            Logger2.error(TAG, "buildHttpRequest exception:", e);
        }
        return request;
    }

    @Override
    protected NativeAdResponse parseHttpResponse(String resp) {
        // Hands the raw body to NativeAdResponse.deserialize and returns its result unchanged.
        NativeAdResponse response = NativeAdResponse.deserialize(resp);
        return response;
    }

    private JSONObject buildUserInfo(Context context) {
        JSONObject userInfo = new JSONObject();
        try {
            // A failed put stops the remaining fields, so userInfo can be partial, for example
            // holding gaid but no locale.
            userInfo.put("gaid", AdvertisingIdHelper.getInstance().getAdvertisingId());
            userInfo.put("isPersonalizedAdEnabled", MiuiUtils.isPersonalizedAdEnabled(context));
            userInfo.put("connectionType", NetworkUtils.getConnectionType(context));
            userInfo.put("locale", AppUtils.getLocale());
            userInfo.put("language", AppUtils.getLanguage());
            userInfo.put("country", AppUtils.getCountry());
            userInfo.put("ua", AppUtils.getUserAgent());
            userInfo.put("serviceProvider", AppUtils.getServiceProvider(context));
        } catch (JSONException e) {
            Logger2.error(TAG, "buildUserInfo", e);
        }
        return userInfo;
    }

    private JSONArray buildImpRequest() {
        JSONArray impRequests = new JSONArray();
        try {
            JSONObject request = new JSONObject();
            // One impression entry: an adCount of 3 asks the server for three ads for this tag.
            request.put("tagId", mAdRequest.tagId);
            request.put("adsCount", mAdRequest.adCount);
            JSONObject contextInfo = new JSONObject();
            // JSONObject.put drops the key for a null value, so loadAd() without excluded packages
            // sends an empty context object.
            contextInfo.put("pns", mAdRequest.exceptPackages);
            request.put("context", contextInfo);
            impRequests.put(request);
        } catch (Exception e) {
            Logger2.error(TAG, "buildImpRequest exception:", e);
        }
        return impRequests;
    }

    private JSONObject buildAppInfo() {
        JSONObject appInfo = new JSONObject();
        try {
            appInfo.put("packageName", mContext.getPackageName());
            // The host app's own package name is used both as a field and as the lookup key for
            // its version.
            appInfo.put("version", AppUtils.getAppVersion(mContext, mContext.getPackageName()));
        } catch (Exception e) {
            Logger2.error(TAG, "buildAppInfo", e);
        }
        return appInfo;
    }

    private JSONObject buildAppVersionInfo() {
        JSONObject appInfo = new JSONObject();
        try {
            // Versions of the two store apps are looked up through AppUtils.getPackageVersion.
            appInfo.put("mimarketVersion", AppUtils.getPackageVersion(mContext, MI_MARKET_PACKAGE_NAME));
            appInfo.put("googleplayVersion", AppUtils.getPackageVersion(mContext, GOOGLE_PLAY_PACKAGE_NAME));
        } catch (Exception e) {
            Logger2.error(TAG, "buildAppVersionInfo", e);
        }
        return appInfo;
    }

    private JSONObject buildAdSdkInfo() {
        JSONObject adSdkInfo = new JSONObject();
        try {
            // The SDK version is sent as its string form.
            adSdkInfo.put("version", SdkConfig.SDK_VERSION.toString());
        } catch (Exception e) {
            Logger2.error(TAG, "buildAdSdkInfo", e);
        }
        return adSdkInfo;
    }

    private JSONObject buildDeviceInfo() throws JSONException {
        JSONObject deviceInfo = new JSONObject();
        deviceInfo.put("os", "android");
        // The manufacturer is lowercased; model, device and the two version strings are sent as
        // Build reports them.
        deviceInfo.put("make", Build.MANUFACTURER.toLowerCase());
        deviceInfo.put("isInter", MiuiUtils.isInternational());
        deviceInfo.put("model", Build.MODEL);
        deviceInfo.put("device", Build.DEVICE);
        deviceInfo.put("androidVersion", Build.VERSION.RELEASE);
        deviceInfo.put("miuiVersion", Build.VERSION.INCREMENTAL);
        return deviceInfo;
    }
}
