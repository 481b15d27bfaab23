/*
 * Finds methods and fields by name up a class's superclass chain, opens them with setAccessible,
 * and then calls, reads or writes them. invoke and invokeStatic forward to invokeMethod;
 * getFieldValue and setFieldValue share findField. Every exception from the lookup or the call is
 * caught and logged under one tag.
 */
package com.mi.android.globallaunches.commonlib.util;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers for hidden framework members. A failure is logged and gives null (or false),
 * so callers go on without the member.
 */
public final class ReflectUtils {
    private static final String TAG = "ReflectUtils";

    private ReflectUtils() {
    }

    /**
     * Calls a method on target; a Class as target calls that class's static method. The method is
     * looked up in the class and its superclasses, private ones included.
     */
    public static Object invokeMethod(Object target, String name, Class<?>[] types, Object[] args) {
        if (target == null) {
            return null;
        }
        // A Class argument selects static dispatch; any other object is searched by its runtime
        // class.
        Class<?> cls = target instanceof Class ? (Class<?>) target : target.getClass();
        try {
            // Parameter types must match exactly: int.class and Integer.class are different keys,
            // and no widening is tried.
            Method method = findMethod(cls, name, types == null ? new Class<?>[0] : types);
            // Static methods get a null receiver. A method that throws lands in the catch too, so
            // a null result can't be told apart from a method that returns null or void.
            return method.invoke(target instanceof Class ? null : target, args == null ? new Object[0] : args);
        } catch (Exception e) {
            Log.w(TAG, "invoke " + cls.getName() + "." + name + " failed", e);
            return null;
        }
    }

    /**
     * Alias of invokeMethod.
     */
    public static Object invoke(Object target, String name, Class<?>[] types, Object[] args) {
        return invokeMethod(target, name, types, args);
    }

    /**
     * Same as invokeMethod with a Class target.
     */
    public static Object invokeStatic(Class<?> cls, String name, Class<?>[] types, Object[] args) {
        return invokeMethod(cls, name, types, args);
    }

    public static Object getFieldValue(Object target, String name) {
        if (target == null) {
            return null;
        }
        try {
            // Unlike invokeMethod, a Class target is not treated as static: the search runs over
            // the fields of target's runtime class.
            return findField(target.getClass(), name).get(target);
        } catch (Exception e) {
            Log.w(TAG, "get field " + name + " failed", e);
            return null;
        }
    }

    public static boolean setFieldValue(Object target, String name, Object value) {
        if (target == null) {
            return false;
        }
        try {
            // A value of the wrong type throws inside set and gives false.
            findField(target.getClass(), name).set(target, value);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "set field " + name + " failed", e);
            return false;
        }
    }

    private static Method findMethod(Class<?> cls, String name, Class<?>[] types) throws NoSuchMethodException {
        // Declared members are tried from the class upward, so a subclass method hides a
        // same-signature method in its superclass.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, types);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
            }
        }
        // The fallback getMethod also reaches public methods the loop can't find, such as those
        // declared only on interfaces.
        return cls.getMethod(name, types);
    }

    private static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        // Reached only when no class in the chain declares the field.
        throw new NoSuchFieldException(name);
    }
}
