/*
 * Exposes contacts state to the automation spy interface by passing three queries on to an
 * ISRSpyAction, which here is the contacts controller. When it is built it records the generic
 * signature of every public method, inherited ones included, and getMethodList returns that array.
 * Each query returns false or null when no action was supplied.
 */
package com.htc.contacts.test;

import com.htc.lib1.autotest.middleware.ISRSpy;

import java.lang.reflect.Method;

public class ContactsISRpy implements ISRSpy {

    private String[] m_strMethodList;
    private ISRSpyAction mISRSpyAction;

    public ContactsISRpy(ISRSpyAction isrSpy) {
        // getMethods lists public methods only, inherited ones included, so the array size equals
        // the number of public signatures.
        Method[] mlist = this.getClass().getMethods();
        String[] strConstructList = new String[mlist.length];
        int i = 0;

        for (Method m : mlist) {
            strConstructList[i] = m.toGenericString();
            i = i + 1;
        }

        m_strMethodList = strConstructList;
        // May be null, in which case every query below falls back to its default value.
        mISRSpyAction = isrSpy;
    }

    public String[] getMethodList() {
        return m_strMethodList;
    }

    public boolean isContactDBUpdating() {
        if (mISRSpyAction == null) {
            return false;
        }
        return mISRSpyAction.isContactDBUpdating();
    }
    
    public String[] getAllContactType() {
        if (mISRSpyAction == null) {
            return null;
        }
        return mISRSpyAction.getAllContactType();
    }
    
    public String[] getSelectedContactType() {
        if (mISRSpyAction == null) {
            return null;
        }
        return mISRSpyAction.getSelectedContactType();
    }

    public interface ISRSpyAction {
        public boolean isContactDBUpdating();
        public String[] getAllContactType();
        public String[] getSelectedContactType();
    }

}
