package com.htc.contacts;

import android.content.Context;

import java.util.List;

/** Merges the entries of a list that show the same thing (e.g. one number stored twice). */
public final class Collapser {
    private Collapser() {
    }

    /** An entry that can take in an equal one. */
    public interface Collapsible<T> {
        /** Takes in t; true when done. */
        boolean collapseWith(T t);

        boolean shouldCollapseWith(T t);
    }

    /** Collapses each entry into the first earlier one it equals, in place. */
    public static <T extends Collapsible<T>> void collapseList(List<T> list, Context context) {
        for (int i = 0; i < list.size(); i++) {
            T item = list.get(i);
            for (int j = list.size() - 1; j > i; j--) {
                T later = list.get(j);
                if (item.shouldCollapseWith(later) && item.collapseWith(later)) {
                    list.remove(j);
                }
            }
        }
    }
}
