/*
 * Inherits every behavior from AddPhotoTag unchanged; the constructor only passes the context and
 * session through.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.sphere.operation.Auth;

/**
 * Add a tag of a user to a photo.
 *
 */
public class EditPhotoTag extends AddPhotoTag {
    
    /**
     * @param context  A context which use to bind service.
     * @param session A Facebook session object.
     */
    public EditPhotoTag(Context context, Auth session) {
        super(context, session);
    }
    
}
