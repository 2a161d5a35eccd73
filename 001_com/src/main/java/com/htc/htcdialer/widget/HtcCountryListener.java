/*
 * Lets code implement a country-listener interface that is known only at run time, through
 * reflection. getInstance lazily builds a java.lang.reflect.Proxy for the interface class held by
 * AndroidUndocumentedAPIs.CountryListenerUtils. The proxy's handler forwards onCountryDetected
 * calls whose argument is an instance of the reflected country class to the abstract method here.
 * The handler holds this object weakly, so once the subclass instance is collected the proxy
 * dispatches nothing and returns null.
 */
package com.htc.htcdialer.widget;

import android.text.TextUtils;
import android.util.Log;

import com.htc.htcdialer.util.AndroidUndocumentedAPIs;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public abstract class HtcCountryListener {
    private static final String TAG = "HtcCountryListener";

    /**
     * Called every time the country code is detected
     * @param country The current place
     */
    public abstract void onCountryDetected(Object country);

    private static final String COUNTRY_DETECTED_METHOD_NAME = "onCountryDetected";
    private Object mCountryListener = null;

    public Object getInstance() {
        // Returns null if the interface class was not found. Otherwise the proxy is built once and
        // the same instance is returned afterwards.
        if (AndroidUndocumentedAPIs.CountryListenerUtils.mCountryListenerCLass != null && mCountryListener == null) {
            mCountryListener = Proxy.newProxyInstance(AndroidUndocumentedAPIs.CountryListenerUtils.mCountryListenerCLass
                    .getClassLoader(), new Class[] { AndroidUndocumentedAPIs.CountryListenerUtils.mCountryListenerCLass },
                    new CountryListenerInvocationHandler(this));
        }
        return mCountryListener;
    }

    /**
     * Translates every call on the proxy into either an Object-method answer or a forward to
     * onCountryDetected. Any other interface method returns null.
     */
    private static class CountryListenerInvocationHandler implements InvocationHandler {

        WeakReference<HtcCountryListener> mReference = null;

        public CountryListenerInvocationHandler(HtcCountryListener listener) {
            if(listener != null){
                mReference = new WeakReference<HtcCountryListener>(listener);
            }
        }
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

            Object result = null;
            HtcCountryListener listener = null;
            if(mReference!=null){
                listener = mReference.get(); 
            }
            if(listener!=null){
                
                Class<?> declaringClass = method.getDeclaringClass();
                    // hashCode, equals and toString on the proxy also arrive here, and they are
                    // answered with identity rules. Two proxies are equal only if they are the
                    // same object.
                    if (declaringClass == Object.class) {
                        if (method.equals(hashCodeMethod)) {
                            result = proxyHashCode(proxy);
                        } else if (method.equals(equalsMethod)) {
                            result = proxyEquals(proxy, args[0]);
                        } else if (method.equals(toStringMethod)) {
                            result = proxyToString(proxy);
                        } else {
                            Log.v(TAG, "unexpected Object method dispatched: " + method);
                        }
                    } else if(declaringClass.isAssignableFrom(AndroidUndocumentedAPIs.CountryListenerUtils.mCountryListenerCLass)){
                        try {
                            String methodName=null;
                            if(method!=null){
                                methodName = method.getName();
                            }
                            // A call is forwarded only when the method name matches, the country
                            // class is known, and the first argument is an instance of that class.
                            // Anything else is dropped quietly.
                            if(!TextUtils.isEmpty(methodName) && COUNTRY_DETECTED_METHOD_NAME.equals(methodName) 
                                    && AndroidUndocumentedAPIs.CountryUtils.mCountry!=null 
                                    && args!=null && args.length > 0 
                                    && AndroidUndocumentedAPIs.CountryUtils.mCountry.isInstance(args[0])){
                                listener.onCountryDetected(args[0]);
                            }
                        } catch (Exception ex) {
                            Log.v(TAG, "unexpected CountryListener method dispatched: " + method);
                        }
                    }
            }
            return result;
        }
        
        protected Integer proxyHashCode(Object proxy){
            return new Integer(System.identityHashCode(proxy));
        }
        
        protected Boolean proxyEquals(Object proxy, Object other){
            return (proxy == other ? Boolean.TRUE : Boolean.FALSE);         
        }
        
        protected String proxyToString(Object proxy){
            // proxy.hashCode() goes back through invoke, so the hex part is the identity hash from
            // proxyHashCode.
            return proxy.getClass().getName() + '@' + Integer.toHexString(proxy.hashCode());
        }
        
        private static Method hashCodeMethod;
        private static Method equalsMethod;
        private static Method toStringMethod;
        static {
            // These methods always exist on Object. A lookup failure is rethrown as an Error
            // rather than leaving the fields null.
            try {
                hashCodeMethod = Object.class.getMethod("hashCode", (Class<?>[]) null);
                equalsMethod = Object.class.getMethod("equals", new Class[] { Object.class });
                toStringMethod = Object.class.getMethod("toString", (Class<?>[]) null);
            } catch (NoSuchMethodException e) {
                throw new NoSuchMethodError(e.getMessage());
            }
        }
        
    }

}
