/*
 * Hears that the frequently-contacted group's configuration changed. It holds its target weakly, so a
 * registered observer does not keep a destroyed fragment alive; the call is dropped once the target is
 * gone.
 */
package com.htc.contacts.group;

import java.lang.ref.WeakReference;

public abstract class FrequencyObserver<T> {
    private final WeakReference<T> mTarget;

    public FrequencyObserver(T target) {
        mTarget = new WeakReference<T>(target);
    }

    public abstract void onFrequencyConfigChanged(T target);

    void onChanged() {
        T target = mTarget.get();
        if (target != null) {
            onFrequencyConfigChanged(target);
        }
    }
}
