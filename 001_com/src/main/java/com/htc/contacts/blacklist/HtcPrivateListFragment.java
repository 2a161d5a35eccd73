/*
 * Shows and edits the private contact list. onCreateView builds a header row whose checkbox
 * mirrors a secure setting, then adds a list layout that the base fragment fills from the URI
 * queried in startQuery. Adding contacts and removing several at once both launch
 * HtcPrivateListPicker for a result. onActivityResult then hands the returned IDs and SIM flags to
 * ActualUpdateSecureThread, which adds or removes each contact through HTCDataMimetypeUtil with
 * group argument 3, off the UI thread, while a progress dialog counts them. Removing a single
 * contact goes through a confirmation dialog and its own thread. Checkbox toggles are queued on
 * mUIHandler, which writes the setting one second after the last toggle.
 */
package com.htc.contacts.blacklist;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.HTCDataMimetypeUtil;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcListItemSeparator;

import java.util.ArrayList;

public class HtcPrivateListFragment extends HtcContactBlackListFragment {

  /**
   * Message code for the delayed settings write. Any pending message is removed before a new one
   * is queued, so only the last toggle inside the delay reaches the setting.
   */
  private static final int MSG_UPDATE_PRIVATE_DB = 50;
  /**
   * Secure settings key that createHeaderView reads and mUIHandler writes. A stored 0 shows the
   * checkbox checked and any other value shows it unchecked.
   */
  private static final String HTC_LOCKSCREEN_SHOW_PRIVATE_CONTACTS = "htc_lockscreen_show_private_contacts";
  private ContentResolver mResolver;
  private HtcCheckBox mEnableCheckBox;
  static final String TAG = "HtcPrivateListFragment";
  /**
   * Request codes passed to startActivityForResult; onActivityResult matches them to choose
   * between adding and removing.
   */
  static final int PICK_PRIVATE_CANDIDATE = 0x0F01;
  static final int REMOVE_PRIVATE_CANDIDATE = 0x0F03;
  
