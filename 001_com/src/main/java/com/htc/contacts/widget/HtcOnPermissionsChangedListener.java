/*
 * Bridges a permission-change callback, whose interface type is loaded at runtime, to the abstract
 * onPermissionsChanged(int) that subclasses implement. getInstance builds a dynamic Proxy that
 * implements that interface and caches it, so repeated calls return the same object for
 * registration. Every call on the proxy goes to the nested handler, which reaches the subclass
 * only through a weak reference. Since the subclass holds the proxy strongly, the proxy alone does
 * not keep the listener alive. Object methods are answered by identity, and onPermissionsChanged
 * with an Integer first argument is forwarded.
 */
package com.htc.contacts.widget;

import android.text.TextUtils;
import android.util.Log;

import com.htc.contacts.util.AndroidUndocumentedAPIs;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * HtcPermissionsChangedListener fires when the permission of package assigned.
 */
public abstract class HtcOnPermissionsChangedListener {

    private static final String TAG = "HtcPermissionsChangedListener";
    /**
     * The cached proxy. It stays null until getInstance finds the listener class, and once set it
     * is never rebuilt.
     */
    private Object mPermissionsChangedListener = null;

    /**
     * Fires after discovered new permission of package assigned.
     *
     * @param uid The uid of package which is assigned permission.
     */
    public abstract void onPermissionsChanged(int uid);

    /**
     * Routes proxy calls in two ways: Object methods get identity semantics, and methods of the
     * listener interface are matched by name.
     */
    private static class PermissionChangedListenerInvocationHandler implements
            InvocationHandler {
        private static Method hashCodeMethod;
        private static Method equalsMethod;
        private static Method toStringMethod;
        /**
         * Null when the handler was constructed with a null client; in that case invoke returns
         * null for every call.
         */
        WeakReference<HtcOnPermissionsChangedListener> mReference = null;
        private static final String PERMISSIONS_CHANGES_METHOD_NAME = "onPermissionsChanged";

        static {
            // Looked up once when the class loads so that invoke can compare the dispatched Method
            // with equals. Object always has these methods, so a failure here is rethrown as an
            // Error.
            try {
                hashCodeMethod = Object.class.getMethod("hashCode", null);
                equalsMethod = Object.class.getMethod("equals", Object.class);
                toStringMethod = Object.class.getMethod("toString", null);
            } catch (NoSuchMethodException e) {
                throw new NoSuchMethodError(e.getMessage());
            }
        }

        public PermissionChangedListenerInvocationHandler(HtcOnPermissionsChangedListener client) {
            if (null != client) {
                mReference = new WeakReference<HtcOnPermissionsChangedListener>(client);
            }
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

            HtcOnPermissionsChangedListener permissionsChangedListener = null;
            if (mReference != null) {
                permissionsChangedListener = mReference.get();
            }
            // Once the subclass has been garbage-collected, or was never given, every call returns
            // null and no callback fires. This includes hashCode, equals and toString.
            if (permissionsChangedListener == null) {
                return null;
            }
            Class<?> c = method.getDeclaringClass();
            Log.v(TAG, "Method Name:" + method.getName());
            // if it is a Object class method, call directly
            if (c == Object.class) {
                if (method.equals(hashCodeMethod)) {
                    return proxyHashCode(proxy);
                }
                if (method.equals(equalsMethod)) {
                    return proxyEquals(proxy, args[0]);
                }
                if (method.equals(toStringMethod)) {
                    return proxyToString(proxy);
                }
                Log.v(TAG, "unexpected method dispatched: "
                        + method);

            } else if (c.isAssignableFrom(AndroidUndocumentedAPIs.PackageManagerUtils.mPermissionChangeListenerClass)) {
                // Reached only when the declaring type is the listener interface or one of its
                // supertypes. Any exception from the subclass callback is caught and logged here,
                // so it never propagates back to whoever invoked the proxy.
                try {
                    String methodName = null;
                    if (null != method) {
                        methodName = method.getName();
                    }
                    if (!TextUtils.isEmpty(methodName)) {
                        // right now, we just support stub onPermissionsChanged(); method, if we have
                        // new stub method, we should add corresponding code in here
                        if (PERMISSIONS_CHANGES_METHOD_NAME.equals(methodName) && null != args
                                && args.length > 0 && Integer.class.isInstance(args[0])) {
                            // Example: a call onPermissionsChanged(10023) arrives as args {Integer
                            // 10023} and is unboxed to uid 10023. Other method names, or other
                            // argument shapes, are ignored and return null.
                            int uid = (Integer) args[0];
                            permissionsChangedListener.onPermissionsChanged(uid);
                        }
                    }

                } catch (Exception e) {
                    Log.v(TAG, "unexpected Permission Changed Listener method dispatched: "
                            + method);
                }

            }
            return null;
        }

        protected Integer proxyHashCode(Object proxy) {
            return new Integer(System.identityHashCode(proxy));
        }

        protected Boolean proxyEquals(Object proxy, Object other) {
            return (proxy == other ? Boolean.TRUE : Boolean.FALSE);
        }

        protected String proxyToString(Object proxy) {
            // proxy.hashCode() passes through invoke again and reaches proxyHashCode, so the hex
            // suffix is the proxy's identity hash.
            return (proxy.getClass().getName() + '@' + Integer.toHexString(proxy.hashCode()));
        }
    }

    /**
     * Returns null while the listener class is unavailable, and tries again on each later call.
     * The class must be an interface for Proxy.newProxyInstance to accept it.
     */
    public Object getInstance() {
        if (null != AndroidUndocumentedAPIs.PackageManagerUtils.mPermissionChangeListenerClass && null == mPermissionsChangedListener) {
            mPermissionsChangedListener = Proxy.newProxyInstance(
                    AndroidUndocumentedAPIs.PackageManagerUtils.mPermissionChangeListenerClass.getClassLoader(),
                    new Class[] {
                            AndroidUndocumentedAPIs.PackageManagerUtils.mPermissionChangeListenerClass
                    },
                    new PermissionChangedListenerInvocationHandler(this));
        }
        return mPermissionsChangedListener;
    }
}
