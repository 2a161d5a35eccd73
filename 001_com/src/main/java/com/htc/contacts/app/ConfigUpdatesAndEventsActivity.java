/*
 * Shows a settings list for the event-day range, loads the stored values from Settings.System on a
 * background task, lets the user edit them in memory, and writes them back only when Save is
 * pressed. onCreate first installs an adapter with no values, so the day button shows a loading
 * state and Save stays disabled. ConfigLoadingTask then reads "une_event", "une_update" and
 * "show_events_within_days" and swaps in an adapter that holds them. Row clicks and the days
 * dialog both go through ConfigListAdapter.doOnItemClicked, which edits the shared ConfigValues
 * and refreshes the list, while Cancel finishes without writing anything.
 */
package com.htc.contacts.app;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.htc.contacts.util.SNUtils;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.HtcRimButton;

import java.lang.ref.WeakReference;

public class ConfigUpdatesAndEventsActivity extends BaseListActivity implements View.OnClickListener {

    private static final String TAG = "ConfigUpdatesAndEventsActivity";

    /**
     * Id passed to showDialog and matched in onCreateDialog; the dialog's starting selection is
     * taken from mCurEventQueryDays when onCreateDialog builds it.
     */
    private static final int DIALOG_PICK_DAYS = 1000;

    /**
     * Values stored in the "une_event" and "une_update" settings; ENABLE_STATUS_UNKNOWN equals the
     * -1 that ConfigValues starts with before loading.
     */
    private static final int ENABLE_STATUS_OFF = 0;
    private static final int ENABLE_STATUS_ON = 1;
    private static final int ENABLE_STATUS_UNKNOWN = -1;

    /**
     * Day counts that are both stored in settings and shown; onCreateDialog and doOnItemClicked
     * map them to dialog indices 0 to 3 in this order.
     */
    private static final int EVENT_QUERY_1_DAY = 1;
    private static final int EVENT_QUERY_3_DAYS = 3;
    private static final int EVENT_QUERY_7_DAYS = 7;
    private static final int EVENT_QUERY_30_DAYS = 30;

    private ConfigListAdapter mListAdapter = null;
    /**
     * Used to preselect the dialog entry; onPostExecute sets it from the loaded settings.
     */
    private int mCurEventQueryDays = EVENT_QUERY_3_DAYS;

    /**
     * getCount returns ITEM_COUNT, so only positions 0 and 1 become rows: the day selector and the
     * sync settings row; POS_EVENT_NOTIFY and POS_UPDATE_NOTIFY keep the int default 0.
     */
    private static int ITEM_COUNT = 2;
    public static int POS_EVENT_DAY_SELECT = 0;
    public static int POS_EVENT_NOTIFY;
    public static int POS_UPDATE_NOTIFY;
    public static int POS_SETTINGS = 1;

    /**
     * Save button, kept disabled until loading succeeds, so saveSettings only runs once the
     * adapter holds real values.
     */
    HtcFooterButton mButton1 = null;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setGenericActionBar(R.string.nn_settings, true);
        setContentView(R.layout.specific_generic_overlap_listview_footer_layout);

