package com.htc.contacts.util;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;

import java.util.ArrayList;

public class IpDialUtils {
    /**
     * Marks this class's query so that onQueryComplete can tell its results apart; cursors for any
     * other token are only closed.
     */
    private final static int IP_DIAL_QUERY_TOKEN = 2010;
    private ArrayList<String> mIpDialList = new ArrayList<String>();

    private Context mContext;
    private static IpDialUtils sMe;
    public static final String[] IP_DIAL_COLUMNS_PROJECTION = new String[] {
            "_id", "number"
    };

    /**
     * Static and shared, so it always refreshes whichever instance was constructed last, through
     * getInstance(). Its Handler is created when the class is initialized, so change callbacks run
     * on that thread's looper.
     */
    private static ContentObserver mIPDialObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            IpDialUtils.getInstance().queryIpDialCursor();
        }
    };

    /**
     * The list stays empty until the first asynchronous query completes, so an early call to
     * editNumberWithIpDialPrefix sees no prefixes.
     */
    public IpDialUtils(Context context) {
        mContext = context;
        sMe = this;
        mContext.getContentResolver().registerContentObserver(Uri.parse("content://com.android.contacts/ip_dial"), true, mIPDialObserver);
        queryIpDialCursor();
    }

    public static IpDialUtils getInstance() {
        return sMe;
    }

    QueryIPDialHandler mQueryIPDialHandler;
    /**
     * Each call builds a new handler, but all of them write into the same mIpDialList.
     */
    private void queryIpDialCursor() {

        mQueryIPDialHandler = new QueryIPDialHandler(mContext);

        mQueryIPDialHandler.startQuery(IP_DIAL_QUERY_TOKEN,
                null, Uri.parse("content://com.android.contacts/ip_dial"), IP_DIAL_COLUMNS_PROJECTION, null,
                null, null);
    }

    public void launchEditIPDialActivity(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("content://com.android.contacts/ip_dial"));

        context.startActivity(intent);
    }
    private void editNumberBeforeCall(Context context, String number) {
        if (!TextUtils.isEmpty(number)) {
            Intent editB4CallIntent = DialUtils.createEditBeforeCallIntent(number);
            context.startActivity(editB4CallIntent);
        }
    }

    /**
     * With exactly one prefix the number opens straight away; for example, prefix "123" and number
     * "4567" give "1234567". Otherwise a cancelable dialog lists the prefixes in list order, and
     * the tapped position which indexes back into mIpDialList.
     */
    public void editNumberWithIpDialPrefix(final Context context, final String number) {
        if (null != mIpDialList) {
            final DialogInterface.OnClickListener OnClickListener;
            if (1 == mIpDialList.size()) {
                String prefix = mIpDialList.get(0);
                String ipDialNumber = prefix + number;
                editNumberBeforeCall(context, ipDialNumber);
            } else {
                OnClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String prefix = mIpDialList.get(which);
                        String ipDialNumber = prefix + number;
                        editNumberBeforeCall(context, ipDialNumber);
                    }
                };
                final String title = context.getResources().getString(R.string.htc_select_ip_dial_dialog_title);
                CharSequence[] tempArray = new CharSequence[mIpDialList.size()];
                for (int i = 0; i < mIpDialList.size(); i++)
                {
                    tempArray[i] = mIpDialList.get(i);
                }

                new HtcAlertDialog.Builder(context)
                    .setTitle(title)
                    .setItems(tempArray, OnClickListener)
                    .setCancelable(true).show();
            }
        }
    }

    public int getIpDialItemCount() {
        return (this.mIpDialList != null) ? mIpDialList.size() : 0;
    }

    /**
     * Returns the live list, so callers see later reloads, and any change they make alters the
     * shared state.
     */
    public ArrayList<String> getIpDialList() {
        return this.mIpDialList;
    }

    private final class QueryIPDialHandler extends AsyncQueryHandler {

        public QueryIPDialHandler(Context context) {
            super(context.getContentResolver());
        }

        @Override
        protected void onQueryComplete(int token, Object cookie,
                Cursor cursor) {
            // Results that arrive after the Activity starts finishing are discarded, and the
            // cursor is closed so it is not left open.
            if (((Activity)mContext).isFinishing())
            {
                if ( cursor != null )
                    cursor.close();
                return;
            }

            if ((IP_DIAL_QUERY_TOKEN == token)
                    && (cursor != null)) {
                // Old entries are cleared only when a matching result arrives, so a query with any
                // other token keeps the previous prefixes.
                if (mIpDialList != null && 0 != mIpDialList.size()) {
                    mIpDialList.clear();
                }
                cursor.moveToFirst();
                // Loops until the position reaches the count, which moveToNext sets after the last
                // row. Column 1 is "number" in IP_DIAL_COLUMNS_PROJECTION.
                while (cursor.getPosition() < cursor.getCount()) {
                    if (mIpDialList != null) {
                        mIpDialList.add(cursor.getString(1));
                    }

                    cursor.moveToNext();
                }

                if (!cursor.isClosed()) {
                    cursor.close();
                }
            } else {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

}
