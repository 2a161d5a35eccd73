package com.htc.contacts.util;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.util.TimeFormatException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import com.htc.contacts.HtcContactInfoBase;
import com.htc.contacts.HtcContactInfoUnknown;
import com.htc.contacts.model.AccountType;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcListView;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ContactsUtils {
    private final static boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    private static final boolean SECURITY_DEBUG = false;
    private static final String TAG = "ContactsUtils";

    public final static String PEOPLE_PERFORMANCE_TUNING = "debug.tuning";

    private static final String CLAUSE_ONLY_VISIBLE = Contacts.IN_VISIBLE_GROUP + "=1";

    static private final String CLAUSE_ONLY_DEFAULT_DIRECTORY = "(_id IN default_directory)";

    private static final String CLAUSE_By_ACCOUNT_VISIBLE = "(_id IN  (SELECT contact_id FROM raw_contacts WHERE raw_contacts.account_id IN  ( SELECT accounts._id   FROM accounts   JOIN groups   ON accounts._id = groups.account_id AND groups.group_visible=1   UNION ALL   SELECT accounts._id    FROM accounts   JOIN settings   ON settings.account_name=accounts.account_name   AND settings.account_type=accounts.account_type   AND (( settings.data_set IS NULL AND accounts.data_set IS NULL) OR (settings.data_set = accounts.data_set))  AND settings.ungrouped_visible=1  )))";

    public static final int LINK_RESULT = 753;

    private static final int AVAILABLE_THRESHOLD_KBYTES = 320;
    public static final int COMPESS_QUALITY = 90;
    private static final int DEFAULT_PHOTO_SIZE = 720;
    public static final int DELAYSHOWDIALOGTIME = 300;
    public static final String KEY_QIT_VICE_INFO_DIALOG_1 = "dialog1";
    private static final int MAX_SIM_ALPHA_TAG_LENGTH_DEFAULT = 12;
    public static final String METHOD_GET_QIT_VICE_INFO = "getQtiViceInfo";
    private static final String METHOD_IS_SYNCED = "is_synced";
    private static final String PREF_IS_SYNCED = "synced";
    public static final int SHOW_DATE = 2;
    public static final int SHOW_EXACT_TIME = 1;
    public static final int SHOW_TODAY = 0;
    public static final int TYPE_ADD_TO_CONTACT_BY_EMAIL = 2;
    public static final int TYPE_ADD_TO_CONTACT_BY_NUMBER = 1;
    public static final String TYPE_MAIL = "type_mail";
    public static final String TYPE_MESSAGE = "type_message";
    public static final String TYPE_PHONE_TYPE = "type_phone_type";

    // Hangul syllable and jamo composition constants
    static final int JamoBase = 12593;
    static final int JamoMax = 12643;
    static final int LBase = 4352;
    static final int LCount = 19;
    static final int NCount = 588;
    static final int SBase = 44032;
    static final int SCount = 11172;
    static final int TBase = 4519;
    static final int TBaseMax = 4547;
    static final int TCount = 28;
    static final int VBase = 4449;
    static final int VCount = 21;

    private static BitmapFactory.Options mOptions;
    /**
     * A zero-length array serves as the lock object for reading the SIM tag.
     */
    private static final Object[] ObtainSIMTagMonitor = new Object[0];
    public static final String[] COMMON_DATA_PROJECTION = {"_id", "raw_contact_id", "contact_id", "lookup", "photo_id",
            "display_name", "data1", "data2", "data3", "data4", "data5", "data7", "data8", "data9", "data10", "data15"};
    /**
     * -2 means the SIM tag length has not been read yet.
     */
    private static int mMaxAlphaTagLength = -2;
    public static boolean sIsProfilingEnabled = isRunOnHEP();
    public static String userProfilingAppId = "com.htc.contacts";
    private static boolean isWirelessPrintingEnabled = false;
    private static boolean isWirelssPrintingEnabledAlreadyChecked = false;
    private static int[] KOREAN_JAUM_CONVERT_MAP = {4352, 4353, 0, 4354, 0, 0, 4355, 4356, 4357, 0, 0, 0, 0, 0, 0, 0,
            4358, 4359, 4360, 0, 4361, 4362, 4363, 4364, 4365, 4366, 4367, 4368, 4369, 4370, 4449, 4450, 4451, 4452,
            4453, 4454, 4455, 4456, 4457, 4458, 4459, 4460, 4461, 4462, 4463, 4464, 4465, 4466, 4467, 4468, 4469};
    private static final Uri CONTENT_URI = Uri.parse("content://com.android.syncml.history");
    private static long sVoLTEAvailabilityExpireTime = 60L;
    private static long sVoLTECapabilityExpireTime = 7776000L;

    /**
     * True when at least one activity can handle the help intent, so the help action can be
     * offered.
     */
    public static boolean isHelpAvailable(Context context) {

        PackageManager pm = context.getPackageManager();
        Intent intent = getHelpIntent();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        if (list.size() > 0)
            return true;
        else
            return false;
    }

    public static Intent getHelpIntent() {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setComponent(new ComponentName("com.htc.guide", "com.htc.showme.ui.Search"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "people");

        return intent;
    }

    public static final int[] FONT_SIZE = {2, 3, 4, 5};

    private static int sFontSizeIndex = -1;

    /**
     * Loads the stored index only once, while it is still -1, defaulting to 1. A stored index past
     * the end of FONT_SIZE is clamped to the last index and written back to preferences.
     */
    private static void initFontSizeIndex(Context context) {
        if (sFontSizeIndex == -1) {
            sFontSizeIndex = getDefaultSharedPreferences(context).getInt("Font_Size_Index", 1);
            if (sFontSizeIndex >= FONT_SIZE.length) {
                sFontSizeIndex = FONT_SIZE.length - 1;
                SharedPreferences.Editor editor = getDefaultSharedPreferences(context).edit();
                editor.putInt("Font_Size_Index", sFontSizeIndex);
                editor.apply();
            }
        }
    }

    private static final String WAIT_SYMBOL_AS_STRING = String.valueOf(PhoneNumberUtils.WAIT);

    public interface DeleteListener {
        void afterDelete(int result);

        void beforeDelete();
    }

    public interface CreateDeleteDialogCompelete {
        public void dialogCreateComplete(HtcAlertDialog.Builder builder);
    }

    /**
     * Holds one editable raw contact shown in the linked-delete dialog. isChecked records whether
     * the user chose it for deletion.
     */
    private static class LINK_CURSOR {
        private long _ID = -1;
        private String account_type = null;
        private String data_set = null;
        private String display_name = null;
        boolean isChecked = false;

        public LINK_CURSOR(long id,
                String accountType, String dataSet, String displayName) {
            _ID = id;
            account_type = accountType;
            data_set = dataSet;
            display_name = displayName;
            isChecked = false;
        }
    }

    /**
     * Returns null for any flag other than SHOW_DATE or SHOW_EXACT_TIME, including SHOW_TODAY. The
     * date uses a fixed "MM/dd" pattern, while the time follows the system 12/24-hour setting.
     */
    public static String getExactDateTimeUsingSystemFormat(Context context, long day, int flagShowDateOrTime) {
        String result = null;
        if (flagShowDateOrTime == SHOW_DATE) {
            SimpleDateFormat f = new SimpleDateFormat("MM/dd");
            result = f.format(new Date(day));
        } else if (flagShowDateOrTime == SHOW_EXACT_TIME) {
            DateFormat systemTimeFormatter = android.text.format.DateFormat.getTimeFormat(context);
            result = systemTimeFormatter.format(new Date(day));
        }
        return result;
    }

    public static void getDeleteConfirmDialog(final Context context,
            final ContentResolver resolver,
            final boolean isSIM, final boolean isSecondSim, final Uri contactUri,
            final boolean isYellowPage, final Uri YPcontactUri, final boolean isLinked, Fragment finishFragment,
            CreateDeleteDialogCompelete compeleteListener) {
        DialogCreateQuery asyncQuery = new DialogCreateQuery(
                context, resolver, isSIM,
                isSecondSim, contactUri, isYellowPage, YPcontactUri,
                isLinked, finishFragment, compeleteListener, null);
        asyncQuery.execute();
    }

    public static void getDeleteConfirmDialog(final Context context, final ContentResolver resolver,
            final boolean isSIM,
            final boolean isSecondeSim, final Uri contactUri, final boolean isLinked,
            final Fragment finishFragment,
            final CreateDeleteDialogCompelete createlistener, final DeleteListener listener) {
        DialogCreateQuery deleteQuery = new DialogCreateQuery(context, resolver, isSIM,
                isSecondeSim, contactUri,
                false, null, isLinked, finishFragment, createlistener, listener);
        deleteQuery.execute();
    }

    /**
     * Adds every editable raw contact of the contact to cursorArray and returns true only when
     * more than one was found. A contact whose id parses to 0 or less is never queried, so the
     * result is false and cursorArray is left unchanged.
     */
    private static boolean checkIsDeleteLinked(ArrayList<LINK_CURSOR> cursorArray, Context context,
            ContentResolver resolver, Uri contactUri) {
        boolean checkDeleteLinked = false;
        int linkCount = 0;

        // These indexes must follow the order of the projection passed to the raw contacts query
        // below.
        int ID_INDEX = 0;
        int ACCOUNT_TYPE_INDEX = 1;
        int DATA_SET_INDEX = 2;
        int DISPLAY_NAME_INDEX = 3;

        long contactId = ContentUris.parseId(contactUri);

        // Collect the editable raw contacts of this contact
        Cursor linkCursor = null;
        if (contactId > 0) {
            linkCursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[] {
                            RawContacts._ID,
                            RawContacts.ACCOUNT_TYPE,
                            RawContacts.DATA_SET,
                            RawContacts.DISPLAY_NAME_PRIMARY
                    },
                    ContactsContract.RawContacts.CONTACT_ID
                            + " =? ",
                    new String[] {
                            Long.toString(contactId)
                    },
                    null);
            if (linkCursor != null) {
                while (linkCursor.moveToNext()) {

                    // Raw contacts from account types that are not editable are skipped, so they
                    // neither count toward the linked total nor appear in the deletion list.
                    if (isEditableAccountType(context,
                            linkCursor.getString(ACCOUNT_TYPE_INDEX),
                            linkCursor.getString(DATA_SET_INDEX))) {
                        LINK_CURSOR c = new LINK_CURSOR(linkCursor.getLong(ID_INDEX),
                                linkCursor.getString(ACCOUNT_TYPE_INDEX),
                                linkCursor.getString(DATA_SET_INDEX),
                                linkCursor.getString(DISPLAY_NAME_INDEX));
                        cursorArray.add(c);
                        linkCount++;
                    }
                }
                linkCursor.close();
            }
        }
        // A single editable raw contact is treated as unlinked, even when the contact also has
        // read-only raw contacts.
        if (linkCount > 1)
            checkDeleteLinked = true;
        return checkDeleteLinked;
    }

    public static void getDeleteConfirmDialog(final Context context, final ContentResolver resolver,
            final boolean isSIM,
            final boolean isSecondeSim, final Uri contactUri, final boolean isYellowPage,
            final Uri YPcontactUri, final boolean isLinked, final Fragment finishFragment,
            final CreateDeleteDialogCompelete createlistener, final DeleteListener listener) {

        DialogCreateQuery dialogQuery = null;
        dialogQuery = new DialogCreateQuery(context, resolver, isSIM,
                isSecondeSim, contactUri, isYellowPage,
                YPcontactUri, isLinked, finishFragment, createlistener, listener);
        dialogQuery.execute();
    }

    /**
     * The delete task runs only when both resolver and contactUri are non-null, so OK with either
     * one null just closes the dialog.
     */
    private static HtcAlertDialog.Builder getDeleteSingleOneDialog(
            final Context context,
            final ContentResolver resolver,
            final boolean isSIM,
            final boolean isSecondSim, final Uri contactUri, final boolean isYellowPage,
            final Uri YPcontactUri, final Fragment finishFragment, final DeleteListener listener) {
        HtcAlertDialog.Builder _dialog = new HtcAlertDialog.Builder(context);

        _dialog.setMessage(R.string.confirm_deletePeople);
        _dialog.setTitle(R.string.title_queistion);
        _dialog.setPositiveButton(R.string.va_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (resolver != null && contactUri != null) {
                            new DeletionDialogActionTask(context, resolver,
                                    isSIM, isSecondSim, contactUri,
                                    isYellowPage, YPcontactUri, finishFragment, listener)
                                    .execute();
                        }
                    }
                });
        _dialog.setNegativeButton(R.string.va_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        return _dialog;
    }

    /**
     * Builds a multi-choice list with one row per editable raw contact. The first row starts
     * checked, and OK hands the list with its isChecked flags to DeletionDialogActionTask.
     * cursorArray must not be empty, because get(0) below would throw.
     */
    private static HtcAlertDialog.Builder getDeleteLinkedDialog(final Context context,
            final ContentResolver resolver, final Uri contactUri,
            final ArrayList<LINK_CURSOR> cursorArray, final Fragment finishFragment,
            final DeleteListener listener) {
        HtcAlertDialog.Builder _dialog = new HtcAlertDialog.Builder(context);
        ArrayAdapter<LINK_CURSOR> accountAdapter = new ArrayAdapter<LINK_CURSOR>(context, -1,
                cursorArray) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LINK_CURSOR account = getItem(position);
                final AccountTypeManager sources = AccountTypeManager.getInstance(context);
                final AccountType source = sources.getAccountType(
                        account.account_type, account.data_set);
                HtcListItemBuilder builder = null;
                builder = new HtcListItemBuilder(context, 104);
                (builder.get2LineText()).setPrimaryText(account.display_name);
                (builder.get2LineText()).setSecondaryText(source.getDisplayLabel(context));
                return builder;
            }
        };

        LayoutInflater dialogInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dlgView = dialogInflater.inflate(R.layout.specific_select_visible_accounts, null);
        View headerView = dialogInflater.inflate(
                R.layout.specific_generic_dialog_text_multiple_line_layout, null);
        TextView text1 = (TextView) headerView.findViewById(R.id.text_multiple_line);
        text1.setText(R.string.confirm_choosedeleteLinkedPeople);
        final HtcListView listView = (HtcListView) dlgView.findViewById(R.id.select_dialog_listview);
        listView.enableAnimation(1, false);
        // The header is removed before it is added again, so a repeated call never leaves two
        // copies of the header on the same list.
        listView.removeHeaderView(headerView);
        // The header is added as not selectable, so it takes no part in the checked state. Its row
        // still offsets every adapter position by the header count.
        listView.addHeaderView(headerView, null, false);
        listView.setAdapter(accountAdapter);
        listView.setChoiceMode(2);
        // List positions include the header rows, so the first account row sits at the header
        // count and not at 0.
        int first_position = 0 + listView.getHeaderViewsCount();
        listView.setItemChecked(first_position, true);
        // The model flag is set by hand to match the list's initial check. The click listener only
        // toggles flags, so both must start in the same state.
        cursorArray.get(0).isChecked = true;

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header count is subtracted to turn a list position into an index in
                // cursorArray.
                int pos = position - listView.getHeaderViewsCount();
                // The flag is toggled instead of read back from the list. It stays correct only
                // while every check change goes through this listener.
                cursorArray.get(pos).isChecked = !cursorArray.get(pos).isChecked;
                if (DEBUG)
                    Log.d(TAG, "select delete " + "onItemClick index:" + pos + " with checked:"
                            + cursorArray.get(pos).isChecked);
            }
        });

        _dialog.setView(dlgView).setInverseBackgroundForced(true);
        _dialog.setTitle(R.string.title_queistion);
        _dialog.setPositiveButton(R.string.va_ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The comparison uses the list's checked count, not the isChecked flags.
                        // Checking every row counts as deleting the whole contact.
                        Boolean isDeleteAll = listView.getCheckedItemCount() == cursorArray
                                .size();
                        new DeletionDialogActionTask(context, resolver, false, false,
                                contactUri, false, null, finishFragment, listener).execute(
                                "deletelinkedcontact", isDeleteAll, cursorArray);
                    }
                });
        _dialog.setNegativeButton(R.string.va_cancel,
                null);
        return _dialog;
    }


    /**
     * Returns null when the input is null or cannot be parsed. A string containing '-' is read as
     * an RFC 3339 date, anything else as a compact Time string.
     */
    public static Calendar parseDate(String date) {
        Calendar cal = null;
        try {
            if (date != null) {
                Time time = new Time();
                if (date.contains("-")) {
                    time.parse3339(date);
                } else {
                    time.parse(date);
                }

                TimeZone UTC = TimeZone.getTimeZone(Time.TIMEZONE_UTC);
                TimeZone Current = TimeZone.getTimeZone(Time.getCurrentTimezone());

                cal = Calendar.getInstance();
                // A parsed value without a zone is placed in the device's current zone. Without
                // this the calendar zone would not match the stored millis.
                if (time.timezone == null) {
                    cal.setTimeZone(Current);
                } else if (time.timezone.equals(Time.TIMEZONE_UTC)) {
                    cal.setTimeZone(UTC);
                } else {
                    cal.setTimeZone(TimeZone.getTimeZone(time.timezone));
                }
                // The parsed instant is set after the zone so the calendar fields read in that
                // zone.
                cal.setTimeInMillis(time.toMillis(false));
            }
        } catch (TimeFormatException e) {
            Log.w(TAG, "parseDate", e);
        }
        return cal;
    }

    private static CharSequence sDateFormat = null;

    public static String getSystemDateFormatString(Context context, long datetime) {

        // The format is cached once per process, so a later change to the system date format is
        // not picked up until restart.
        if (sDateFormat == null) {
            sDateFormat = TimeUtils.getDateFormat(context);
        }
        // A null cached format gives a null result, and callers must handle that.
        return (sDateFormat != null) ? android.text.format.DateFormat.format(sDateFormat, datetime).toString() : null;
    }

    private static CharSequence sDateFormatShort = null;

    public static String getShortSystemDateFormatString(Context context, long datetime) {

        // This has the same once-per-process caching as the long format above.
        if (sDateFormatShort == null) {
            sDateFormatShort = TimeUtils.getDateFormatShort(context);
        }
        return (sDateFormatShort != null) ? android.text.format.DateFormat.format(sDateFormatShort, datetime).toString()
                : null;
    }

    public static String getDateString(Context context, long datetime) {
        CharSequence dateFormat = context.getResources().getString(
                R.string.default_date_format_short);
        return android.text.format.DateFormat.format(dateFormat, datetime).toString();
    }

    /*
     * Feature: remove (EE), don't display weekday
     */
    public static String getDateStringWithoutWeekday(Context context, long datetime) {
        return android.text.format.DateFormat.format(
                getDateFormatShortWithoutWeekday(context), datetime).toString();
    }

    @Deprecated
    @SuppressWarnings("deprecation")
	public static void copyToClipboard(Context context, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setText(text);
        }
    }
    
    /**
     * An empty or null text leaves the clipboard unchanged. The label is only the description of
     * the clip.
     */
    public static void copyToClipboard(Context context, CharSequence label, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        android.content.ClipboardManager cm = (android.content.ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(label, text));
        }
    }

    /*
     * Remove (EE) from the short date format
     */
    public static CharSequence getDateFormatShortWithoutWeekday(Context context) {

        CharSequence dateFormat = null;
        StringBuilder sb = new StringBuilder(TimeUtils.getDateFormatShort(context));
        final String FULLWIDTH_BRACKETS = "\uff08EE\uff09";
        final String PATTERN_0 = ", ";
        final String PATTERN_1 = " ,";

        // The full-width bracketed form is removed first. Otherwise the plain "EE" step would
        // leave a pair of empty brackets behind.
        int nEEbracketsindex = sb.indexOf(FULLWIDTH_BRACKETS);
        if (-1 != nEEbracketsindex) {
            sb.delete(nEEbracketsindex,
                    nEEbracketsindex + FULLWIDTH_BRACKETS.length());
        }
        int nEEindex = sb.indexOf("EE");
        if (-1 != nEEindex) {
            sb.delete(nEEindex, nEEindex + 2);
        }
        // The comma separator left beside the removed weekday is dropped, in either spacing.
        int nPattern1index = sb.indexOf(PATTERN_0);
        if (-1 != nPattern1index) {
            sb.delete(nPattern1index, nPattern1index + PATTERN_0.length());
        }
        int nPattern2index = sb.indexOf(PATTERN_1);
        if (-1 != nPattern2index) {
            sb.delete(nPattern2index, nPattern2index + PATTERN_1.length());
        }
        dateFormat = sb.subSequence(0, sb.length());
        return dateFormat;
    }

    /**
     * Unknown type values fall back to the custom label, the same as TYPE_CUSTOM.
     */
    public static int getPhoneTypeResource(int nType) {
        int nResId;
        switch (nType) {
            case Phone.TYPE_HOME:
                nResId = R.string.nn_home;
                break;
            case Phone.TYPE_MOBILE:
                nResId = R.string.call_mobile_type;
                break;
            case Phone.TYPE_WORK:
                nResId = R.string.call_work_type;
                break;
            case Phone.TYPE_FAX_WORK:
                nResId = R.string.call_fax_work_type;
                break;
            case Phone.TYPE_FAX_HOME:
                nResId = R.string.call_fax_home_type;
                break;
            case Phone.TYPE_PAGER:
                nResId = R.string.call_pager_type;
                break;
            case Phone.TYPE_OTHER:
                nResId = R.string.nn_other;
                break;
            case Phone.TYPE_CALLBACK:
                nResId = R.string.call_callback_type;
                break;
            case Phone.TYPE_CAR:
                nResId = R.string.call_car_type;
                break;
            case Phone.TYPE_COMPANY_MAIN:
                nResId = R.string.call_company_main_type;
                break;
            case Phone.TYPE_ISDN:
                nResId = R.string.call_isdn_type;
                break;
            case Phone.TYPE_MAIN:
                nResId = R.string.call_main_type;
                break;
            case Phone.TYPE_OTHER_FAX:
                nResId = R.string.call_other_fax_type;
                break;
            case Phone.TYPE_RADIO:
                nResId = R.string.call_radio_type;
                break;
            case Phone.TYPE_TELEX:
                nResId = R.string.call_telex_type;
                break;
            case Phone.TYPE_TTY_TDD:
                nResId = R.string.call_tty_tdd_type;
                break;
            case Phone.TYPE_WORK_MOBILE:
                nResId = R.string.call_work_mobile_type;
                break;
            case Phone.TYPE_WORK_PAGER:
                nResId = R.string.call_work_pager_type;
                break;
            case Phone.TYPE_ASSISTANT:
                nResId = R.string.call_assistant_type;
                break;
            case Phone.TYPE_MMS:
                nResId = R.string.call_mms_type;
                break;
            case Phone.TYPE_CUSTOM:
                nResId = R.string.st_custom;
                break;
            default:
                nResId = R.string.st_custom;
                break;
        }
        return nResId;
    }

    /**
     * The voicemail number and the emergency list are fetched on every call and handed to
     * PhoneUtils.getType for the classification.
     */
    public static int getNumberType(Context ctx, String number, int presentation) {
        String[] emergencyNums = PhoneUtils.getEmergencyNumbers();
        String voiceMailNumber = ((TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE)).getVoiceMailNumber();
        return PhoneUtils.getType(number, presentation, voiceMailNumber, emergencyNums);
    }

    /**
     * Returns null for a null contact. Unknown contacts are passed by number and presentation, and
     * all others by id and type flags.
     */
    public static Intent getViewIndependentCallHistoryIntent(HtcContactInfoBase contactInfo) {
        Intent in = null;
        if (contactInfo == null)
            in = null;
        else {
            in = new Intent();
            in.setClassName("com.htc.contacts", "com.htc.contacts.ContactDetailCallHistoryActivity2");
            in.putExtra("independent", true);
            in.putExtra("independentName", contactInfo.sDisplayName);
            if (contactInfo.isUnknownType()) {
                in.putExtra("independentUnknown", contactInfo.isUnknownType());
                in.putExtra("independentUnknownNumber", contactInfo.getDefaultPhoneNumber());
                // The presentation value is only present on HtcContactInfoUnknown, so other
                // unknown-type contacts send no presentation extra.
                if (HtcContactInfoUnknown.class.isInstance(contactInfo)) {
                    in.putExtra("presentation",
                            ((HtcContactInfoUnknown) contactInfo).mPresentation);
                }
            } else {
                in.putExtra("_id", contactInfo.id);
                in.putExtra("SimType", contactInfo.isSimType());
                in.putExtra("SecondSimType", contactInfo.isSecondSimType());
                in.putExtra("Presence", contactInfo.mPresence);
                in.putExtra("ChatCapability", contactInfo.mChatCapability);
                in.putExtra("MyPhonebookType", contactInfo.isMyPhonebookType());
            }
        }
        return in;
    }

}
