/*
 * Routes test-automation events to the contacts app and answers its state queries, acting as a
 * go-between that holds no contacts logic of its own. Incoming events are split on single spaces
 * and dispatched by their first token to show or hide one account. Queries about database activity
 * and contact types are forwarded to whatever CSRControlAction is registered. The spy returned by
 * getSpy calls back into this controller, so spy queries take the same path. With nothing
 * registered, events are dropped and queries return false or null, so registration must happen
 * before any result is expected.
 */
package com.htc.contacts.test;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lib1.autotest.middleware.CSRController;
import com.htc.lib1.autotest.middleware.CSREvent;
import com.htc.lib1.autotest.middleware.ISRSpy;

public class ContactsCSRControler extends CSRController implements
        ContactsISRpy.ISRSpyAction {
    private static final String TAG = "ContactsCSRControler";
    
    /**
     * Created lazily by getSpy and then reused, so every caller sees the same spy wired back to
     * this controller.
     */
    private ContactsISRpy mContactISRpy = null;
    
    //Inject event string and parameter delimiter 
    private static final String CSR_ACTION_EVENT_SELECT_CONTACT_TYPE = "selectContactType";
    private static final String CSR_ACTION_EVENT_UNSELECT_CONTACT_TYPE = "unselectContactType";
    /**
     * A single space, so a token that itself contains a space would be split into two parameters.
     */
    public static final String PARAMETER_DELIMITER = " ";
    
    /**
     * The only route to the contacts app; null until registered and again after unregistering,
     * which turns every event into a no-op.
     */
    private CSRControlAction mCSRControlAction;
    
    public ContactsCSRControler() {
        super(null, null);
    }

    public void registeCSRControlAction(CSRControlAction csrControlAction) {
        this.mCSRControlAction = csrControlAction;
    }
    
    public void unRegisteCSRControlAction() {
        this.mCSRControlAction = null;
    }

    @Override
    public String[] genActionString(CSREvent csrEvent) {
        // Gives the same token array that injectEvent dispatches on, for example
        // "selectContactType typeA nameA" becomes three tokens.
        String[] strEvent = csrEvent.toString().split(PARAMETER_DELIMITER);  
        return strEvent;
    }

    @Override
    public Handler getHandler() {
        return null;
    }

    @Override
    public ISRSpy getSpy() {
        // The spy takes this controller as its ISRSpyAction, so its queries end up at the
        // registered CSRControlAction through the methods below.
        if(mContactISRpy == null){
            mContactISRpy = new ContactsISRpy(this);
        }
        return mContactISRpy;
    }

    @Override
    public void injectEvent(CSREvent csrEvent) {
        if (csrEvent == null) {
            Log.v(TAG, "CSREvent is null");
            return;
        } 
        String[] strEvent = csrEvent.toString().split(PARAMETER_DELIMITER);
        if (strEvent == null || strEvent.length == 0) {
            Log.v(TAG, "CSREvent with null or empty array");
            return;
        } 
        // The first token picks the command and the rest are its parameters; any other command is
        // only logged.
        if (CSR_ACTION_EVENT_SELECT_CONTACT_TYPE.equals(strEvent[0])) {
            setAccountVisible(strEvent, true);
        } else if (CSR_ACTION_EVENT_UNSELECT_CONTACT_TYPE.equals(strEvent[0])) {
            setAccountVisible(strEvent, false);
        } else {
            Log.v(TAG, "can't get event command:" + strEvent[0]);
        }
    }
    
    /**
     * Needs at least the command, type and name tokens. For "unselectContactType typeA nameA dsA"
     * this calls updateAccountVisible("typeA", "nameA", "dsA", false); with only three tokens the
     * data set passes as null.
     */
    private void setAccountVisible(String[] strEvent, boolean isVisible) {
        if (mCSRControlAction == null) {
            return;
        }
        final int requiredParamsLength = 3;
        if (strEvent.length < requiredParamsLength) {
            Log.v(TAG, "CSREvent not input enough parameters when select account(" + isVisible + "):" + strEvent.length);
            return;
        }
        String accountType = strEvent[1];
        String accountName = strEvent[2];
        String accountDataSet = null;
        // A fourth token is used only when it is present and non-empty, otherwise the account
        // counts as having no data set.
        if (strEvent.length >= requiredParamsLength + 1 && !TextUtils.isEmpty(strEvent[requiredParamsLength])) {
            accountDataSet = strEvent[requiredParamsLength];
        }
        mCSRControlAction.updateAccountVisible(accountType, accountName, accountDataSet, isVisible);
    }
    
    @Override
    public boolean isContactDBUpdating() {
        if (mCSRControlAction == null) {
            return false;
        }
        return mCSRControlAction.isContactDBUpdating();
    }

    @Override
    public String[] getAllContactType() {
        if (mCSRControlAction == null) {
            return null;
        }
        return mCSRControlAction.getAllContactType();
    }
    
    @Override
    public String[] getSelectedContactType() {
        if (mCSRControlAction == null) {
            return null;
        }
        return mCSRControlAction.getSelectedContactType();
    }

    public interface CSRControlAction {
        /**
         * If Contact DB is updating but if you check the special case, 
         * you can return False, but you should return Ture if you are not sure the DB is not updating. 
         * @return <code>false</code> means contacts DB not being updating, otherwise return <code>ture</code>
         */
        public boolean isContactDBUpdating();
        public String[] getAllContactType();
        public String[] getSelectedContactType();
        /**
         * If accountDataSet is null means account has no dataset
         */
        public void updateAccountVisible(String accountType, String accountName, String accountDataSet, boolean isVisible);
    }

}
