/*
 * Provides the People tab of the search picker. On save, createResultIntent reads the checked ids
 * from mCacheBooleanArray and appends them to the intent's SELECTED_ID list as integers. It can
 * also attach SIM, SDN and FDN flag arrays whose entries line up with that id list. The fragment
 * also narrows the group candidate query, can add a SIM-name filter to the contact selection, and
 * opens the keyboard on the search field after creation.
 */
package com.htc.contacts.picker;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.htc.contacts.advanced.ImportSIMActivity;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contactssub.R;

import java.util.ArrayList;

public class ContactListSearchFragment extends AbsSearchListPickerBase {
    /**
     * Bound to the looper of the thread that constructs the fragment, which is where the delayed
     * keyboard task runs.
     */
    private Handler    mHandler   = new Handler();

    @Override
    public int getAllCounts() {
        // Every row of the current cursor counts, checked or not.
        return getCurrentCursorCount();
    }

    @Override
    protected Uri getGroupCandidateQueryWithGroups(boolean withGroupMetaData) {
        Uri uri = super.getGroupCandidateQueryWithGroups(withGroupMetaData);
        // onlyGroup=2 is appended to whatever URI the superclass built, so the superclass result
        // must not be null here.
        return uri.buildUpon().appendQueryParameter("onlyGroup", "2").build();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Open the soft keyboard on the search field shortly after creation
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mInputEditor != null) {
                    mIMEUtils.launchIME(mInputEditor, canRequestFocus());
                }
            }
        }, 100);
    }

    @Override
    protected void createResultIntent(Intent result) {
        ArrayList<Long> checkeds = new ArrayList<Long>();
        Cursor localCursor = null;
        boolean [] result_is_sim = null;
        boolean [] result_is_sdn = null;
        boolean [] result_is_fdn = null;
        if (null != mAdapter) {
            localCursor = mAdapter.getCursor();
        }
        if (mCacheBooleanArray != null) {
            int localSize = mCacheBooleanArray.size();
            // The flag arrays are sized to the whole cache, not to the number checked, so trailing
            // entries stay false when some cached ids are unchecked.
            boolean withSimInfo = -1989148597 == mMode || mIsObtainSIMInfo;
            if (withSimInfo) {
                result_is_sim = new boolean [localSize];
                if (mIsObtainIsSDN) {
                    result_is_sdn = new boolean [localSize];
                }
                if (mIsObtainIsFDN) {
                    result_is_fdn = new boolean [localSize];
                }
            }
            // Only entries that are true and have a non-null key are collected. Each flag is
            // written at the id's index in checkeds, keeping the arrays parallel. For example, a
            // cache of 5:true, 8:false, 9:true gives ids [5, 9] with flags at indexes 0 and 1,
            // while index 2 stays false.
            for (int localIndex = 0; localIndex < localSize; localIndex++) {
                Boolean localBoolean = mCacheBooleanArray.valueAt(localIndex);
                if (null != localBoolean && localBoolean.booleanValue()) {
                    Long localLong = mCacheBooleanArray.keyAt(localIndex);
                    if (null != localLong) {
                        checkeds.add(localLong.longValue());
                        if (withSimInfo) {
                            int tmpIdx = -1;

                            if (result_is_sim!=null) {
                                tmpIdx = checkeds.size()-1;
                                if(tmpIdx >=0){
                                    Boolean localsim = mIsSimMap.valueAt(localIndex);
                                    // A missing SIM flag counts as false, and the SDN and FDN
                                    // lookups below do the same.
                                    result_is_sim[tmpIdx] = null != localsim ? localsim.booleanValue() : false;
                                }
                            }

                            if (mIsObtainIsSDN) {
                                if (result_is_sdn!=null) {
                                    tmpIdx=checkeds.size()-1;
                                    if(tmpIdx >=0){
                                        Boolean issdn = mIsSimSDNMap.valueAt(localIndex);
                                        result_is_sdn[tmpIdx]= null != issdn ? issdn.booleanValue() : false;
                                    }
                                }
                            }

                            if (mIsObtainIsFDN) {
                                if (result_is_fdn!=null) {
                                    tmpIdx=checkeds.size()-1;
                                    if(tmpIdx >=0){
                                        Boolean isfdn = mIsSimFDNMap.valueAt(localIndex);
                                        result_is_fdn[tmpIdx]= null != isfdn ? isfdn.booleanValue() : false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Nothing is written unless the adapter has a cursor, even if ids are cached as checked.
        if (null != localCursor) {
            /* Append to ids already put into the result by other fragments. */
            if (result.hasExtra("SELECTED_ID")) {
                ArrayList<Integer> ary2Intergaer = result.getIntegerArrayListExtra("SELECTED_ID");
                // Ids are converted because SELECTED_ID is an integer list; ids from earlier
                // fragments stay first.
                ary2Intergaer.addAll(transferLongListToIntegerList(checkeds));
                result.putIntegerArrayListExtra("SELECTED_ID", ary2Intergaer);
            } else {
                result.putIntegerArrayListExtra("SELECTED_ID", transferLongListToIntegerList(checkeds));
            }

            // The SIM array is attached under the mode check or the isSupportSIMIdReture hook. SDN
            // and FDN are attached independently under their own flags.
            if (-1989148597 == mMode || isSupportSIMIdReture()) {
                result.putExtra("SELECT_CONTACT_IS_SIM", result_is_sim);
            }
            if (mIsObtainIsSDN) {
                result.putExtra("SELECTED_SIM_CONTACT_IS_SDN", result_is_sdn);
            }
            if (mIsObtainIsFDN) {
                result.putExtra("SELECTED_SIM_CONTACT_IS_FDN", result_is_fdn);
            }
         }
    }

    /**
     * Hook that returns false here; an override returning true also attaches the SIM flag array.
     */
    protected boolean isSupportSIMIdReture() {
        return false;
    }

    @Override
    protected int getSearchHintText() {
        return R.string.searchPeopleHint;
    }

    @Override
    protected String getCurrentFragmentTag() {
        return "CONTACT_SEARCH_PICKER";
    }

    @Override
    protected String getContactSelection() {
        // The SIM-name filter is added only when the feature is on, filter_account_mode is 1 and
        // IS_FOR_IMPORT_SIM is true. A base selection "A" with filter "B" becomes "A AND B"; an
        // empty base becomes just "B".
        String selection = super.getContactSelection();
        if (FeatureUtil.isFilterSIMContactNameEnabled()) {
            final Intent intent = getIntent();
            if (intent != null) {
                int account_mode = intent.getIntExtra("filter_account_mode", 0);
                boolean isImportSim = intent.getBooleanExtra("IS_FOR_IMPORT_SIM", false);
                if ((1 == account_mode) && isImportSim) {
                    String filterSimNameString = ImportSIMActivity.getFilterSIMNameSelection();
                    if (!TextUtils.isEmpty(filterSimNameString)) {
                        if (TextUtils.isEmpty(selection)) {
                            selection = filterSimNameString;
                        } else {
                            selection = selection + " AND " + filterSimNameString;
                        }
                    }
                }
            }
        }
        return selection;
    }
}
