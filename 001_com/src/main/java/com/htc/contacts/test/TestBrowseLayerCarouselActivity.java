/*
 * Starts the carousel activity with realFinish already set to true.
 */
package com.htc.contacts.test;

import android.os.Bundle;

import com.htc.contacts.BrowseLayerCarouselActivity;

public class TestBrowseLayerCarouselActivity extends BrowseLayerCarouselActivity{

    
    @Override
    public void onCreate(Bundle icicle) {
        // Set before super.onCreate so the value is in place while the base class creates the
        // activity.
        realFinish= true;
        super.onCreate(icicle);        
    }
    
}
