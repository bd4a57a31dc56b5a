/*
 * Wraps an object got by reflection from android.provider.MultiSIMUtils.getDefault and reads the
 * device id through it with the int argument 1. It returns null whenever the class, the object or
 * the method is absent.
 */
package com.lenovo.lps.reaper.sdk.device;

import android.content.Context;

public final class MultiSimHelper {
    private static MultiSimHelper instance = null;
    private Object multiSimObject;

    private MultiSimHelper(Context context) {
        multiSimObject = ReflectionUtil.invokeStatic("android.provider.MultiSIMUtils", "getDefault", 
                (Class<?>[]) (new Class[] { Context.class }), new Object[] { context });
    }

    /**
     * The first Context passed builds the single instance; later contexts are ignored, and a
     * missing helper object is not retried.
     */
    public static synchronized MultiSimHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MultiSimHelper(context);
        }
        return instance;
    }

    public final String getDeviceId() {
        return (String) callSimMethod("getDeviceId");
    }

    private Object callSimMethod(String method) {
        Object obj = null;
        if (multiSimObject != null) {
            try {
                obj = ReflectionUtil.invokeInstance(multiSimObject, method, new Class<?>[] { int.class }, 1);
            } catch (Exception e) {

            }
        }
        return obj;
    }

}
