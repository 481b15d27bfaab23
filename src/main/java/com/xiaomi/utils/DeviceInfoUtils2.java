/*
 * Gathers device, ROM, build, region, locale, SIM and package facts for callers, mostly by reading
 * system properties through reflection and falling back to defaults when a read fails or comes
 * back empty. The MCC and MNC are cached in static fields that loadSimInfo fills lazily on first
 * request. The ad-personalization check combines getRegion with a MIUI setting. A USER_PRESENT
 * receiver shares a static list of pending intents with this class; it sends and clears them, then
 * unregisters itself.
 */
package com.xiaomi.utils;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.miui.zeus.logger.MLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public final class DeviceInfoUtils2 {
  /**
   * Cached SIM codes; null until loadSimInfo finds a long enough operator string.
   */
  private static String mccCode;
  private static String mncCode;
  public static String getRomName() {
    // The null default passed in can come back as null or empty, and TextUtils.isEmpty treats both
    // as non-MIUI.
    if (!TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name", null))) {
      return "miui";
    }
    return "gp";
  }
  public static String getMcc(Context context) {
    // While the cache is still empty, each call retries the SIM read, so a SIM that appears later
    // is picked up.
    if (TextUtils.isEmpty(mccCode)) {
      loadSimInfo(context);
    }
    if (TextUtils.isEmpty(mccCode)) {
      return "";
    }
    return mccCode;
  }

  private static String getSystemProperty(String key) {
    try {
      // SystemProperties is looked up by reflection, and any failure of the lookup or the call
      // yields "" rather than an exception.
      return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, new Object[]{key});
    } catch (Exception e) {
      return "";
    }
  }

  private static String getSystemProperty(String key, String def) {
    try {
      // On any reflective failure the caller's default comes back unchanged.
      return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class).invoke(null, new Object[]{key, def});
    } catch (Exception e) {
      return def;
    }
  }

  public static String getIncrementalVersion() {
    return getSystemProperty("ro.build.version.incremental", "unknown");
  }

  public static String getMnc(Context context) {
    if (TextUtils.isEmpty(mncCode)) {
      loadSimInfo(context);
    }
    if (TextUtils.isEmpty(mncCode)) {
      return "";
    }
    return mncCode;
  }

  public static String getDeviceModel() {
    return getSystemProperty("ro.product.model", "unknown");
  }

  // A known region outside the listed countries allows it; otherwise the MIUI setting decides.
  public static boolean isAdPersonalizationAllowed(Context context) {
    String region = getRegion();
    // For example, region "US" returns true without consulting the setting, while "DE" or
    // "unknown" falls through to isMiuiAdEnabled.
    if (!TextUtils.isEmpty(region) && !TextUtils.equals(region, "unknown") ? !EU_COUNTRY_CODES.contains(region) : false) {
      return true;
    }
    return isMiuiAdEnabled(context);
  }

  private static boolean isMiuiAdEnabled(Context context){
    try {
      // Any reflective failure, or a result that is not a Boolean, ends in false, so
      // personalization stays off.
      Class<?> adClass = Class.forName("android.provider.MiuiSettings$Ad");
      Object result = adClass.getDeclaredMethod("isPersonalizedAdEnabled",
          ContentResolver.class).invoke(null, context.getContentResolver());
      if (result instanceof Boolean) {
        return (Boolean) result;
      }
    } catch (Exception ignored) {
    }
    return false;
  }

  public static String getLanguage(Context context) {
    Locale locale = getLocale(context);
    return (locale != null) ? locale.getLanguage() : null;
  }

  public static String getBuildChannel() {
    // The alpha check runs first, so an alpha mod_device reports "alpha" even on an internal
    // build.
    if (getSystemProperty("ro.product.mod_device", "").contains("_alpha")) {
      return "alpha";
    }
    if (isInternalBuild()) {
      return "development";
    }
    boolean isStable = ("user".equals(Build.TYPE) && !isInternalBuild());
    if (isStable) {
      return "stable";
    }
    return "unknown";
  }

  public static String getCountry2(Context context) {
    Locale locale = getLocale(context);
    return (locale != null) ? locale.getCountry() : null;
  }

  public static int getVersionCode(Context context) {
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      return packageInfo.versionCode;
    } catch (Exception exception) {
      MLog.e("Commons", "stackError", exception);
      return 0;
    }
  }

  public static String getRegion() {
    String region = getSystemProperty("ro.miui.region");
    if (TextUtils.isEmpty(region)) {
      // When the MIUI region property is empty, it uses the country of the first user locale on
      // API 24+, and the default locale's country otherwise or if that list is empty.
      region = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Locale.getDefault().getCountry() : LocaleList.getDefault().size() > 0 ? LocaleList.getDefault().get(0).getCountry() : Locale.getDefault().getCountry();
      if (TextUtils.isEmpty(region))
        region = Locale.getDefault().getCountry();
    }
    // An empty result at every step becomes "unknown", which isAdPersonalizationAllowed treats
    // like a listed country.
    return !TextUtils.isEmpty(region) ? region : "unknown";
  }

  public static String generateUuid() {
    return UUID.randomUUID().toString();
  }

  public static String getPackageName(Context context) {
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      return packageInfo.packageName;
    } catch (Exception exception) {
      MLog.e("Commons", "stackError", exception);
      return "";
    }
  }

  /**
   * Finds the process entry whose pid matches this process and compares its name with the package
   * name, so a process named like "pkg:remote" gives false; no matching entry leaves the name
   * null, which also gives false.
   */
  public static boolean isMainProcess(Context context) {
    if (context == null)
      return false;
    String packageName = context.getPackageName();
    try {
      int pid = android.os.Process.myPid();
      ActivityManager am = (ActivityManager)context.getSystemService("activity");
      String processName = null;
      if (am != null && am.getRunningAppProcesses() != null)
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
          if (process.pid == pid) {
            processName = process.processName;
            break;
          }
        }
      return packageName.equals(processName);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }
  /**
   * The 28 region codes for which ad personalization is decided by the MIUI setting rather than
   * allowed outright.
   */
  private static final Set<String> EU_COUNTRY_CODES = new HashSet<>(
      Arrays.asList(
          new String[] {
              "AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES", "FI",
              "FR", "GB", "GR", "HR", "HU", "IE", "IT", "LT", "LU", "LV",
              "MT", "NL", "PL", "PT", "RO", "SE", "SI", "SK" }));

  private static AtomicInteger requestCounter = new AtomicInteger(666666);

  /**
   * Shared with UserPresentReceiver, which synchronizes on this list while it sends and clears the
   * intents.
   */
  private static ArrayList<PendingIntent> pendingIntents = new ArrayList<PendingIntent>();

  private static UserPresentReceiver userPresentReceiver = null;

  private static String pendingText = "";

  private static Object lock = new Object();

  /**
   * Synchronized and nulling the field so that a second call does nothing instead of unregistering
   * twice.
   */
  private static synchronized void unregisterUserPresentReceiver(Context ctx) {
    if (userPresentReceiver != null) {
      ctx.unregisterReceiver(userPresentReceiver);
      userPresentReceiver = null;
    }
  }

  private static boolean isInternalBuild() {
    return (!TextUtils.isEmpty(Build.VERSION.INCREMENTAL) && Build.VERSION.INCREMENTAL
        .matches("\\d+.\\d+.\\d+(-internal)?"));
  }

  /**
   * The SIM operator is MCC followed by MNC digits. For "310260" the MCC is "310" and the MNC is
   * "260". Strings shorter than 3 or 5 characters leave the matching cache unset.
   */
  private static void loadSimInfo(Context context) {
    if (context == null)
      return;
    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
    if (telephonyManager == null)
      return;
    String simOperator = telephonyManager.getSimOperator();
    if (!TextUtils.isEmpty(simOperator)) {
      // A four-character operator such as "3102" sets the MCC "310" but leaves the MNC unset, and
      // substring(3) takes every remaining digit.
      if (simOperator.length() >= 3)
        mccCode = simOperator.substring(0, 3);
      if (simOperator.length() >= 5)
        mncCode = simOperator.substring(3);
    }
  }

  private static Locale getLocale(Context context) {
    Locale locale = null;
    if (context == null || context.getResources() == null)
      return Locale.getDefault();
    Configuration configuration = context.getResources().getConfiguration();
    if (configuration != null)
      locale = configuration.locale;
    if (locale == null)
      locale = Locale.getDefault();
    return locale;
  }

  static final class UserPresentReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent it) {
      if ("android.intent.action.USER_PRESENT".equals(it.getAction()))
        synchronized (DeviceInfoUtils2.pendingIntents) {
          try {
            Iterator<PendingIntent> iter = DeviceInfoUtils2.pendingIntents.iterator();
            while (iter.hasNext()) {
              PendingIntent pendingIntent = iter.next();
              if (pendingIntent != null)
                pendingIntent.send();
            }
            DeviceInfoUtils2.pendingIntents.clear();
            DeviceInfoUtils2.unregisterUserPresentReceiver(context);
          } catch (Exception e) {}
        }
    }
  }
}
