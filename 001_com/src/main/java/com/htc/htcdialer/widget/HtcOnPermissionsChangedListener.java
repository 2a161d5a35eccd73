/*
 * Lets callers receive permission-change callbacks for a package uid through a listener interface
 * that can only be reached by reflection. getInstance lazily builds a dynamic proxy that
 * implements the class held in
 * AndroidUndocumentedAPIs.PackageManagerUtils.mPermissionChangeListenerClass, and the proxy's
 * invocation handler keeps only a weak reference back to this object. When the proxied
 * onPermissionsChanged method is called with an Integer first argument, the handler forwards that
 * uid to the abstract onPermissionsChanged here. Object's hashCode, equals and toString are
 * answered from the proxy's identity. Subclasses implement onPermissionsChanged and pass the
 * object from getInstance wherever that interface is expected.
 */
package com.htc.htcdialer.widget;

import android.text.TextUtils;
import android.util.Log;

import com.htc.htcdialer.util.AndroidUndocumentedAPIs;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public abstract class HtcOnPermissionsChangedListener {

    private static final String PERMISSIONS_CHANGES_METHOD_NAME = "onPermissionsChanged";

    /** Called when the permissions of the given uid have changed. */
    public abstract void onPermissionsChanged(int packageUid);

    private static final String TAG = "HtcPermissionsChangedListener";

    /**
     * Cached proxy. It stays null until getInstance finds the listener class, and once set it is
     * returned on every later call.
     */
    private Object mPermissionsChangedListener = null;


    public HtcOnPermissionsChangedListener(){


    }

    /**
     * When class instance not got, return null
     */
    public Object getInstance() {
        // Creation is tried on every call while the class is still unresolved, so a later call can
        // succeed after an earlier one returned null. Because nothing resets the field, the proxy
        // is built at most once per instance.
        if (AndroidUndocumentedAPIs.PackageManagerUtils.mPermissionChangeListenerClass != null && mPermissionsChangedListener == null) {
            mPermissionsChangedListener = Proxy.newProxyInstance(
                    AndroidUndocumentedAPIs.PackageManagerUtils.mPermissionChangeListenerClass.getClassLoader(),
                    new Class[] { AndroidUndocumentedAPIs.PackageManagerUtils.mPermissionChangeListenerClass },
                    new PermissionChangedListenerInvocationHandler(HtcOnPermissionsChangedListener.this));
        }
        return mPermissionsChangedListener;
    }


    /**
     * Routes proxy calls. Object methods are answered locally, the permission callback goes to the
     * owning listener, and every other call yields null.
     */
    private static class PermissionChangedListenerInvocationHandler implements InvocationHandler {
        private static Method equalsMethod;

        private static Method hashCodeMethod;

        private static Method toStringMethod;

        /**
         * Weak, so a proxy held elsewhere does not keep the listener alive. It stays null when
         * built with a null listener, and every invoke except Object's methods then returns null.
         */
        WeakReference<HtcOnPermissionsChangedListener> mReference = null;

        // Static block to cache important Methods...
        static {
            // Looked up once per class, so invoke can match Object methods by Method equality
            // rather than by name.
            try {
                hashCodeMethod = Object.class.getMethod("hashCode", new Class[0]);
                equalsMethod = Object.class.getMethod("equals", new Class[] { Object.class });
                toStringMethod = Object.class.getMethod("toString", new Class[0]);
            } catch (NoSuchMethodException e) {
                //noinspection ConstantConditions
                throw new NoSuchMethodError(e.getMessage());
            }
        }

        public PermissionChangedListenerInvocationHandler(HtcOnPermissionsChangedListener listener) {
            if (listener != null) {
                mReference = new WeakReference<HtcOnPermissionsChangedListener>(listener);
            }
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            HtcOnPermissionsChangedListener listener = null;
            if (mReference != null) {
                listener = mReference.get();
            }
            // Once the listener has been collected, every dispatched call other than Object's
            // methods returns null without reaching it.
            if (listener == null && m.getDeclaringClass() != Object.class) {
                // The listener is no longer alive, return null
                return null;
            }

            Class<?> methodTargetClass = m.getDeclaringClass();

            Log.v(TAG, "Method Name:" + m.getName());

            if (methodTargetClass == Object.class) {
                if (m.equals(hashCodeMethod)) {
                    return proxyHashCode(proxy);
                } else if (m.equals(equalsMethod)) {
                    return proxyEquals(proxy, args[0]);
                } else if (m.equals(toStringMethod)) {
                    return proxyToString(proxy);
                }

                Log.v( TAG, "unexpected method dispatched: " +  m);

            }  else if (methodTargetClass.isAssignableFrom(AndroidUndocumentedAPIs.PackageManagerUtils.mPermissionChangeListenerClass)){
                try {
                    String methodName = null;
                    if (m != null) {
                        methodName = m.getName();
                    }
                    // Only a method named onPermissionsChanged whose first argument is a boxed
                    // Integer is forwarded. A call with args {10057} delivers uid 10057; any other
                    // name or argument shape is dropped.
                    if (!TextUtils.isEmpty(methodName) && PERMISSIONS_CHANGES_METHOD_NAME.equals(methodName) && args != null && args.length > 0 && Integer.class.isInstance(args[0])) {
                        int packageUid = (Integer) args[0];

                        // Any Exception thrown by the subclass callback is caught below and
                        // logged, and it does not reach the proxy's caller.
                        listener.onPermissionsChanged(packageUid);
                    }
                } catch (Exception e) {
                    Log.v( TAG, "unexpected Permission Changed Listener method dispatched: " +  m);
                }
            }
            return null;
        }


        /**
         * The identity hash keeps hashCode consistent with proxyEquals, which compares by
         * reference.
         */
        protected Integer proxyHashCode(Object proxy) {
            return new Integer(System.identityHashCode(proxy));
        }


        protected Boolean proxyEquals(Object proxy, Object other) {
            return (proxy == other ? Boolean.TRUE : Boolean.FALSE);
        }


        protected String proxyToString(Object proxy) {
            // proxy.hashCode() goes back through invoke, so this shows the identity hash in hex.
            return proxy.getClass().getName() + '@' + Integer.toHexString(proxy.hashCode());
        }
    }
}
