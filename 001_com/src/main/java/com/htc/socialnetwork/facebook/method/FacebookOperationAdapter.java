/*
 * Base for every Facebook operation. It shares one dispatcher among operations, checks the access
 * token before starting, and strips refreshed auth data from results. start asks ExtendToken
 * whether the token is near expiry and, if so, asks a service to extend it before running the base
 * start. onResult passes each result through parseAuthInfo, so that a changed token is saved
 * before the subclass's onFacebookResult sees the payload.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.engine.facebook.param.Params;
import com.htc.socialnetwork.facebook.data.FacebookAuth;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.operation.OperationAdapter;
import com.htc.sphere.operation.OperationParams;
import com.htc.sphere.social.SocialException;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * @hide
 * The base adapter which contains some tools.
 *
 */
public abstract class FacebookOperationAdapter extends OperationAdapter implements Params{
    Uri updateUri = Uri.parse("content://com.htc.sense.socialnetwork.facebook/key_get");
    /**
     * The reference is weak, so the shared dispatcher can be collected when nothing else
     * references it; get then builds a new one.
     */
    static WeakReference<FacebookDispatcher> mDispatcherRef;
    /**
     * CONTENT authority name
     */
    public static final String AUTHORITIES = "com.htc.sense.socialnetwork.facebook";
    
    protected Context mContext;
    
    protected FacebookAuth mAuth;
    
    /**
     * To get a facebook dispatcher.
     * @param context
     * @return
     */
    public synchronized static FacebookDispatcher get(Context context){
        // The method is synchronized on the class, so two callers cannot both find the reference
        // empty and create two dispatchers.
        FacebookDispatcher dispatcher = null;
        if(mDispatcherRef!= null){
            dispatcher = mDispatcherRef.get();
        }
        if(dispatcher== null){
            dispatcher = new FacebookDispatcher(context);
            mDispatcherRef = new WeakReference<FacebookDispatcher>(dispatcher);
        }
        return dispatcher;
    }
    
    public FacebookOperationAdapter(Context context, OperationParams param) {
        this(context, null, param);
    }
    
    public FacebookOperationAdapter(Context context, Auth session,
            OperationParams params) {
        super(session, params);
        mContext = context;
        // The session must be a FacebookAuth or null; any other Auth makes this cast throw.
        mAuth = (FacebookAuth) session;
        if(getDispatcher() == null){
        	setDispatcher(get(context));
        }
    }

    /**
     * To set operation id. Developer can use the id to control the operation.
     * @param operationId 
     */
    public void setOperationId(String operationId){
        FacebookOperationParams fbParams = (FacebookOperationParams) getParams();
        fbParams.operationId = operationId;
    }
    
    @Override
    public void start() throws SocialException {
    	boolean necessaryExtendToken = false;
    	// Exceptions from the check, such as a missing session or an expired token, propagate, and
    	// the operation does not start.
    	necessaryExtendToken = ExtendToken.checkNecessaryToStart(mContext, mAuth);
    	if (necessaryExtendToken) {
    		Intent intent = new Intent();
    		try {
    			intent.setPackage(AUTHORITIES);
    			intent.setAction("com.htc.socialnetwork.facebook.extendToken");
    			intent.putExtra("AccessToken", mAuth.mAccessToken);
    			intent.putExtra("ExpireTime", mAuth.mExpireTime);
    			// startService returns without waiting for the service, so this operation still
    			// starts with the current token.
    			mContext.startService(intent);
    		} catch (Exception e) {
    				Log.e(ExtendToken.LOG_TAG, "ExtendToken fail");
    			}
    	}
        super.start();
    }
    
    @Override
    public void recycle() {
        mContext = null;
        super.recycle();
    }
      
    private Object parseAuthInfo(Object obj) {
        Object[] result = (Object[]) obj;
        // A result with fewer than two elements is returned unchanged; otherwise element 1 holds
        // the new auth map and element 0 the payload.
        if (result.length >= 2) {
            FacebookAuth newAuth = new FacebookAuth((HashMap<String, String>) result[1]);

            boolean isAuthChanged = true;
            // The same token with a null stored expiry counts as unchanged, while the same token
            // with a different expiry counts as changed.
            if (mAuth.mAccessToken.equals(newAuth.mAccessToken)
                    && (mAuth.mExpireTime == null || mAuth.mExpireTime.equals(newAuth.mExpireTime))) {
                isAuthChanged = false;
            }

            if (isAuthChanged) {
                mAuth.mAccessToken = newAuth.mAccessToken;
                mAuth.mExpireTime = newAuth.mExpireTime;
                
                ContentValues values = new ContentValues();
                values.put("token", newAuth.mAccessToken);
                values.put("expire_time", newAuth.mExpireTime);
                // The new values are written to the provider under the keys token and expire_time.
                mContext.getContentResolver().update(updateUri, values, null, null);
            }

            obj = result[0];
        }
        return obj;
    }
    
    
    @Override
    protected void onResult(Object param) throws SocialException {
        onFacebookResult(parseAuthInfo(param));
    }

    protected abstract void onFacebookResult(Object obj) throws SocialException;

}
