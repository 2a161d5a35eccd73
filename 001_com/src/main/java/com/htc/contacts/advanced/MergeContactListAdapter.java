package com.htc.contacts.advanced;

import android.content.Context;
import android.database.Cursor;

import com.htc.contacts.link.DisplayLinkedListAdapter;

import java.util.ArrayList;

/**
 * The raw contacts of the contacts to merge by hand, as the linked contacts' list shows them: photo,
 * name, account and a check box that stays checked unless the raw contact's id is in the removed list.
 * MergeContactListWrapperAdapter puts each contact's header before its raw contacts.
 */
public class MergeContactListAdapter extends DisplayLinkedListAdapter {
    public MergeContactListAdapter(Context context, Cursor cursor, ArrayList<Integer> removedRawIds) {
        super(context, cursor, removedRawIds);
    }
}
