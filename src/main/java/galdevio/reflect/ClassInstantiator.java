/*
 * Finds a method by name and parameter types on one class and calls it on a stored target; the
 * target stays null for static methods and can be replaced with setTarget. getMethod first
 * searches declared methods from the class up through its superclasses, making the one it finds
 * accessible, and then falls back to public methods. invokeMethod combines lookup and call, and
 * reports a missing method as IllegalAccessException.
 */
package galdevio.reflect;

import android.os.RemoteException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls methods of a class, hidden ones included, on one target object (none for static methods).
 */
public final class ClassInstantiator {
    private final Class<?> clazz;
    /**
     * Not final, so setTarget can replace it; later invoke calls use the new target.
     */
    private Object target;

    public ClassInstantiator(Class<?> clazz) {
        this(clazz, null);
    }

    public ClassInstantiator(Class<?> clazz, Object target) {
        this.clazz = clazz;
        this.target = target;
    }

    /**
     * @throws RemoteException never here; declared for callers that fetch the target from a binder
     */
    public void setTarget(Object target) throws RemoteException {
        this.target = target;
    }

    /**
     * The method of that name and parameter types, or null when the class has none.
     */
    public Method getMethod(String name, Class<?>... parameterTypes) {
        // Declared methods are searched first, so private and protected methods of the class or
        // any superclass are found, and the nearest class wins.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        try {
            // Also reaches public methods declared only in interfaces, which the superclass walk
            // does not visit.
            return clazz.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public Object invoke(Method method, Object... args) throws IllegalAccessException, InvocationTargetException {
        // A null target works only for static methods; Method.invoke throws NullPointerException
        // for an instance method.
        return method.invoke(target, args);
    }

    public Object invokeMethod(String name, Class<?>[] parameterTypes, Object[] args)
            throws IllegalAccessException, InvocationTargetException {
        Method method = getMethod(name, parameterTypes);
        // A missing method is reported with one of the exceptions already declared, so callers
        // need no extra catch.
        if (method == null) {
            throw new IllegalAccessException("No method " + name + " in " + clazz.getName());
        }
        return invoke(method, args);
    }
}
