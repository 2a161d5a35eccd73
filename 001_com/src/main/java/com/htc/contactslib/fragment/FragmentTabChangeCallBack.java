/*
 * Two no-argument hooks; implementers choose what to stop and restart on each.
 */
package com.htc.contactslib.fragment;

/**
 * Used to notify fragments in tab host when tab state changed.
 */
public interface FragmentTabChangeCallBack {

    public void onTabChangedPause();
    public void onTabChangedResume();
}
