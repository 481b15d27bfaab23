/*
 * Talks to the app category server. Each public call stamps a fresh request timestamp, builds a
 * sorted map of common query parameters, signs it and sends the request through a new Retrofit
 * service whose responses arrive as BaseResponseData. fetchAppCategoryUpdates sends the locally
 * known category ids and data versions, while searchAppCategories posts an encrypted list of
 * package names. In both, the returned Observable decrypts the response's data field with a key
 * built from the header time and parses the JSON into result objects.
 */
package com.miui.home.launcher.data.category2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.SparseIntArray;

import com.mi.android.globallaunches.commonlib.util.LocaleUtils;
import com.miui.home.R;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.data.apps.AppCategoryManager;
import com.miui.home.launcher.data.category.convert.GsonConverterFactory;
import com.miui.home.launcher.data.model.AppCategorySearchInfo;
import com.miui.home.launcher.data.model.AppCategorySearchResult;
import com.miui.home.launcher.data.model.AppCategoryUpdateInfo;
import com.miui.home.launcher.data.model.AppCategoryUpdateResult;
import com.miui.home.launcher.data.model.BaseResponseData;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.JsonUtils;
import com.miui.home.launcher.util.PasswordHashUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public final class AppCategoryApi {

  /**
   * This is set at the start of each public call and read by buildCommonParams and
   * buildSearchBody, so it must be set before they run; each call overwrites the previous value.
   */
  private String requestTimestamp;
  private Context context;

  public AppCategoryApi(Context context) {
    this.context = context;
  }

  /**
   * A new Retrofit and OkHttp client are built on every call. The base URL comes from a system
   * property with a fallback, and a slash is appended so the relative paths in AppCategoryService
   * resolve under it.
   */
  private static Retrofit createRetrofit() {
    return new Retrofit.Builder().baseUrl(System.getProperty("server.api.appcategory.example", "https://api.appcategory.example") + "/").client(createHttpClient())
        .addConverterFactory(GsonConverterFactory.createDefault())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
  }

  private static OkHttpClient createHttpClient() {
    return new OkHttpClient().newBuilder()
        .build();
  }

  // Joins the sorted params as key=value& pairs, appends the secret key and hashes the result.
  private static String createSign(Map<String, String> params) {
    StringBuilder stringBuilder = new StringBuilder();
    // Both callers pass a TreeMap, so entries arrive in key order; for example, {l=en, pkg=p}
    // gives l=en&pkg=p&key=<secret> before hashing.
    for (Map.Entry<String, String> entry : params.entrySet()) {
      stringBuilder.append(entry.getKey());
      stringBuilder.append("=");
      stringBuilder.append(entry.getValue());
      stringBuilder.append("&");
    }
    Resources resources = MainApplication.getInstance().getResources();
    String secretKey = resources.getString(R.string.sign_secret_key);
    stringBuilder.append("key=").append(secretKey);

    String sign = "";
    // A hashing failure is printed but not rethrown, so the caller still gets a value and the
    // request goes out.
    try {
      sign = PasswordHashUtils.hash(stringBuilder.toString());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return sign;
  }

  // The body is encrypted with a key derived from the request timestamp.
  private String buildSearchBody(List<String> packageList) {
    String body = "";
    // A null or empty list skips both the JSON and the encryption steps.
    if (packageList != null && packageList.size() > 0) {
      JSONObject jsonObject = new JSONObject();
      JSONArray jsonArray = new JSONArray();
      for (String packageName : packageList) {
        jsonArray.put(packageName);
      }
      try {
        jsonObject.put("pkgs", jsonArray);
        new StringBuilder("body = ").append(jsonObject.toString());
        // The key is the request timestamp with three zeros appended, so timestamp "123" gives key
        // "123000"; the same timestamp is also sent as the timestamp query parameter.
        body = PasswordHashUtils.encrypt((requestTimestamp + "000"), jsonObject.toString());
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return body;
  }

  /**
   * Builds the parameters used by both requests in a TreeMap, so createSign sees them in sorted
   * key order.
   */
  private TreeMap<String, String> buildCommonParams() {

    TreeMap<String, String> stringStringMap = new TreeMap<>();
    PackageInfo packageInfo = null;
    PackageManager packageManager = context.getPackageManager();
    try {
      packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    stringStringMap.put("timestamp", requestTimestamp);
    stringStringMap.put("pkg", context.getPackageName());
    // If the package lookup failed, the version fields are left out of the map.
    if (packageInfo != null) {
      stringStringMap.put("version_code", String.valueOf(packageInfo.versionCode));
      stringStringMap.put("version_name", String.valueOf(packageInfo.versionName));
    }
    stringStringMap.put("server_code", "100");
    stringStringMap.put("r", LocaleUtils.getRegion(context));
    stringStringMap.put("l", Locale.getDefault().getLanguage());
    return stringStringMap;
  }


  public final Observable<List<AppCategoryUpdateInfo>> fetchAppCategoryUpdates() {
    // This must run before buildCommonParams, which copies the timestamp into the parameters.
    requestTimestamp = String.valueOf(System.currentTimeMillis());
    AppCategoryService service = AppCategoryService.ServiceFactory.create(createRetrofit());
    TreeMap<String, String> commonParams = buildCommonParams();

    SparseIntArray appCategoryResourceList = AppCategoryManager.sInstance
        .getAppCategoryResourceList();

    // Ids and versions are joined in the same index order with commas between them, so position n
    // of data_version belongs to position n of cate_id. For example, keys 3 and 7 with versions a
    // and b give "3,7" and "a,b", and an empty array gives two empty strings.
    StringBuilder idArray = new StringBuilder();
    StringBuilder verArray = new StringBuilder();
    for (int i = 0; i < appCategoryResourceList.size(); i++) {
      idArray.append(appCategoryResourceList.keyAt(i));
      verArray.append(DefaultPrefManager.sInstance.getAppCateVersion(appCategoryResourceList.keyAt(i)));
      if (i < appCategoryResourceList.size() - 1) {
        idArray.append(",");
        verArray.append(",");
      }
    }

    commonParams.put(
        "cate_id", idArray.toString());
    commonParams.put("data_version", verArray.toString());
    // The sign is computed over every other parameter, including cate_id and data_version, and is
    // added last so that it is not part of its own input.
    commonParams.put("sign", createSign(commonParams));
    // Nothing is sent until the Observable is subscribed; once the response arrives,
    // parseUpdateResult maps it.
    return service
        .getAppCategories(commonParams)
        .map((Function<BaseResponseData, List<AppCategoryUpdateInfo>>) data -> {
          return parseUpdateResult(data);
        });
  }


  public final Observable<List<AppCategorySearchInfo>> searchAppCategories(List<String> packageList) {
    requestTimestamp = String.valueOf(System.currentTimeMillis());
    AppCategoryService service = AppCategoryService.ServiceFactory.create(createRetrofit());
    TreeMap<String, String> commonParams = buildCommonParams();
    // Only the common parameters are signed here; the package list travels in the encrypted body
    // and is not covered by the sign.
    commonParams.put("sign", createSign(commonParams));
    return service
        .postAppCategorySearch(commonParams, buildSearchBody(packageList))
        .map((Function<BaseResponseData, List<AppCategorySearchInfo>>) data -> {
          return parseSearchResult(data);
        });
  }


  /**
   * Decrypts the data field with the header time plus three zeros as the key, then reads the
   * package-to-category pairs. An exception thrown here, such as one from a missing header,
   * reaches subscribers as onError.
   */
  private static List parseSearchResult(BaseResponseData baseResponse) {
    long time = baseResponse.getHeader().getTime();
    String json = baseResponse.getData();
    String decryptedJson = PasswordHashUtils.decrypt(time + "000", json);
    return JsonUtils.fromJson(decryptedJson, AppCategorySearchResult.class)
        .getSearchResult();
  }

  /**
   * Uses the same decryption as parseSearchResult, but reads the JSON as an update result and
   * returns its per-category update list.
   */
  private static List parseUpdateResult(BaseResponseData baseResponse) {
    long time = baseResponse.getHeader().getTime();
    String json = baseResponse.getData();
    String decryptedJson = PasswordHashUtils.decrypt(time + "000", json);
    return JsonUtils.fromJson(decryptedJson, AppCategoryUpdateResult.class)
        .getUpdateInfoList();
  }
}
