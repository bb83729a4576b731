/*
 * Loads a class by name and walks up its superclass chain to the first declared field or method
 * with the given name and parameter types. It then forces access and reads the field or invokes
 * the method. Every failure is caught as Throwable, logged and turned into null, from class
 * loading up to an exception thrown by the invoked method. A null result can therefore also be a
 * real null value.
 */
package com.mibetro.midrive.base.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection by class name: fields (also private, also of superclasses) and methods. Failures
 * are logged and give null.
 */
public class ReflectUtils {

    private static final String TAG = "ReflectUtils";

    /**
     * The value of field fieldName of target (null for a static field) in the class className.
     */
    public static Object getField(String className, Object target, String fieldName) {
        try {
            Field field = findField(Class.forName(className), fieldName);
            field.setAccessible(true);
            return field.get(target);
        } catch (Throwable e) {
            AppLogger.errorTag(TAG, "getField " + className + "." + fieldName + " " + e);
            return null;
        }
    }

    public static Object getFieldValue(String className, Object target, String fieldName) {
        return getField(className, target, fieldName);
    }

    private static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        // getDeclaredField sees only one class, so the loop climbs the superclasses. The first
        // match wins, so a subclass field hides a parent field of the same name.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static Object invokeMethod(String className, Object target, String methodName, Class<?>[] parameterTypes, Object[] args) {
        try {
            Method method = findMethod(Class.forName(className), methodName, parameterTypes);
            method.setAccessible(true);
            // For a static method the target is ignored and may be null. args must match
            // parameterTypes in count and order.
            return method.invoke(target, args);
        } catch (Throwable e) {
            AppLogger.errorTag(TAG, "invokeMethod " + className + "." + methodName + " " + e);
            return null;
        }
    }

    public static Object invokeStatic(String className, Object target, String methodName, Class<?>[] parameterTypes, Object[] args) {
        return invokeMethod(className, target, methodName, parameterTypes, args);
    }

    private static Method findMethod(Class<?> cls, String name, Class<?>[] parameterTypes) throws NoSuchMethodException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException(name);
    }
}
