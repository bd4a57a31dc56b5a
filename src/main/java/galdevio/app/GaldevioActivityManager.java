/*
 * Stops an application's processes. forceStop first asks the root-side service returned by
 * getService to force-stop the package. If that service throws RootException, it falls back to
 * killBackgroundProcesses on the platform activity manager, called through reflection. The
 * constructor binds the reflection helper to the default IActivityManager, and that fallback
 * depends on it. Failures are logged and never rethrown.
 */
package galdevio.app;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import galdevio.root.RootException;
import galdevio.reflect.ClassInstantiator;

/**
 * 系统信息相关
 * 
 */
public final class GaldevioActivityManager extends GaldevioServiceBase {

    private ClassInstantiator reflector = new ClassInstantiator(IActivityManager.class);

    private IActivityManager activityManager;

    protected GaldevioActivityManager(Context ctx) {
        super(ctx);
        try {
            // The field is still null when the constructor body runs, so the ternary always takes
            // ActivityManagerNative.getDefault(). A RemoteException here leaves the reflector
            // without a target.
            reflector.setTarget(activityManager = activityManager == null ? ActivityManagerNative.getDefault() : activityManager);
        } catch (RemoteException e) {
            Log.e("GaldevioActivityManager", "<init> error: ", e);
        }
    }

    /**
     * 停止某个包名对应的程序
     * 
     * @param pkgName
     */
    public final void forceStop(String pkgName) {
        try {
            try {
                getService().forceStopPackage(pkgName);
            } catch (RootException e) {
                // Without the root service, fall back to killBackgroundProcesses
                if (Build.VERSION.SDK_INT > 16) {
                    Method m = reflector.getMethod("killBackgroundProcesses", String.class, int.class);
                    if (m != null) {
                        reflector.invoke(m, pkgName, 0);
                    }
                } else {
                    Method m = reflector.getMethod("killBackgroundProcesses", String.class);
                    if (m != null) {
                        reflector.invoke(m, pkgName);
                    }
                }
            }
        } catch (RemoteException e) {

            // This catch is outside the RootException handler, so a RemoteException from the root
            // service is only logged and no fallback is tried.
            Log.e("GaldevioActivityManager", "forceStopPackage", e);
        } catch (IllegalAccessException e) {
            Log.e("GaldevioActivityManager", "killBackgroundProcesses", e);
        } catch (InvocationTargetException e) {
            Log.e("GaldevioActivityManager", "killBackgroundProcesses", e);
        }
    }
}
