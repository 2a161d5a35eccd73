/*
 * Asks the engine to turn a deep-link URL into a deep link for a target app. start stores the URL,
 * the app's uid and its app_id in GetDeepLinkParams and runs the base start, and the resulting
 * string lands in deepLink. The params go through a HashMap under "deeplink_url", "app_id" and
 * "uid", so the field deeplinkurl maps to a key spelled with an underscore.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.HashMap;

/**
 * Get deeplink from deeplinkurl.
 *
 */
public class GetDeepLink extends FacebookOperationAdapter {
    
    /**
     * This is null until a result arrives, and then holds the string the engine returned.
     */
    public String deepLink;
    
    
    GetDeepLinkParams mParams = (GetDeepLinkParams) getParams();
    
    /**
     * To start the operation.
     * @param url  URL for deeplink.
     * @param uid  UID of target app.
     * @param appId Facebook app_id from target app.
     * @exception com.htc.sphere.social.SocialException
     */
    public void start(String url, String uid, String appId) throws SocialException {
        mParams.uid = uid;
        mParams.deeplinkurl = url;
        mParams.app_id = appId;
        super.start();
    }
    
    /**
     * @param context A context which use to bind service.
     * @param session A Facebook session object.
     */
    public GetDeepLink(Context context, Auth session) {
        super(context, session, new GetDeepLinkParams());
    }
    
    /*
     * (non-Javadoc)
     * @see com.htc.socialnetwork.facebook.method.FacebookOperationAdapter#onFacebookResult(java.lang.Object)
     */
    @Override
    protected void onFacebookResult(Object obj) throws SocialException {
        // The payload left by parseAuthInfo must be a String, or this cast throws
        // ClassCastException.
        String deeplink = (String)obj;
        deepLink = deeplink;
    }
    
    public static class GetDeepLinkParams extends FacebookOperationParams {
        
        public String app_id;
        public String uid;
        public String deeplinkurl;

        public GetDeepLinkParams(HashMap<String, Object> map) {
            super(map);
            
            // The key differs from the field name, and getMap writes the same "deeplink_url" key,
            // so the two must change together.
            Object value = map.get("deeplink_url");
            if(value != null)
            {
                deeplinkurl = (String) value;
            }
            
            value = map.get("app_id");
            if(value != null)
            {
                app_id = (String) value;
            }
            
            value = map.get("uid");
            if(value != null)
            {
                uid = (String) value;
            }
            
        }

        public GetDeepLinkParams() {
            super(null);
        }

        @Override
        protected void getMap(HashMap<String, Object> map) {
            map.put("deeplink_url", deeplinkurl);
            map.put("app_id", app_id);
            map.put("uid", uid);
            
        }

        /**
         * All three fields are cleared so the params can be reused for another start.
         */
        public void recycle() {
            app_id = null;
            uid = null;
            deeplinkurl = null;
        }
    }
}
