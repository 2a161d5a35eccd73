package com.htc.contacts.fragment;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import com.htc.contacts.fragment.base.HtcViewContactBaseFragment;
import com.htc.contacts.util.BlacklistUtil;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.WeakAsyncTask;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib2.opensense.social.SocialManager;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HtcViewContactDetailFragment extends HtcViewContactBaseFragment implements ContactsUtils.DeleteListener, SocialManager.SocialManagerConnection {
  
    
    /**
     * This holds the fragment only weakly, so a pending update does not keep a detached fragment
     * alive.
     */
    public class UpdateHandler extends AsyncQueryHandler {
        WeakReference<HtcViewContactDetailFragment> fragmentRef;
        
        public UpdateHandler(ContentResolver cr, HtcViewContactDetailFragment f) {
            super(cr);
            
            fragmentRef = new WeakReference<HtcViewContactDetailFragment>(f);
        }
        
        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            HtcViewContactDetailFragment f = fragmentRef.get();
            
            if (f != null && f.isAdded()) {
                // The data is refreshed only when the update changed at least one row.
                if (result > 0) {
                    f.dataChanged();
                }
            }
        }
    }
    private static class SaveToSIMDataPackage{
        ArrayList<String> emails;
        ArrayList<String> labels;
        ArrayList<String> phones;
    }
    
        static class SaveToSIMContactsTask extends
                WeakAsyncTask < SaveToSIMDataPackage, Void, Integer, HtcViewContactDetailFragment > {
            int mPhoneType;
            WeakReference<HtcProgressDialog> progress;
            int successCount = 0;

            public SaveToSIMContactsTask(HtcViewContactDetailFragment target, int phoneType) {
                super(target);
                mPhoneType = phoneType;
            }

            @Override
            protected void onPostExecute(HtcViewContactDetailFragment target, Integer result) {
                super.onPostExecute(target, result);
                // The dialog is only touched while the fragment is attached and its activity is in
                // the foreground.
                if(target.isAdded() && target.mIsForegroundActivity){
                    target.dismissSaveToSimContactProgress();
                }
                if(target.isAdded() && target.mIsForegroundActivity){
                    target.showSaveToSIMInformationDialog(result,successCount,mPhoneType);
                }
            }

            @Override
            protected void onPreExecute(HtcViewContactDetailFragment target) {
                super.onPreExecute(target);
                if (target != null) {
                    // The dialog cannot be cancelled by back or an outside touch, so it stays up
                    // until onPostExecute dismisses it.
                    HtcProgressDialog p = new HtcProgressDialog(target.getActivity());
                    p.setIndeterminate(false);
                    p.setCancelable(false);
                    p.setCanceledOnTouchOutside(false);
                    p.setMessage(target.getString(R.string.savingContact));
                    progress = new WeakReference<HtcProgressDialog>(p);
                    
                    target.showSaveToSimContactProgress(progress);
                }
            }

            @Override
            protected Integer doInBackground(HtcViewContactDetailFragment target,
                                             SaveToSIMDataPackage... params) {
                    int successCount = 0;
                    int result = 0;
                    SaveToSIMDataPackage dataPackage = params[0];
                    ArrayList<String> phones = dataPackage.phones;
                    ArrayList<String> labels = dataPackage.labels;
                    ArrayList<String> emails = dataPackage.emails;
                    int phoneCount = phones.size();
                    int labelCount = labels != null ? labels.size() : 0;
                    int emailCount = emails == null ? 0 : emails.size();
                    int remainPhoneCount = phoneCount;
                    int remainEmailCount = emailCount;
                    int processPhoneCount = 0;
                    int processEmailCount = 0;
                    boolean moreEmail = false;
                    boolean notifyEntityExistE = false;

                    // Each pass saves one SIM entry pairing the next phone with the next email,
                    // and the loop runs until both lists are used up. With 2 phones and 3 emails
                    // it saves (p0,e0), (p1,e1), then (p0,e2) with moreEmail set.
                    while (remainPhoneCount > 0 || remainEmailCount > 0) {
                        String label = null;
                        String email = "";
                        // Once the phones run out, later emails go out with the first phone and
                        // moreEmail true. So a non-empty email list requires at least one phone,
                        // or get(0) throws.
                        if (remainPhoneCount <= 0) {// phone count less than
                            // email
                            processPhoneCount = 0;
                            moreEmail = true;
                        }
                        String phoneNum = phones.get(processPhoneCount);
                        // Labels line up with phones by index, and a phone past the end of the
                        // label list is saved with a null label.
                        if (processPhoneCount < labelCount) {
                            label = labels.get(processPhoneCount);
                        }
                        // After a result of 5, the remaining phones are saved with an empty email.
                        if (!target.mNoFreeSIMEmailFields && remainEmailCount > 0
                                && processEmailCount < emailCount) {
                            email = emails.get(processEmailCount);
                            processEmailCount++;
                        }
                         processPhoneCount++;
                        result = target.saveToSim(phoneNum, "", "", email, label, moreEmail, mPhoneType);
                        remainPhoneCount--;
                        // This counts down even when no email was attached, so the loop still ends
                        // after max(phones, emails) passes.
                        remainEmailCount--;
                        // Only result 1 counts as a saved entry. Result 5 means the SIM has no
                        // free email fields. Result 2 is remembered until a 3 or 4 clears it.
                        // Result 3 stops the loop.
                        if (result == 1) {
                            successCount++;
                        } else if (result == 5) {
                            target.mNoFreeSIMEmailFields = true;
                        }  else if (result == 2) {
                            if (!notifyEntityExistE) {
                                notifyEntityExistE = true;
                            }
                        } else if(result == 3){
                            if(notifyEntityExistE){
                               notifyEntityExistE = false;
                            }
                            break;
                        }
                        else if(result == 4){
                            if(notifyEntityExistE){
                               notifyEntityExistE = false;
                            }
                        }
                    }
                    // A pending 2 overrides the last pass's result, so the caller sees it even if
                    // later saves succeeded.
                    if (notifyEntityExistE) {
                        result = 2;
                    }

                // This is copied to the field so onPostExecute can report the count alongside the
                // result code.
                this.successCount = successCount;
                return result;
            }
        }
        
        /**
         * This refreshes only if the fragment is still attached when the blacklist action
         * finishes.
         */
        protected class onDataChangeDoneCallBack implements BlacklistUtil.IManageAction{
            @Override
            public void actionFinish() {
                if (isAdded())
                    dataChanged();
            }
        }
    
    private boolean mNoFreeSIMEmailFields;
}
