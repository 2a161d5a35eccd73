/*
 * Base carousel fragment that hosts the detail layer tabs. It records a timestamp when its
 * activity is created and adds an edit-tabs menu item that starts editing. It keeps a list of
 * observers without duplicates and offers default hooks for detail info, cached info and account
 * data, which return null, true or nothing for subclasses to override.
 */
package com.htc.contacts.fragment.base;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.htc.contacts.util.BaseDetailLayerObserver;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarExt;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseDetailLayerCarouselFragment extends BaseCarouselFragment {
    private static final String TAG = "BaseDetailLayerCarouselFragment";
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    private long mTimeBeforeCreate = 0;
    protected ArrayList<BaseDetailLayerObserver> mDetailLayerObservers = new ArrayList<BaseDetailLayerObserver>();


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Stored before super runs, so the timestamp comes before the base class's creation work.
        // It is exposed through getTimeBeforeCreate.
        mTimeBeforeCreate = System.currentTimeMillis();
        super.onActivityCreated(savedInstanceState);
    }
    
    protected static final int MENU_ARRANGE_ICONS = 65536;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Uses group 0 and order 9 and is added before the base class adds its own items. Choosing
        // it calls startEditing in onOptionsItemSelected.
        menu.add(0, MENU_ARRANGE_ICONS, 9, R.string.va_edit_tabs);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean bRet = false;

        switch (item.getItemId()) {
            case MENU_ARRANGE_ICONS:
                startEditing();
                bRet = true;
                break;

            default:
                bRet = super.onOptionsItemSelected(item);
        }
        return bRet;
    }

    /**
     * Always true here, so a tab's registration and dirty-clearing conditions always pass under
     * this base class.
     */
    public boolean isDetailInfoLoaded(){
        return true;
    }

    /**
     * The contains check keeps an observer from being added twice, so repeated registration from
     * onActivityCreated is harmless.
     */
    public void registerContactDetailLayerObserver(BaseDetailLayerObserver observer) {
        if (false == mDetailLayerObservers.contains(observer)) {
            mDetailLayerObservers.add(observer);
        }
    }

    public void unregisterContactDetailLayerObserver(BaseDetailLayerObserver observer) {
        if (true == mDetailLayerObservers.contains(observer)) {
            mDetailLayerObservers.remove(observer);
        }
    }

    /**
     * Returns null by default, which makes the tabs' getContactInfo and getUnknownContactInfo
     * return null.
     */
    public Object getDetailInfo(){
        return null;
    }

    public HashMap<String, ArrayList<String>> getItemAccountMap() {
        return null;
    }

    public void getItemAccountArray(ArrayList<String> sourceList,ArrayList<String> sourceIdList) {
    }

    public Object getCachedInfo() {
        return null;
    }

    public long getTimeBeforeCreate() {
        return mTimeBeforeCreate;
    }

    @Override
    protected ActionBarExt getActionBarExt() {
        return null;
    }
}
