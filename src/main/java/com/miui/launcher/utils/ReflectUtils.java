/*
 * Reflection helpers in two styles. callObjectMethod and getObjectField use java.lang.reflect on
 * members declared by the target's runtime class, with no caching. getField, getMethod and the
 * helpers built on them use miui.reflect Field and Method objects, found by class, name and
 * signature string and kept in two static maps. Most failures are swallowed and become null or a
 * skipped call, so callers cannot tell a missing member from a null result.
 */
package com.miui.launcher.utils;

import android.util.Log;

import java.util.Map;

import miui.reflect.Field;
import miui.reflect.Method;

public class ReflectUtils {
    private static final String TAG = "ReflectUtils";
    private static Map<String, Field> sFieldCache = CollectionUtils.newHashMap();
    private static Map<String, Method> sMethodCache = CollectionUtils.newHashMap();

    private ReflectUtils() {
    }

    public static <T> T callObjectMethod(Object target, Class<T> returnType, String name, Class<?>[] parameterTypes, Object... args) {
        try {
            // getDeclaredMethod finds only methods declared by the runtime class itself, not
            // inherited ones, and setAccessible lets private ones be called. returnType is never
            // checked, so a wrong T shows up as a ClassCastException where the caller assigns the
            // result.
            java.lang.reflect.Method declaredMethod = target.getClass().getDeclaredMethod(name, parameterTypes);
            declaredMethod.setAccessible(true);
            return (T) declaredMethod.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }

    private static String generateFieldCacheKey(Class<?> clazz, String name, String signature) {
        // Keys join Class.toString(), the name and the signature with '/', e.g. "class a.B/foo/"
        // plus the signature. Field keys and method keys live in separate maps, so identical text
        // in both cannot collide.
        return clazz.toString() + "/" + name + "/" + signature;
    }

    private static String generateMethodCacheKey(Class<?> clazz, String name, String signature) {
        return clazz.toString() + "/" + name + "/" + signature;
    }

    public static Class<?> getClass(String className) {
        try {
            // Class.forName also initializes the class; a miss is logged at error level and
            // returns null.
            return Class.forName(className);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    public static Field getField(Class<?> clazz, String name, String signature) {
        try {
            String generateFieldCacheKey = generateFieldCacheKey(clazz, name, signature);
            Field field = sFieldCache.get(generateFieldCacheKey);
            if (field != null) {
                return field;
            }
            // Only found fields are cached; a failed lookup throws before put, so it is retried
            // and logged on every call.
            Field of = Field.of(clazz, name, signature);
            sFieldCache.put(generateFieldCacheKey, of);
            return of;
        } catch (Exception e) {
            Log.e(TAG, "Exception: ".concat(String.valueOf(e)));
            return null;
        }
    }

    public static <T> T getFieldValue(Class<?> clazz, Object target, String name, String signature) {
        Field field = getField(clazz, name, signature);
        if (field == null) {
            return null;
        }
        // field.get is outside any try, so a failure while reading the value reaches the caller
        // instead of becoming null.
        return (T) field.get(target);
    }

    public static Method getMethod(Class<?> clazz, String name, String signature) {
        try {
            String generateMethodCacheKey = generateMethodCacheKey(clazz, name, signature);
            Method method = sMethodCache.get(generateMethodCacheKey);
            if (method != null) {
                return method;
            }
            Method of = Method.of(clazz, name, signature);
            sMethodCache.put(generateMethodCacheKey, of);
            return of;
        } catch (Exception e) {
            Log.e(TAG, "Exception e: ".concat(String.valueOf(e)));
            return null;
        }
    }

    public static String getMethodSignature(Class<?> returnType, Class<?>... parameterTypes) {
        // Takes the return type first, while the underlying helper takes the parameter types
        // first.
        return miui.reflect.ReflectUtils.getSignature(parameterTypes, returnType);
    }

    public static Object getObjectField(Object target, String name) {
        try {
            java.lang.reflect.Field declaredField = target.getClass().getDeclaredField(name);
            declaredField.setAccessible(true);
            return declaredField.get(target);
        } catch (Exception e) {
            return null;
        }
    }

    public static void invoke(Class<?> clazz, Object target, String name, String signature, Object... args) {
        try {
            Method method = getMethod(clazz, name, signature);
            if (method != null) {
                method.invoke(clazz, target, args);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: ".concat(String.valueOf(e)));
        }
    }

    public static <T> T invokeObject(Class<?> clazz, Object target, String name, String signature, Object... args) {
        try {
            Method method = getMethod(clazz, name, signature);
            if (method != null) {
                return (T) method.invokeObject(clazz, target, args);
            }
            return null;
        } catch (Exception e) {
            Log.e(TAG, "Exception: ".concat(String.valueOf(e)));
            return null;
        }
    }
}
