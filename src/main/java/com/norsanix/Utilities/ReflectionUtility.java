package com.norsanix.Utilities;

import com.norsanix.android.BaseApp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtility {

    private static ReflectionUtility instance;

    private final String packageName;


    static {
        // Built eagerly at class load, and the constructor reads the package name from BaseApp, so
        // the app context must exist before this class is first touched.
        instance = new ReflectionUtility();
    }

    private ReflectionUtility() {
        packageName = BaseApp.getAppContext().getPackageName();
    }

    public static ReflectionUtility getInstance() {
        return instance;
    }

    /**
     * instantiate
     *
     * @param someClass
     * @param <T>       - super class
     * @param <U>       - child class whose getInstance method is to be invoked
     * @return the value returned by <code>U.getInstance()</code> method.
     * @throws Error (unchecked exception)
     */
    public <T, U extends T> T instantiate(Class<U> someClass) throws Error {
        T instance = null;
        try {
            // Only methods declared on someClass itself are found, not inherited ones, and
            // getInstance must take no parameters.
            Method getInstanceMethod = someClass.getDeclaredMethod("getInstance");
            // Lets a private getInstance be called.
            getInstanceMethod.setAccessible(true);
            // The null receiver means getInstance must be static.
            instance = (T) getInstanceMethod.invoke(null);
        } catch (NoSuchMethodException e) {
            throw new Error("getInstance method is not found in " + someClass, e);
        } catch (InvocationTargetException e) {
            throw new Error("exception thrown while calling getInstance " + someClass, e);
        } catch (IllegalAccessException e) {
            throw new Error(e);
        }
        return instance;
    }

}
