package com.htc.contacts.util;

import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A map from long ids to values that tells its observers of each value put, so list rows bound to an id
 * update when its value arrives. Observers are held weakly, as rows are recycled and dropped.
 */
public class SparseLongArray<E> {
    /** Told of each value put. */
    public interface ArrayObserver {
        void notifyChanged(long id, Object newItem);
    }

    private final LongSparseArray<E> mValues = new LongSparseArray<E>();
    private final Set<ArrayObserver> mObservers = Collections.newSetFromMap(new WeakHashMap<ArrayObserver, Boolean>());

    public synchronized E get(long id) {
        return mValues.get(id);
    }

    public synchronized E get(long id, E valueIfAbsent) {
        return mValues.get(id, valueIfAbsent);
    }

    public void put(long id, E value) {
        ArrayList<ArrayObserver> observers;
        synchronized (this) {
            mValues.put(id, value);
            observers = new ArrayList<ArrayObserver>(mObservers);
        }
        for (ArrayObserver observer : observers) {
            observer.notifyChanged(id, value);
        }
    }

    public synchronized void clear() {
        mValues.clear();
    }

    public synchronized void registerObserver(ArrayObserver observer) {
        mObservers.add(observer);
    }

    public synchronized void unregisterObserver(ArrayObserver observer) {
        mObservers.remove(observer);
    }
}
