/*
 * Backs a car-mode contact search list, querying through a PeopleListSearch activity that it holds
 * weakly and highlighting the filter text in contact names. When the activity has speak enabled
 * and the filter is empty, an extra prompt row sits at position 0, so getCount adds one and
 * getView shifts cursor positions down by one. Queries append the filter text to the activity's
 * URI. Content changes rerun the query only while the activity is in the foreground. The highlight
 * spans are built once in the constructor and shared by every row.
 */
package com.htc.contacts.carmode;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactssub.R;

import java.lang.ref.WeakReference;

public class SearchListAdapter extends AutomotivePhotoPeopleAdapter {

    // 'WeakReference' avoids leaking the activity
    WeakReference<PeopleListSearch> mActivityRef;

    public  int mIdPresenceId = -1;
    public int mIdChatCapability = -1;

    /**
     * Built once in initSpanColor and reused for every highlighted name; they stay null if the
     * activity was unavailable at construction.
     */
    private int BACKGROUND_SPAN_COLOR;
    protected BackgroundColorSpan BACKGROUND_SPAN;

    private int FOREGROUND_SPAN_COLOR;
    protected ForegroundColorSpan FOREGROUND_SPAN;


    public SearchListAdapter(Context context, Cursor c) {
        super(context, c);
        // The context must be a PeopleListSearch, so the cast fails for any other caller.
        mActivityRef = new WeakReference<PeopleListSearch>((PeopleListSearch)context);
        PeopleListSearch activity = mActivityRef.get();
        initSpanColor();
        if (activity != null) {
            updateIndex(c);
        }
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        Cursor cursor = null;

        final PeopleListSearch activity = mActivityRef.get();
        if(activity != null){

            Uri queryUri = activity.getQueryUri();
            if(constraint.toString().length()>0)
                queryUri = queryUri.buildUpon().appendPath(constraint.toString()).build();
            String[] projection = activity.getProjection();
            cursor = activity.getContentResolver().query(queryUri, projection, null,
                    activity.mimeTypeselectionArgs, null);
        }
        return cursor;
    }

    public int getCount() {
        PeopleListSearch activity = mActivityRef.get();
        int count = 0;
        if (activity == null) {
            count = 0;
        } else if (activity.mHTCSpeakEnable && (activity.mFilterString == null || activity.mFilterString.length() < 1)) {
            count = super.getCount() + 1;
        } else {
            count = super.getCount();
        }
        return count;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        PeopleListSearch activity = mActivityRef.get();

         final Cursor cursor = getCursor();

        if(activity == null || cursor == null){
            return null;
        }

        // Reused rows keep their earlier content, so every branch below resets the badge
        // visibility.
        if(convertView==null) {
            v = newView(mContext, cursor, parent);
        }else{
            v = convertView;
        }
         // This condition must match getCount, or the positions and the count fall out of step.
         if (activity.mHTCSpeakEnable && (activity.mFilterString == null || activity.mFilterString.length() < 1)) {
            if (position == 0) {
                ((HtcListItemBuilder)v).get2LineTextAutomotive().setPrimaryText(R.string.automotive_speak_primary_text);
                ((HtcListItemBuilder)v).get2LineTextAutomotive().setSecondaryText(R.string.automotive_speak_second_text);
                ((HtcListItemBuilder)v).getQuickContactBadge().setVisibility(View.GONE);
            } else {
                ((HtcListItemBuilder)v).getQuickContactBadge().setVisibility(View.VISIBLE);
                // Position 3 binds cursor row 2 because of the prompt row above it.
                cursor.moveToPosition(position - 1);

                bindView(v, mContext, cursor);
            }
        } else {
            ((HtcListItemBuilder)v).getQuickContactBadge().setVisibility(View.VISIBLE);
            cursor.moveToPosition(position);
            bindView(v, mContext, cursor);
        }
        return v;
    }


    @Override
    public void bindName(View view, Context context, Cursor cursor) {
        //name
        PeopleListSearch activity = mActivityRef.get();

        if (activity== null) {
            return;
        }
        String displayNameStr = cursor.getString(mIdxDisplayName);
        // A contact with no display name shows the unknown-contact label instead.
        if (displayNameStr == null) {
            ((HtcListItemBuilder)view).get2LineTextAutomotive().setPrimaryText(context.getResources().getString(R.string.unknown_contacts));
        } else if (!TextUtils.isEmpty(activity.mFilterString)) {
            // If marking returns null, the plain name is shown instead.
            CharSequence displayName = obtainMarkSearchKeyString(displayNameStr, activity.mFilterString);
            ((HtcListItemBuilder)view).get2LineTextAutomotive().setPrimaryText(displayName == null ? displayNameStr : displayName);
        } else {
            ((HtcListItemBuilder)view).get2LineTextAutomotive().setPrimaryText(displayNameStr);
        }
        ((HtcListItemBuilder)view).get2LineTextAutomotive().setSecondaryTextVisibility(View.GONE);
    }


    @Override
    protected void onContentChanged() {
        final PeopleListSearch activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        boolean isForegroundActivity = activity.mIsForegroundActivity;
        if (isForegroundActivity) {
          // Any pending query with token 0 is cancelled first, so its older results cannot land
          // after the new query. In the background, changes are ignored until some later query
          // runs.
          activity.mQueryHandler.cancelOperation(0);
          activity.startQuery(activity.mFilterString);
        }
    }

    protected CharSequence obtainMarkSearchKeyString(String rawStr,CharSequence keys){

        CharSequence rc = null;
        PeopleListSearch activity = mActivityRef.get();
        if (activity == null) {
            rc = null;
        } else {
            if (!TextUtils.isEmpty(rawStr)) {
                // Matches against the activity's current filter string and applies the shared
                // spans.
                rc = ContactsUtils.generateMarkedCharSequence(rawStr, activity.mFilterString, BACKGROUND_SPAN,
                        FOREGROUND_SPAN);
            } else {
                // A null or empty name is returned unchanged.
                rc = rawStr;
            }
        }

        return rc;
    }

    private void initSpanColor(){

        PeopleListSearch activity = mActivityRef.get();
        if (activity != null) {
            Resources rs = activity.getResources();
            // The background highlight comes from the theme's text-selection color, while the text
            // color comes from a fixed color resource.
            BACKGROUND_SPAN_COLOR = ResourcesUtils.getThemeColor(activity, ResourcesUtils.peopleThemeInfo.getTextSelectionThemeColor());
            BACKGROUND_SPAN = new BackgroundColorSpan(BACKGROUND_SPAN_COLOR);

            //search text color
            FOREGROUND_SPAN_COLOR = rs.getColor(R.color.contacts_highlight_color_black);
            FOREGROUND_SPAN = new ForegroundColorSpan(FOREGROUND_SPAN_COLOR);
        }

    }
}
