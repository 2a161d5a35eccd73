/*
 * The frequently-contacted group's configuration, kept by PeopleApp: notifyChanged tells every
 * registered FrequencyObserver.
 */
package com.htc.contacts.group;

import android.database.Observable;

public class FrequencyObservable extends Observable<FrequencyObserver<?>> {

    public void notifyChanged() {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onChanged();
            }
        }
    }
}
