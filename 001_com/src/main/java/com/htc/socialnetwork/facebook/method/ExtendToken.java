/*
 * Decides from the session's expiry string whether a Facebook access token should be extended
 * before an operation starts.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.htc.socialnetwork.facebook.data.FacebookAuth;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

/**
 * @hide
 *
 */
public class ExtendToken {
    public static final String TOKEN = "access_token";
    public static final String EXPIRES = "expires_in";
    public static final String LOG_TAG = "ExtendToken";
    public static final Uri updateUri = Uri.parse("content://com.htc.sense.socialnetwork.facebook/key_get");
    Context mContext;
    Auth mSession;
    
    public ExtendToken(Context context){
        mContext = context;
    }
    
    /**
     * A null session or token throws SocialException with code 2. A null expiry or "0" means no
     * extension, "-1" always asks for one, and any other value is read as an epoch time in
     * milliseconds. For example, an expiry 10 days ahead leaves a remainder of 864000000, below
     * the 30-day limit of 2592000000, so this returns true; an expiry already passed throws.
     */
    public static boolean checkNecessaryToStart(Context context, FacebookAuth session) throws SocialException{
        if (session == null) {
            throw new SocialException(2, "session is null");
        }
        if (session.mAccessToken == null) {
            throw new SocialException(2, "access token is null");
        }
        if(session.mExpireTime == null){
            return false;
        }
        if(session.mExpireTime.equals("-1")){
            Log.d(LOG_TAG, "mExpireTime = -1" );
            return true;
        }
        else if(session.mExpireTime.equals("0")){
            Log.d(LOG_TAG, "mExpireTime = 0" );
            return false;
        }
        // A non-numeric value makes Long.parseLong throw NumberFormatException, which propagates
        // from here.
        long expireTime = Long.parseLong(session.mExpireTime);
        long remainTime = expireTime - System.currentTimeMillis();
        Log.d(LOG_TAG, "remainTime = " + remainTime +"/2592000000");
        if(remainTime<0){
            throw new SocialException(2, "session expire");
        }
        //1day * 30 = 2592000000ms
        if(remainTime < 2592000000L){
            return true;
        }
        return false;
    }
    
}
