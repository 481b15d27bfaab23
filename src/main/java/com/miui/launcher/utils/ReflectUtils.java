package com.miui.launcher.utils;

import android.util.Log;

import java.util.Map;

import miui.reflect.Field;
import miui.reflect.Method;

/**
 * Reflection helpers that log or swallow failures and return null rather than throw.
 */
public class ReflectUtils {
    private static final String TAG = "ReflectUtils";
    private static Map<String, Field> sFieldCache = CollectionUtils.newHashMap();
    private static Map<String, Method> sMethodCache = CollectionUtils.newHashMap();

    private ReflectUtils() {
    }

    /**
     * Only methods declared on the runtime class itself are found, not inherited ones; any
     * failure, including an exception from the method, returns null.
     */
    public static <T> T callObjectMethod(Object obj, Class<T> cls, String str, Class<?>[] clsArr, Object... objArr) {
        try {
            java.lang.reflect.Method declaredMethod = obj.getClass().getDeclaredMethod(str, clsArr);
            declaredMethod.setAccessible(true);
            return (T) declaredMethod.invoke(obj, objArr);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Class, name and signature together form the key, so overloads are cached apart.
     */
    private static String generateFieldCacheKey(Class<?> cls, String str, String str2) {
        return cls.toString() + "/" + str + "/" + str2;
    }

    private static String generateMethodCacheKey(Class<?> cls, String str, String str2) {
        return cls.toString() + "/" + str + "/" + str2;
    }

    public static Class<?> getClass(String str) {
        try {
            return Class.forName(str);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    public static Field getField(Class<?> cls, String str, String str2) {
        try {
            String generateFieldCacheKey = generateFieldCacheKey(cls, str, str2);
            // Lookups are cached; a failed lookup is not cached, so it is retried on every call.
            Field field = sFieldCache.get(generateFieldCacheKey);
            if (field != null) {
                return field;
            }
            Field of = Field.of(cls, str, str2);
            sFieldCache.put(generateFieldCacheKey, of);
            return of;
        } catch (Exception e) {
            Log.e(TAG, "Exception: ".concat(String.valueOf(e)));
            return null;
        }
    }

    public static <T> T getFieldValue(Class<?> cls, Object obj, String str, String str2) {
        Field field = getField(cls, str, str2);
        if (field == null) {
            return null;
        }
        return (T) field.get(obj);
    }

    public static Method getMethod(Class<?> cls, String str, String str2) {
        try {
            String generateMethodCacheKey = generateMethodCacheKey(cls, str, str2);
            Method method = sMethodCache.get(generateMethodCacheKey);
            if (method != null) {
                return method;
            }
            Method of = Method.of(cls, str, str2);
            sMethodCache.put(generateMethodCacheKey, of);
            return of;
        } catch (Exception e) {
            Log.e(TAG, "Exception e: ".concat(String.valueOf(e)));
            return null;
        }
    }

    /**
     * Note the argument order: return type first, then parameter types.
     */
    public static String getMethodSignature(Class<?> cls, Class<?>... clsArr) {
        return miui.reflect.ReflectUtils.getSignature(clsArr, cls);
    }

    /**
     * Like callObjectMethod, only fields declared on the runtime class are found; any failure
     * returns null.
     */
    public static Object getObjectField(Object obj, String str) {
        try {
            java.lang.reflect.Field declaredField = obj.getClass().getDeclaredField(str);
            declaredField.setAccessible(true);
            return declaredField.get(obj);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Failures, including a missing method, are logged and otherwise ignored.
     */
    public static void invoke(Class<?> cls, Object obj, String str, String str2, Object... objArr) {
        try {
            Method method = getMethod(cls, str, str2);
            if (method != null) {
                method.invoke(cls, obj, objArr);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: ".concat(String.valueOf(e)));
        }
    }

    public static <T> T invokeObject(Class<?> cls, Object obj, String str, String str2, Object... objArr) {
        try {
            Method method = getMethod(cls, str, str2);
            if (method != null) {
                return (T) method.invokeObject(cls, obj, objArr);
            }
            return null;
        } catch (Exception e) {
            Log.e(TAG, "Exception: ".concat(String.valueOf(e)));
            return null;
        }
    }
}
