/*
 * Asks for a preview of a link. start stores the URL in GetLinkPreviewParams and runs the
 * operation, and onFacebookResult wraps the returned map as a FacebookAttachment in attachment.
 * The params class writes and reads the URL under the single key held in URL.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.socialnetwork.facebook.data.FacebookAttachment;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.HashMap;

public class GetLinkPreview extends FacebookOperationAdapter {
    GetLinkPreviewParams mParams = (GetLinkPreviewParams) getParams();

    public FacebookAttachment attachment;

    public GetLinkPreview(Context context, Auth session) {
        super(context, session, new GetLinkPreviewParams());
    }

    public void start(String urlString) throws SocialException {
        mParams.url = urlString;
        super.start();
    }

    @Override
    protected void onFacebookResult(Object result) {
        // The reply must itself be a HashMap, not just any Map, or this cast throws
        // ClassCastException.
        attachment = new FacebookAttachment((HashMap<String, Object>) result);
    }

    public static class GetLinkPreviewParams extends FacebookOperationParams {
        public static final String URL = "url";

        public String url;

        public GetLinkPreviewParams() {
            super();
        }

        public GetLinkPreviewParams(HashMap<String, Object> params) {
            super(params);
            Object tmp = params.get(URL);
            if (tmp != null) {
                url = (String) tmp;
            }
        }

        @Override
        protected void getMap(HashMap<String, Object> values) {
            values.put(URL, url);
        }

        /**
         * Clears the URL so a reused params object does not carry the previous link.
         */
        @Override
        public void recycle() {
            url = null;
        }
    }

}
