/*
 * Builds a map from package name to last-used time for a caller-chosen set of packages, reading
 * platform usage data by reflection. loadAllPackageUsageStats uses the UsageStats query on API 21
 * and later, and the older PkgUsageStats dump below that. Each path starts from a new map, returns
 * it empty when the platform class or data is absent, and adds only names found in packageNames.
 * Packages with no usage record get no entry at all.
 */
package com.miui.launcher.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.miui.launcher.common.AppUsageStat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PkgUsageStatsUtils {
    private PkgUsageStatsUtils() {
    }

    /**
     * Returns package name to stat, kept only for packages listed in packageNames; the map is empty
     * when the platform classes or data are missing.
     */
    public static Map<String, AppUsageStat> loadAllPackageUsageStats(Context context, long startTime, ArrayList<String> packageNames) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? loadAllPackageUsageStatsGte_21(context, startTime, packageNames) : loadAllPackageUsageStatsLte_19(context, packageNames);
    }

    /**
     * A startTime of 0 queries from the epoch, so on API 21 and later all retained history up to
     * now is covered; below 21 the start time is not used.
     */
    public static Map<String, AppUsageStat> loadAllPackageUsageStats(Context context, ArrayList<String> packageNames) {
        return loadAllPackageUsageStats(context, 0, packageNames);
    }

    private static Map<String, AppUsageStat> loadAllPackageUsageStatsGte_21(Context context, long startTime, ArrayList<String> packageNames) {
        Map<String, AppUsageStat> newHashMap = CollectionUtils.newHashMap();//定义收集数据的Map
        Class cls = ReflectUtils.getClass("android.app.usage.UsageStats");//获取存储应用使用信息的类
        if (cls == null) {
            return newHashMap;
        }
        Object systemService = context.getSystemService("usagestats");//获取应用状态的服务对象
        String methodSignature = ReflectUtils.getMethodSignature(List.class, new Class[]{Integer.TYPE, Long.TYPE, Long.TYPE});
        // Queries stats from startTime up to the current time; a failed reflective call yields null,
        // handled as an empty list.
        List list = (List) ReflectUtils.invokeObject(systemService.getClass(), systemService, "queryUsageStats", methodSignature, Integer.valueOf(2), startTime, System.currentTimeMillis());
        if (CollectionUtils.isEmpty(list)) {//判断是不是空集合
            return newHashMap;
        }
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            // A failed reflective call yields a null name, which matches only if packageNames
            // holds null.
            String packageName = (String) ReflectUtils.invokeObject((Class<?>) cls, next, "getPackageName", ReflectUtils.getMethodSignature(String.class));//获取应用的包名
            // contains is a linear scan of the ArrayList, so the cost grows with the number of
            // stats times the list size. When the list holds several UsageStats for one package,
            // each put replaces the previous one, so the entry reflects the last one in list
            // order.
            if (packageNames.contains(packageName)) {
                newHashMap.put(packageName, new AppUsageStat(packageName, (Long) ReflectUtils.invokeObject((Class<?>) cls, next, "getLastTimeUsed", ReflectUtils.getMethodSignature(Long.TYPE))));//保存应用的上次使用时间
            }
        }
        return newHashMap;
    }

    private static Map<String, AppUsageStat> loadAllPackageUsageStatsLte_19(Context context, ArrayList<String> packageNames) {
        Map<String, AppUsageStat> newHashMap = CollectionUtils.newHashMap();
        if (ReflectUtils.getClass("com.android.internal.os.PkgUsageStats") == null) {
            return newHashMap;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        // Null parameter types and no arguments select the no-arg getAllPackageUsageStats declared
        // on the manager's runtime class; any failure returns null and ends in an empty map.
        Object[] allPackageUsageStats = ReflectUtils.callObjectMethod(activityManager, Object[].class, "getAllPackageUsageStats", null);
        if (allPackageUsageStats == null || allPackageUsageStats.length == 0) {
            return newHashMap;
        }
        for (Object usageStats : allPackageUsageStats) {
            String packageName = (String) ReflectUtils.getObjectField(usageStats, "packageName");
            if (packageNames.contains(packageName)) {
                Map map = (Map) ReflectUtils.getObjectField(usageStats, "componentResumeTimes");
                long lastUsedTime = 0;
                if (!CollectionUtils.isEmpty(map)) {
                    // Takes the largest resume time over all components, e.g. {A=100, B=250,
                    // C=180} gives 250. Because the search starts at 0, only positive times can
                    // win, and a package with an empty or missing map is stored with 0.
                    long latestResumeTime = 0;
                    for (Long resumeTime : (Collection<Long>) map.values()) {
                        long resumeMillis = resumeTime.longValue();
                        if (latestResumeTime < resumeMillis) {
                            latestResumeTime = resumeMillis;
                        }
                    }
                    lastUsedTime = latestResumeTime;
                }
                newHashMap.put(packageName, new AppUsageStat(packageName, lastUsedTime));
            }
        }
        return newHashMap;
    }
}
