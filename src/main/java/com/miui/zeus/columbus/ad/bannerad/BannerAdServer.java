/*
 * Builds the banner ad fetch as a POST. Its form parameters carry one JSON object describing the
 * device, the requested placement, the user and network, the host app, installed store versions
 * and the SDK. The reply text is handed to BannerAdResponse. requestBannerAd stores the Context
 * and AdRequest in fields before calling connect, and each call replaces them. buildHttpRequest
 * and its helpers read those fields. Most helpers log their own exceptions and return whatever
 * they filled so far, so a failing value yields a partial request, not an error.
 */
package com.miui.zeus.columbus.ad.bannerad;

import android.content.Context;
import android.os.Build;

import com.miui.zeus.columbus.ad.enity.AdRequest;
import com.miui.zeus.columbus.common.SdkConfig;
import com.miui.zeus.columbus.remote.BaseRequest;
import com.miui.zeus.columbus.remote.HttpRequest;
import com.miui.zeus.columbus.remote.HttpRequest.Method;
import com.miui.zeus.columbus.remote.Result2;
import com.miui.zeus.columbus.util.AppUtils;
import com.miui.zeus.columbus.util.MiuiUtils;
import com.miui.zeus.columbus.util.Logger2;
import com.miui.zeus.columbus.util.NetworkUtils;
import com.xiaomi.utils.advertising.AdvertisingIdHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BannerAdServer extends BaseRequest<BannerAdResponse> {
    private static final String CONTENT_TYPE = "application/x-www-form-urlencoded;charset=UTF-8";
    private static final String GOOGLE_PLAY_PACKAGE_NAME = "com.android.vending";
    private static final String KEY_AD_SDK_INFO = "adSdkInfo";
    private static final String KEY_API_VERSION = "v";
    private static final String KEY_APP_INFO = "appInfo";
    private static final String KEY_APP_VERSION_INFO = "appsVersionInfo";
    private static final String KEY_CLIENT_INFO = "clientInfo";
    private static final String KEY_DEVICE_INFO = "deviceInfo";
    private static final String KEY_IMP_REQUESTS = "impRequests";
    private static final String KEY_USER_INFO = "userInfo";
    /**
     * Chosen once when the class loads: the international store package on international builds,
     * otherwise the domestic one. buildAppVersionInfo reports that package's version.
     */
    private static final String MI_MARKET_PACKAGE_NAME = (MiuiUtils.isInternational() ? "com.xiaomi.mipicks" : "com.xiaomi.market");
    private static final String SDK_SERVICE_API_VERSION = "3.1";
    private static final String TAG = "BannerAdServer";
    /**
     * Set by requestBannerAd before each connect. The builders read these fields without checking
     * for null.
     */
    private AdRequest mAdRequest;
    private Context mContext;

    public BannerAdServer(String url) {
        super(url);
    }

    private JSONObject buildAdSdkInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("version", SdkConfig.SDK_VERSION.toString());
        } catch (Exception exp) {
            Logger2.error(TAG, "buildAdSdkInfo", exp);
        }
        return jsonObject;
    }

    private JSONObject buildAppInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("packageName", this.mContext.getPackageName());
            jsonObject.put("version", AppUtils.getAppVersion(this.mContext, this.mContext.getPackageName()));
        } catch (Exception exp) {
            Logger2.error(TAG, "buildAppInfo", exp);
        }
        return jsonObject;
    }

    private JSONObject buildAppVersionInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mimarketVersion", AppUtils.getPackageVersion(this.mContext, MI_MARKET_PACKAGE_NAME));
            jsonObject.put("googleplayVersion", AppUtils.getPackageVersion(this.mContext, GOOGLE_PLAY_PACKAGE_NAME));
        } catch (Exception exp) {
            Logger2.error(TAG, "buildAppVersionInfo", exp);
        }
        return jsonObject;
    }

    /**
     * Called only when mraidver is non-null. Its JSONException reaches the catch in
     * buildImpRequest, which then returns an empty array, because the object is appended only at
     * the end.
     */
    private JSONObject buildContext() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("mraidver", this.mAdRequest.mraidver);
        return jSONObject;
    }

    /**
     * Combines a fixed os value with build constants, and lowercases the manufacturer. Unlike most
     * builders it throws, so a failure here stops buildHttpRequest before any parameter is added.
     */
    private JSONObject buildDeviceInfo() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("os", "android");
        jSONObject.put("make", Build.MANUFACTURER.toLowerCase());
        jSONObject.put("isInter", MiuiUtils.isInternational());
        jSONObject.put("model", Build.MODEL);
        jSONObject.put("device", Build.DEVICE);
        jSONObject.put("androidVersion", Build.VERSION.RELEASE);
        jSONObject.put("miuiVersion", Build.VERSION.INCREMENTAL);
        return jSONObject;
    }

    /**
     * Always describes exactly one placement: tagId, adsCount and, only when mraidver is set, a
     * context object.
     */
    private JSONArray buildImpRequest() {
        JSONArray jSONArray = new JSONArray();
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("tagId", this.mAdRequest.tagId);
            jSONObject.put("adsCount", this.mAdRequest.adCount);
            if (this.mAdRequest.mraidver != null) {
                jSONObject.put("context", buildContext());
            }
            jSONArray.put(jSONObject);
        } catch (Exception exp) {
            Logger2.error(TAG, "buildImpRequest exception:", exp);
        }
        return jSONArray;
    }

    /**
     * Catches only JSONException. Any other exception from these helpers reaches buildHttpRequest,
     * which then returns the request with no parameters at all.
     */
    private JSONObject buildUserInfo(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gaid", AdvertisingIdHelper.getInstance().getAdvertisingId());
            jsonObject.put("isPersonalizedAdEnabled", MiuiUtils.isPersonalizedAdEnabled(context));
            jsonObject.put("connectionType", NetworkUtils.getConnectionType(context));
            jsonObject.put("locale", AppUtils.getLocale());
            jsonObject.put("language", AppUtils.getLanguage());
            jsonObject.put("country", AppUtils.getCountry());
            jsonObject.put("ua", AppUtils.getUserAgent());
            jsonObject.put("serviceProvider", AppUtils.getServiceProvider(context));
        } catch (JSONException exp) {
            Logger2.error(TAG, "buildUserInfo", exp);
        }
        return jsonObject;
    }

    /**
     * The whole client JSON goes as one string under clientInfo, next to the API version 3.1, and
     * the body is marked as UTF-8 form data. The method and URL are set outside the try. So even
     * when building fails, the caller still gets a POST to mUrl, but without parameters or the
     * Content-Type header.
     */
    @Override
    public HttpRequest buildHttpRequest() {
        HttpRequest httpRequest = new HttpRequest(this.mUrl);
        httpRequest.setMethod(Method.POST);
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put(KEY_DEVICE_INFO, buildDeviceInfo());
            jSONObject.put(KEY_IMP_REQUESTS, buildImpRequest());
            jSONObject.put(KEY_USER_INFO, buildUserInfo(this.mContext));
            jSONObject.put(KEY_APP_INFO, buildAppInfo());
            jSONObject.put(KEY_APP_VERSION_INFO, buildAppVersionInfo());
            jSONObject.put(KEY_AD_SDK_INFO, buildAdSdkInfo());
            httpRequest.addParam(KEY_CLIENT_INFO, jSONObject.toString());
            httpRequest.addParam(KEY_API_VERSION, SDK_SERVICE_API_VERSION);
            httpRequest.addHeader("Content-Type", CONTENT_TYPE);
        } catch (Exception exp) {
            Logger2.error(TAG, "buildHttpRequest exception:", exp);
        }
        return httpRequest;
    }

    /**
     * Passes the stored Context and the SDK app key and secret from SdkConfig to the base class
     * connect.
     */
    protected Result2<BannerAdResponse> connect() {
        return connect(this.mContext, SdkConfig.APP_KEY, SdkConfig.APP_SECRET);
    }

    @Override
    public String getTagPrefix() {
        return TAG;
    }

    @Override
    protected BannerAdResponse parseHttpResponse(String response) {
        return BannerAdResponse.deserialize(response);
    }

    /**
     * Both fields must hold this call's values before connect runs, because the request body is
     * built from them.
     */
    public Result2<BannerAdResponse> requestBannerAd(Context context, AdRequest adRequest) {
        Logger2.debug(TAG, "request banner ad");
        this.mContext = context;
        this.mAdRequest = adRequest;
        return connect();
    }
}
