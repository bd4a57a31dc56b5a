/*
 * Calls static or instance methods by name through reflection. It returns null when the class or
 * method is absent or the call throws, so callers can't tell that apart from a method that returns
 * null.
 */
package com.lenovo.lps.reaper.sdk.device;

import java.lang.reflect.Method;

/**
 * 反射工具类，方便接口调用
 */
public final class ReflectionUtil {
    
    /**
     * 静态方法调用
     */
    public static Object invokeStatic(String className, String methodName,
            Class<?>[] param, Object... values) {
        try {
            Class<?> cls = Class.forName(className);
            if (hasMethod(cls, methodName)) {
                Method method = cls.getMethod(methodName, param);
                return method.invoke(cls, values);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 实例方法调用
     */
    public static Object invokeInstance(Object caller, String methodName,
            Class<?>[] param, Object... values) {
        try {
            // hasMethod looks only at methods declared on the class itself, while getMethod finds
            // public ones with the given parameter types. The target must therefore be public and
            // declared directly on the caller's class.
            if (hasMethod(caller.getClass(), methodName)) {
                Method method = caller.getClass().getMethod(methodName, param);
                return method.invoke(caller, values);
            }
        } catch (Exception e) {
        }
        return null;
    }

    private static boolean hasMethod(Class<?> cls, String name) {
        try {
            Method[] methods = cls.getDeclaredMethods();
            for (Method method : methods) {
                if (name.equals(method.getName())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
        }
        return false;
    }
}
