package com.htc.contacts.util;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Callback target for ContactUriLookupTask; it supplies the resolver and receives the result.
 */
public interface ContactUriLookupListener {
    
    /**
     * This is an interface when query contact completed.
     * the result of query is contact uri and called in UI thread.
     *
     */
    public void onLookupCompleted(Uri contactUri);
    
    /**
     * Called on the background thread during doInBackground.
     */
    public ContentResolver getResolver();

}
