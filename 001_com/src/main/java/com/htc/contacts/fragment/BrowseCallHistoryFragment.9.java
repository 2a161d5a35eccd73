package com.htc.contacts.fragment;

import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.QuickContactBadge;
import android.widget.SectionIndexer;
import com.htc.contacts.ContactPhotoManager;
import com.htc.contacts.PeopleApp;
import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.ecid.EcidContact;
import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.contacts.util.AndroidUndocumentedAPIs;
import com.htc.contacts.util.BlacklistUtil;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.RCSeUtils;
import com.htc.contacts.volte.VTCapabilityQueryer;
import com.htc.contacts.widget.DateIndexer;
import com.htc.contacts.widget.HtcGroupingListAdapter;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactslib.util.GetObjectInterface;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ListPopupWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class BrowseCallHistoryFragment extends BaseListFragment implements View.OnCreateContextMenuListener
{
    private static boolean mIsFromBlockCallDelete    = false;

    private static boolean misFromBlockCallView = false;

    private static boolean mIsFromCallLogDelete      = false;

    private static boolean isVoicemailStateActive = false;
    private static boolean hasVoicemails = false;

    private static HashMap<Long, String> mCMCCGroupNameMap = new HashMap<Long, String>();
    protected RecentCallsAdapter mCallsAdapter;
    protected int                     mCallLogType;
    private ListPopupWindow           mListPopupWindow;
    private Dialog                    mSaveToCotnactDialog;
    protected boolean mIsDeleteAction = false;
    private String mCountryIso;
    private Handler mUiHandler;
    protected ArrayList<Integer> mRemovedIndexList;
    /**
     * Replaces the contact photo type for numbers tagged by TouchPal; a leading "*" wins over the
     * named tags, and the input type is returned unchanged when the feature is off, the string is
     * empty, or no tag matches.
     */
    protected int updateUnknownContactPhotoForTouchPal(int type, String compareString) {
        if (isSupportTouchPalForTagCallLog() && !TextUtils.isEmpty(compareString)) {
            if(compareString.startsWith("*"))
                type = 25;
            else if(compareString.equals("TouchPal_Sales"))
                type = 20;
            else if(compareString.equals("TouchPal_Harassment"))
                type = 21;
            else if(compareString.equals("TouchPal_Fraud"))
                type = 22;
            else if(compareString.equals("TouchPal_Estate"))
                type = 23;
            else if(compareString.equals("TouchPal_Delivery"))
                type = 24;
        }
        return type;
    }

    /**
     * Same mapping as the int overload but with negated values, e.g. "TouchPal_Fraud" gives -22
     * instead of 22.
     */
    protected long updateUnknownContactPhotoForTouchPal(long type, String compareString) {
        if (isSupportTouchPalForTagCallLog() && !TextUtils.isEmpty(compareString)) {
            if(compareString.startsWith("*"))
                type = -25;
            else if(compareString.equals("TouchPal_Sales"))
                type = -20;
            else if(compareString.equals("TouchPal_Harassment"))
                type = -21;
            else if(compareString.equals("TouchPal_Fraud"))
                type = -22;
            else if(compareString.equals("TouchPal_Estate"))
                type = -23;
            else if(compareString.equals("TouchPal_Delivery"))
                type = -24;
        }
        return type;
    }

    /**
     * Country detection comes first; the default locale's country is the fallback, so mCountryIso
     * can still be null or empty if both give nothing.
     */
    private void updateCountIso(Context ctx) {
        Log.v("BrowseCallHistoryFragment", "start country code");
        String countryIso = null;
        if (ctx != null) {
            Object obj = AndroidUndocumentedAPIs.CountryDetectorUtils.detectCountry(ctx);
            if (obj != null) {
                countryIso = AndroidUndocumentedAPIs.CountryUtils.getCountryIso(obj);
            }
        }

        if (countryIso == null) {
            Locale locale = Locale.getDefault();
            if (locale != null) {
                countryIso = locale.getCountry();
            }
        }

        Log.v("BrowseCallHistoryFragment", "country Iso:" + countryIso);
        mCountryIso = countryIso;
    }

    /**
     * Called for their side effect only: each check caches its feature flag so later calls skip
     * FeatureUtil.
     */
    private void initialACC(Context context) {
        replaceN11NumberName();
        customizeNumberNameforCellSouth();
        customizeNumberNameforACG();
        isChina();
        isATTNameIDEnable();
        isSupportImsVice();
        isKDDI();
        hasWhitePackageNameID(context);
        isSupportTouchPalForTagCallLog();
        isVoLTEenable();
        isCityIdInfoEnabled();
        isCmccSku();
        isChinaSense();
        isSupportTouchPal();
        isSprintNameIDEnable();
    }

    /**
     * Null means not yet read; every flag below follows this lazy pattern, reading FeatureUtil
     * once per fragment instance.
     */
    private Boolean IsReplaceN11NumberName;
    public final boolean replaceN11NumberName() {
        if (IsReplaceN11NumberName == null) {
            IsReplaceN11NumberName = FeatureUtil.replaceN11NumberName();
        }
        return IsReplaceN11NumberName;
    }

    private Boolean mEnableNumberNameforCellSouth;
    public final boolean customizeNumberNameforCellSouth() {
        if (mEnableNumberNameforCellSouth == null) {
            mEnableNumberNameforCellSouth = FeatureUtil.customizeNumberNameforCellSouth();
        }
        return mEnableNumberNameforCellSouth;
    }

    private Boolean mCustomizeNumberNameforACG;
    public final boolean customizeNumberNameforACG() {
        if (mCustomizeNumberNameforACG == null) {
            mCustomizeNumberNameforACG = FeatureUtil.customizeNumberNameforACG();
        }
        return mCustomizeNumberNameforACG;
    }

    private Boolean mIsChina;
    public final boolean isChina() {
        if (mIsChina == null) {
            mIsChina = FeatureUtil.isChina();
        }
        return mIsChina;
    }

    private Boolean mIsATTNameIDEnable;
    public final boolean isATTNameIDEnable() {
        if (mIsATTNameIDEnable == null) {
            mIsATTNameIDEnable = FeatureUtil.isATTNameIDEnable();
        }
        return mIsATTNameIDEnable;
    }

    private Boolean mIsSprintNameIDEnable;
    public final boolean isSprintNameIDEnable() {
        if (mIsSprintNameIDEnable == null) {
            mIsSprintNameIDEnable = FeatureUtil.isSprintNameIDEnable();
        }
        return mIsSprintNameIDEnable;
    }

    private Boolean mIsSupportImsVice;
    public boolean isSupportImsVice() {
        if (mIsSupportImsVice == null) {
            mIsSupportImsVice = FeatureUtil.isSupportImsVice();
        }
        return mIsSupportImsVice;
    }

    private Boolean mIsKDDI;
    public boolean isKDDI() {
        if (mIsKDDI == null) {
            mIsKDDI = FeatureUtil.isKDDI();
        }
        return mIsKDDI;
    }

    private Boolean mhasWhitePackageNameID;
    /**
     * The first context passed decides the cached value; later calls ignore their argument.
     */
    public boolean hasWhitePackageNameID(Context context) {
        if (mhasWhitePackageNameID == null) {
            mhasWhitePackageNameID = FeatureUtil.hasWhitePackageNameID(context);
        }
        return mhasWhitePackageNameID;
    }

    private Boolean mIsSupportTouchPalForTagCallLog;
    public final boolean isSupportTouchPalForTagCallLog() {
        if (mIsSupportTouchPalForTagCallLog == null) {
            mIsSupportTouchPalForTagCallLog = FeatureUtil.isSupportTouchPalForTagCallLog();
        }
        return mIsSupportTouchPalForTagCallLog;
    }

    private Boolean mIsVoLTEenable;
    public final boolean isVoLTEenable() {
        if (mIsVoLTEenable == null) {
            mIsVoLTEenable = FeatureUtil.isVoLTEenable();
        }
        return mIsVoLTEenable;
    }

    private Boolean mIsCityIdInfoEnabled;
    public final boolean isCityIdInfoEnabled() {
        if (mIsCityIdInfoEnabled == null) {
            mIsCityIdInfoEnabled = FeatureUtil.isCityIdInfoEnabled();
        }
        return mIsCityIdInfoEnabled;
    }

    private Boolean mIsCmccSku;
    public final boolean isCmccSku() {
        if (mIsCmccSku == null) {
            mIsCmccSku = FeatureUtil.isCmccSku();
        }
        return mIsCmccSku;
    }

    private Boolean mIsChinaSense;
    public boolean isChinaSense() {
        if (mIsChinaSense == null) {
            mIsChinaSense = FeatureUtil.isChinaSense();
        }
        return mIsChinaSense;
    }

    private Boolean mIsSupportTouchPal;
    public final boolean isSupportTouchPal() {
        if (mIsSupportTouchPal == null) {
            mIsSupportTouchPal = FeatureUtil.isSupportTouchPal();
        }
        return mIsSupportTouchPal;
    }

    public final boolean isCMCCRCS() {
        if (isCmccSku() && RCSeUtils.getRCSServiceCapability()) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Requires both KDDI and VoLTE.
     */
    public boolean isSupportVoiceParty() {
        return isKDDI() && isVoLTEenable();
    }

    private static class AddContactTag {
        public String number;
        public String name;

        public AddContactTag(String nam, String num) {
            name = nam;
            number = num;
        }
    }

     /**
      * Handles the two buttons of the save-to-contact dialog and always dismisses and clears the
      * dialog afterwards, whichever view was clicked.
      */
     class DialogClickListener implements View.OnClickListener {
         String number;
         String name;

         public DialogClickListener(String nam, String num) {
             number = num;
             name = nam;
         }

         @Override
         public void onClick(View v) {
             int id = v.getId();
             if (id == R.id.saveTo_new_button) {
                 Intent actionIntent = HtcContactsContract.Intents.createInsertNumberIntent(number);
                 if(!TextUtils.isEmpty(name)){
                     actionIntent.putExtra("name", name);
                 }
                 ContactsUtils.setHtcContactsPackage(actionIntent);
                 // startActivity is only valid while the fragment is attached.
                 if (isAdded()) {
                     startActivity(actionIntent);
                 }
             } else if (id == R.id.saveTo_exist_button) {
                 Intent actionIntent = HtcContactsContract.Intents.createUpdateNumberIntent(number);
                 ContactsUtils.setHtcContactsPackage(actionIntent);
                 if (isAdded()) {
                     startActivity(actionIntent);
                 }
             }
             if (mSaveToCotnactDialog != null)
                 mSaveToCotnactDialog.dismiss();
             mSaveToCotnactDialog = null;
         }
     }

     /**
      * Static with a weak reference so an outstanding query does not keep a destroyed fragment
      * alive.
      */
     public static final class QueryHandler extends AsyncQueryHandler
     {
         WeakReference<BrowseCallHistoryFragment> fragmentRef;

         public QueryHandler(BrowseCallHistoryFragment f)
         {
             // The application context is used so the resolver outlives the activity.
             super(f.mAppContext.getContentResolver());
             fragmentRef = new WeakReference<BrowseCallHistoryFragment>(f);
         }

         @Override
         protected void onQueryComplete(int token, Object cookie, Cursor cursor)
         {
             // The query result may arrive after the fragment is gone; a cleared reference or a
             // detached fragment means nobody will own the cursor, so it is closed in the final
             // branch instead of leaked.
             BrowseCallHistoryFragment f = fragmentRef.get();

             // Tokens 55, 56 and 57 are side queries; any other token is treated as the main call
             // log query whose cursor goes to the adapter.
             if ((f != null) && f.isAdded()) {
                 // voicemail presence
                 if (55 == token) {
                     if (cursor != null) {
                         int count = cursor.getCount();
                         if (0 < count)
                             hasVoicemails = true;
                         else
                             hasVoicemails = false;

                         f.getCallLogRes();

                         // Type 5 is only kept while voicemails exist; with none, the filter falls
                         // back to type 0, is persisted under "call_log_type" so later launches do
                         // not reopen an empty list, and the main query is rerun.
                         if (!hasVoicemails && 5 == f.mCallLogType) {
                             f.mCallLogType = 0;
                             f.mIsDeleteAction = false;

                             SharedPreferences prefs = ContactsUtils
                                     .getDefaultSharedPreferencesMultiProcessMode(f.mAppContext);
                             SharedPreferences.Editor edit = prefs.edit();
                             edit.putInt("call_log_type", f.mCallLogType);
                             edit.apply();
                             if (f.mRemovedIndexList != null) {
                                 f.mRemovedIndexList.clear();
                             }

                             f.updateActionBarSecondTextByCallLogType();

                             f.startQuery();
                         }
                     }
                 // voicemail state
                 } else if (56 == token) {
                     if (cursor != null) {
                         int missed = 0;

                         // Rewinding to -1 lets the while loop visit every row even if the cursor
                         // was already moved.
                         cursor.moveToPosition(-1);
                         while (cursor.moveToNext()) {
                             // A row counts as missed only when column 0 is non-null and column 1
                             // is 0; any such row turns the active flag on.
                             if (cursor.getString(0) != null
                                     && cursor.getInt(1) == 0) {
                                 missed++;
                             }
                         }

                         isVoicemailStateActive = (missed > 0) ? true : false;
                         f.getCallLogRes();

                         f.startQuery();
                     }
                 // CMCC group names by id
                 } else if (57 == token) {
                     // The do/while needs at least one row, so an empty or null cursor is skipped
                     // rather than read at position 0.
                     if (cursor != null && cursor.getCount() > 0) {
                         cursor.moveToFirst();
                         do {
                             long id = cursor.getLong(0);
                             String g_name = cursor.getString(1);
                             // Entries go into a static map shared by every instance; repeated ids
                             // overwrite the earlier name and nothing here removes entries.
                             mCMCCGroupNameMap.put(id, g_name);
                         } while (cursor.moveToNext());
                     }
                 } else {
                     // The cursor is both handed to the delayed message and set on the adapter
                     // below, so both see the same instance.
                     f.mCallsAdapter.setLoading(false);
                     if (f.mUiHandler != null)
                     {
                         try
                         {
                             f.updateCountIso(f.getActivity());
                             // Removing pending 8866 messages first means quick successive results
                             // only trigger one delayed handling, 1000 ms after the last one.
                             f.mUiHandler.removeMessages(8866);
                             Message m = f.mUiHandler.obtainMessage(8866, cursor);
                             f.mUiHandler.sendMessageDelayed(m, 1*1000);
                         }
                         catch(Exception e)
                         {
                             if(DEBUG)
                                 Log.w("BrowseCallHistoryFragment", "delay catch date time: " + e);
                         }
                     }

                     // changeCursor also takes over the previous cursor, so the main result is
                     // never closed here.
                     f.mCallsAdapter.changeCursor(cursor);

                     // After a delete the list keeps its position and the flag is consumed once;
                     // otherwise the list jumps back to the top.
                     if(f.getListView() != null && (f.getListView().getCount()>0))
                         if(!f.mIsDeleteAction)
                             f.getListView().setSelection(0);
                         else
                             f.mIsDeleteAction = false;
                 }

                 if (FeatureUtil.supportVzW2016VoLTEUI()) {
                     // The capability query is skipped while any of the static block-call or
                     // delete flags is set; otherwise it refreshes the adapter when done.
                     if (!(mIsFromBlockCallDelete
                             || mIsFromCallLogDelete
                             || misFromBlockCallView)) {
                         VTCapabilityQueryer.getInst().query(f.getActivity(), new Runnable() {
                             public void run() {
                                 f.mCallsAdapter.notifyDataSetChanged();
                             }
                         });
                     }
                 }
             }
             else if (cursor != null) {
                 cursor.close();
             }
         }
     }

    /**
     * Cached rows may show stale blacklist state, so the cache is cleared before requerying.
     */
    protected class onBlacklistDoneCallBack implements BlacklistUtil.IManageAction  {
        @Override
        public void actionFinish() {
            if( mCallsAdapter != null )
                mCallsAdapter.clearCache();
            startQuery();
        }
    }


    /**
     * Looks up a logo for the number off the UI thread; the badge is held weakly so a recycled or
     * destroyed view is simply skipped.
     */
    class logoDownloaderTask extends AsyncTask<String, Void, Bitmap>
    {
        private final WeakReference<QuickContactBadge> QuickContactBadgeReference;
        private final Context ctx;
        private final String nm;
        private final int type;
        public  logoDownloaderTask(QuickContactBadge qc, Context context, String number, int numberType) {
            QuickContactBadgeReference = new WeakReference<QuickContactBadge>(qc);
            ctx = context;
            nm = number;
            type = numberType;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Log.d("BrowseCallHistoryFragment", "doInBackground ... ");
            EcidContact mPeopleEcidContact = PeopleApp.mPeopleEcidContact;
            Bitmap bm = null;

            EcidContact ec = EcidContact.doLookup(ctx, nm, type);
            if (ec != null) {
                bm = ec.getEcidLogo(ctx);
            }
            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            Log.d("BrowseCallHistoryFragment", "onPostExecute ... ");
            if (QuickContactBadgeReference != null && bitmap != null) {
                final QuickContactBadge qc = QuickContactBadgeReference.get();
                if (qc != null && bitmap != null) {
                    qc.setImageBitmap(bitmap);
                }
            }
        }
    }

    public class RecentCallsAdapter extends HtcGroupingListAdapter implements Runnable, ViewTreeObserver.OnPreDrawListener, SectionIndexer, AbsListView.OnScrollListener
    {
        private      boolean mLoading           = true;
        private      boolean mDone;
        private      boolean mFirst             = true;
        private DateIndexer	mIndexer;
        GetObjectInterface mParent;
        protected ContactPhotoManager mPhotoLoader;
        private boolean mPhotoLoaderEnabled = false;
        private static final int REDRAW = 1;
        private static final int START_THREAD = 2;
        private static final int REDRAW_AGAIN = 3;
        private static final int RESUME_THREAD = 4;
        static final boolean mbRunGoogleUnknownCallHistoryProcess = true;
        private int	mCursorCount = 0;
        protected int mIdxCallLogDate;

        View.OnClickListener mViewContactListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                openDetailCallLog(v,-1);
            }
        };

        private Thread mCallerIdThread;
    }

    public static class ListViewOverScrollMode implements BaseListFragment.ListViewOverScrollModeInterface {
        WeakReference<BrowseCallHistoryFragment> mTarget;
        public ListViewOverScrollMode(BrowseCallHistoryFragment target) {
            mTarget = new WeakReference<BrowseCallHistoryFragment>(target);
        }

        @Override
        public void setOverScrollMode(int mode){
            BrowseCallHistoryFragment target = mTarget.get();
            if(target != null) {
                if (target.mList != null) {
                    target.mList.setOverScrollMode(mode);
                }
            }
        }
    }

    private static class FilterType {
        String title;
        int kind;

        public FilterType(int k, String t) {
            kind = k;
            title = t;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * Back key is only handled while the fragment can take focus; otherwise false lets the
     * activity proceed.
     */
    private static class CallHistoryFragmentOnBackKeyPressListener implements BaseMainActivity.OnBackKeyPressListener  {
        WeakReference<BrowseCallHistoryFragment> fragmentRef;
        public CallHistoryFragmentOnBackKeyPressListener(BrowseCallHistoryFragment fragment) {
            if(fragment != null) {
                fragmentRef = new WeakReference<BrowseCallHistoryFragment>(fragment);
            }
        }

        @Override
        public boolean onBackKeyPress(){
            boolean result = false;
            BrowseCallHistoryFragment f = null;
            if(fragmentRef != null) {
                f = fragmentRef.get();
            }
            if (f != null && f.canRequestFocus()) {
                result = f.onKeyPressBack();
            }
            return result;
        }
    }

    protected static class CallTypeOnItemClickListener implements AdapterView.OnItemClickListener {
        WeakReference<BrowseCallHistoryFragment> mFragmentRef;

        public CallTypeOnItemClickListener(BrowseCallHistoryFragment fragment){
            mFragmentRef = new WeakReference<BrowseCallHistoryFragment>(fragment);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BrowseCallHistoryFragment fragment = mFragmentRef.get();
            if(fragment != null) {
                Adapter adapter = parent.getAdapter();
                if(adapter != null) {
                    // The item id of the chosen row is used as the call log type, then applied,
                    // stored app-wide and persisted before the popup closes.
                    int kind = (int) adapter.getItemId(position);
                    fragment.mCallLogType = kind;
                    fragment.startQuery();

                    PeopleApp peopleApp = PeopleApp.getInstance();
                    if(peopleApp != null){
                        peopleApp.setCallType(fragment.mCallLogType);
                    }

                    SharedPreferences prefs = ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(fragment.mAppContext);
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putInt("call_log_type", fragment.mCallLogType);
                    edit.apply();

                    fragment.updateActionBarSecondTextByCallLogType();

                    if(fragment.mListPopupWindow != null && fragment.mListPopupWindow.isShowing()){
                        fragment.mListPopupWindow.dismiss();
                    }
                }
            }
        }
    }
    private static class CallLogDeleteDialog implements DialogInterface.OnClickListener
    {
       WeakReference<BrowseCallHistoryFragment> mTarget;
       private ArrayList<Long> mCallIdList = null;

       public CallLogDeleteDialog(BrowseCallHistoryFragment fragment, ArrayList<Long> callIdList){
           mTarget = new WeakReference<BrowseCallHistoryFragment>(fragment);
           mCallIdList = callIdList;
       }

       @Override
       public void onClick(DialogInterface dialog, int which){
           BrowseCallHistoryFragment fragment = null;
           if(mTarget == null){
               fragment = null;
           } else {
               fragment = mTarget.get();
           }
           // Deletion only starts if the fragment is still attached and an id list was given.
           if(fragment != null && fragment.isAdded() && mCallIdList != null){
               fragment.startDeleteThread(mCallIdList);
           }
       }
    }
}
