/*
 * Selection screen for deleting blocked calls, built on the call history delete fragment but
 * querying the blocked call log. After the user confirms, doOK gathers the checked row IDs and
 * returns them as the SELECTED_ID result with RESULT_OK. HtcCallLogBlackListFragment then performs
 * the actual deletion.
 */
package com.htc.contacts.blacklist;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.htc.contacts.HtcDeleteCallHistoryFragment;
import com.htc.contacts.util.BlacklistUtil;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;

import java.util.ArrayList;

public class HtcDeleteBlockCallFragment extends HtcDeleteCallHistoryFragment {

    @Override
    protected Uri getQueryUri() {
        return BlacklistUtil.BALCKLIST.BLOCK_CALL_LOG_CONTENT_URI;
    }

    @Override
    public void onResume() {
        super.onResume();
        super.isFromBlockCallDelete(true);
    }
    
    @Override
    protected void setActionBar() {
        enableActionBar(true);
        setGenericActionBar(getTitleStringResource(), mIsEnableBackArrow);
    }

    @Override
    protected void confirmDelete() {
        HtcAlertDialog.Builder localBuilder = new HtcAlertDialog.Builder(getActivity());
        localBuilder.setTitle(R.string.htc_title_black_list);
        localBuilder.setMessage(R.string.delete_blocked_recent_call_msg);
        localBuilder.setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // isDoOK keeps repeated taps from starting a second worker; the thread builds the
                // result and then finishes the activity.
                if (!isDoOK) {
                    isDoOK = true;
                    Thread mDoOKThread = new Thread() {
                        public void run() {
                            doOK();
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    };
                    mDoOKThread.start();

                }
            }
        });
        // Cancel and back only close the dialog, leaving the selection untouched.
        localBuilder.setNegativeButton(R.string.va_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        localBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
        localBuilder.create().show();
    }

    @Override
    public void doOK() {
        // Collects the keys whose cached value is true; for example {5:true, 8:false, 12:true}
        // gives [5, 12]. With no cache, an empty list is still returned with RESULT_OK, and the
        // caller then deletes nothing.
        Intent intent = new Intent();
        ArrayList<Integer> idList = new ArrayList<Integer>();
        if (mCacheBooleanArray != null) {
            int size = mCacheBooleanArray.size();
            for (int i = 0; i < size; i++) {
                if (mCacheBooleanArray.valueAt(i) == true)
                    idList.add(mCacheBooleanArray.keyAt(i));
            }
        }
        intent.putIntegerArrayListExtra("SELECTED_ID", idList);
        intent.setAction(mIntentAction);
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, intent);
        }
    }
}