  @Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
              Bundle savedInstanceState){  
    Activity activity = getActivity();
    // mResolver has to be set before createHeaderView reads the setting through it. mUIHandler
    // later uses it for the write.
    mResolver = activity.getContentResolver();  
    enableActionBar(true);
    LinearLayout content = new LinearLayout(activity);
    content.setOrientation(LinearLayout.VERTICAL);
    // The header row is added first, so it stays above the list layout inflated next.
    createHeaderView(content);
    
    View view = inflater.inflate(R.layout.specific_generic_listview_empty_layout, null);
    content.addView(view);
    content.setFitsSystemWindows(true);
    return content;
  }
  
  @Override
  protected int getTalkBackId() {
    return R.string.talkback_add_private_contact;
  }
  
  private void createHeaderView(LinearLayout contentView) {
    // When the setting is unset it defaults to 0, so the header starts checked.
    int value = Settings.Secure.getInt(mResolver, HTC_LOCKSCREEN_SHOW_PRIVATE_CONTACTS, 0);
    if (DEBUG) Log.d(TAG, "queryHeader value:"+value);
    // The mapping is inverted: 0 means checked and nonzero means unchecked. updatePrivateEnabledDB
    // writes the same mapping back.
    boolean privateEnabled = (value==0) ? true : false;
    
    HtcListItemBuilder builderView = new HtcListItemBuilder(getActivity(), HtcListItemBuilder.ListItemType.GENERIC_2TEXT_CHECKBOX);
    builderView.get2LineText().setPrimaryTextVisibility(View.GONE);
    builderView.get2LineText().setSecondaryText(R.string.content_private_contact_discription);
    builderView.get2LineText().setSecondaryTextSingleLine(false);
    
    // If the builder gives no checkbox, the header cannot show or change the setting, so the host
    // activity is finished. getActivity() is null-checked because the fragment may be detached.
    mEnableCheckBox = builderView.getCheckBox();
    if (mEnableCheckBox != null) {
        mEnableCheckBox.setChecked(privateEnabled);
    } else {
        Log.e(TAG, "mEnableCheckBox is null so that finish.");
        if (getActivity()!=null)getActivity().finish();
    }
    
    // The click listener sits on the whole row, so a tap anywhere on it toggles the checkbox and
    // queues the write.
    builderView.setOnClickListener(mSetCheckPrivateListener);
    
    HtcListItemSeparator separatorView = new HtcListItemSeparator(getActivity());
    separatorView.setText(0, getString(R.string.title_private_contact));
    separatorView.setClickable(false);
    
    builderView.setBackgroundResource(ResourcesUtils.Background.getAppBackground());
    
    contentView.addView(builderView);
    contentView.addView(separatorView);
  }
  
  @Override
  protected boolean needToRegisterBlockChange() {
    return false;
  }
  
  @Override
  protected int getTitleResId() {
    return R.string.title_private_contact;
  }
  
  @Override
  protected int getContextMenuRemoveTextResource() {
    return R.string.htc_ListItemDeletePrivateContact;
  }

  @Override
  protected int getOptionMenuRemoveTextResource() {
    return R.string.htc_ListItemDeletePrivateContact;
  }
  
  @Override
  protected void getContextMenuRemoveFunction(int position) {
    // The context menu removes one row after confirmation, while the option menu opens the picker
    // to remove several rows.
    comfirmRemoveSecureContact(position);
  }
  
  @Override
  protected void getOptionMenuRemoveFunction() {
    deleteSecureList();
  }
  
  @Override
  protected View.OnClickListener getActionItemClickListener() {
    return mAddSecureCallerListener;
  }
  
  /**
   * Launches the picker to add contacts; its result comes back through onActivityResult under
   * PICK_PRIVATE_CANDIDATE.
   */
  protected void pickSecureContacts(){
    Intent intent = new Intent(mAppContext, HtcPrivateListPicker.class);
    intent.setAction("com.htc.contacts.PICK_PRIVATE_CANDIDATE");
    startActivityForResult(intent, PICK_PRIVATE_CANDIDATE);
  }
  
  protected void deleteSecureList(){
    Intent intent = new Intent(mAppContext, HtcPrivateListPicker.class);
    intent.setAction("com.htc.contacts.DELETE_PRIVATE");
    // The DELETE_PRIVATE action and the DELETE_CONTACT extra mark this launch as a removal; its
    // result comes back under REMOVE_PRIVATE_CANDIDATE.
    intent.putExtra("DELETE_CONTACT", true);
    startActivityForResult(intent, REMOVE_PRIVATE_CANDIDATE);
  }
  
  @Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
    final Activity activity = getActivity();
    // Cancelled results, results that arrive after the fragment is detached and unknown request
    // codes are all ignored.
    if (activity != null && resultCode == Activity.RESULT_OK) {
        if (requestCode == PICK_PRIVATE_CANDIDATE) {
          if(DEBUG) Log.d(TAG, "--------AT PICK_PRIVATE_CANDIDATE");
          doUpdateArray(activity, data, false);
        } else if (requestCode == REMOVE_PRIVATE_CANDIDATE) {
          if(DEBUG) Log.d(TAG, "--------AT REMOVE_PRIVATE_CANDIDATE");
          doUpdateArray(activity, data, true);
        }
    }
  }
 
  /**
   * The thread's constructor runs here on the UI thread, so the progress dialog is created and
   * shown before start() moves the provider work onto the new thread.
   */
  private static void doUpdateArray(Context context,Intent data,boolean isDelete){
    new ActualUpdateSecureThread(context, data, isDelete).start();
  }
  /**
   * Applies one batch of picker results, adding or removing each contact in order. It holds a
   * partial wake lock for the whole loop so the CPU keeps running if the screen turns off.
   */
  private static class  ActualUpdateSecureThread extends Thread{
    Context mContext;
    private final Intent mData;
    boolean mIsDelete;
    ArrayList<Integer> mContactList;
    /**
     * A parallel array indexed like mContactList; entry i is true when contact i is a SIM contact.
     */
    boolean[] mIsSimArrays;
    HtcProgressDialog mProgressDialog;
    private PowerManager.WakeLock mWakeLock;
    
    public ActualUpdateSecureThread(Context context,Intent data,boolean isDelete){
      mContext = context;
      PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
      mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, 
          ContactsUtils.getWakeLockName("SecureList_Update", 5));
      mData = data;
      mIsDelete = isDelete;
      // The SELECTED_ID list and the SELECT_CONTACT_IS_SIM flags are read together by index in
      // run().
      ArrayList<Integer> peopleCandidates = data.getExtras().getIntegerArrayList("SELECTED_ID");
      boolean[] isSimArrays = data.getBooleanArrayExtra("SELECT_CONTACT_IS_SIM");
      mContactList = peopleCandidates;
      mIsSimArrays = isSimArrays;

      // The dialog is only built for a non-empty list. Its maximum equals the contact count, so
      // each step is one contact; for example, 4 contacts go from 0/4 to 4/4. It cannot be
      // cancelled, so it stays up until the batch ends.
      if(mContactList != null && mContactList.size() != 0){
        mProgressDialog = new HtcProgressDialog(context);
        mProgressDialog.setTitle(R.string.title_private_contact);
        mProgressDialog.setMessage(context.getString(R.string.va_wait));
        mProgressDialog.setProgressStyle(1);
        mProgressDialog.setProgress(0);
        mProgressDialog.setMax(mContactList.size());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
      }
    }
    public void run(){
      try{
        // The wake lock is acquired inside the try, so the finally block releases it even on the
        // early return for a null list.
        mWakeLock.acquire();
        if(mContactList == null)
          return;
        int i=0;
        ContentResolver resolver = mContext.getContentResolver();
        // The SIM lookup is guarded. When the flag array is null or shorter than the list, the
        // remaining contacts take the non-SIM call. For example, 3 IDs with flags {true} send the
        // first contact through the ForSim call and the other two through the plain call.
        int sim_size=0;
        if(mIsSimArrays!=null)
          sim_size = mIsSimArrays.length;
        for (int contactID : mContactList) {
          long id = contactID;
          if(mIsDelete){
            if(mIsSimArrays==null || (i>= sim_size) || (!mIsSimArrays[i]))
              HTCDataMimetypeUtil.removeMembersFromHTCDataGroup(resolver, id, 3);
            else
              HTCDataMimetypeUtil.removeMembersFromHTCDataGroupForSim(resolver, id, 3);
          }else{
            if(mIsSimArrays==null || (i>= sim_size) || (!mIsSimArrays[i]))
              HTCDataMimetypeUtil.addMembersToHTCDataGroup(resolver, id, 3);
            else
              HTCDataMimetypeUtil.addMembersToHTCDataGroupForSim(resolver, id, 3);
          }
          // Advances the dialog by one after each contact has been handled.
          mProgressDialog.incrementProgressBy(1);
          i++;
        }
      }finally{
        // The lock is released only if it is still held. The dialog is dismissed only while it is
        // showing and its activity is not finishing. The cast holds because onActivityResult
        // passes getActivity().
        if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
        if (mContext != null && !((Activity)mContext).isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
      }
    }
    /**
     * Repeats the finally-block cleanup when the object is finalized. Both guards make it do
     * nothing once run() has already released the lock and dismissed the dialog.
     */
    public void finalize()throws Throwable{
      super.finalize();
      if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
      if (mContext != null && !((Activity)mContext).isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
          mProgressDialog.dismiss();
      }
    }
  }
  
  protected View.OnClickListener mAddSecureCallerListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      pickSecureContacts();
    }
  };
  
  /**
   * Toggles the checkbox first, then queues the new state. The setting itself is written later by
   * mUIHandler.
   */
  protected View.OnClickListener mSetCheckPrivateListener = new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
          if (mEnableCheckBox != null) {
              mEnableCheckBox.toggle();
              updatePrivateEnabledDB(mEnableCheckBox.isChecked());
              
          } else {
              Log.e(TAG, "mEnableCheckBox is null.");
          }
      }
  };
  
  private void comfirmRemoveSecureContact(final int position){
    Activity activity = getActivity();
    if(activity != null){
      // A null or closed cursor for this position ends the method without showing a dialog.
      final Cursor cursor = getCursorByposition(position);
      if (cursor == null || cursor.isClosed()) {
          return;
      }
      // The ID and SIM flag are read now and captured as finals, so the OK callback does not
      // depend on the cursor afterwards.
      final long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
      final boolean isSim = mCursorAdapter.isSimContactItem(cursor);
      HtcAlertDialog.Builder b = new HtcAlertDialog.Builder(activity);
      b.setTitle(R.string.htc_ListItemDeletePrivateContact);
      b.setMessage(R.string.dialog_msg_delete_one_private_contact);
      b.setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface v, int x) {
              if (activity != null) {
                  // Removal runs on a new thread, so the provider call stays off the UI thread
                  // that delivers the dialog click.
                  final Thread mDoOKThread = new Thread() {
                      @Override
                      public void run() {
                        if (isSim) {
                            HTCDataMimetypeUtil.removeMembersFromHTCDataGroupForSim(activity.getContentResolver(), contactId, 3);
                        } else {
                            HTCDataMimetypeUtil.removeMembersFromHTCDataGroup(activity.getContentResolver(), contactId, 3);
                        }
                      }
                  };
                  mDoOKThread.start();
              }
              
          }
      });
      b.setNegativeButton(R.string.va_cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface v, int x) {
          }
      });
      b.create().show();
  }
  }
  
  @Override
  protected void startQuery(boolean preQuery){
    String sortOrder = "display_name COLLATE LOCALIZED ASC";
    // mQueryHandler belongs to the base fragment; while it is null, no query is started.
    if(mQueryHandler == null){
      Log.d(TAG,"no init value of mQueryHandler.");
      return;
    }
    Uri uri = HTCDataMimetypeUtil.createUri(3);
    Log.d(TAG,"startQuery:"+uri);
    // Cancels any pending query with the same token 1000, so only the newest result reaches the
    // handler.
    mQueryHandler.cancelOperation(1000);
    mQueryHandler.startQuery(1000, null, uri ,
      HTCDataMimetypeUtil.PROJECTION, null, null, sortOrder);
  }
  
  private void updatePrivateEnabledDB(final boolean isChecked) {
      // Debounce: a check at t=0 followed by an uncheck at t=0.5s removes the first message, and
      // only value 1 is written, at t=1.5s.
      mUIHandler.removeMessages(MSG_UPDATE_PRIVATE_DB);
      int value = isChecked ? 0 : 1;
      Message msg = mUIHandler.obtainMessage(MSG_UPDATE_PRIVATE_DB, Integer.valueOf(value));
      mUIHandler.sendMessageDelayed(msg, 1000);
  }
  
  /**
   * Created in a field initializer, so it is bound to the looper of the thread that constructs the
   * fragment; the settings write runs there once the delay expires.
   */
  private Handler mUIHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
          if(msg != null){
              switch (msg.what) {
              case MSG_UPDATE_PRIVATE_DB:
              {
                  int value = ((Integer)msg.obj).intValue();
                  if (DEBUG) Log.d(TAG, "Update private enabled DB with value:"+value);
                  Settings.Secure.putInt(mResolver, HTC_LOCKSCREEN_SHOW_PRIVATE_CONTACTS, value);
              }
              break;
              }
          }
      }
  };
}
