/*
 * Forwards operation calls to a dispatcher class that lives in another installed package. The
 * constructor loads that class through a package context and creates it with its no-argument
 * constructor. runOperation, cancelOperation and release then call that instance's methods of the
 * same names by reflection. Reflective failures are caught: the constructor and the last two
 * methods only log them, while runOperation returns the failure inside a Message.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Message;
import android.util.Log;

import com.htc.sphere.operation.SocialDispatcher;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A class use to dispatch Facebook operations.
 */
public class FacebookDispatcher extends SocialDispatcher {
    static final String FACEBOOK_PKG = "com.htc.sense.socialnetwork.facebook";

    static final String FACEBOOK_CLASS = "com.htc.engine.facebook.FacebookDispatcher";
    
    private static final String LOG_TAG = "FacebookEngine";

    /**
     * This stays null when any step of the constructor fails, since every exception there is
     * caught and only logged.
     */
    public Object mDispatcher;
    
    /**
     * The method is looked up on the first runOperation call and reused afterwards.
     */
    Method mOperation;
    
    public FacebookDispatcher(Context context) {
    	try {
			if (context.getPackageManager().checkSignatures(context.getPackageName(), FACEBOOK_PKG)
					!= PackageManager.SIGNATURE_MATCH) {
				Log.e(LOG_TAG, "package signature mismatch");
				return;
			}
			// CONTEXT_INCLUDE_CODE is what lets the returned context's class loader load classes
			// from that package.
			Context appContext = context.createPackageContext(FACEBOOK_PKG, Context.CONTEXT_INCLUDE_CODE
					| Context.CONTEXT_IGNORE_SECURITY);

			Class<?> appClazz = appContext.getClassLoader().loadClass(FACEBOOK_CLASS);
			Constructor<?> appCreateMethod = appClazz.getConstructor();

			mDispatcher = appCreateMethod.newInstance();
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(LOG_TAG, "reflection error", e);
		} catch (ClassNotFoundException e) {
			Log.e(LOG_TAG, "reflection error", e);
		} catch (SecurityException e) {
			Log.e(LOG_TAG, "reflection error", e);
		} catch (NoSuchMethodException e) {
			Log.e(LOG_TAG, "reflection error", e);
		} catch (IllegalArgumentException e) {
			Log.e(LOG_TAG, "reflection error", e);
		} catch (InstantiationException e) {
			Log.e(LOG_TAG, "reflection error", e);
		} catch (IllegalAccessException e) {
			Log.e(LOG_TAG, "reflection error", e);
		} catch (InvocationTargetException e) {
			Log.e(LOG_TAG, "reflection error", e);
		}
        
    }
    

    @Override
    public Message runOperation(String type, Object params) {
        // The Message is obtained up front so the catch blocks have one to fill; on success it is
        // replaced by the one the remote dispatcher returns.
        Message msg = Message.obtain();
        if (mDispatcher == null) {
            msg.obj = new IllegalStateException("dispatcher not loaded");
            msg.what = 0;
            return msg;
        }
        try {
            if(mOperation == null){
                mOperation = mDispatcher.getClass().getMethod("runOperation", String.class, Object.class);
            }
            // The remote method must return a Message for this cast to succeed.
            msg = (Message) mOperation.invoke(mDispatcher, type, params);
            return msg;
        } catch (IllegalArgumentException e) {
            msg.obj = e;
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            msg.obj = e;
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            msg.obj = e;
            e.printStackTrace();
        } catch (SecurityException e) {
            msg.obj = e;
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            msg.obj = e;
            e.printStackTrace();
        }
        // This is reached only after a caught exception, so what is set to 0 and obj carries the
        // exception.
        msg.what = 0;
        return msg;
    }

    public void cancelOperation(String operationId) {
        if (mDispatcher == null) {
            return;
        }
        try {
            // The Method is looked up again on every call, unlike the cached lookup in
            // runOperation.
            Method m = mDispatcher.getClass().getMethod("cancelOperation", String.class);
            m.invoke(mDispatcher, operationId);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void release() {
        if (mDispatcher == null) {
            return;
        }
        try {
            // Reflective failures are printed and swallowed rather than passed to the caller.
            Method m = mDispatcher.getClass().getMethod("release");
            m.invoke(mDispatcher);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
    
}
