package com.norsanix.Utilities.reflect;

import com.google.common.base.Defaults;
import com.norsanix.Utilities.logging.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * <p>
 * A general factory for creating Java proxy objects that do nothing.
 * </p>
 * <p/>
 * <p>
 * This class comes in handy when one wants to pass a particular implementation of an object, but
 * doesn't want to actually do anything with it. It may seem like a bit of a hack, but it can simplify
 * code under certain conditions.
 * </p>
 *
 */
public final class NoOp
{
    private static final String logTag = NoOp.class.getSimpleName();

    // We keep a single instance of the default value handler because we can reuse this object for all
    // of the different proxy objects we dole out.
    private static final InvocationHandler defaultHandler = new DefaultValueInvocationHandler();


    private NoOp()
    {
        // avoid instantiation
    }

    /**
     * Factory for creating new no-op object.
     *
     * @param type the interface for the objet that we want to instantiate
     * @param <T> the generic type of the interface
     * @return a new no-op proxy of the requested type
     */

    public static <T> T of(Class<T> type)
    {
        // The type must be an interface, because Proxy rejects classes. The unchecked cast holds
        // because the proxy implements exactly that one interface. It is loaded through the
        // interface's own class loader.
        return (T)Proxy.newProxyInstance(
                type.getClassLoader(), new Class[]{type}, defaultHandler
        );
    }

    /**
     * A Java InvocationHandler to capture all method calls on the proxy and return appropriate
     * default values.
     */
    private static class DefaultValueInvocationHandler implements InvocationHandler
    {

        /**
         * One handler instance serves every proxy handed out, so it must keep no per-proxy state.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            // Every call is logged at error level. This includes hashCode, equals and toString,
            // which the proxy also routes here. The result is whatever Defaults gives for the
            // method's return type.
            Log.ef(logTag, "::invoke:: method : %s in class: %s", method.getName(), method.getDeclaringClass().getSimpleName());
            return Defaults.defaultValue(method.getReturnType());
        }
    }

}