        HtcButtonFrameLayout btnFrameLayout = (HtcButtonFrameLayout)findViewById(R.id.buttonLayout);
        // Builds two footer buttons: button 1 saves and button 2 cancels.
        btnFrameLayout.rebuildButtons("save_cancel");
        mButton1 = btnFrameLayout.getButton1View();
        mButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the edited values, then reports RESULT_OK to the caller.
                if (null != mListAdapter) {
                    mListAdapter.saveSettings();
                }
                setResult(RESULT_OK);
                finish();
            }
        });
        mButton1.setEnabled(false);
        HtcFooterButton button2 = btnFrameLayout.getButton2View();
        button2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Cancel only finishes; edits held in the adapter are dropped because nothing has
                // been written.
                finish();
            }
        });
        // Placeholder adapter with null values, so the day row renders a disabled loading button
        // until the task replaces this adapter.
        mListAdapter = new ConfigListAdapter(null);
        setListAdapter(mListAdapter);
        // The task holds the activity only through a weak reference.
        new ConfigLoadingTask(this).execute();
    }

    @Override
    protected void onListItemClick(HtcListView l, View v, int position, long id) {
        if (null != mListAdapter) {
            // Row taps go through the same handler as the days dialog; the second argument is a
            // dialog index and is passed as -1 here, which matches no entry.
            mListAdapter.doOnItemClicked(position, /*NO DATA*/-1);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the day-select rim button is tagged "DropDownButton" and given this listener in
        // getView.
        if (v.getTag().equals("DropDownButton")) {
            if (v instanceof HtcRimButton) {
                showDialog(DIALOG_PICK_DAYS);
            }
        }
    }

    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        if (DIALOG_PICK_DAYS == id) {
            HtcAlertDialog.Builder singleDialog = new HtcAlertDialog.Builder(this);
            singleDialog.setTitle(R.string.show_events_in_x_days);
            // Example: mCurEventQueryDays 7 gives curSel 2 ("within 7 days"); an unmatched value
            // such as 14 keeps 1, the same 3-day label getView shows by default.
            int curSel = 1; // EVENT_QUERY_3_DAYS
            if (EVENT_QUERY_1_DAY == mCurEventQueryDays) {
                curSel = 0;
            } else if (EVENT_QUERY_3_DAYS == mCurEventQueryDays) {
                curSel = 1;
            } else if (EVENT_QUERY_7_DAYS == mCurEventQueryDays) {
                curSel = 2;
            } else if (EVENT_QUERY_30_DAYS == mCurEventQueryDays) {
                curSel = 3;
            }
            // Item order must match the index mapping in doOnItemClicked: 0 is 1 day, 1 is 3, 2 is
            // 7 and 3 is 30.
            singleDialog.setSingleChoiceItems(new CharSequence[] {
                    getString(R.string.tm_1_day),
                    getString(R.string.tm_3_days),
                    getString(R.string.event_within_7_days),
                    getString(R.string.event_within_30_days)
            }, curSel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Forwards the chosen index to the adapter; for example which = 3 sets
                    // eventQueryDays to 30 and redraws the row.
                    dialog.dismiss();
                    if (null != mListAdapter) {
                        mListAdapter.doOnItemClicked(POS_EVENT_DAY_SELECT, which);
                    }
                }
            });
            dialog = singleDialog.create();
        }
        else
        {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    /**
     * In-memory copy of the three settings, shared by the loading task, the adapter and
     * saveSettings; the -1 defaults are replaced on load, where missing keys read as 0, 0 and 3.
     */
    private static class ConfigValues {
        public int isEventEnabled = -1;
        public int isUpdateEnabled = -1;
        public int eventQueryDays = 3; // EVENT_QUERY_3_DAYS
    }

    private class ConfigLoadingTask extends AsyncTask<Void, Void, ConfigValues> {

        /**
         * Weak reference so a pending task does not keep a finished activity alive; if the context
         * is gone, doInBackground returns null and onPostExecute changes nothing.
         */
        private WeakReference<Context> mRefContext = null;

        public ConfigLoadingTask(Context context) {
            mRefContext = new WeakReference<Context>(context);
        }

        @Override
        public ConfigValues doInBackground(Void... params) {
            ConfigValues result = null;
            Context context = mRefContext.get();
            if (null != context) {
                result = new ConfigValues();
                ContentResolver cr = context.getContentResolver();
                // getInt with a default returns that default when the key is absent.
                result.isEventEnabled = Settings.System.getInt(cr, "une_event", 0);
                result.isUpdateEnabled = Settings.System.getInt(cr, "une_update", 0);
                result.eventQueryDays = Settings.System.getInt(cr, "show_events_within_days", 3);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ConfigValues result) {
            super.onPostExecute(result);
            if (null != result) {
                if (null != mButton1) {
                    // Save becomes usable only here, after real values exist.
                    mButton1.setEnabled(true);
                }
                // Replaces the placeholder with a new adapter instead of filling the old one, and
                // sets it on the list view directly.
                mListAdapter = new ConfigListAdapter(result);
                getListView().setAdapter(mListAdapter);
                // Keeps the dialog's preselection in step with the loaded days.
                mCurEventQueryDays = result.eventQueryDays;
            }
        }
    }

    /**
     * Maps rows to three view types and holds the ConfigValues being edited, which is null for the
     * placeholder adapter.
     */
    private class ConfigListAdapter extends BaseAdapter {
        private final static int VIEW_TYPE_DROP_DOWN = 0;
        private final static int VIEW_TYPE_CHECK_BOX = 1;
        private final static int VIEW_TYPE_TEXT = 2;
        private final static int VIEW_COUNT = 3;

        private LayoutInflater mInflater;
        private ConfigValues mConfigValues;

        public ConfigListAdapter(ConfigValues config) {
            mConfigValues = config;
            mInflater = getLayoutInflater();
        }

        @Override
        public int getItemViewType(int position) {
            // Positions that match no constant also fall back to the drop-down type.
            int vtype = VIEW_TYPE_DROP_DOWN; // POS_EVENT_DAY_SELECT
            if (POS_EVENT_DAY_SELECT == position) {
                vtype = VIEW_TYPE_DROP_DOWN;
            } else if (POS_EVENT_NOTIFY == position || POS_UPDATE_NOTIFY == position) {
                vtype = VIEW_TYPE_CHECK_BOX;
            } else if (POS_SETTINGS == position) {
                vtype = VIEW_TYPE_TEXT;
            }
            return vtype;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_COUNT;
        }

        @Override
        public int getCount() {
            return ITEM_COUNT;
        }

        @Override
        public Object getItem(int position) {
            Object data = null;
            if (POS_EVENT_DAY_SELECT == position) {
                // Boxes the current value, so a caller sees edits made since loading.
                data = new Integer(mConfigValues.eventQueryDays);
            } else if (POS_EVENT_NOTIFY == position) {
                data = new Integer(mConfigValues.isEventEnabled);
            } else if (POS_UPDATE_NOTIFY == position) {
                data = new Integer(mConfigValues.isUpdateEnabled);
            }
            return data;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (POS_EVENT_DAY_SELECT == position) {
                HtcRimButton button = null;
                // A new row gets the tag and listener on creation; a recycled row has them set
                // again, so clicks always reach the activity's onClick.
                if (null == convertView) {
                    HtcListItemBuilder lto = new HtcListItemBuilder(mInflater.getContext(), HtcListItemBuilder.ListItemType.LABELED_DROP_DOWN);
                    button = lto.getRimButton();
                    button.setTag("DropDownButton");
                    button.setOnClickListener(ConfigUpdatesAndEventsActivity.this);
                    lto.setLabeledText(R.string.show_events_in_x_days);
                    convertView = lto;
                } else {
                    button = ((HtcListItemBuilder)convertView).getRimButton();
                    if (null != button) {
                        button.setTag("DropDownButton");
                        button.setOnClickListener(ConfigUpdatesAndEventsActivity.this);
                    }
                }

                if (null != button) {
                    if (null != mConfigValues) {
                        button.setEnabled(true);
                        // Stored values other than 1, 3, 7 or 30 are labelled as 3 days, matching
                        // the dialog's default selection.
                        switch (mConfigValues.eventQueryDays) {
                            case 1:
                                button.setText(R.string.tm_1_day);
                                break;

                            case 3:
                                button.setText(R.string.tm_3_days);
                                break;

                            case 7:
                                button.setText(R.string.event_within_7_days);
                                break;

                            case 30:
                                button.setText(R.string.event_within_30_days);
                                break;

                            default:
                                button.setText(R.string.tm_3_days);
                                break;
                        }
                    }
                    else {
                        // Null values mean the placeholder adapter: the button is disabled and
                        // shows loading text, so the dialog cannot open before loading ends.
                        button.setEnabled(false);
                        button.setText(R.string.st_loading);
                    }
                }
            }
            else if (POS_EVENT_NOTIFY == position|| POS_UPDATE_NOTIFY == position) {
                if (null == convertView) {
                    HtcListItemBuilder lto = new HtcListItemBuilder(mInflater.getContext(), HtcListItemBuilder.ListItemType.GENERIC_2TEXT_CHECKBOX);
                    convertView = lto;
                }
                if (POS_EVENT_NOTIFY == position) {
                    ((HtcListItemBuilder)convertView).get2LineText().setPrimaryText(R.string.une_notification_event);
                    // Any value other than ENABLE_STATUS_ON, including -1, shows as unchecked.
                    if (ENABLE_STATUS_ON == mConfigValues.isEventEnabled) {
                        ((HtcListItemBuilder)convertView).setCheckBox(true);
                    } else {
                        ((HtcListItemBuilder)convertView).setCheckBox(false);
                    }
                } else {
                    ((HtcListItemBuilder)convertView).get2LineText().setPrimaryText(R.string.une_notification_update);
                    if (ENABLE_STATUS_ON == mConfigValues.isUpdateEnabled) {
                        ((HtcListItemBuilder)convertView).setCheckBox(true);
                    } else {
                        ((HtcListItemBuilder)convertView).setCheckBox(false);
                    }
                }
            } else if (POS_SETTINGS == position) {
                if (null == convertView) {
                    HtcListItemBuilder lto = new HtcListItemBuilder(mInflater.getContext(), HtcListItemBuilder.ListItemType.ONE_TEXT);
                    convertView = lto;
                }
                ((HtcListItemBuilder)convertView).set1LineCenteredText(R.string.account_sync_settings);
            }
            return convertView;
        }

        /**
         * Edits the shared values in place and does nothing before loading; for day selection,
         * data is the dialog index, and an index outside 0 to 3 leaves the days unchanged.
         */
        public void doOnItemClicked(int position, int data) {
            if (null != mConfigValues) {
                if (POS_EVENT_DAY_SELECT == position) {
                    if (0 == data) { // one day
                        mConfigValues.eventQueryDays = EVENT_QUERY_1_DAY;
                    } else if (1 == data) {
                        mConfigValues.eventQueryDays = EVENT_QUERY_3_DAYS;
                    } else if (2 == data) {
                        mConfigValues.eventQueryDays = EVENT_QUERY_7_DAYS;
                    } else if (3 == data) {
                        mConfigValues.eventQueryDays = EVENT_QUERY_30_DAYS;
                    }
                } else if (POS_EVENT_NOTIFY == position) {
                    // Toggle: anything not ON becomes ON, so an unknown -1 turns into 1 on the
                    // first tap.
                    if (ENABLE_STATUS_ON == mConfigValues.isEventEnabled) {
                        mConfigValues.isEventEnabled = ENABLE_STATUS_OFF;
                    } else {
                        mConfigValues.isEventEnabled = ENABLE_STATUS_ON;
                    }
                } else if (POS_UPDATE_NOTIFY == position) {
                    if (ENABLE_STATUS_ON == mConfigValues.isUpdateEnabled) {
                        mConfigValues.isUpdateEnabled = ENABLE_STATUS_OFF;
                    } else {
                        mConfigValues.isUpdateEnabled = ENABLE_STATUS_ON;
                    }
                } else if (POS_SETTINGS == position) {

                    // Opens the system sync settings and returns early, skipping the refresh
                    // because no value changed.
                    Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
                    startActivity(intent);
                    return;
                }

                // Redraws the rows so checkboxes and the day label show the edited values.
                notifyDataSetChanged();
            }
        }

        /**
         * Writes all three values and then calls SNUtils.setEventDaysTimeSettingsDirty; it is
         * reached only through Save, which is enabled only after loading, so mConfigValues is
         * non-null there.
         */
        public void saveSettings() {
            ContentResolver cr = getContentResolver();
            Settings.System.putInt(cr, "une_event", mConfigValues.isEventEnabled);
            Settings.System.putInt(cr, "une_update", mConfigValues.isUpdateEnabled);
            Settings.System.putInt(cr, "show_events_within_days", mConfigValues.eventQueryDays);
            SNUtils.setEventDaysTimeSettingsDirty( ConfigUpdatesAndEventsActivity.this);
        }
    }
}
