/*
 * Wraps the social-network list adapter so that every row view it hands out carries a separator
 * tag. The tag is built from the separator type given at construction, and it is only set when the
 * view has no tag yet.
 */
package com.htc.contacts.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class RosieSNBaseListAdapter extends SNBaseListAdapter {
    protected String mSeparaterType;

    public RosieSNBaseListAdapter(Context context, ISNBaseListAdapter adapter, String serviceType, String separaterType) {
        super(context, adapter, serviceType);
        mSeparaterType = separaterType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        if (v != null) {
            // A recycled view that already has a tag keeps it, so each view gets its tag object
            // only once.
            if (v.getTag() == null) {
                v.setTag(new SimpleHtcListItemSeparable(mSeparaterType));
            }
        }
        return v;
    }

    protected View getMatchOtherView(View convertView, ViewGroup parent) {
        View v = super.getMatchOtherView(convertView, parent);
        // Like getView this checks for null, since the superclass may not return a view here.
        if (v != null && v.getTag() == null) {
            v.setTag(new SimpleHtcListItemSeparable(mSeparaterType));
        }
        return v;
    }

    @Override
    protected View getMatchFriendView(int position, View convertView, ViewGroup parent) {
        View v = super.getMatchFriendView(position, convertView, parent);
        if (v.getTag() == null) {
            v.setTag(new SimpleHtcListItemSeparable(mSeparaterType));
        }
        return v;
    }

}
