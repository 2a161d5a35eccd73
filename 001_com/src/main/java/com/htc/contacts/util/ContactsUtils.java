/*
 * Static helpers for a contacts app. They cover date and label formatting, intent builders for
 * contact, call-history, mail, message, photo and call screens, and contacts-provider queries.
 * They also build SQL selections, trim SIM text to an octet budget, check SIM and network state,
 * normalise Hangul, send favorite-change broadcasts and load photos. Most methods are independent
 * and keep no state; the few caches are static fields filled lazily on first use and kept for the
 * life of the process (date patterns, font-size index, wireless-printing flag, VoLTE expiry
 * times). Contact deletion is the one multi-step flow: getDeleteConfirmDialog starts
 * DialogCreateQuery, which collects editable raw contacts in the background and then builds a
 * single or a linked delete dialog on the UI thread. The dialog's OK button runs
 * DeletionDialogActionTask, which deletes through the provider, broadcasts the change and finishes
 * the caller's activity.
 */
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
import android.app.Activity;
import android.content.ContentValues;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import com.htc.contacts.HtcProfileContactInfo;
import com.htc.contacts.PeopleApp;
import com.htc.contacts.model.BaseAccountType;
import com.htc.contacts.ui.ContactsPreferencesActivity;
import com.htc.contacts.widget.title.DetailActionBar;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.lib3.phonecontacts.telephony.HtcCdmaModifier;
import java.util.Formatter;
import java.util.Locale;
import android.app.ActivityManager;
import android.content.Entity;
import android.content.EntityIterator;
import android.database.DatabaseUtils;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import com.htc.contacts.link.ContactLinkActivity;
import com.htc.contacts.model.ContactsSource;
import com.htc.contacts.model.DataKind;
import com.htc.contacts.model.ExchangeAccountType;
import com.htc.contacts.model.SIMAccount;
import com.htc.contactslib.util.ContactsUtility;
import com.htc.contactslib.util.SmartKeyMapping;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteFullException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract.Groups;
import android.text.Editable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.widget.Toast;
import com.htc.lib1.cc.app.HtcProgressDialog;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import android.app.AlarmManager;
import android.provider.BaseColumns;
import com.htc.BiLogClient.BiLogger;
import android.app.PendingIntent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StatFs;
import android.provider.Telephony;
import android.util.Pair;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.htc.contacts.fragment.base.HtcViewContactBaseFragment;
import com.htc.contacts.model.AccountTypeWithDataSet;
import com.htc.contacts.model.AccountWithDataSet;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcRimButton;
import com.htc.lib2.opensense.social.SocialContract;
import com.htc.sphere.intent.GsonUtils;
import com.htc.sphere.intent.MenuUtils;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import android.graphics.PointF;
import android.os.Environment;
import com.htc.contacts.HtcContactInfo;
import com.htc.lib1.htcstoragehelper.HtcStorageHelper;
import java.io.File;
import java.util.HashSet;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.Rect;
import java.io.InputStream;
import android.bluetooth.BluetoothAdapter;
import android.os.UserManager;
import android.provider.CallLog;
import android.provider.ContactsContract.Settings;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;
import com.htc.contacts.advanced.NfcHandler;
import com.htc.contacts.widget.ContactListFilter;
import com.htc.contacts.widget.ContactListFilterController;
import com.htc.lib3.phonecontacts.telephony.HtcTelephonyManager;
import com.htc.vcard.VCardUtils;
import java.util.Map;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.UserHandle;
import android.provider.MediaStore;
import android.text.Spanned;
import com.htc.contacts.htc_permissions.PermissionsUtils;
import java.lang.ref.WeakReference;



/**  phone util in contact. */






public class ContactsUtils {
    /**
     * Mirrors the app-wide debug flag; every Log.d/Log.w guarded by "if (DEBUG)" in this class is
     * compiled against it, so release builds skip those messages and their string concatenation.
     */
    private final static boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    private static final boolean SECURITY_DEBUG = false;
    private static final String TAG = "ContactsUtils";

    public final static String PEOPLE_PERFORMANCE_TUNING = "debug.tuning";

    /**
     * Selection that keeps only contacts in a visible group; addClauseOnlyVisible builds the same
     * "in_visible_group=1" text at run time instead of reading this constant.
     */
    private static final String CLAUSE_ONLY_VISIBLE = Contacts.IN_VISIBLE_GROUP + "=1";

    /**
     * Selection limiting rows to ids in the provider's default_directory set;
     * addClauseOnlyDefaultDirectory produces the same text, wrapped and ANDed with a caller query
     * when one is given.
     */
    static private final String CLAUSE_ONLY_DEFAULT_DIRECTORY = "(_id IN default_directory)";

    /**
     * Keeps a contact when at least one of its raw contacts belongs to an account that either has
     * a group with group_visible=1 or has a settings row with ungrouped_visible=1. Data sets match
     * when both are NULL or both are equal. addClauseByAccount builds an identical subquery
     * inline.
     */
    private static final String CLAUSE_By_ACCOUNT_VISIBLE = "(_id IN  (SELECT contact_id FROM raw_contacts WHERE raw_contacts.account_id IN  ( SELECT accounts._id   FROM accounts   JOIN groups   ON accounts._id = groups.account_id AND groups.group_visible=1   UNION ALL   SELECT accounts._id    FROM accounts   JOIN settings   ON settings.account_name=accounts.account_name   AND settings.account_type=accounts.account_type   AND (( settings.data_set IS NULL AND accounts.data_set IS NULL) OR (settings.data_set = accounts.data_set))  AND settings.ungrouped_visible=1  )))";

    /**
     * Request code passed to startActivityFromFragment in goToLinkScreen; the fragment compares
     * requestCode against this value in onActivityResult to recognise the link screen's result.
     */
    public static final int LINK_RESULT = 753;

    /**
     * Free-space floor in kilobytes for isDBAccessable. Free space there is computed in units of
     * 1000 bytes, so this means 320,000 bytes.
     */
    private static final int AVAILABLE_THRESHOLD_KBYTES = 320;
    /**
     * JPEG quality on the 0-100 scale; getBytesForResource reads Constants.COMPESS_QUALITY rather
     * than this field.
     */
    public static final int COMPESS_QUALITY = 90;
    /**
     * Edge length in pixels for square photos: the crop output size in getHtcPhotoPickIntent and
     * the fallback in PhotoSelectionUtils.getPhotoPickSize when the provider reports no maximum.
     */
    private static final int DEFAULT_PHOTO_SIZE = 720;
    /**
     * Milliseconds DialogCreateQuery waits before showing its "please wait" dialog; a query
     * finishing sooner removes the pending message, so no dialog appears.
     */
    public static final int DELAYSHOWDIALOGTIME = 300;
    /**
     * Bundle key whose presence in the generalGetter result makes phoneIsInUse report a busy line;
     * phoneIsInUse uses the same literal.
     */
    public static final String KEY_QIT_VICE_INFO_DIALOG_1 = "dialog1";
    private static final int MAX_SIM_ALPHA_TAG_LENGTH_DEFAULT = 12;
    /**
     * Method name handed to HtcTelephonyManager.generalGetter in phoneIsInUse; phoneIsInUse passes
     * the literal, so both must change together.
     */
    public static final String METHOD_GET_QIT_VICE_INFO = "getQtiViceInfo";
    /**
     * Provider call method and reply key used by isSyncedWithTheServer; the method passes the same
     * literals rather than these constants.
     */
    private static final String METHOD_IS_SYNCED = "is_synced";
    private static final String PREF_IS_SYNCED = "synced";
    /**
     * Flags for getExactDateTimeUsingSystemFormat. Only SHOW_DATE and SHOW_EXACT_TIME have
     * branches there; SHOW_TODAY and any other value return null.
     */
    public static final int SHOW_DATE = 2;
    public static final int SHOW_EXACT_TIME = 1;
    public static final int SHOW_TODAY = 0;
    /**
     * Type codes for getAddToContactIntent; any value other than TYPE_ADD_TO_CONTACT_BY_EMAIL
     * takes the phone path.
     */
    public static final int TYPE_ADD_TO_CONTACT_BY_EMAIL = 2;
    public static final int TYPE_ADD_TO_CONTACT_BY_NUMBER = 1;
    /**
     * Extra keys marking the kind of action an intent carries; getIntentSendEmail sets "type_mail"
     * as a literal with the same value as TYPE_MAIL.
     */
    public static final String TYPE_MAIL = "type_mail";
    public static final String TYPE_MESSAGE = "type_message";
    public static final String TYPE_PHONE_TYPE = "type_phone_type";

    // Hangul syllable and jamo composition constants
    static final int JamoBase = 12593;
    /**
     * JamoBase..JamoMax is the 51-code-point compatibility Jamo range; isHangulOrJamo accepts it,
     * and obtainHangulLeading maps it through KOREAN_JAUM_CONVERT_MAP, which has exactly 51
     * entries, one per code point.
     */
    static final int JamoMax = 12643;
    static final int LBase = 4352;
    static final int LCount = 19;
    /**
     * Composition arithmetic: NCount = VCount × TCount = 21 × 28 = 588 syllables per leading
     * consonant, and SCount = LCount × NCount = 19 × 588 = 11172 precomposed syllables starting at
     * SBase. decomposeHangul divides and takes remainders by these counts.
     */
    static final int NCount = 588;
    static final int SBase = 44032;
    static final int SCount = 11172;
    /**
     * TBase is the trailing-consonant slot meaning "no final consonant"; decomposeHangul drops the
     * third char when the computed trailing part equals it.
     */
    static final int TBase = 4519;
    static final int TBaseMax = 4547;
    static final int TCount = 28;
    static final int VBase = 4449;
    static final int VCount = 21;

    private static BitmapFactory.Options mOptions;
    private static final Object[] ObtainSIMTagMonitor = new Object[0];
    /**
     * Column list for data-row queries. Callers that read by position rely on this order, for
     * example index 6 for data1, so inserting a column in the middle shifts every later index.
     */
    public static final String[] COMMON_DATA_PROJECTION = {"_id", "raw_contact_id", "contact_id", "lookup", "photo_id",
            "display_name", "data1", "data2", "data3", "data4", "data5", "data7", "data8", "data9", "data10", "data15"};
    private static int mMaxAlphaTagLength = -2;
    /**
     * Initialised from isRunOnHEP, which returns the constant true, so profiling starts enabled;
     * the field is public and may be changed by other code.
     */
    public static boolean sIsProfilingEnabled = isRunOnHEP();
    /**
     * Application id attached to every BiLogger record sent by userProfilingContact and
     * userProfilingGroups.
     */
    public static String userProfilingAppId = "com.htc.contacts";
    /**
     * Cache for isWirelessPrintingEnabled. The second flag records that the package lookup already
     * ran, so the first result, including a false left by a failed lookup, is reused for the rest
     * of the process.
     */
    private static boolean isWirelessPrintingEnabled = false;
    private static boolean isWirelssPrintingEnabledAlreadyChecked = false;
    /**
     * Lookup table for obtainHangulLeading, indexed by (char − JamoBase); its 51 entries cover the
     * whole JamoBase..JamoMax range, so the bounds check there never rejects a char from that
     * range.
     */
    private static int[] KOREAN_JAUM_CONVERT_MAP = {4352, 4353, 0, 4354, 0, 0, 4355, 4356, 4357, 0, 0, 0, 0, 0, 0, 0,
            4358, 4359, 4360, 0, 4361, 4362, 4363, 4364, 4365, 4366, 4367, 4368, 4369, 4370, 4449, 4450, 4451, 4452,
            4453, 4454, 4455, 4456, 4457, 4458, 4459, 4460, 4461, 4462, 4463, 4464, 4465, 4466, 4467, 4468, 4469};
    /**
     * Provider authority URI queried with call("is_synced") in isSyncedWithTheServer.
     */
    private static final Uri CONTENT_URI = Uri.parse("content://com.android.syncml.history");
    /**
     * Expiry values in seconds, read and replaced through the getter/setter pairs near the end of
     * the class; the capability value 7776000 equals 90 × 86400.
     */
    private static long sVoLTEAvailabilityExpireTime = 60L;
    private static long sVoLTECapabilityExpireTime = 7776000L;

    /**
     * Asks the package manager whether any activity resolves the help intent. Because
     * getHelpIntent names an explicit component, this is in effect a check that the component is
     * installed; an empty list gives false.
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

    /**
     * Builds an explicit VIEW intent to one search activity, with EXTRA_SUBJECT "people" so the
     * target can scope its results; isHelpAvailable should be checked before starting it, since
     * startActivity fails when the component is missing.
     */
    public static Intent getHelpIntent() {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setComponent(new ComponentName("com.htc.guide", "com.htc.showme.ui.Search"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "people");

        return intent;
    }

    /**
     * Values selected by the stored "Font_Size_Index" preference; the index must stay below
     * FONT_SIZE.length, which initFontSizeIndex enforces.
     */
    public static final int[] FONT_SIZE = {2, 3, 4, 5};

    /**
     * −1 means "not loaded yet"; initFontSizeIndex replaces it once per process and never reads
     * the preference again.
     */
    private static int sFontSizeIndex = -1;

    /**
     * Loads the preference once, defaulting to 1. A stored index at or past the array end, say 6
     * with four entries, is clamped to 3 and written back with apply(), so later reads of the
     * preference agree with the cached value.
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

    /**
     * PhoneNumberUtils.WAIT as a one-char string for String.split in shouldCollapse. split treats
     * its argument as a regular expression, and this char has no special meaning there, so it
     * splits literally.
     */
    private static final String WAIT_SYMBOL_AS_STRING = String.valueOf(PhoneNumberUtils.WAIT);

    /**
     * Callbacks from DeletionDialogActionTask: beforeDelete runs on the UI thread before the
     * background delete starts; afterDelete receives the row count the provider reported, or 0
     * when no delete URI could be resolved.
     */
    public interface DeleteListener {
        void afterDelete(int result);

        void beforeDelete();
    }

    /**
     * Receives the dialog builder DialogCreateQuery prepared; the builder is not shown, so the
     * implementer decides when and how to show it.
     */
    public interface CreateDeleteDialogCompelete {
        public void dialogCreateComplete(HtcAlertDialog.Builder builder);
    }

    /**
     * One editable raw contact of a linked contact, shown as a checkable row in the linked delete
     * dialog. isChecked mirrors the row's check state and decides which raw contacts
     * deleteLinkedContact removes when not every row is checked.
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
     * Formats epoch milliseconds. SHOW_DATE always uses the fixed "MM/dd" pattern in the default
     * locale, so the third of January gives "01/03". SHOW_EXACT_TIME follows the system's 12- or
     * 24-hour setting through android.text.format.DateFormat. Any other flag returns null.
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

    /**
     * Starts the asynchronous delete-confirmation flow without a DeleteListener; it returns at
     * once, and the built dialog arrives later through compeleteListener.dialogCreateComplete on
     * the UI thread.
     */
    public static void getDeleteConfirmDialog(final Context context,
            final ContentResolver resolver,
            final boolean isSIM, final boolean isSecondSim, final Uri contactUri,
            final boolean isYellowPage, final Uri YPcontactUri, final boolean isLinked, Fragment finishFragment,
            CreateDeleteDialogCompelete compeleteListener) {
        // The same task type serves every overload; the trailing null is the DeleteListener, so
        // the delete still runs but nobody is told of its count.
        DialogCreateQuery asyncQuery = new DialogCreateQuery(
                context, resolver, isSIM,
                isSecondSim, contactUri, isYellowPage, YPcontactUri,
                isLinked, finishFragment, compeleteListener, null);
        asyncQuery.execute();
    }

    /**
     * Overload for contacts that are not yellow-page entries: passes false and a null yellow-page
     * URI and keeps the caller's DeleteListener.
     */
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
     * Runs on DialogCreateQuery's background thread. It fills cursorArray with the raw contacts of
     * the contact whose account type and data set are editable, and returns true only when more
     * than one qualifies, which is when the linked dialog with per-account checkboxes is offered.
     * Column indexes 0-3 follow the projection order below.
     */
    private static boolean checkIsDeleteLinked(ArrayList<LINK_CURSOR> cursorArray, Context context,
            ContentResolver resolver, Uri contactUri) {
        boolean checkDeleteLinked = false;
        int linkCount = 0;

        int ID_INDEX = 0;
        int ACCOUNT_TYPE_INDEX = 1;
        int DATA_SET_INDEX = 2;
        int DISPLAY_NAME_INDEX = 3;

        // parseId reads the URI's trailing numeric segment; a URI without one yields −1, which
        // fails the check below, so no query runs and the method returns false with an empty list.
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
                // Each row calls isEditableAccountType, which walks the account list, so the cost
                // grows with raw contacts × accounts; rows from read-only accounts are skipped and
                // never shown in the dialog.
                while (linkCursor.moveToNext()) {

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
        // For example, a contact joined from a phone raw contact and a synced-account raw contact,
        // both editable, yields 2 and true; one editable plus one read-only yields 1 and the
        // single-contact dialog.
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
     * Builds the plain yes/no confirmation. OK starts DeletionDialogActionTask with no parameters,
     * so doInBackground takes the single-contact path; a null resolver or URI makes OK do nothing.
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
                        // Guarding here, not when the builder is made, lets the dialog still
                        // appear and simply close when there is nothing to delete.
                        if (resolver != null && contactUri != null) {
                            new DeletionDialogActionTask(context, resolver,
                                    isSIM, isSecondSim, contactUri,
                                    isYellowPage, YPcontactUri, finishFragment, listener)
                                    .execute();
                        }
                    }
                });
        // An empty listener: the platform dismisses the dialog on any button press, so Cancel only
        // closes it.
        _dialog.setNegativeButton(R.string.va_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        return _dialog;
    }

    /**
     * Builds a dialog listing each editable raw contact with a checkbox. cursorArray must not be
     * empty, since the first entry is pre-checked; checkIsDeleteLinked only selects this dialog
     * when it found at least two entries.
     */
    private static HtcAlertDialog.Builder getDeleteLinkedDialog(final Context context,
            final ContentResolver resolver, final Uri contactUri,
            final ArrayList<LINK_CURSOR> cursorArray, final Fragment finishFragment,
            final DeleteListener listener) {
        HtcAlertDialog.Builder _dialog = new HtcAlertDialog.Builder(context);
        // The layout id −1 is never inflated because getView builds a fresh list item on each call
        // and ignores convertView.
        ArrayAdapter<LINK_CURSOR> accountAdapter = new ArrayAdapter<LINK_CURSOR>(context, -1,
                cursorArray) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LINK_CURSOR account = getItem(position);
                final AccountTypeManager sources = AccountTypeManager.getInstance(context);
                // The second line of each row is the account type's display label, so the user can
                // tell which account each linked part comes from.
                final AccountType source = sources.getAccountType(
                        account.account_type, account.data_set);
                HtcListItemBuilder builder = null;
                builder = new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.GENERIC_2TEXT_CHECKBOX);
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
        // Removing before adding keeps a single header when the view is set up again; the false
        // argument makes the header row unselectable.
        listView.removeHeaderView(headerView);
        listView.addHeaderView(headerView, null, false);
        listView.setAdapter(accountAdapter);
        // Choice mode 2 is ListView.CHOICE_MODE_MULTIPLE, so getCheckedItemCount can count several
        // rows.
        listView.setChoiceMode(2);
        // List positions include header rows, so with one header the first account row sits at
        // position 1; the matching LINK_CURSOR is set checked so the list and the array start in
        // step.
        int first_position = 0 + listView.getHeaderViewsCount();
        listView.setItemChecked(first_position, true);
        cursorArray.get(0).isChecked = true;

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts the list position back to an array index by subtracting the header
                // count, then toggles the flag in step with the list's own check state, which
                // flips on the same click.
                int pos = position - listView.getHeaderViewsCount();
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
                        // When every row is checked, the task deletes the whole contact through
                        // its URI; otherwise each checked raw contact is deleted by id. The three
                        // execute arguments must stay in this order: action string, Boolean, list,
                        // matching what doInBackground reads.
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
     * Strings containing '-' go through Time.parse3339, others through Time.parse. The Calendar
     * takes the parsed zone: none gives the current zone, UTC gives UTC, any other name is looked
     * up. A null input or a TimeFormatException returns null, and the exception is logged.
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
                if (time.timezone == null) {
                    cal.setTimeZone(Current);
                } else if (time.timezone.equals(Time.TIMEZONE_UTC)) {
                    cal.setTimeZone(UTC);
                } else {
                    cal.setTimeZone(TimeZone.getTimeZone(time.timezone));
                }
                // toMillis(false) lets Time use its daylight-saving field rather than ignore it,
                // and the Calendar then holds that instant in the zone chosen above.
                cal.setTimeInMillis(time.toMillis(false));
            }
        } catch (TimeFormatException e) {
            Log.w(TAG, "parseDate", e);
        }
        return cal;
    }

    /**
     * Pattern cached after the first call and never refreshed, so a date-format setting changed
     * while the process lives is not picked up here; getDateStringUsingSettingsFormat re-reads the
     * pattern each call.
     */
    private static CharSequence sDateFormat = null;

    public static String getSystemDateFormatString(Context context, long datetime) {

        if (sDateFormat == null) {
            sDateFormat = TimeUtils.getDateFormat(context);
        }
        // Returns null only when TimeUtils gave no pattern; the null check also guards every later
        // call, since the cache stays null in that case.
        return (sDateFormat != null) ? android.text.format.DateFormat.format(sDateFormat, datetime).toString() : null;
    }

    private static CharSequence sDateFormatShort = null;

    /**
     * Short-format twin of getSystemDateFormatString, with its own independent cache.
     */
    public static String getShortSystemDateFormatString(Context context, long datetime) {

        if (sDateFormatShort == null) {
            sDateFormatShort = TimeUtils.getDateFormatShort(context);
        }
        return (sDateFormatShort != null) ? android.text.format.DateFormat.format(sDateFormatShort, datetime).toString()
                : null;
    }

    /**
     * Uses this app's own short date pattern resource, not the system settings, so it can differ
     * from getShortSystemDateFormatString.
     */
    public static String getDateString(Context context, long datetime) {
        CharSequence dateFormat = context.getResources().getString(
                R.string.default_date_format_short);
        return android.text.format.DateFormat.format(dateFormat, datetime).toString();
    }

    /*
     * Feature: remove (EE), don't display weekday
     */
    public static String getDateStringWithoutWeekday(Context context, long datetime) {
        // The weekday-free pattern is recomputed on every call; nothing is cached here.
        return android.text.format.DateFormat.format(
                getDateFormatShortWithoutWeekday(context), datetime).toString();
    }

    /**
     * Uses the older text-only clipboard service; null or empty text returns early and leaves the
     * clipboard untouched.
     */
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
     * Puts a labelled plain-text ClipData on the clipboard; null or empty text returns early, and
     * a missing service is tolerated.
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

        int nEEbracketsindex = sb.indexOf(FULLWIDTH_BRACKETS);
        if (-1 != nEEbracketsindex) {
            sb.delete(nEEbracketsindex,
                    nEEbracketsindex + FULLWIDTH_BRACKETS.length());
        }
        int nEEindex = sb.indexOf("EE");
        if (-1 != nEEindex) {
            sb.delete(nEEindex, nEEindex + 2);
        }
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
     * Maps a Phone.TYPE_* constant to a string resource for call screens; TYPE_CUSTOM and any
     * unknown value both map to the generic custom label.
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
     * Classifies a number as emergency, voicemail and so on by handing PhoneUtils.getType the
     * emergency list and the current voicemail number; both are fetched fresh on each call.
     */
    public static int getNumberType(Context ctx, String number, int presentation) {
        String[] emergencyNums = PhoneUtils.getEmergencyNumbers();
        String voiceMailNumber = ((TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE)).getVoiceMailNumber();
        return PhoneUtils.getType(number, presentation, voiceMailNumber, emergencyNums);
    }

    /**
     * Builds the call-history intent. Unknown contacts carry their number and, only for
     * HtcContactInfoUnknown instances, the presentation value; known contacts carry the contact id
     * and account-type flags. A null info returns null.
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
                // Only the HtcContactInfoUnknown subclass has mPresentation; other unknown-type
                // info objects send no presentation extra, so the receiver must supply its own
                // default.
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

	/**
	 * Builds the mail screen intent. Both the email and the phone-number lists are sent, so the
	 * receiver can match messages by either; a null info returns null.
	 */
	public static Intent getViewIndependentMailIntent(HtcContactInfoBase info) {
		Intent intent = null;
		if (info != null) {
			intent = new Intent();

			intent.setClassName("com.htc.contacts", "com.htc.contacts.ContactDetailMailActivity2");

			intent.putExtra("independent", true);
			intent.putExtra("independentName", info.sDisplayName);
			intent.putExtra("SimType", info.isSimType());
			intent.putExtra("SecondSimType", info.isSecondSimType());
			intent.putExtra("Presence", info.mPresence);
			intent.putExtra("ChatCapability", info.mChatCapability);
			intent.putExtra("MyPhonebookType", info.isMyPhonebookType());
			intent.putExtra("independentUnknown", info.isUnknownType());
			intent.putStringArrayListExtra("independentEmailList", info.getEmailStringList());
			intent.putStringArrayListExtra("independentNumberList", info.getNumberStringList());
		}
		return intent;
	}

	/**
	 * Get the date string using settings format.
	 *
	 * @param context
	 *            The context.
	 * @param date_seconds
	 *            The date in UTC milliseconds since January 1, 1970.
	 */
	public static String getDateStringUsingSettingsFormat(Context context, long date_seconds) {
		// Re-reads the settings pattern on each call, unlike the cached getSystemDateFormatString.
		// The value is epoch milliseconds, as the javadoc says, despite the parameter name.
		CharSequence pattern = TimeUtils.getDateFormat(context);
		return android.text.format.DateFormat.format(pattern, date_seconds).toString();
	}

	/**
	 * Get the date string using the short settings format.
	 *
	 * @param context
	 *            The context.
	 * @param date_seconds
	 *            The date in UTC milliseconds since January 1, 1970.
	 */
	public static String getDateStringUsingSettingsFormatShort(Context context, long date_seconds) {
		// Same as above with the short pattern, again fetched on each call.
		CharSequence pattern = TimeUtils.getDateFormatShort(context);
		return android.text.format.DateFormat.format(pattern, date_seconds).toString();
	}

	/**
	 * Get the date and time string using framework format.
	 *
	 * @param context
	 *            The context.
	 * @param date_seconds
	 *            The date in UTC milliseconds since January 1, 1970.
	 */
	public static String getDateCompleteString(Context context, long date_seconds) {
		// The local-zone Calendar splits the instant into fields, which are copied into a Time and
		// formatted with the framework month-day-year pattern. Seconds are not copied, and the
		// final "%s" Formatter returns the same string.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date_seconds);

		// get time/date format
		CharSequence datetimeFormat = context.getResources().getString(ResourcesUtils.FrameworkResource.getmonthDayYearString());

		// format datetime
		Time time = new Time();
		time.year = cal.get(Calendar.YEAR);
		time.month = cal.get(Calendar.MONTH);
		time.monthDay = cal.get(Calendar.DAY_OF_MONTH);
		time.hour = cal.get(Calendar.HOUR_OF_DAY);
		time.minute = cal.get(Calendar.MINUTE);

		String datestr = time.format(datetimeFormat.toString());

		StringBuilder stringBuilder = new StringBuilder(50);
		Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());

		return formatter.format("%s", datestr).toString();
	}

	/**
	 * Build and returns the display label from the given parameters. If no appropriate display label can be build,
	 * returns null.
	 *
	 * @param context
	 *            the context
	 * @param mimeType
	 *            entry's mime type
	 * @param cursor
	 *            the cursor that contains info to build the label
	 */
	public static final CharSequence getDisplayLabel(Context context, String mimeType, Cursor cursor) {
		int typeColumnIndex;
		int labelColumnIndex;

		// SMS-address rows use phone TYPE/LABEL columns, so they are relabelled as phone and
		// resolved with the phone type array.
		if (Phone.CONTENT_ITEM_TYPE.equals(mimeType) || "vnd.android.cursor.item/sms-address".equals(mimeType)) {
			mimeType = Phone.CONTENT_ITEM_TYPE;
			typeColumnIndex = cursor.getColumnIndex(Phone.TYPE);
			labelColumnIndex = cursor.getColumnIndex(Phone.LABEL);
		} else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
			typeColumnIndex = cursor.getColumnIndex(Email.TYPE);
			labelColumnIndex = cursor.getColumnIndex(Email.LABEL);
		} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
			typeColumnIndex = cursor.getColumnIndex(StructuredPostal.TYPE);
			labelColumnIndex = cursor.getColumnIndex(StructuredPostal.LABEL);
		} else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
			typeColumnIndex = cursor.getColumnIndex(Organization.TYPE);
			labelColumnIndex = cursor.getColumnIndex(Organization.LABEL);
		} else {
			return null;
		}

		// The TYPE and LABEL columns must be in the cursor's projection; getColumnIndex gives −1
		// for a missing column and that index is passed straight to getInt/getString.
		final int type = cursor.getInt(typeColumnIndex);
		final CharSequence customLabel = cursor.getString(labelColumnIndex);

		return getDisplayLabel(context, mimeType, type, customLabel);
	}

	/**
	 * Create a label according to what kind of info's type
	 *
	 * @param context
	 *            caller's context
	 * @param infoMimeType
	 *            must be one of: ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
	 *            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
	 *            ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
	 *            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
	 * @param infoType
	 *            the info's type
	 * @param infoTypeLabel
	 *            the user input label text
	 * @return label
	 */
	public static final CharSequence getDisplayLabel(Context context, String infoMimeType, int infoType, CharSequence infoTypeLabel) {

		// Type 0 is TYPE_CUSTOM for all four kinds and returns the user's label, or "" when it is
		// empty. A type n ≥ 1 reads entry n−1, so Phone.TYPE_MOBILE (2) reads the second entry. A
		// negative type reads entry 0, an unsupported mime type returns "", and a type past the
		// array's end throws ArrayIndexOutOfBoundsException.
		final int labelArrayResId;

		CharSequence label = "";
		if (Phone.CONTENT_ITEM_TYPE.equals(infoMimeType)) {
			labelArrayResId = ResourcesUtils.FrameworkResource.getPhoneTypesArray();
		} else if (Email.CONTENT_ITEM_TYPE.equals(infoMimeType)) {
			labelArrayResId = ResourcesUtils.FrameworkResource.getEmailAddressTypesArray();
		} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(infoMimeType)) {
			labelArrayResId = ResourcesUtils.FrameworkResource.getPostalAddressTypesArray();
		} else if (Organization.CONTENT_ITEM_TYPE.equals(infoMimeType)) {
			labelArrayResId = ResourcesUtils.FrameworkResource.getOrganizationTypesArray();
		} else {
			return label;
		}

		if (infoType != 0) {
			// get the label according to the infoType
			final CharSequence[] labelArray = context.getResources().getTextArray(labelArrayResId);

			if ((infoType - 1) >= 0) {
				// -1 because of starting from TYPE_CUSTOM offset
				label = labelArray[infoType - 1];
			} else {
				// negative type, fall back to the first label
				label = labelArray[0];
			}

		} else if (!TextUtils.isEmpty(infoTypeLabel)) {
			// custom type, use the user input label
			label = infoTypeLabel;
		}

		return label;
	}

	/**
	 * Decodes the contact photo stored in the given cursor column, or returns null if the cursor is null.
	 *
	 * @param photoData
	 *            cursor contains photo data.
	 * @param photoDataIndex
	 *            photo data column index in cursor.
	 * @param photoOpts
	 *            the decode options, can be set to null.
	 * @return A bitmap for the photo.
	 */
	public static Bitmap loadContactPhoto(Cursor photoData, int photoDataIndex, BitmapFactory.Options photoOpts) {
		// A null cursor returns null. Otherwise the column must hold a blob, since
		// photoBytes.length is read without a null check; decodeByteArray returns null for bytes
		// it can't decode.
		Bitmap photoBm = null;

		if (photoData == null) {
			return null;
		} else {
			byte[] photoBytes = photoData.getBlob(photoDataIndex);
			photoBm = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length, photoOpts);
		}

		return photoBm;
	}

	public static Bitmap loadPlaceholderPhoto(int placeholderImageResource, Context ctx,
			BitmapFactory.Options photoOpts) {
		// Resource id 0 means "no placeholder" and returns null without touching resources.
		if (placeholderImageResource == 0) {
			return null;
		}

		return BitmapFactory.decodeResource(ctx.getResources(), placeholderImageResource, photoOpts);
	}

	/**
	 * Loads a contact photo by data id or null if no photo was found.
	 *
	 * @param context
	 *            the Context
	 * @param dataId
	 *            the dataId
	 * @param photoOpts
	 *            the decode options, can be set to null.
	 * @return A bitmap for the photo.
	 */
	public static Bitmap loadContactPhoto(Context context, long dataId, BitmapFactory.Options photoOpts) {
		// Reads the Photo.PHOTO blob of one data row by id. An id of 0 or below, a missing row or
		// a NULL blob returns null, and the cursor is closed in finally on every path.
		Cursor cursor = null;
		Bitmap photoBm = null;
		try {
			if (dataId > 0) {
				cursor = context.getContentResolver().query(
						ContentUris.withAppendedId(Data.CONTENT_URI, dataId),
						new String[] { Photo.PHOTO }, null, null, null);
				if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {

					byte[] photoBytes = cursor.getBlob(0);
					photoBm = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length, photoOpts);

				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return photoBm;
	}

	/**
	 * Returns the IM provider name for the given IM protocol id.
	 *
	 * @param protocol
	 *            A contact's IM protocol id.
	 * @return the IM provider, or null for an unknown protocol
	 */
	public static String lookupProviderNameFromId(int protocol) {
		// Maps the built-in protocols to the names in ProviderNames; any other value, including
		// PROTOCOL_CUSTOM, returns null, which buildImIntent treats as "use the custom protocol
		// name".
		switch (protocol) {
		case Im.PROTOCOL_AIM:
			return "AIM";
		case Im.PROTOCOL_MSN:
			return "MSN";
		case Im.PROTOCOL_YAHOO:
			return "Yahoo";
		case Im.PROTOCOL_SKYPE:
			return "SKYPE";
		case Im.PROTOCOL_QQ:
			return "QQ";
		case Im.PROTOCOL_GOOGLE_TALK:
			return "GTalk";
		case Im.PROTOCOL_ICQ:
			return "ICQ";
		case Im.PROTOCOL_JABBER:
			return "JABBER";
		}
		return null;
	}

	public static Intent buildImIntent(ContentValues before) {
		// Email rows are treated as PROTOCOL_GOOGLE_TALK, so an address becomes an IM target;
		// other rows need an integer-parsable Im.PROTOCOL, checked by isProtocolValid.
		boolean isEmail = Email.CONTENT_ITEM_TYPE.equals(before.getAsString(Data.MIMETYPE));
		if (!isEmail && !isProtocolValid(before)) {
			return null;
		}

		Integer protocol = isEmail ? Im.PROTOCOL_GOOGLE_TALK : before.getAsInteger(Im.PROTOCOL);
		String host = before.getAsString(Im.CUSTOM_PROTOCOL);
		String data = before.getAsString(Data.DATA1);

		if (protocol != Im.PROTOCOL_CUSTOM) {
			host = ContactsUtils.lookupProviderNameFromId(protocol);
		}
		if (TextUtils.isEmpty(host) || TextUtils.isEmpty(data)) {
			return null;
		}

		String authority = host.toLowerCase();
		Uri imUri = new Uri.Builder().scheme("imto").
				authority(authority).appendPath(data).build();

		return new Intent(Intent.ACTION_SENDTO, imUri);
	}

	/**
	 * Returns true if the specified contact value has a defined protocol, and false otherwise.
	 */
	private static boolean isProtocolValid(ContentValues contactValues) {
		// "5" passes; a missing value or non-numeric text such as "abc" returns false, so
		// buildImIntent gives up on that row.
		String protocolString = contactValues.getAsString(Im.PROTOCOL);
		if (protocolString != null) {
			try {
				Integer.valueOf(protocolString);
				return true;
			}
			catch (NumberFormatException e) {
				// The protocol value is not an integer.
			}
		}
		return false;
	}

	/**
	 * Looks up the aggregate contact of one raw contact; −1 when no row matches or the cursor is
	 * null. The id is appended as a numeric literal, so no quoting is needed.
	 */
	public static long queryForContactId(ContentResolver cr, long rawContactId) {
		Cursor contactIdCursor = null;
		long contactId = -1;
		try {
			contactIdCursor = cr.query(ContactsContract.RawContacts.CONTENT_URI,
					new String[] { ContactsContract.RawContacts.CONTACT_ID },
					ContactsContract.RawContacts._ID + "=" + rawContactId, null, null);
			if (contactIdCursor != null && contactIdCursor.moveToFirst()) {
				contactId = contactIdCursor.getLong(0);
			}
		} finally {
			if (contactIdCursor != null) {
				contactIdCursor.close();
			}
		}
		return contactId;
	}

	/**
	 * Query super primary phone number
	 */
	public static String querySuperPrimaryPhone(ContentResolver cr, long contactId) {
		// Returns the number of the contact's phone row marked is_super_primary=1, or null when no
		// default number is set; only the first such row is read.
		Cursor c = null;
		String phone = null;
		try {
			Uri uri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
					Contacts.Data.CONTENT_DIRECTORY);
			c = cr.query(uri,
					new String[] { Phone.NUMBER },
					"mimetype=? AND is_super_primary=1", new String[] { Phone.CONTENT_ITEM_TYPE }, null);
			if (c != null && c.moveToFirst()) {
				phone = c.getString(0);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return phone;
	}

	/**
	 * Returns the id of the first raw contact the provider yields for the contact. No sort order
	 * is given, so with several raw contacts the choice is whatever the provider returns first; −1
	 * when there are none.
	 */
	public static long queryForRawContactId(ContentResolver cr, long contactId) {
		Cursor rawContactIdCursor = null;
		long rawContactId = -1;
		try {
			rawContactIdCursor = cr.query(ContactsContract.RawContacts.CONTENT_URI,
					new String[] { ContactsContract.RawContacts._ID, },
					ContactsContract.RawContacts.CONTACT_ID + "=" + contactId, null,
					null);
			if (rawContactIdCursor != null && rawContactIdCursor.moveToFirst()) {
				rawContactId = rawContactIdCursor.getLong(0);
			}
		} finally {
			if (rawContactIdCursor != null) {
				rawContactIdCursor.close();
			}
		}
		return rawContactId;
	}

	/**
	 * Query for RawContactIds
	 */
	public static ArrayList<Long> queryForAllRawContactIds(ContentResolver cr, long contactId) {
		// Collects every raw-contact id of the contact; the list is empty, never null, when
		// nothing matches or the query fails to return a cursor.
		Cursor rawContactIdCursor = null;
		ArrayList<Long> rawContactIds = new ArrayList<Long>();
		try {
			rawContactIdCursor = cr.query(ContactsContract.RawContacts.CONTENT_URI,
					new String[] { ContactsContract.RawContacts._ID, },
					ContactsContract.RawContacts.CONTACT_ID + "=" + contactId, null,
					null);
			if (rawContactIdCursor != null) {
				while (rawContactIdCursor.moveToNext()) {
					rawContactIds.add(rawContactIdCursor.getLong(0));
				}
			}
		} finally {
			if (rawContactIdCursor != null) {
				rawContactIdCursor.close();
			}
		}
		return rawContactIds;
	}

	public static void initiateSms(Context context, CharSequence address) {
		// address must be non-null because toString() is called on it; startActivity throws
		// ActivityNotFoundException when no app handles "sms" URIs.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", address.toString(), null));
		context.startActivity(intent);
	}

	/**
	 * Copies one group row into ContentValues: _id and title_res as ints, every other projected
	 * column as strings. Returns null when the row is missing, the cursor is null, or any
	 * exception occurs while reading.
	 */
	public static ContentValues getGroupDataById(ContentResolver cr, long groupId) {

		String[] projection = new String[] {
				ContactsContract.Groups._ID,
				ContactsContract.Groups.ACCOUNT_NAME,
				ContactsContract.Groups.ACCOUNT_TYPE,
				ContactsContract.Groups.SOURCE_ID,
				ContactsContract.Groups.TITLE,
				ContactsContract.Groups.TITLE_RES,
				ContactsContract.Groups.NOTES,
				ContactsContract.Groups.SYSTEM_ID,
				"data_set"
		};

		Uri uri = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, groupId);

		Cursor cursor = null;
		cursor = cr.query(uri, projection, null, null, null);

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {

					ContentValues values = new ContentValues();
					for (String p : projection) {
						if (p.equals(ContactsContract.Groups.TITLE_RES) ||
								p.equals(ContactsContract.Groups._ID)) {
							int tmp = cursor.getInt(cursor.getColumnIndex(p));
							values.put(p, tmp);
						} else {
							String str = cursor.getString(cursor.getColumnIndex(p));
							values.put(p, str);
						}
					}

					return values;
				}
			} catch (Exception ex) {
				return null;
			} finally {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Reads several groups at once from the raw groups URI, skipping deleted ones. A null list
	 * returns null, an empty list returns an empty list, and a failure mid-read returns the rows
	 * collected so far.
	 */
	public static ArrayList<ContentValues> getGroupDataByIdList(ContentResolver cr, ArrayList<Long> groupIdList) {

		String[] projection = new String[] {
				ContactsContract.Groups._ID,
				ContactsContract.Groups.ACCOUNT_NAME,
				ContactsContract.Groups.ACCOUNT_TYPE,
				ContactsContract.Groups.SOURCE_ID,
				ContactsContract.Groups.TITLE,
				ContactsContract.Groups.TITLE_RES,
				ContactsContract.Groups.NOTES,
				ContactsContract.Groups.SYSTEM_ID,
				"sortorder",
				"data_set",
				"group_is_read_only",
		};

		final String selectionGroupId = "_id  IN ( ";

		if (groupIdList == null) {
			return null;
		}

		int listSize = groupIdList.size();
		if (listSize == 0) {
			return new ArrayList<ContentValues>();
		}

		StringBuffer buf = new StringBuffer();
		// Builds a comma-joined id list with no trailing comma; ids [4, 9] give the selection "_id
		// IN ( 4,9 )   AND deleted = 0 ".
		for (int index = 0; index < listSize; index++) {
			long id = groupIdList.get(index);
			buf.append(id);
			if (index < (listSize - 1)) {
				buf.append(",");
			}
		}

		buf.insert(0, selectionGroupId);
		buf.append(" ) ");
		buf.append("  AND deleted = 0 ");
		final String where = buf.toString();
		ArrayList<ContentValues> valuesArray = new ArrayList<ContentValues>();
		Uri uri = HtcContactsContract.Groups.GROUP_RAW_URI;

		Cursor cursor = null;
		cursor = cr.query(uri, projection, where, null, null);

		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {

					ContentValues values = new ContentValues();
					for (String p : projection) {
						if (p.equals(ContactsContract.Groups.TITLE_RES) ||
								p.equals(ContactsContract.Groups._ID) || p.equals("sortorder")) {
							int tmp = cursor.getInt(cursor.getColumnIndex(p));
							values.put(p, tmp);
						} else {
							String str = cursor.getString(cursor.getColumnIndex(p));
							values.put(p, str);
						}
					}

					valuesArray.add(values);

				}
			} catch (Exception ex) {
				if (DEBUG) {
					Log.w("ContactsUtils", "Exception when cursor move: " + ex);
				}
				return valuesArray;
			} finally {
				cursor.close();
			}
		}
		return valuesArray;
	}

	/**
	 * Get an Intent to open Profile Card
	 *
	 * @return the Intent to open my contact card
	 */
	public static Intent getMyContactCardIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName("com.htc.contacts", "com.htc.contacts.MyContactLayerCarouselActivity");
		return intent;
	}

	/**
	 * The extra named person_id carries a raw-contact id; an id of 0 or below yields null instead
	 * of an intent with a bad id.
	 */
	public static Intent getIntentToAddFavorite(long rawContactId, int defaultMimeType) {
		if (rawContactId > 0) {
			Intent intent = new Intent();
			intent.setClassName("com.htc.contacts",
					"com.htc.contacts.HtcContactGlanceSelectDefaultActionActivity");
			intent.putExtra("person_id", rawContactId);
			intent.putExtra("type", defaultMimeType);
			return intent;
		}
		return null;
	}

	/**
	 * Restricting the intent to this app's package makes only its own activities match; returns
	 * false and leaves the intent alone when it is null or the package name is empty.
	 */
	public static boolean setHtcContactsPackage(Intent intent) {
		if (intent == null) {
			return false;
		}

		String pkg = PeopleApp.getInstance().getPackageName();
		if (!TextUtils.isEmpty(pkg)) {
			intent.setPackage(pkg);
			return true;
		}
		return false;
	}

	public static Intent getAddContactIntent() {
		// Both intents are pinned to this app's package, so another contacts app installed on the
		// device can't intercept them.
		Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI);
		intent.setPackage(PeopleApp.getInstance().getPackageName());
		return intent;
	}

	public static Intent getOpenContactDetailIntent(Uri contactInfoUri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, contactInfoUri);
		intent.setPackage(PeopleApp.getInstance().getPackageName());
		return intent;
	}

	@Deprecated
	public static Intent getOpenContactDetailIntent(ContentResolver cr, long contactId, boolean isSimAccountType) {
		Intent intent = null;
		if (0 < contactId) {
			// Converts the id to a lookup URI, which survives contact re-aggregation. For SIM
			// contacts the account type is appended as a raw query string, so the URI must not
			// already contain one; a contactId of 0 or below returns null.
			Uri uriLookup = Contacts.getLookupUri(cr, ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId));
			intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setPackage(PeopleApp.getInstance().getPackageName());

			if (isSimAccountType) {
				uriLookup = Uri.parse(uriLookup + "?account_type=com.htc.contacts.sim");
			}
			intent.setData(uriLookup);
		}
		return intent;
	}

	/**
	 * Get the view intent for unknown card. The address is appended to the unknown contact uri when it is not empty.
	 *
	 * @param address the given address
	 * @param presentation the presentation of the given address
	 * @return the view intent for unknown card
	 */
	public static Intent getViewUnknownCardIntent(String address, int presentation) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setPackage(PeopleApp.getInstance().getPackageName());

		Uri uri = HtcContactsContract.UnknownContact.CONTENT_URI;
		// The address becomes a path segment; withAppendedPath encodes it, so characters such as
		// '+' or ' ' survive. SINGLE_TOP together with CLEAR_TOP makes an existing card instance
		// come to the front and receive the new intent rather than stacking another.
		if (!TextUtils.isEmpty(address)) {
			uri = Uri.withAppendedPath(uri, address);
		}
		intent.setData(uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("number", address);
		intent.putExtra("presentation", presentation);
		return intent;
	}

	public static Intent getDisplayOptionIntent(Context context) {
		return new Intent(context, ContactsPreferencesActivity.class);
	}

	public static Intent getDeleteContactsIntent() {
		return new Intent("com.htc.contacts.ACTION_DELETE_CONTACT");
	}

	public static String getPhoneTypeString(Resources res, int type, boolean isEastLangFlag) {
		// Returns the label text followed by ':', or null for null resources; isEastLangFlag is
		// passed through but the label comes only from BaseAccountType.
		String result = null;
		if (null != res) {
			StringBuilder buf = new StringBuilder(15);
			if (getPhoneTypeString(res, type, buf, isEastLangFlag)) {
				result = buf.toString();
			}
		}
		return result;
	}

	public static boolean getPhoneTypeString(Resources res, int type, StringBuilder buf, boolean isEastLangFlag) {
		boolean ret = false;

		// Appends to the caller's builder, so repeated calls concatenate labels; returns false
		// only when res or buf is null.
		if (null != res && null != buf) {

			int labelRes = BaseAccountType.getPhoneTypeLabelResource(type);

			buf.append(res.getText(labelRes));
			buf.append(":");
			ret = true;
		}

		return ret;
	}

	public final static void updateContactCardTitle(Activity activity, HtcContactInfoBase contact, String modifier,
			DetailActionBar row) {
		// Convenience overload with no view.
		updateContactCardTitle(activity, null, contact, modifier, row);
	}

	public final static void updateContactCardTitle(Activity activity, View view, HtcContactInfoBase contact,
			String modifier,
			DetailActionBar row) {
		if (null == activity) {
			if (DEBUG)
				Log.d("ContactsUtils", "updateContactCardTitle activity null return!");
			return;
		}
		if (null == contact) {
			if (DEBUG)
				Log.d("ContactsUtils", "updateContactCardTitle contactInfo null return!");
			return;
		}

		String replaceStr = null;

		// For unknown callers the title starts as the number, is replaced by cName when set, and
		// then by an operator service name when one of the feature flags is on; the flag result
		// wins even over cName. A NoSuchMethodException from those helpers is swallowed and the
		// earlier choice kept.
		if (contact instanceof HtcContactInfoUnknown) {
			String displayStr = ((HtcContactInfoUnknown) contact).getDefaultPhoneNumber();
			replaceStr = displayStr;

			String cName = ((HtcContactInfoUnknown) contact).cName;
			if (!TextUtils.isEmpty(cName)) {
				replaceStr = cName;
			}

			// operator specific names for service numbers
			try {
				if (FeatureUtil.replaceN11NumberName()) {
					replaceStr = HtcCdmaModifier.overwriteCallerName(displayStr);
				} else if (FeatureUtil.customizeNumberNameforMovilnet()) {
					replaceStr = HtcCdmaModifier.getServiceName(displayStr);
				} else if (FeatureUtil.customizeNumberNameforCellSouth()) {
					replaceStr = HtcCdmaModifier.getCellSouthCallerName(displayStr);
				} else if (FeatureUtil.customizeNumberNameforACG()) {
					replaceStr = HtcCdmaModifier.getACGServiceName(displayStr);
				}
			} catch (NoSuchMethodException e) {

			}
		}
		// This writes into the caller's contact object, so the new display name persists in it
		// after the call; a null or empty choice leaves sDisplayName unchanged.
		if (null != replaceStr && !TextUtils.isEmpty(replaceStr)) {
			contact.sDisplayName = replaceStr;
		}
		// replaceStr is only set for unknown contacts, so for profile contacts (or type 999) this
		// fires when they have no display name, and they get the "me" string.
		if ((contact instanceof HtcProfileContactInfo || 999 == contact.mContactType)
				&& replaceStr == null && contact.sDisplayName == null) {
			contact.sDisplayName = activity.getString(R.string.nn_me);
		}

		// mContactTypeLabel goes in as the plmn argument and modifier as the ringtone argument, so
		// a non-null modifier takes precedence as the secondary text.
		updateContactCardTitle(activity, view, contact.sDisplayName, contact.mPresence, contact.mChatCapability,
				contact.mContactTypeLabel,
				modifier, contact.bmRawPhoto, contact.isAllSimAccountType(), contact.isSecondSimType(),
				contact.isMyPhonebookType(), contact.isUnknownType(), row);
	}
    
    /** Update the contact card title in the action bar: display name, secondary text and photo.
     * @param context The application's environment
     * @param view View of detail page
     * @param displayName The display name
     * @param presence The presence
     * @param chatCapability Chat capability
     * @param plmn Secondary text used when no category is given
     * @param ringtone Secondary text shown first when not null
     * @param bm bitmap
     * @param isLastNumberType true if the target number belongs to SIM card
     * @param isLastNumberType2nd true if the target number belongs to second SIM card
     * @param isLastNumberTypeMyPhonebook true if the target number belongs to MyPhoneBook.
     * @param isLastNumberTypeUnknown true if the target can't recognized.
     * @param actionBar Current selected actionbar */
    @Deprecated
    public static final void updateContactCardTitle(final Context context, final View view, final String displayName, final int presence, final int chatCapability, final String plmn, final String ringtone, final Bitmap bm, final boolean isLastNumberType, final boolean isLastNumberType2nd, final boolean isLastNumberTypeMyPhonebook, final boolean isLastNumberTypeUnknown, final DetailActionBar actionBar) 
    {
        
        // update Actionbar
        if(null != actionBar) {
            // Secondary text precedence is ringtone, then plmn, then none; nothing happens when
            // actionBar is null.
            if(null != ringtone) {
                 actionBar.setActionBarText(displayName, ringtone);            
            } else if(null != plmn) {
                 actionBar.setActionBarText(displayName, plmn);
            } else {
                 actionBar.setActionBarText(displayName);
            }
            if(actionBar.getActionBarQuickContact() != null) {
                // A recycled bitmap can't be drawn, so it is treated as missing; the fallback is
                // the slot's SIM icon for SIM contacts or the default avatar otherwise.
                if(bm != null && bm.isRecycled() == false) {
                    actionBar.setActionBarQuickContactBitmap(bm);                    
                } else {
                    if (isLastNumberType) {

                        // if sim card
                        int isSimIcon;

                            // get sim slot
                            final int sim_slot = SIMAccount.getSlotByHtcExtPhoneType(isLastNumberType2nd ? Constants.getSecondSIMPhoneType() : Constants.getMainSimPhoneType()); 
                            isSimIcon = ResourcesUtils.DefaultIcon.getSIMIconBySlot(sim_slot);

                        actionBar.setActionBarQuickContactPhoto(isSimIcon);
                    } else {
                        actionBar.setActionBarQuickContactDrawable(ResourcesUtils.DefaultIcon.getContactAvatar());
                    }
                }
            }
        }
    }

    /**
     * Goto link screen.
     *
     * @param fragment Current fragment
     * @param info HtcContactInfoBase object.
     */
    public static void goToLinkScreen(Fragment fragment, HtcContactInfoBase info) {
        // Does nothing when either argument is null; the fragment must be attached, because
        // getActivity() is dereferenced for both setClass and the start call.
        if (null != fragment && null != info) {
            Intent intent = new Intent();
            intent.setClass(fragment.getActivity(), ContactLinkActivity.class);
            intent.setData(info.getContactUri());
            // Starting the activity from the fragment sends the result, under LINK_RESULT, to
            // that fragment's onActivityResult.
            fragment.getActivity().startActivityFromFragment(fragment, intent, LINK_RESULT);
        }
    }
    
    /**
     * Gets the center crop thumbnail bitmap.
     *
     * @param context Current context
     * @param bmSrc The source Bitmap obejct
     * @return Cropped Thumbnail bitmap object.
     */
    public static Bitmap getCenterCropThumbnailBitmap(Context context, Bitmap bmSrc){
        // Scales and centre-crops the source to a square whose side is the device's thumbnail
        // size.
        int nSize = PhotoUtils.Thumbnail.getThumbnailSize(context);
        return com.htc.contactslib.util.PhotoUtils.getScaledCenterCropBitmap (
                bmSrc,
                nSize,
                nSize, 
                true);
    }

    /**
     * Builds an action string for this {@link DataKind} by inflating
     * {@link DataKind#actionHeader}, optionally in lower case.
     * Returns null if the header cannot be built.
     */
    public static String buildActionString(final Context context, final DataKind kind, final ContentValues values, final boolean lowerCase) {
        // Returns null when the kind has no action header or the header inflates to null;
        // lowercasing uses the default locale.
        if (kind.actionHeader == null) {
            return null;
        }
        final CharSequence actionHeader = kind.actionHeader.inflateUsing(context, values);
        if (actionHeader == null) {
            return null;
        }
        return lowerCase ? actionHeader.toString().toLowerCase() : actionHeader.toString();
    }

    /**
     * Builds an action string for this {@link DataKind} by inflating
     * {@link DataKind#actionBody} using the given {@link Context} and
     * {@link ContentValues}. This method will return null if the {@link DataKind} cannot
     * build its {@link DataKind#actionBody}.
     */
    public static String buildDataString(final Context context, final DataKind kind, final ContentValues values) {

        // Returns null when the kind has no action body or it inflates to null; values are passed
        // to inflateUsing unchanged.
        if (kind.actionBody == null) {
            return null;
        }

        final CharSequence actionBody = kind.actionBody.inflateUsing(context, values);
        return actionBody == null ? null : actionBody.toString();
    }

    /**
     * Maps a phone type into a string resource.
     *
     * @param type The type of the phone number
     * @return string resource that matches the type
     */
	public static int getPhoneTypeLabelResource(final Integer type) {
        int location;
        // The case labels are Phone.TYPE_* values written as literals (1 home, 2 mobile, ... 20
        // MMS); null maps to the "other" label, while 0 (custom) and unknown values map to the
        // custom label.
        if (null == type) {
            location = R.string.call_other;
        } else {
            switch (type) {
                case 1:
                    location = R.string.call_home;
                    break;
                case 2:
                    location = R.string.call_mobile;
                    break;
                case 3:
                    location = R.string.call_work;
                    break;
                case 4:
                    location = R.string.call_fax_work;
                    break;
                case 5:
                    location = R.string.call_fax_home;
                    break;
                case 6:
                    location = R.string.call_pager;
                    break;
                case 7:
                    location = R.string.call_other;
                    break;
                case 8:
                    location = R.string.call_callback;
                    break;
                case 9:
                    location = R.string.call_car;
                    break;
                case 10:
                    location = R.string.call_company_main;
                    break;
                case 11:
                    location = R.string.call_isdn;
                    break;
                case 12:
                    location = R.string.call_main;
                    break;
                case 13:
                    location = R.string.call_other_fax;
                    break;
                case 14:
                    location = R.string.call_radio;
                    break;
                case 15:
                    location = R.string.call_telex;
                    break;
                case 16:
                    location = R.string.call_tty_tdd;
                    break;
                case 17:
                    location = R.string.call_work_mobile;
                    break;
                case 18:
                    location = R.string.call_work_pager;
                    break;
                case 19:
                    location = R.string.call_assistant;
                    break;
                case 20:
                    location = R.string.call_mms;
                    break;
                default:
                    location = R.string.call_custom;
                    break;
            }
        }

        return location;
    }

    /**
     * Gets "Send Email" intent.
     *
     * @param toWhere Who to send
     * @return The intent
     */
    public static Intent getIntentSendEmail(final String toWhere) {
        // null or empty input returns null. Uri.encode escapes reserved characters, so '@' goes
        // into the mailto URI as "%40"; the "type_mail" extra marks the intent as a mail action.
        if (TextUtils.isEmpty(toWhere)) {
            return null;
        }
        final String mailTo = String.format("mailto:%s", Uri.encode(toWhere));
        final Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(mailTo));
        sendIntent.putExtra("type_mail", true);
        return sendIntent;
    }
    /**
     * Reads a list of {@link Entity} object from the given {@link EntityIterator},
     * and returns them as a list.
     * @param it - {@link EntityIterator} read
     * @return list of {@link Entity} object
     */
    public static ArrayList<Entity> readEntities(EntityIterator it) {
    	// Drains the iterator into a list; a null iterator yields an empty list. The iterator is
    	// not closed here, so the caller still owns closing it.
    	ArrayList<Entity> alEntity= new ArrayList<Entity>();
    	if( null != it ) {
    		while(it.hasNext()) {
    			alEntity.add(it.next());
    		}
    	}
    	return alEntity;
    }
    
    /**
     * Get Intent of View Contact Card.
     *
     * @param resolver The content resolver
     * @param contact_id The contact ID
     * @return The intent view Contact Card page.
     */
    public static Intent getViewContactCardIntent(final ContentResolver resolver, final long contact_id)
    {
    	// Delegates with the SIM flag off.
    	return getViewContactCardIntent( resolver, contact_id, false );
    }

    /**
     * Get Intent of View Contact Card.
     *
     * @param resolver The content resolver
     * @param contact_id The contact ID
     * @param isSIM true to mark the URI with the SIM account type
     * @return The intent view Contact Card page.
     */
    public static Intent getViewContactCardIntent(final ContentResolver resolver, final long contact_id, final boolean isSIM)
    {

        Intent intent = null;
        // A contact_id of 0 or below returns null. For SIM contacts "?account_type=..." is
        // concatenated onto the lookup URI's string form, so that URI must carry no query already.
        if (0L < contact_id) {
            final Uri uri = ContactsContract.Contacts.getLookupUri(
                    resolver,
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact_id));
            
            intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setPackage(PeopleApp.getInstance().getPackageName());
            
            Uri data = isSIM ? Uri.parse(uri + "?account_type=com.htc.contacts.sim") : uri;
            intent.setData(data);
        }
        return intent;
    }
    
    /**
     * Update the favorite contact.
     *
     * @param context The application's environment
     * @param uriContact The URI of the contact
     * @param isFavorite true if the contact set as favorite, otherwise set as non favorite
     * @param newGroupName Not used
     */
    public static void updateFavorite(final Context context, final Uri uriContact, final boolean isFavorite, final String newGroupName) {
        // Sets STARRED to 1 or 0 through the app's own update-favorite URI, then broadcasts an add
        // or a removal with the favorite group title constant and the contact id. uriContact must
        // end in a numeric id, since parseId is applied to it three times.
        final ContentValues valuesStarred = new ContentValues(1);
        if (isFavorite) {
            valuesStarred.put(ContactsContract.Contacts.STARRED, 1);
        } else {
            valuesStarred.put(ContactsContract.Contacts.STARRED, 0);
        }

        long nContactID = ContentUris.parseId(uriContact);        
        final String strWhere = "_id = " + nContactID;

        final Uri uriUpFav = HtcContactsContract.Contacts.UPDATE_FAVORITE_URI;
        context.getContentResolver().update(uriUpFav, valuesStarred, strWhere, null);
        
        if(isFavorite){
        	broadcastFavoriteChangeIntent(
        			context, "Favorite_8656150684447252476_6727701920173350445", ContentUris.parseId(uriContact));
        }else{
        	broadcastFavoriteDeleteionChangeIntent(
        			context, "Favorite_8656150684447252476_6727701920173350445", ContentUris.parseId(uriContact));
        	
        }
    }
    
    /**
     * Obtain the name of gallery application
     *
     * @param context The application's environment
     * @return The title name of gallery application
     */
    public static final String obtainAlbumTitle(final Context context) {
        return context.getString(R.string.nn_gallery);
    }
    
    /**
     * Obtain the name of camera application
     *
     * @param context The application's environment
     * @return The title name of camera application
     */
    public static final String obtainCameraTitle(final Context context) {
        return context.getString(R.string.nn_camera);
    }

     /** Quick detect when user press HOME key from application.
      * after press HOME key, recent task list item1 will adjust to HOME.
     */
    public static boolean DetectGotoHome(Context context){
        // Treats the app as left for the launcher when the newest recent task's base intent
        // carries CATEGORY_HOME; a SecurityException or any other exception is logged and counted
        // as false.
        boolean bReturn = false;
        try{
            ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RecentTaskInfo> recentTasks = mActivityManager.getRecentTasks(1, 0);
            if(false == recentTasks.isEmpty()){
                Intent intentTop = recentTasks.get(0).baseIntent;
                if(intentTop!=null && intentTop.getCategories()!=null){
                    bReturn = intentTop.getCategories().contains(Intent.CATEGORY_HOME);
                }                
            }
        } catch(java.lang.SecurityException exceptionNotPermission) {
            Log.w("ContactsUtils", "DetectGotoHome", exceptionNotPermission);
        } catch(Exception e) {
            Log.w("ContactsUtils", "DetectGotoHome", e);
        }
        return bReturn;
    }    
    /**
     * Whether the current platform support to be filtered by UCS2 format string
     *
     * @return true, if is support UC s2 filter
     */
    public static final boolean isSupportUCS2Filter() {
        return ContactsUtility.isSupportUCS2Filter();
    }
    
 	/**
	 * Whether search keywords are marked in results.
	 *
	 * @return true, if is support mark search keyword
	 */
    public static final boolean isSupportMarkSearchKeyword() {
        // Constant true, so generateMarkedCharSequence never takes its early unmarked return.
        return true;
    }
    
	/**
	 * Gets the filter where stirng.
	 *
	 * @param columnName The column name of database
	 * @param filter The search filter
	 * @return Filter where string.
	 */
    @Deprecated
	public static final String getFilterWhereStirng(final String columnName, final String filter) {
        return com.htc.contactslib.util.ContactsUtility.getFilterContactNameWhereStirng(columnName, filter);
    }
    
    /**
     * Gets the filter where stirng.
     *
     * @param columnName The column name of database
     * @param filter The search filter
     * @return Filter where string.
     */
    @Deprecated
    public static final String getFilterWhereStirngOnlyPrefix(String columnName, String filter ) {
        return ContactsUtility.getFiltePrefixrWhereStirng( columnName,  filter);
    }
    
    /**
     * Comparison column name and equal to given strings.
     *
     * @param columnName The column name of database
     * @param pattern The pattern string
     * @return sentence containing column name of pattern.
     */
    public static final String getEqualWhereString( String columnName, String pattern ){
        // Escapes the pattern as an SQL string literal; ("title", "it's") gives "  (   title   =
        // 'it''s'  )  ".
        StringBuffer sBufTemp = new StringBuffer();
        sBufTemp.append("  (   ");
        sBufTemp.append(columnName);
        sBufTemp.append( "   =   ");
        sBufTemp.append( DatabaseUtils.sqlEscapeString( pattern ));
        sBufTemp.append("  )  ");
        return sBufTemp.toString();
    }
   
    /**
     * Refine sql selection keyword pattern by doubling single quotes.
     *
     * @param from The selection keyword
     * @return the string
     */
    public static final String refineSQLSelectionKeyword(String from) {
        // Doubles every single quote without adding surrounding quotes, so "it's" becomes "it''s"
        // and the caller must wrap it in quotes; null input throws NullPointerException.
        StringBuffer buf = new StringBuffer();
        int len = from.length();
        char c;
        for (int i = 0; i < len; i++) {
            c = from.charAt(i);
            if (c == '\'') {
                buf.append(c);
            }
            buf.append(c);
        }
        return buf.toString();
    }
    
	/**
	 * Generate marked char sequence.
	 * 
	 * @param strDisplayName name
	 * @param strToBeMarked keyword to be marked
	 * @param backSpan background span for the keyword
	 * @param foreSpan foreground span for the keyword
	 * @return the name with the keyword marked, or null if the keyword is empty or not found
	 * @see android.text.style.CharacterStyle
	 */
	public static CharSequence generateMarkedCharSequence( String strDisplayName, String strToBeMarked, android.text.style.BackgroundColorSpan backSpan,  android.text.style.ForegroundColorSpan foreSpan) {
		
    	// Picks the marking rule from the keyword's first char: CJK, or San Myanmar when enabled,
    	// uses infix matching anywhere; other scripts use word-start matching. The keyword must be
    	// non-empty or null is returned, and null also comes back when no match is found.
    	if(!isSupportMarkSearchKeyword()) {            
    	    return strDisplayName;
    	}
    	
        if(TextUtils.isEmpty(strToBeMarked)) {
            return null;
        }
        
		SpannableString spanDisplayName = null;
    	if(isSupportInfixSearch(strToBeMarked.substring(0, 1))) {
    	    spanDisplayName = generateMarkedCharSequence1(strDisplayName, strToBeMarked, backSpan, foreSpan); 
    	} else {
    	    spanDisplayName = generateMarkedCharSequence2(strDisplayName, strToBeMarked, backSpan, foreSpan);
    	}
    
		return spanDisplayName;
	}
	
	public static CharSequence generateMarkedCharSequenceAboutPhoneNumber( String phoneNumber, String matchStr , int srcColor , int saturColor) {
		   
	    if(TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(matchStr) ) {
	            return phoneNumber;
	    }
	    // The quick pre-check accepts the key if it appears in either the raw or the normalised
	    // number; the scan below compares only raw chars.
	    String phoneNumberUtilsNoramlize = AndroidUndocumentedAPIs.PhoneNumberUtilsUtils.normalizeNumber(phoneNumber);
	    if(phoneNumberUtilsNoramlize.contains(matchStr) || phoneNumber.contains(matchStr)){     
	        
	        SpannableStringBuilder  spanBuilderTemp = new SpannableStringBuilder (phoneNumber); 
	        char[] cDeviceNumber =  phoneNumber.toCharArray();
	        int nDevicelen = cDeviceNumber.length;
	        char[] cMatchStr = matchStr.toCharArray();
	        int nMatchStrlen = cMatchStr.length;
	        int startIndex = 0, endIndex = 1;
	        int nIndex = 0 , nMatchIndex = 0;
	        // Walks the raw number looking for the key as a contiguous run. Example: number
	        // "5512", key "512": index 0 matches; the mismatch at index 1 marks 0..1 as a partial
	        // run and rewinds; the scan restarts at index 1 and matches "512" through index 3. The
	        // partial spans are then cleared, and only 1..4 is marked.
	        for(int index = 0 ; index < nDevicelen ; index++ ){
	            if(cDeviceNumber[index] == cMatchStr[nIndex]){
	                nMatchIndex++;
	                // The last key character matched, so the full run is marked and returned at
	                // once. Only the first complete match is ever highlighted, so partial runs marked
	                // before it are cleared.
	                if(nIndex+1 == nMatchStrlen){
	                    spanBuilderTemp.clearSpans();
	                    if(nMatchIndex >0 && endIndex>=startIndex){
	                        spanBuilderTemp.setSpan(new BackgroundColorSpan(srcColor), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	                        spanBuilderTemp.setSpan(new ForegroundColorSpan(saturColor), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	                    }
	                    return spanBuilderTemp;
	                }else{
	                    nIndex = nIndex + 1 ;
	                    endIndex++ ;
	                }
	                
	            }else{         
	                if(nMatchIndex>0){
	                    // Marks the partial run that just broke, from startIndex to one before
	                    // endIndex; these spans stay only if no full match is found later.
	                    int nEnd = endIndex - 1 >= startIndex ? endIndex - 1 : startIndex;
	                    if(nEnd >= startIndex){
	                        spanBuilderTemp.setSpan(new BackgroundColorSpan(srcColor), startIndex, nEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	                        spanBuilderTemp.setSpan(new ForegroundColorSpan(saturColor), startIndex, nEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	                    }
	                 }
	                
	                // restart matching from the first key character
	                if (nMatchIndex > 0) {
	                    // Rewinding to startIndex, followed by the loop's own increment, resumes
	                    // the scan one char after the failed run began, so overlapping candidates
	                    // such as "5512" for "512" are not skipped.
	                    index = startIndex;
	                }
	                nMatchIndex = 0;
	                nIndex = 0; 
	                startIndex = index + 1;
	                endIndex = startIndex + 1 ;
	            }
	        }
	        
        	// Reached when no complete run was found in the raw string; the builder is returned
        	// with whatever partial-run spans were set.
        	return spanBuilderTemp;
	    }
	    return phoneNumber;
	    
	}
	
	// marks the first case-insensitive occurrence of the keyword anywhere in the text
	public static SpannableString generateMarkedCharSequence1( String strDisplayName, String strToBeMarked, android.text.style.BackgroundColorSpan backSpan,  android.text.style.ForegroundColorSpan foreSpan) {		
		SpannableString spanDisplayName = null;
		// Returns null when either string is empty or the name is shorter than the keyword;
		// lowercasing uses the default locale.
		if(TextUtils.isEmpty(strToBeMarked) || TextUtils.isEmpty(strDisplayName) || strDisplayName.length() < strToBeMarked.length()) {		    
		    return spanDisplayName;
		}
		
		String strCopyDisplayName = strDisplayName.toLowerCase();
		String strCopyToBeMarked = strToBeMarked.toLowerCase();
		
		int pos = strCopyDisplayName.indexOf(strCopyToBeMarked);
        int pos_end = pos + strCopyToBeMarked.length();
		// Once pos ≥ 0, pos ≤ pos_end always holds, so only a found match matters; the same span
		// objects are attached, so callers should pass fresh spans for each string.
		if(0 <= pos && pos <= pos_end) {
		    
		    spanDisplayName = new SpannableString(strDisplayName);

		    spanDisplayName.setSpan(backSpan, pos, pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    spanDisplayName.setSpan(foreSpan, pos, pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
				    
		return spanDisplayName;
	}
	
	
	// marks the first occurrence of the keyword at the start of a word
    public static SpannableString generateMarkedCharSequence2( String strDisplayName, String strToBeMarked, android.text.style.BackgroundColorSpan backSpan,  android.text.style.ForegroundColorSpan foreSpan) {		
	    SpannableString spanDisplayName = null;
	    if(TextUtils.isEmpty(strToBeMarked) || TextUtils.isEmpty(strDisplayName) || strDisplayName.length() < strToBeMarked.length()) {            
            return spanDisplayName;
        }
	    
	    String strCopyDisplayName = strDisplayName;
        String strCopyToBeMarked = strToBeMarked;
        
        // With UCS2 filtering, SmartKeyMapping lowercases both strings; otherwise
        // String.toLowerCase does. The span offsets come from the lowercased copies and are
        // applied to the original name.
        if (isSupportUCS2Filter()) {
            strCopyDisplayName = SmartKeyMapping.transformLowerCase(strCopyDisplayName);
            strCopyToBeMarked = SmartKeyMapping.transformLowerCase(strCopyToBeMarked);
        } else {
            strCopyDisplayName = strDisplayName.toLowerCase();
            strCopyToBeMarked = strToBeMarked.toLowerCase();
        }
        // Finds the first occurrence that starts the name or follows whitespace. For name "Dan
        // Ann" and keyword "an", the hit at 1 follows 'd' and is rejected, the search resumes at 2
        // and finds 4 after a space, and chars 4..6 are marked. No such hit gives −1 and null.
        final int pos = getStartIndex( strCopyDisplayName, strCopyToBeMarked, 0, 0, 100);
        final int pos_end = pos + strCopyToBeMarked.length();
        if(0 <= pos && pos <= pos_end) {
            
            spanDisplayName = new SpannableString(strDisplayName);

            spanDisplayName.setSpan(backSpan, pos, pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanDisplayName.setSpan(foreSpan, pos, pos_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
                
        return spanDisplayName;
    }	
	
	private static int getStartIndex(final String strCopyDisplayName, final String strCopyToBeMarked, final int from, final int nCount, final int nLimit) {		
	    // Each rejected hit recurses with nCount+1, so after nLimit (100 from the caller) rejected
	    // candidates the search gives up with −1; this bounds the recursion depth on long names.
	    if(nCount >= nLimit) {
	        return -1;
	    }
		
		int pos = strCopyDisplayName.indexOf(strCopyToBeMarked, from);
		// A hit at position 0 is accepted without a check, since the start of the string counts as
		// a word start.
		if(pos > 0) {
			char c = strCopyDisplayName.charAt(pos - 1);
			if(!Character.isWhitespace(c)) { // exist char before it, repeat find
				return getStartIndex(strCopyDisplayName, strCopyToBeMarked, pos + 1, nCount + 1, nLimit);
			}
		}
		return pos;
	}
	
	/**
	 * Load image from bitmap file.
	 *
	 * @param strPath the str path
	 * @return The bitmap object
	 */
	public static Bitmap loadImageFromFile(final String strPath) {
		// null or empty path returns null; decodeFile also returns null for a missing or
		// undecodable file.
		if(TextUtils.isEmpty(strPath)) {
			return null;
		}
		
		return BitmapFactory.decodeFile(strPath);
	}
	
	/**
	 * Get the display type label.
	 *
	 * @param context The application's environment
	 * @param accountType Account type of contact
	 * @param accountDataSet Data set of account
	 * @param mimeType The mime type, phone, email, event... etc.
	 * @param kindTypeValue Value of type
	 * @param kindLabel Name of kind 	
	 * @return The type label
	 */
	public static String getDisplayTypeLabel(final Context context, final String accountType,
			final String accountDataSet, final String mimeType, final int kindTypeValue, final String kindLabel) {
		// Finds the account's DataKind for the mime type, with fallback, then the EditType whose
		// rawValue equals the stored type. A non-null kindLabel replaces the resource label for
		// that type; null comes back when the kind, its type list or a matching type is missing.
		final AccountTypeManager manager = AccountTypeManager.getInstance(context);
		final DataKind kind = manager.getKindOrFallback(accountType, accountDataSet, mimeType);
		
		String sTypeLabel = null;
		if(kind != null && kind.typeList != null) {
			final List<AccountType.EditType> typeList = kind.typeList;
			for (final AccountType.EditType type : typeList) {
				if (type.rawValue == kindTypeValue) {
					if (kindLabel != null) {
						sTypeLabel = kindLabel;
					} else {
						sTypeLabel = context.getResources().getString(type.labelRes);
					}					
					break;
				}
			}
		}
		
		return sTypeLabel;
	}
	
	/**
	 * Gets the display type label.
	 *
	 * @param context The application's environment
	 * @param accountType Account type of contact
	 * @param mimeType The mime type, phone, email, event... etc.
	 * @param kindTypeValue Value of type
	 * @param kindLabel Name of kind 
	 * @return The type label
	 */
	public static String getDisplayTypeLabel(final Context context, final String accountType,
			final String mimeType, final int kindTypeValue, final String kindLabel) {
		// Delegates with a null data set.
		return getDisplayTypeLabel(context, accountType, null, mimeType, kindTypeValue, kindLabel);
	}
	
	/**
	 * Gets the default kind title resource, return -1 when kind title isn't found (
	 * such as phone, email... etc).
	 *
	 * @param context The application's environment
	 * @param accountType Account type of contact
	 * @param accountDateSet Data set of account
	 * @param mimeType The mime type, phone, email, event... etc.	 
	 * @return The title resource
	 */
	public static int getDefaultKindTitle(final Context context, final String accountType, final String accountDateSet, final String mimeType) {
		final AccountTypeManager manager = AccountTypeManager.getInstance(context);
		// Returns the kind's title resource, or −1 when there is no kind or titleRes is 0 or
		// below.
		final DataKind kind = manager.getKindOrFallback(accountType, accountDateSet, mimeType);
		
		int titleRes = -1;
		if (kind != null && (kind.titleRes > 0)) {
			titleRes = kind.titleRes;
		}
		
		return titleRes;
	}
	
	/**
	 * Pause eas sync with a specific tag.
	 * 
	 * @param context : application context
	 * @param tag : the tag to use when pausing sync
	 */
	 public static void pauseEASSyncWithTag(Context context, String tag) {
	     final String Intent_EAS_PauseSync = "com.htc.eas.intent.pauseSync";
	     final String EAS_Extra_Tag = "com.htc.eas.extra.tag";
	 	
	     // Broadcasts a pause request labelled with the tag; pauseEASSync and resumeEASSync use
	     // the same tag value, so a paired call names the same pause.
	     Intent eas_pausesync_intent = new Intent(Intent_EAS_PauseSync);
	     eas_pausesync_intent.putExtra(EAS_Extra_Tag , tag);
	     context.sendBroadcast(eas_pausesync_intent);
	 }
	
	 /**
	  * Pause eas sync.
	  * 
	  * @param context : application context
	  */
	 public static void pauseEASSync(Context context) {
	     final String EAS_Sync_Tag = "com.htc.contacts";
	 	
	     pauseEASSyncWithTag(context , EAS_Sync_Tag);
	 }
	
	 /**
	  * Resume eas sync with a specific tag.
	  *
	  * @param context : application context
	  * @param tag : the tag to use when resuming sync
	  * @param millis the time amount of delay for resuming sync
	  */
	 public static void resumeEASSyncWithTag(Context context, String tag, int millis) {
	     final String Intent_EAS_ResumeSync = "com.htc.eas.intent.resumeSync";
	     final String EAS_Extra_Tag = "com.htc.eas.extra.tag";
	     final String EAS_Extra_Delay = "com.htc.eas.extra.delayTime";
	     
	     // Same tag extra as the pause broadcast, plus a delay extra in milliseconds sent as an
	     // int.
	     Intent eas_resumeSync_intent = new Intent(Intent_EAS_ResumeSync);
	     eas_resumeSync_intent.putExtra(EAS_Extra_Tag , tag);        
	     eas_resumeSync_intent.putExtra(EAS_Extra_Delay , millis);
	     context.sendBroadcast(eas_resumeSync_intent);
	 }
	 
	 /**
	  * Resume eas sync.
	  *
	  * @param context : application context
	  */
	 public static void resumeEASSync(Context context) {
	     final String EAS_Sync_Tag = "com.htc.contacts";
	     final int Sync_Delay_Time = 10000;
	     // Resumes with a 10000 ms (10 s) delay.
	     resumeEASSyncWithTag(context , EAS_Sync_Tag , Sync_Delay_Time);
	 }

    /**
     * Whether the given word contains Chinese characters.
     *
     * @param strDisplayName The word to check
     * @return true if it contains a Chinese word
     */
    @Deprecated
    public static final boolean isContainChineseWord(String strDisplayName) {
        // Delegates to ContactsUtility.
        return ContactsUtility.isContainChineseWord(strDisplayName);
    }

    /**
     * Delegates to {@link NameUtility#conjectFirstLastName(String, String, boolean)}.
     */
    public static String conjectFirstLastName(String given, String family, boolean order1){
        // Delegates with the order flag passed through.
        return NameUtility.conjectFirstLastName(given, family, order1);
    }
    /**
     * Delegates to {@link NameUtility#conjectFirstLastName(ContentResolver, String, String)};
     * the order flag is ignored.
     */
    public static String conjectFirstLastName(ContentResolver contentResolver, String given, String family, boolean order1){
	      return NameUtility.conjectFirstLastName(contentResolver, given, family);
    }
    /**
     * @return if this device build with hardware keypad
     */
    public static boolean isHardwareKeypadSupport() {
        // Constant false; callers branching on it always take the no-keypad path.
        return false;
    }


    /**
     * @return support multiple name fields at a time
     */
    public static boolean isMultipleEditableNameSource( ContactsSource source ) {
        // True when the account's structured-name kind has more than one field, meaning the editor
        // can show separate name parts; a missing kind or field list gives false. source must not
        // be null.
        final DataKind kindName = source.getKindForMimetype(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        if(kindName != null && kindName.fieldList != null && kindName.fieldList.size() > 1) {
            return true;
        }
        return false;
    }

    /**
     * @return support multiple name fields at a time
     */
    public static boolean isMultipleEditableNameSource( String accountType ) {

    	// SIM account types are checked first and always return false. A null type reaches the
    	// list below and returns true, as do the listed sync types; every other type returns
    	// false.
    	if( SIMAccount.isSIMContactAccountType(accountType)) {
    		return false;
    	}

        if (ExchangeAccountType.isExchangeType(accountType)
                || "com.htc.android.mail.eas".equals(accountType)
                || "com.google".equals(accountType)
                || "com.htc.android.pcsc".equals(accountType)
                || null == accountType) {
        	return true;
        }

        return false;
    }

    public static boolean isExchangeStyleSource(String account_type) {
        // True for the mail-sync account types, detected either by ExchangeAccountType or by the
        // literal type string.
        return ExchangeAccountType.isExchangeType(account_type)
            || "com.htc.android.mail.eas".equals(account_type);
    }
    
    public static void broadcastFavoriteChangeIntent(Context context){
    	// Every broadcast below except broadcastSuggestionChangeIntent uses the same
    	// FAVORITE_CHANGE action; receivers tell them apart only by which extras are present. This
    	// one sends none.
    	Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
    	context.sendBroadcast(intent);
    }

    public static void broadcastFavoriteChangeIntent(Context context, long contactId){
        Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
        intent.putExtra("contact_id", contactId);
        context.sendBroadcast(intent);
    }

    public static void broadcastFavoriteChangeIntentWithGroupNameString(Context context, long contactId, String groupStringToSend){
    	Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
    	intent.putExtra("contact_id", contactId);
    	intent.putExtra("group_name_string", groupStringToSend);
    	context.sendBroadcast(intent);
    }

    /**
     * Reports one deleted contact; isSim tells receivers the id belongs to a SIM contact.
     */
    public static void broadcastFavoriteDeletionIntent(Context context, long contactId, boolean is_sim){
    	Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
    	intent.putExtra("contact_id", contactId);
    	intent.putExtra("delete", true);
    	intent.putExtra("isSim", is_sim);
    	context.sendBroadcast(intent);
    }

    public static void broadcastFavoriteIntentWithGroupId(Context context, long contactId,ArrayList<Integer> group_id_list){
    	Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
    	intent.putExtra("contact_id", contactId);
    	intent.putExtra("group_row_id_list", group_id_list);
    	context.sendBroadcast(intent);
    }


    public static void broadcastFavoriteChangeIntent(Context context, String newGroupString){
        Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
        intent.putExtra("title", newGroupString);
        context.sendBroadcast(intent);
    }
    public static void broadcastFavoriteChangeIntentWithDeltedContactList(Context context, ArrayList<Integer> contactListId, boolean is_sim){
    	Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
    	intent.putExtra("contact_id_list", contactListId);
    	intent.putExtra("delete", true);
    	intent.putExtra("isSim", is_sim);
    	context.sendBroadcast(intent);
    }

    public static void broadcastFavoriteChangeIntent(Context context, String newGroupString, String oldGroupString){
    	Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
    	intent.putExtra("title", newGroupString);
    	// A different, non-empty new title adds the old title, marking a rename. An empty new
    	// title marks the old group deleted. An equal title sends only "title". newGroupString
    	// must be non-null, since equals is called on it. Each call also asks the mail sync
    	// service to sync contacts.
    	if( !newGroupString.equals(oldGroupString) && !TextUtils.isEmpty(newGroupString)) {
    	    intent.putExtra("old_grouptitle", oldGroupString);
    	} else if( TextUtils.isEmpty(newGroupString) ) {
    	    Log.e("ContactsUtils", "broadcastFavoriteChangeIntent: group is deleted: " + oldGroupString);
    	    intent.putExtra("old_grouptitle", oldGroupString);
    	    intent.putExtra("group_has_deleted", true);
    	}
    	context.sendBroadcast(intent);
    	triggerExchangeSyc(context);
    }

	//begin : for Broadcast Change Intent
    public static void broadcastFavoriteClearIntent(Context context, String oldTitle) {
        // Tell the interested people that the favorite entries
        // have changed
        Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
        // Clear is empty title.
        intent.putExtra("title", "");
        intent.putExtra("old_grouptitle", oldTitle);
        // group_has_cleared lets receivers tell a clear from a deletion, which
        // broadcastFavoriteChangeIntent(context, new, old) marks with group_has_deleted instead;
        // both send the old title.
        intent.putExtra("group_has_cleared", true);
        context.sendBroadcast(intent);

        // A clear, like a group rename or delete, is followed by a contacts sync request to the
        // mail sync service.
        triggerExchangeSyc(context);
    }

    public static void broadcastFavoriteDeleteionChangeIntent(Context context, String title, long aggId) {
        // The removal half of updateFavorite's broadcast pair; the "delete" extra is what
        // separates it from broadcastFavoriteChangeIntent(context, title, aggId).
        Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
        intent.putExtra("contact_id", aggId);
        intent.putExtra("title", title);
        intent.putExtra("delete", true);
        context.sendBroadcast(intent);
    }

    public static void broadcastFavoriteChangeIntent(Context context,
            String title, long aggId) {
        Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
        intent.putExtra("contact_id", aggId);
        intent.putExtra("title", title);
        context.sendBroadcast(intent);
    }
    // broadcast link or unlink for Favorite
    public static void broadcastFavoriteLinkChangeIntent(Context context) {
        Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
        intent.putExtra("link", true);
        context.sendBroadcast(intent);
    }
    // broadcast link or unlink for Suggestion
    public static void broadcastSuggestionChangeIntent(Context context) {
        // The only broadcast here with a different action; it carries a "manually link" flag
        // rather than a contact id.
        Intent intent = new Intent("com.htc.intent.action.CONTACT_MERGE_COMPLETE");
        intent.putExtra("manually link", true);
        context.sendBroadcast(intent);
    }
    public static void broadcastFavoriteSIMContactChangeIntent(Context context,long recordNumber) {
        // Only the isSim flag is sent; recordNumber is not put in the intent, so receivers get no
        // id.
        Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
        intent.putExtra("isSim", true);
        context.sendBroadcast(intent);
    }
    //end : for Broadcast Change Intent

    /**
     * Returns true if SIM card state is ready, otherwise returns false.
     */
    public static final boolean isSimReady(Context context) {
        // A null context returns false; otherwise the answer comes from the TelephonyManager
        // overload.
        boolean ok = true;
        if (context != null) {
            TelephonyManager telephoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ok = ContactsUtils.isSimReady(telephoneMgr);
        } else {
            ok = false;
        }

        return ok;
    }

    public static final boolean is3GSim(Context context) {
            boolean is3GSIM = false;
            return isSimReady(context) && is3GSIM;
    }

    /**
     * getComfirmDialog
     * @param    context
     * @param    titleResource
     * @param    messageResource
     * @param    iconResource
     * @param    actionListener
     * @return the confirm dialog, or null if context is null
     */
    public static Dialog getComfirmDialog(Context context,
            int titleResource,
            int messageResource,
            int iconResource,
            final ActionDoneListener actionListener) {
        // Returns the created but not shown dialog, or null for a null context. OK calls
        // action1Done and Cancel calls action2Done; a null listener makes both buttons just close.
        if (context == null) {
            return null;
        }

        HtcAlertDialog.Builder alertBuilder = new HtcAlertDialog.Builder(context);
        alertBuilder.setMessage(messageResource);
        alertBuilder.setTitle(titleResource);

        alertBuilder.setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                if (actionListener != null) {
                    actionListener.action1Done();
                }
            }
        });
        alertBuilder.setNegativeButton(R.string.va_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                if (actionListener != null) {
                    actionListener.action2Done();
                }
            }
        });
        return alertBuilder.create();
    }
    /**
     * action1Done is the positive (OK) button and action2Done the negative (Cancel) button of
     * getComfirmDialog.
     */
    public static interface ActionDoneListener{
    	public void action1Done();
    	public void action2Done();
    }
    
    public static HtcProgressDialog getDeleteDialog(Context contex, String title, String msg, int size){
    	// Non-cancellable horizontal progress from 0 to size; the caller shows the dialog and
    	// advances it. The key listener consumes only the SEARCH key, so search UI can't open over
    	// it; other keys pass through.
    	HtcProgressDialog dialog = new HtcProgressDialog(contex);
    	dialog.setCancelable(false);
    	dialog.setCanceledOnTouchOutside(false);
    	dialog.setTitle(title);
    	dialog.setMessage(msg);
    	// horizontal progress style
    	dialog.setProgressStyle(1);
        dialog.setProgress(0);
        dialog.setMax(size);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
        	
        });
    	return dialog ;
    }


    /**
     * TelephoneMgr must be specified
     * @param teleMgr
     * @return boolean
     */
    public static final boolean isSimReady(TelephonyManager teleMgr) {
        // True only for SIM_STATE_READY, so absent, locked and PIN-required cards all count as not
        // ready; a null manager gives false.
        if ( (teleMgr != null )
                && ( TelephonyManager.SIM_STATE_READY
                    == teleMgr.getSimState() ) ) {
            return true;
        } else {
            return false;
        }
    }

    public static String showAccountLabel(Context context, String account,String dataset) {
        // Returns the sync source's title for the type and data set, or null when no source
        // matches.
        AuthenticatorInfo authenticatorInfo = showAuthenticatorInfo(context, account, dataset);
        String label = null;
        if (authenticatorInfo != null) {
            label = authenticatorInfo.title;
        }
        return label;
    }

    public static String showAccountLabelForListView(Context context, String account, String dataset) {
        // Prefers AccountTypeManager's label; only an empty result falls back to the sync source
        // title, which may itself be null.
        AccountTypeManager accountTypes = AccountTypeManager.getInstance(context);
        String label = accountTypes.getAccountLabel(context, account, dataset);
        if(TextUtils.isEmpty(label)){
            AuthenticatorInfo authenticatorInfo = showAuthenticatorInfo(context, account, dataset);
            if(authenticatorInfo!=null){
                label = authenticatorInfo.title;
            }
        }
        return label;
    }
    public static AuthenticatorInfo showAuthenticatorInfo(Context context, String account, String dataset) {
        // Returns the first source whose type equals the account type and whose data set matches
        // by CompareDataSet, where two nulls count as equal; null when none match.
        AuthenticatorInfo contactAccount=null;
        AccountTypeManager accountTypes = AccountTypeManager.getInstance(context);
        ArrayList<AuthenticatorInfo> authenticators = accountTypes.getCountactSyncSourcesInfo();
        for (AuthenticatorInfo authenticatorInfo : authenticators) {
            if (authenticatorInfo.type!=null && authenticatorInfo.type.equals(account) && ContactsUtils.CompareDataSet(dataset, authenticatorInfo.dataSet)) {
            	contactAccount=authenticatorInfo;
                break;
            }
        }
        return contactAccount;
    }
    /**
     * Plain holder filled by AccountTypeManager.getCountactSyncSourcesInfo; the three flags
     * default to true until set.
     */
    public static class AuthenticatorInfo {

        public boolean canJoin = true;
        public boolean canSync = true;
        public boolean isReadyOnly = true;
        public String type;
        public String dataSet;
        public Drawable icon;
        public String title;
    }
    public static boolean isGraphic(CharSequence str) {
        // null or empty text is false; otherwise true when at least one char is printable, so a
        // whitespace-only string gives false.
        return !TextUtils.isEmpty(str) && TextUtils.isGraphic(str);
    }

    public static byte[] getBytesForResource(Resources res, int resId) {
        // Decodes the resource, compresses it to JPEG and recycles the bitmap. null resources or
        // an id of 0 or below gives null, an OutOfMemoryError during compress gives null, and an
        // undecodable resource gives an empty array, because tmpOut stays empty.
        byte[] data = null;
        if (res != null && resId > 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
            ByteArrayOutputStream tmpOut = new ByteArrayOutputStream();
            
            if (bitmap != null) {
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, Constants.COMPESS_QUALITY, tmpOut);
                } catch (OutOfMemoryError e) {
                    // The bitmap image may be larger than limitation, 
                    // jpeg compress will throw out of memory exception. 
                    tmpOut = null;
                }
            }

            if (bitmap != null) {
                bitmap.recycle();
            }

            if (tmpOut != null) {
                data = tmpOut.toByteArray();
                try {
                    tmpOut.close();
                } catch (IOException ioe) {
                    if (DEBUG) {
                        Log.w("ContactsUtils", "Byte array output stream IO Exception: " + ioe);
                    }
                }
            }
        }
        return data;
    }

    /**
     * Shows a low memory toast.
     * @param    context
     * @param    e
     * @return void
     */
    public static void handleSQLiteFullException(Context context, SQLiteFullException e) {
        // Only shows a short low-memory toast; the exception is neither inspected nor rethrown,
        // and the call must run on a thread with a Looper, as Toast requires.
        Toast.makeText(context, R.string.low_memory, Toast.LENGTH_SHORT).show();
        
    }

// Returns the index of the first char that can't be encoded in the GSM alphabet, or -1.
private static int indexOfFirstNonGsmChar(String displayName) {
    // An empty or null name returns −1. If charToGsm is unavailable (NoSuchMethodException), −1 is
    // returned, so every name is treated as plain GSM and only plain length limits apply. If
    // charToGsm throws on the third char, for example, the result is 2.
    if (!TextUtils.isEmpty(displayName)) {
        char[] chars = displayName.toCharArray();        
        int index = 0;
        for (char datum: chars){              
            try{
                AndroidUndocumentedAPIs.GsmAlphabetUtils.charToGsm(datum, true);
            }catch(NoSuchMethodException ex){
                // GSM check not available, no check it.
                index = -1;
                break;
            } catch(Exception ex) {
                break;
            }
            ++index;            
        }
        // The index equals chars.length only when every char encoded, so a smaller index marks the
        // first char that failed.
        if(index<chars.length) {
            return index;
        }
    } 
    return -1;
}

private static int caculateSIMOCTET(String displayName) {
    // Estimates the stored size in octets: all-GSM text costs one per char; any non-GSM char
    // switches the whole name to two per char plus one, so a 5-char name with one such char costs
    // 11.
    int len = displayName.length();    
    int index = indexOfFirstNonGsmChar(displayName);
    if (index >= 0) {
        len = len*2+1;
    }
    return len;
}

public static String trimSIMText(String src, final int MAX_OCTET_NUMBER) {
    // Cuts a name to MAX octets. All-GSM text keeps MAX chars. With a non-GSM char at index i: if
    // i < (MAX−1)/2, keep (MAX−1)/2 chars; else if i < MAX−1, keep the i chars before it; else
    // keep MAX−1. For MAX 14: a non-GSM char at 0 keeps 6 chars; one at 10 keeps the first 10. The
    // result is trimmed; MAX ≤ 0 returns src unchanged.
    String rtn = src;
    if(MAX_OCTET_NUMBER>0) {
        int index = indexOfFirstNonGsmChar(src);
        if (index != -1) {
            if (index < (MAX_OCTET_NUMBER-1)/2) {
                rtn = src.substring(0, src.length()<(MAX_OCTET_NUMBER-1)/2?src.length():(MAX_OCTET_NUMBER-1)/2);
            } else if (index < MAX_OCTET_NUMBER-1) {
                rtn = src.substring(0, src.length()<index?src.length():index);
            } else {
                rtn = src.substring(0, src.length()<MAX_OCTET_NUMBER-1?src.length():MAX_OCTET_NUMBER-1);
            }

        } else if (src.length() > MAX_OCTET_NUMBER) {
            rtn = src.substring(0, MAX_OCTET_NUMBER);
        }

        if (rtn != null) {
            rtn = rtn.trim();
        }
    }
    
    return rtn;
}

public static CharSequence trimSIMCharSequence(CharSequence src, final int MAX_OCTET_NUMBER) {
    
    // Same cut rules as trimSIMText, but with no MAX > 0 guard and no whitespace trim; subSequence
    // keeps any spans on the kept part.
    CharSequence rtn = src;
    String temp = src.toString();
    int index = indexOfFirstNonGsmChar(temp);
    if (index != -1) {
        int len = src.length();
        int subLen = 0;
        if (index < (MAX_OCTET_NUMBER-1)/2) {
            subLen = (src.length()<(MAX_OCTET_NUMBER-1)/2?src.length():(MAX_OCTET_NUMBER-1)/2);
        } else if (index < MAX_OCTET_NUMBER-1) {                
            subLen = (src.length()<index?src.length():index);
        } else {
        	subLen = (src.length()<MAX_OCTET_NUMBER-1?src.length():MAX_OCTET_NUMBER-1);
        }
        rtn = src.subSequence(0, subLen);
    }else if (temp.length() > MAX_OCTET_NUMBER) {
        rtn = src.subSequence(0, MAX_OCTET_NUMBER);
    }  
    
    return rtn;
}

public static Editable trimSIMCharEditable(Editable src, final int MAX_OCTET_NUMB) {
    // Same cut rules, applied in place with delete, so the Editable passed in, and the TextView
    // that owns it, lose the tail. Each delete runs only when the cut is shorter than the text;
    // MAX ≤ 0 changes nothing.
    Editable rtn = src;
    if (MAX_OCTET_NUMB >0) {
        String temp = src.toString();
        int srcLen = src.length();
        
        int index = indexOfFirstNonGsmChar(temp);
        if (index != -1) {
            int subLen = 0;
            if (index < (MAX_OCTET_NUMB-1)/2) {
                subLen = (src.length()<(MAX_OCTET_NUMB-1)/2?src.length():(MAX_OCTET_NUMB-1)/2);                
                if (subLen>= 0 && subLen < srcLen) {
                    rtn = src.delete(subLen, srcLen);
                }
            } else if (index < MAX_OCTET_NUMB-1) {                
                subLen = (temp.length()<index?temp.length():index);
                if (subLen>= 0 && subLen < srcLen) {
                    rtn = src.delete(subLen, srcLen);
                }
            } else {
            	subLen = (temp.length()<MAX_OCTET_NUMB-1?temp.length():MAX_OCTET_NUMB-1);
                if (subLen>= 0 && subLen < srcLen) {
                    rtn = src.delete(subLen, srcLen);                
                }
            }                        
        }
        else if (temp.length() > MAX_OCTET_NUMB) {
            int subLen = MAX_OCTET_NUMB;
            if (subLen >= 0 && subLen < srcLen) {
                rtn = src.delete(subLen, srcLen);
            }
        }
    }
    
    return rtn;
}

// limit SIM field input length
public static void restrainSIMTextViewLength(TextView view, int MAX_OCTET_NUMB) {
    // A negative limit is ignored; 0 is accepted and then blocks all input. The octet filter is
    // appended after the view's existing filters, and existing text over the limit is trimmed at
    // once.
    if (view == null || MAX_OCTET_NUMB <0) { return; }
    InputFilter newFilter= new SIMCharacterLengthFilter(MAX_OCTET_NUMB);
    addInputFilterToTextView(view, newFilter);
    
    // trim content that is already over the limit
    Editable editalbetext = view.getEditableText();
    // getEditableText() is null for a TextView that is not editable.
    trimSIMCharEditable(editalbetext, MAX_OCTET_NUMB);
}

/**
 * Removes only InputFilter.LengthFilter instances and keeps the order of the rest, so [Length,
 * SIM, X] becomes [SIM, X]. SIMCharacterLengthFilter is not a LengthFilter and survives this call.
 */
public static void unRestrainTextViewLength(TextView view) {
    if (view == null) { return; }
    InputFilter[] currentInputFilters = view.getFilters();
    if (currentInputFilters == null) {  return; }       
    final int inputFilterCount = currentInputFilters.length;
    if (inputFilterCount <= 0) { return; }
    int lengthFilterCount = 0;
    for (int index = 0;index<inputFilterCount; ++index) {
        InputFilter filter = currentInputFilters[index];
        if (filter != null && filter instanceof InputFilter.LengthFilter) {
            lengthFilterCount += 1;
        }
    }
    // drop all length filters
    final int NEW_FILTER_LEN = inputFilterCount -lengthFilterCount;
    // When every filter was a length filter the new array has length 0, and the else branch
    // installs an empty filter array.
    InputFilter[] newfilters = new InputFilter[NEW_FILTER_LEN];

    if (newfilters != null && newfilters.length>0) {
        int newfiltersIndex = 0;
        for (int index = 0;index<inputFilterCount; ++index) {
            InputFilter filter = currentInputFilters[index];
            if (filter != null && !(filter instanceof InputFilter.LengthFilter)) {
                newfilters[newfiltersIndex] = filter;
                newfiltersIndex += 1;
            }
        }
        view.setFilters(newfilters); //replace new filters.
    }else{
        view.setFilters(new InputFilter[]{});
    }
}

public static void restrainTextViewLength(TextView view, int MAX_OCTET_NUMB) {
    // Adds a plain char-count LengthFilter. Text already over the limit is cut, so 25 chars with a
    // limit of 20 lose their last 5; a view without editable text is left as is.
    if (view == null || MAX_OCTET_NUMB <0) { return; }
    InputFilter newFilter= new InputFilter.LengthFilter(MAX_OCTET_NUMB);
    addInputFilterToTextView(view, newFilter);
    
    //cut off limit string.
    Editable editalbetext = view.getEditableText();
    if (editalbetext != null) {
        final int editLen = editalbetext.length();
        if (editLen > MAX_OCTET_NUMB) {
            editalbetext.delete(MAX_OCTET_NUMB, editLen);
        }
    }
    
}

public static void addInputFilterToTextView(TextView view, InputFilter filter) {

    if (view == null) return;

    // Each call appends and nothing removes earlier filters, so two calls leave two length filters
    // and input must pass both; the old array is copied, not modified.
    final InputFilter[] currentInputFilters = view.getFilters();
    if (currentInputFilters == null) {
        final InputFilter[] newfilters = new InputFilter[]{filter};
        view.setFilters(newfilters);
    }
    else {        
        final int inputFilterCount = currentInputFilters.length;

        //increase one filter length
        final int NEW_FILTER_LEN = inputFilterCount +1;
        InputFilter[] newfilters = new InputFilter[NEW_FILTER_LEN];

        System.arraycopy(currentInputFilters, 0, newfilters, 0, inputFilterCount);
        //append new filter
        newfilters[inputFilterCount] = filter;
        view.setFilters(newfilters); //replace new filters.
    }
}


    public static boolean isSupport(Context context, Intent intent) {
        // Returns false for null arguments and true when at least one activity resolves the
        // intent; a null result list from the package manager is also treated as supported.
        if (context == null || intent == null) {
            return false;
        }

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES);

        if(resolveInfos == null || !resolveInfos.isEmpty()) {
            return true;
        }

        return false;
    }

	public static Drawable getIntentIcon(Context context, Intent intent){
        Drawable resultDrawable = null;
        // With one match its icon is used; with several, getBestResolve picks one; with none the
        // result is null. intent and context must be non-null.
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
          
        int resolveCount = resolveInfos.size();
        ResolveInfo bestResolve = null;
        if (resolveCount == 1) {
            bestResolve = resolveInfos.get(0);
        } else if (resolveCount > 1) {
            bestResolve = getBestResolve(pm, intent, resolveInfos);            
        } 
        if(bestResolve != null) {
            resultDrawable = bestResolve.loadIcon(pm);
            CharSequence appLabel = bestResolve.loadLabel(pm);
        } 
        return resultDrawable;
    }

    public static ResolveInfo getBestResolve(PackageManager pm, Intent intent, List<ResolveInfo> resolveList) {
        ResolveInfo foundResolveInfo = null;

        // Try to match only the defaults we gave
        foundResolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // resolveActivity must return non-null here, since its match field is read directly. A
        // match with no category bits means the platform gave no clear default, so a system app
        // from the list is preferred, then the list's first entry.
        boolean isDisambigous = ((foundResolveInfo.match & IntentFilter.MATCH_CATEGORY_MASK) == 0);

        if (isDisambigous) {
            // The match could be a valid default or not
            ResolveInfo systemApp = null;
            for (ResolveInfo resolveInfo : resolveList) {
                // The first installed system app wins; the loop stops at it, so list order decides
                // between several.
                if ((resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    systemApp = resolveInfo;
                    break;
                }
            }
            // Prefer the system app if we found one.
            if (systemApp != null) {
                foundResolveInfo = systemApp;
            } else {
                // Otherwise take the first match
                foundResolveInfo = resolveList.get(0);
            }
        }

        return foundResolveInfo;
    }

    /***
     * Method to check weather is have Exchange account
     *
     * @return true if at least one Exchange account exists
     */
	public static boolean checkExchangeReady(Context context) {
        AccountManager accMgr = AccountManager.get(context);
        // True when at least one account of the mail-sync type exists on the device.
        Account[] easAccounts = accMgr.getAccountsByType("com.htc.android.mail.eas");
        if (easAccounts.length >= 1)
            return true;

        return false;
    }
	
    public static boolean isEditableContact(Context context, String accountTypeText, String dataSetText) {
        // A null account type means a local contact and counts as editable; other types are judged
        // by AccountTypeManager together with their data set.
        if (accountTypeText == null) {
            return true;
        }
        AccountTypeManager accountTypes = AccountTypeManager.getInstance(context);
        return accountTypes.isEditableAccount(accountTypeText, dataSetText);
    }
    
    /**
     * Get the Internal group's rowId,if it isn't exist in DB,insert one
     * @param resolver
     * @param account
     * @return the group's rowId, or -1 if it can't be found or created
     */
    public static long getOrCreateStarredInAndroidGroupIfNeed(ContentResolver resolver,String account) {
        // Finds, or creates on first use, the group with this title for the given account of the
        // listed type with no data set, and returns its row id; −1 when it can't be found or
        // created.
        String groupName = "Starred in Android";
        String accountType="com.google";
        String[] groupProjection = new String[] { Groups.TITLE, Groups._ID,Groups.SHOULD_SYNC };
        Cursor groupCursor = resolver.query(Groups.CONTENT_URI,
                groupProjection, Groups.ACCOUNT_NAME + " =? AND "
                        + Groups.ACCOUNT_TYPE + " =? AND "
                + Groups.DATA_SET + " IS NULL ",

                new String[] { account,accountType },
                null);
        try {
            boolean	exist = false;
            long rowId = -1;
            // The loop stops at the first row whose title matches and whose id is positive;
            // non-matching rows reset rowId to −1, so a miss leaves −1 for the insert path.
            while(groupCursor.moveToNext()) {
                String title = groupCursor.getString(0);
                if(groupName.equals(title)){
                    exist = true;
                }
                rowId = groupCursor.getInt(1);
                if(exist && rowId > 0){
                    //break the group exist
                    break;
                }else{
                    //treat the group not exist
                    rowId = -1;
                }
            }
            if(!exist){ //The group isn't exist
                ContentValues values = new ContentValues();
                values.put(Groups.TITLE,groupName);
                values.put(Groups.ACCOUNT_NAME,account);
                values.put(Groups.ACCOUNT_TYPE,accountType);
                values.putNull(Groups.DATA_SET);
                values.put(Groups.GROUP_VISIBLE, "1");
                ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>(4);
                // The assert query makes the batch fail if this account already has a group with
                // this title, so a concurrent insert raises OperationApplicationException and -1 is
                // returned rather than a duplicate group. The assert checks title within this account.
                operationList.add(ContentProviderOperation.newAssertQuery(Groups.CONTENT_URI).withSelection("title=? AND "
                        + Groups.ACCOUNT_NAME + "=? AND " + Groups.ACCOUNT_TYPE + "=? AND " + Groups.DATA_SET + " IS NULL",
                        new String[] {groupName, account, accountType}).withExpectedCount(0).build());
                // The insert is the second operation after the assert, so its result, holding the
                // new row's URI, is cpResults[1].
                operationList.add(ContentProviderOperation.newInsert(Groups.CONTENT_URI).withValues(values).build());
                try {
                    ContentProviderResult[] cpResults = resolver.applyBatch(ContactsContract.AUTHORITY,operationList);
                    if(cpResults != null && cpResults.length > 1) {
                        rowId = ContentUris.parseId(cpResults[1].uri);
                    }
                } catch (RemoteException e) {
                    Log.w("getOrCreateStarredInAndroidGroupIfNeed",
                            "IllegalState - Problem querying for groups", e);
                    rowId = -1;
                } catch (OperationApplicationException e) {
                    Log.w("getOrCreateStarredInAndroidGroupIfNeed",
                            "OperationApplication - Problem querying for groups", e);
                    rowId = -1;
                }
            }
            return rowId;
        } finally {
            groupCursor.close();
        }
    }

    // Maps a SIM operation result uri to an error message resource
    public static int getTextforSIMResultErrorUri(Uri uri) {
        int textID = -1;
        if (uri != null) {
            // Maps the SIM provider's error URIs to messages; any other URI, including a normal
            // insert URI, or null gives −1.
            if (uri.equals(HtcTelephonyUtils.IccContentAccessErrors.ADN_FULL_URI)) {
                textID = R.string.htc_adn_full;
            } else if (uri.equals(HtcTelephonyUtils.IccContentAccessErrors.ERROR_URI)) {
                textID = R.string.htc_sim_error;
            }
        }

        return textID;
    }

    /**
     * trigger exchange sync
     */
    public static void triggerExchangeSyc(Context context) {
        // Starts a named service component directly with the local-sync flag; startService needs
        // that component installed.
        Intent i = new Intent("com.htc.android.eas.syncContacts");
        i.putExtra("localsync", true);
        i.setClassName("com.htc.android.mail", "com.htc.android.mail.eassvc.EASAppSvc");
        context.startService(i);
    }

    public static void requestContactSync(Account account) {
        Bundle arguments = new Bundle();
        // Expedited so the sync is scheduled right away rather than batched.
        arguments.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(account, ContactsContract.AUTHORITY,
                arguments);
    }

    /**
     * Appends to the specified selection the constraint that rows should not
     * belong to read-only account types.
     */
    public static final String appendExcludeReadOnlyContacts(
            Context context, String selection, String columnName) {
        //When Read-Only accounts are not shown, any contact with one or more Read-Only
        //accounts should be excluded.
        String selectionNew = null;
        // For ("starred = 1 ", "contact_is_read_only") the result is "( starred = 1  )  AND
        // contact_is_read_only = 0 "; an empty selection gives just the column test.
        if (TextUtils.isEmpty(selection)) {
            selectionNew = columnName + " = 0 ";
        }
        else {
            selectionNew = "( " + selection + " ) "
                + " AND " + columnName + " = 0 ";
        }
        return selectionNew;
    }
	// add for exclude people of read_only and unSyncable
    public static final String excludeReadOnlyAndUnSyncableRawContacts
             (Context context,String selection) {
        //When Read-Only accounts are not shown, any contact with one or more Read-Only
        //accounts should be excluded.
        String selectionNew = null;
        // Drops raw contacts flagged read-only, then, when read-only account types exist, also
        // ANDs a NOT clause for each type and data set from excludeReadyOnlyRawContacts.
        if (TextUtils.isEmpty(selection)) {
            selectionNew = "raw_contact_is_read_only = 0 ";
        }
        else {
            selectionNew = "( " + selection + " ) "
                + " AND raw_contact_is_read_only = 0 ";
        }
        String exArgs = excludeReadyOnlyRawContacts(context);
        if(exArgs!=null){
     	  selectionNew = selectionNew + " AND " + exArgs;
        }
        return selectionNew;
    }

    /**
     * The IDX_* constants are positions in FRIEND_STREAM_DB_PROJECTION, and
     * getFriendStreamMessageEntry reads the cursor by them; reordering the array requires updating
     * them together.
     */
    public final static class FriendStreamInterface {
        public static final int IDX_STREAM_TIMESTAMP_LONG = 0;
        public static final int IDX_STREAM_TITLE_STR = 1;
        public static final int IDX_STREAM_CLICK_ACTION_STR = 2;
        public static final int IDX_STREAM_POSTER_NAME_STR = 3;
        public static final String[] FRIEND_STREAM_DB_PROJECTION = new String[] {
            "stream_timestamp", // 0
            "stream_title_str", // 1
            "stream_click_action_str", // 2
            "stream_poster_name_str", // 3
        };
        /*
         * Projection of the friend stream cursor.
         */
        
    }

    /**
     * Builds a selection that excludes the raw contacts of read-only account types,
     * or returns null when there is no such type.
     */
    private static String excludeReadyOnlyRawContacts(Context context) {
        // One NOT clause per read-only type; a null data set is tested with IS NULL because "=
        // NULL" never matches in SQL. Spacing aside, types (a, null) and (b, x) give "( NOT
        // (account_type = 'a' AND data_set IS NULL) AND NOT (account_type = 'b' AND data_set =
        // 'x') )". No types gives null.
        AccountTypeManager sources = AccountTypeManager.getInstance(context);
        ArrayList<AccountTypeWithDataSet> readOnlyTypes = sources.getUnEditableSyncSourcesTypes();
        StringBuffer selection = new StringBuffer();
        int size = readOnlyTypes.size();
        for (int i = 0; i < size; i++) {
            String accountType = readOnlyTypes.get(i).accountType;
            String dataSet = readOnlyTypes.get(i).dataSet;
            selection.append(" NOT ( ");
            selection.append("account_type");
            selection.append(" = ");
            selection.append(DatabaseUtils.sqlEscapeString(accountType));
            selection.append(" AND ");
            if (dataSet == null) {
                selection.append("data_set");
                selection.append(" IS NULL ");
            } else {
                selection.append("data_set");
                selection.append(" = ");
                selection.append(DatabaseUtils.sqlEscapeString(dataSet));
            }
            selection.append(" ) ");
            if (i < size - 1) {
                selection.append("   AND ");
            }
        }
        selection.insert(0, "  (  ");
        selection.append(" ) ");
        return size > 0 ? selection.toString() : null;
    }

    @Deprecated
    public static final String appendIncludeReadOnlyContacts(Context context, String preSelection, String column) {
        // Always returns null; callers must treat null as "no extra clause".
        return null;
    }

    public static final boolean couldBePhoneNumber(String phoneNumber) {
        // True only when every char is a dialable non-separator (digits, '+', '*', '#' and the
        // wait, pause and wild chars), so "*123#" passes and "+1 555" fails on its space; null or
        // empty gives false.
        boolean couldBePhoneNumber = false;
        if (!TextUtils.isEmpty(phoneNumber)) {
            couldBePhoneNumber = true;
            final char[] chars = phoneNumber.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (!PhoneNumberUtils.isNonSeparator(chars[i])) {
                    couldBePhoneNumber = false;
                    break;
                }
            }
        }
        return couldBePhoneNumber;
    }

    public static boolean isSupportComposeMessage(Context context){
        boolean isSupport = true;
        // When the device's own message app is present and enabled, its compose activity must
        // resolve; otherwise a default SMS package must be set.
        if(ContactsUtils.isHtcMessageExistAndEnable(context)){
            
            Intent intent = new Intent();
            intent.setClassName("com.htc.sense.mms", "com.htc.sense.mms.ui.ComposeMessageActivity");
            List<ResolveInfo> listResolveInfo = context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            
            if(listResolveInfo == null || listResolveInfo.size() <= 0) 
                isSupport = false;
        }
        else{
            String packageDefaultMms = Telephony.Sms.getDefaultSmsPackage(context);
            if (packageDefaultMms == null || TextUtils.isEmpty(packageDefaultMms))
                isSupport = false;
        }
        return isSupport;
    }
    
    public static boolean isSupportSendEmail(Context context){
        Intent intentSendContact = new Intent();
        intentSendContact.setAction(Intent.ACTION_SENDTO);
        // True when some activity handles SENDTO on a bare "mailto:" URI.
        intentSendContact.setData(Uri.parse("mailto:"));   
            
        List<ResolveInfo> listResolveInfo = context.getPackageManager().queryIntentActivities(intentSendContact,
                PackageManager.MATCH_DEFAULT_ONLY);

        return (listResolveInfo == null || listResolveInfo.size() <= 0 )? false:true;
    }

    /**
     * Obtain the title of the activity that handles the specified intent
     * @param context
     * @param intent
     
     * @return a bundle holding the activity label under "labelRes", or null if no activity resolves.
     */

     public static Bundle obtainActivityTitleRes(Context context, Intent intent) {

        // The "labelRes" key holds the resolved label text, not a resource id; null when no
        // default activity resolves, and an empty bundle when the label itself is null.
        PackageManager packManager = context.getPackageManager();
              ResolveInfo info = packManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
              if (info != null){
                     final CharSequence labelRes = info.loadLabel(packManager);

                     Bundle bundle  = new Bundle();
                     if(labelRes != null)
                         bundle.putString("labelRes", labelRes.toString());
                     return bundle;
            }
         return null;
       }
      public static Drawable obtainActivityIconRes(Context context, Intent intent) {

        PackageManager packManager = context.getPackageManager();
              // Icon of the default activity for the intent, or null when none resolves.
              ResolveInfo info = packManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
              if (info != null){
                     return info.loadIcon(packManager);
            }
         return null;
       }
    
      public static int getShortcutDrawableIdOfPhoneType(int type){
        // Related types share an icon: home and home fax; the four work kinds; other and
        // assistant. Every unlisted type, and the default, get the mobile icon.
        int shortcutDrawableId = ResourcesUtils.ShortcutIcon.getMobileIcon();

        switch (type) {
          case Phone.TYPE_HOME:
          case Phone.TYPE_FAX_HOME:
              shortcutDrawableId = ResourcesUtils.ShortcutIcon.getHomeIcon();
              break;

          case Phone.TYPE_MOBILE:
              shortcutDrawableId = ResourcesUtils.ShortcutIcon.getMobileIcon();
              break;
              
          case Phone.TYPE_WORK:
          case Phone.TYPE_FAX_WORK:
          case Phone.TYPE_WORK_MOBILE:
          case Phone.TYPE_WORK_PAGER:
              shortcutDrawableId = ResourcesUtils.ShortcutIcon.getWorkIcon();
              break;
          
          case Phone.TYPE_PAGER:
              shortcutDrawableId = ResourcesUtils.ShortcutIcon.getPagerIcon();
              break;
              
          case Phone.TYPE_OTHER:
          case Phone.TYPE_ASSISTANT:
              shortcutDrawableId = ResourcesUtils.ShortcutIcon.getAssistantIcon();
              break;
              
          case Phone.TYPE_CAR:
              shortcutDrawableId = ResourcesUtils.ShortcutIcon.getCarIcon();
              break;              
              
          case Phone.TYPE_RADIO:
              shortcutDrawableId = ResourcesUtils.ShortcutIcon.getRadioIcon();
              break;          
          default:
              shortcutDrawableId = ResourcesUtils.ShortcutIcon.getMobileIcon();
              break;
        }
          
          return shortcutDrawableId;
      }

      public static boolean checkWifi(Context context) {
        // With the CnE feature the active network must be a connected Wi-Fi network. Otherwise the
        // Wi-Fi network's own state is read, so a connected Wi-Fi counts even when another network
        // is active; a missing connectivity service gives false there.
        if(FeatureUtil.supportCnE()){              
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = conn.getActiveNetworkInfo();
            if (ni != null) {
                boolean connected = ni.isConnected();
                boolean isWiFi = (ni.getType() == ConnectivityManager.TYPE_WIFI);
                return connected && isWiFi;
            } else {  
                return false;
            } 
        }else{
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = null;
            if (conn != null) {
                ni = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            }
            return ni != null && ni.isConnected();
        }
    }
    
    public static boolean checkNetwork(Context context) {
        // True when the active network exists and is connected, whatever its type.
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo netWorkInfo = conn.getActiveNetworkInfo();
        boolean conneted = false;
        if (netWorkInfo != null) {
            conneted = netWorkInfo.isConnected();
        }
        return conneted;
    }

    public static HashMap<Integer, Boolean> obtainFrequencyConfigTable(Context context) {
      HashMap <Integer,Boolean>  configFlagTable = new  HashMap <Integer,Boolean>();
      Uri QueryConfigUri = Uri.parse("content://com.android.contacts/frequency/config/query");
      Cursor cursor = context.getContentResolver().query(QueryConfigUri, null, null, null, null);
      int configFlag = 0;
      try {
          if (cursor != null && cursor.moveToFirst()) {
              configFlag = cursor.getInt(0);
          } 
      } finally {
          if (cursor != null) {
              cursor.close();
          }
      }
      
      // A missing row or a value of 0 or below falls back to 32 (binary 100000): only bit 5, type
      // 1, is enabled, and every other type maps to false.
      configFlag = (configFlag > 0) ? configFlag : 32;
      
      ArrayList<Integer> freqTypeList = new ArrayList<Integer>() ;
      freqTypeList.add(1);
      freqTypeList.add(3); 
      freqTypeList.add(5); 
      freqTypeList.add(2);    
      freqTypeList.add(4);  
      freqTypeList.add(6);  
    
      // The lowest bit of the config flag belongs to the last type in the list, the next bit to the one before it
      int typeFlag = configFlag;
      // Walks six bits from the lowest: bit 0 belongs to type 6, then 4, 2, 5, 3, 1. A flag of 33
      // enables types 1 and 6; every type ends up in the table with true or false.
      for (int i = 6; i >= 1; i--, typeFlag >>= 1) {                   
          boolean supported = ((typeFlag & 1) > 0);
          configFlagTable.put(freqTypeList.get(i - 1), supported);          
      }        
      return configFlagTable;
    } 

    /**
     * Resets the frequency data of the given raw contacts for every enabled frequency type
     * @param context the application context
     * @param contactRawIdList the raw contact IDs to reset
     */
    public static void applyBatchDeleteSmartGroupMember(
            Context context, ArrayList<Long> contactRawIdList) { 
        // Runs one provider batch reset per enabled frequency type for the same raw contacts;
        // HashMap key order is unspecified, so the order of the resets is too.
        ContentResolver mResolver = context.getContentResolver();
        HashMap <Integer, Boolean> configFlagTable = 
                obtainFrequencyConfigTable(context);
        
        Set keySet = configFlagTable.keySet();

        Iterator it = keySet.iterator();
        while(it.hasNext()) {
            Integer type = (Integer)(it.next());
            if (type != null) {
                Boolean enabled = configFlagTable.get(type);
                if ((enabled != null) && enabled) {
                    HtcContactsContract.Frequency.applyBatchReset(
                        mResolver, type, contactRawIdList);
                }
            }
        }
    }
    
    /**
     * Returns true if two objects are considered equal.  Two null references are equal here.
     */
    public static boolean areObjectsEqual(Object a, Object b) {
        // && binds tighter than ||, so this reads as (both null) or (both non-null and equal).
        return a == null && b == null || a != null && b != null && a.equals(b);
    }

    /**
     * Decides whether two data items are the same. Phone numbers are split at the wait
     * character and compared part by part.
     * 
     * @param mimetype1 The mimetype of compare to.
     * @param data1 The compare to.
     * @param mimetype2 The mimetype of compare from.
     * @param data2 The compare from.
     */
            
    public static final boolean shouldCollapse(Context context, 
            CharSequence mimetype1, CharSequence data1,
            CharSequence mimetype2, CharSequence data2) {
        // Phone rows match when both data are the same reference, including both null. One null
        // gives false. Otherwise each side is split at the wait char and the parts are compared
        // with PhoneNumberUtils.compare: "555;12" and "555;12" compare two parts each, while
        // "555;12" and "555" differ in part count and fall through to false.
        if(TextUtils.equals(Phone.CONTENT_ITEM_TYPE, mimetype1) &&
                TextUtils.equals(Phone.CONTENT_ITEM_TYPE, mimetype2)) {
            // special handling for phones
            if (data1 == data2) {
                return true;
            }
        
            if ((data1 == null) || (data2 == null)) {
                return false;
            }
            String numbers[] = data1.toString().split(WAIT_SYMBOL_AS_STRING);               
            String numbers_f[] = data2.toString().split(WAIT_SYMBOL_AS_STRING);             
            if (numbers.length == numbers_f.length) {
                for(int i = 0; i < numbers.length; i++) {
                    if (!PhoneNumberUtils.compare(context, numbers[i], numbers_f[i])) {
                        return false;
                    }
                }
                return true;
            }
        } else if ((mimetype1 == mimetype2) && (data1 == data2)) {
            return true;
        } else if (TextUtils.equals(mimetype1, mimetype2)
                && TextUtils.equals(data1, data2)) {
            return true;
        }
      
        return false;
    }

    /**
     * Returns true if the two Intent's have equal action.  Returns true if
     * {@code intent1} and {@code intent2} are equal.
     */
    public static final boolean areIntentActionEqual(Intent intent1, Intent intent2) {
        // Two nulls are equal and one null is not; otherwise full Intent.equals or, failing that,
        // equal action strings by TextUtils.equals.
        if (intent1 == null && intent2 == null) {
            return true;
        } else if (intent1 == null || intent2 == null) {
            return false;
        } else if (intent1.equals(intent2)) {
            return true;
        } else {
            return TextUtils.equals(intent1.getAction(), intent2.getAction());
        }
    }

    /**
     * Returns true only if the given account is a valid Google account: it has a non-empty
     * name, the type "com.google" and no data set.
     */
    public static boolean isValidGoogleAccount(AccountWithDataSet account) {
        return account != null && !TextUtils.isEmpty(account.name) && !TextUtils.isEmpty(account.type)
                && account.type.equals("com.google") && account.dataSet == null;
    }

    /**
     * Queries the contacts provider to understand the display name pref,
     * given a contentResolver.
     */
    public static boolean getDisplayNameOrderLastFirst(ContentResolver resolver) {
        // Reads column 0 of every row the app's sort-order provider returns; the last non-null
        // value wins, and only the exact string "Last Name" gives true.
        boolean bDisplayOrder = false;
        Uri uri = Uri.parse("content://com.android.contacts/contacts/display/sort/order/query");
        Cursor c = resolver.query(uri, null, null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    String strSort = c.getString(0);
                    if (strSort != null) {
                        bDisplayOrder = strSort.equals("Last Name");
                    }
                }
            } finally {
                c.close();
                c = null;
            }
        }

        return bDisplayOrder;
    }

    public static boolean isFamilyNamePersonaltNameOrder(Locale locale) {
        // Locale.equals needs the language and country to match exactly: zh_CN matches
        // SIMPLIFIED_CHINESE, but zh_HK matches none of these and gets false.
        return locale.equals(Locale.SIMPLIFIED_CHINESE)
                || locale.equals(Locale.TRADITIONAL_CHINESE) || locale.equals(Locale.JAPAN)
                || locale.equals(Locale.JAPANESE) || locale.equals(Locale.KOREAN)
                || locale.equals(Locale.KOREA) || locale.equals(Locale.TAIWAN)
                || locale.equals(Locale.CHINESE);
    }

    public static boolean getContactListOrderByLastFirst(ContentResolver resolver) {
        boolean bContactListOrderByLastFirst = false;
        // Prefers the application's cached value; only without the PeopleApp singleton does it
        // query the provider.
        PeopleApp peopleApp = PeopleApp.getInstance();
        if (peopleApp != null) {
            bContactListOrderByLastFirst = peopleApp.getContactListOrderByLastFirstCache();
        } else {
            String strSort = ContactsUtils.queryContactListOrderByLastFirst(resolver);
            if (strSort != null) {
                bContactListOrderByLastFirst = strSort.equals("Last Name");
            }
        }
        return bContactListOrderByLastFirst;
    }

    /**
     * Queries the contacts provider for the contact list sort order and
     * returns it as a string ("Last Name" or "First Name").
     * 
     * @param resolver
     * @return "Last Name" or "First Name", or null if nothing is found
     */
    public static String queryContactListOrderByLastFirst(ContentResolver resolver) {
        // Reads column 1 of the first row; the same URI's column 0 is what
        // getDisplayNameOrderLastFirst reads. Null when there is no row or no cursor.
        Uri uri = Uri.parse("content://com.android.contacts/contacts/display/sort/order/query");
        String strSort = null;
        Cursor c = resolver.query(uri, null, null, null, null);
        if (c != null) {
            try {
                if (c.moveToNext()) {
                    strSort = c.getString(1);
                }
            } finally {
                c.close();
                c = null;
            }
        }

        return strSort;
    }

    /**
     * Inflates a list item that holds a rim button, shows the text if it is given
     * and sets an image before it.
     */
    public static View getComposeNewItemView(LayoutInflater inflater, ViewGroup container,
                    int textResId, int imageResId, boolean isLeft) {
        // The layout must contain R.id.rimButton. Text is applied for ids ≥ 0 and the left
        // drawable for ids > 0; the item is made non-focusable so the button inside takes focus.
        HtcListItem view = (HtcListItem) inflater.inflate(R.layout.specific_htc_list_item_one_button,container, false);
        view.setFocusable(false);
        HtcRimButton button = (HtcRimButton) view.findViewById(R.id.rimButton);
        if(textResId >= 0)
        button.setText(textResId);
        if(imageResId > 0)
        button.setCompoundDrawablesWithIntrinsicBounds(imageResId, 0, 0, 0);        
        return view;
    }

    /**
     * Inflates a list item that holds a rim button, shows the text if it is given,
     * sets an image before it and sets the click listener if it is given.
     */
    public static View getComposeNewItemView(LayoutInflater inflater, ViewGroup container,
                    int textResId, int imageResId, boolean isLeft, View.OnClickListener listener) {
        // Same as the overload above, plus an optional click listener on the button.
        HtcListItem view = (HtcListItem) inflater.inflate(R.layout.specific_htc_list_item_one_button,container, false);
        view.setFocusable(false);
        HtcRimButton button = (HtcRimButton) view.findViewById(R.id.rimButton);
        if(listener != null)
        button.setOnClickListener(listener);
        if(textResId >= 0)
        button.setText(textResId);
        if(imageResId > 0)
        button.setCompoundDrawablesWithIntrinsicBounds(imageResId, 0, 0, 0);        
        return view;
    }

    /**
     * Inflates a list item that holds a rim button, sets an image on it and sets the
     * click listener if it is given. The text is not applied.
     */
    public static View getComposeNewItemView(LayoutInflater inflater, ViewGroup container,
                    CharSequence text, int imageResId, boolean isLeft, View.OnClickListener listener) {
        // The text argument is not applied here, unlike the two int overloads; only the listener
        // and left image are set.
        HtcListItem view = (HtcListItem) inflater.inflate(R.layout.specific_htc_list_item_one_button,container, false);
        view.setFocusable(false);
        HtcRimButton button = (HtcRimButton) view.findViewById(R.id.rimButton);
        if(listener != null)
        button.setOnClickListener(listener);

        if(imageResId > 0)
        button.setCompoundDrawablesWithIntrinsicBounds(imageResId, 0, 0, 0);

        return view;
    }

    public static boolean isEditableAccountType(Context context, String accountType, String dataSet) {
        // True when any writable account (getAccountsList(true)) has the same type and data set,
        // where two nulls count as equal.
        ArrayList<AccountWithDataSet> dataSetList = AccountTypeManager.getInstance(context)
                .getAccountsList(true);
        boolean isEditable = false;
        for(AccountWithDataSet data : dataSetList){
            if(TextUtils.equals(data.type, accountType) && TextUtils.equals(data.dataSet, dataSet)) {
                isEditable = true;
            }
        }
        return isEditable;
    }

    public static boolean isDBAccessable(){
        boolean isDbAccessAble = true;

        // Free bytes are integer-divided by 1000 before the comparison: 100 available blocks ×
        // 4096 bytes = 409600 → 409 ≥ 320, so the database counts as writable.
        StatFs fs = new StatFs("/data");
        long blocSize = fs.getBlockSize();
        long availBlock = fs.getAvailableBlocks();
        double data = (double) ((availBlock * blocSize)/1000);
        if(data < AVAILABLE_THRESHOLD_KBYTES) {
            isDbAccessAble = false;
        }

        return isDbAccessAble;
    }

    public static void cancelULOGProfileAlarm(Context context) {
        if(DEBUG) Log.v("Profiling", "cancelULOGProfileAlarm");
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Rebuilds a PendingIntent with the same action and request code as the alarm and cancels
        // it; PendingIntent matching ignores extras, so this identifies the alarm when both values
        // agree.
        Intent intent = new Intent("com.htc.contacts.ACTION_ULOG_PROFILE");
        int requestCode = 0xF001;

        if(am != null) {
            PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            if(pi != null) {
                am.cancel(pi);
            }
        }
    }

    private static PendingIntent getULOGProfileIntent(Context context, int requestCode) {
        // Built as cancelULOGProfileAlarm builds it, so that its cancel matches the alarm.
        Intent intent = new Intent(Constants.ACTION_ULOG_PROFILE);
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same request code instead
        // of creating a second one.
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Repeats the profiling broadcast from triggerAtTime on, every interval milliseconds. */
    public static void enableULOGProfileAlarm(Context context, long triggerAtTime, long interval) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake the device, so the broadcast is delivered
        // when the device next wakes.
        am.setRepeating(AlarmManager.RTC, triggerAtTime, interval,
                getULOGProfileIntent(context, Constants.CODE_PROFILE_PERIOD_ULOG));
    }

    /** Sends the profiling broadcast once at triggerAtTime, beside the periodic alarm. */
    public static void enableULOGProfileAlarmOnce(Context context, long triggerAtTime) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The request code + 1 keeps this one-shot PendingIntent distinct from the repeating one,
        // so scheduling it does not replace or cancel the periodic alarm.
        am.set(AlarmManager.RTC, triggerAtTime, getULOGProfileIntent(context, Constants.CODE_PROFILE_PERIOD_ULOG + 1));
    }

    /** The first schedule: profiling a week from now, then weekly. */
    public static void initialProfilingSchedule(Context context) {
        // The next trigger time is saved to preferences before the alarm is set, so it can be read
        // back when needed.
        long nextTime = System.currentTimeMillis() + Constants.PROFILE_ULOG_PERIOLD;
        UserProfilingManager.writeAlarmTimeToPrefs(context, nextTime);
        enableULOGProfileAlarm(context, nextTime, Constants.PROFILE_ULOG_PERIOLD);
    }

    private static int count(Context context, Uri uri, String selection) {
        // Counts the matching rows by cursor size; a null cursor counts as 0, and the cursor is
        // always closed.
        Cursor c = context.getContentResolver().query(uri, new String[] {BaseColumns._ID}, selection, null, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /** Logs how many contacts, favourites and contacts with a number the user has. */
    public static void userProfilingContact(Context context) {
        // BiLogger is initialised here before the first log call; userProfilingGroups skips the
        // init.
        BiLogger.init(context, 1);
        BiLogger.log("contacts").setAppId(userProfilingAppId)
                .addData("contact_count", count(context, Contacts.CONTENT_URI, null))
                .addData("favorite_count", count(context, Contacts.CONTENT_URI, Contacts.STARRED + "=1"))
                .addData("with_phone_count", count(context, Contacts.CONTENT_URI, Contacts.HAS_PHONE_NUMBER + "=1"))
                .send();
    }

    /** Logs how many groups the user has. */
    public static void userProfilingGroups(Context context) {
        BiLogger.log("groups").setAppId(userProfilingAppId)
                .addData("group_count", count(context, Groups.CONTENT_URI, Groups.DELETED + "=0"))
                .send();
    }

    /** Tells the favourites' listeners that these contacts left the avatar group. */
    public static void broadcastFavoriteChangeAvatarRemoveIntent(Activity activity, ArrayList<Long> removedContactIds) {
        // Same FAVORITE_CHANGE action as the other favorite broadcasts, with the removed ids under
        // their own key.
        Intent intent = new Intent("com.htc.intent.action.FAVORITE_CHANGE");
        intent.putExtra("avatar_remove_id_list", removedContactIds);
        activity.sendBroadcast(intent);
    }

    public static void shareMyContactCard(Context context, long myContactContactId) {
        // Sends the contact as a vCard through the app's send action; isMyContactCard lets the
        // receiver treat it as the user's own card.
        Uri uriContact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, myContactContactId);
        Intent intent = new Intent("com.htc.contacts.ACTION_SEND_CONTACT");
        intent.setDataAndType(uriContact, ContactsContract.Contacts.CONTENT_VCARD_TYPE);
        intent.putExtra("isMyContactCard", true);
        context.startActivity(intent);
    }

    /*
     * Return whether we can read write SIM card or not
     */
    public static boolean isCanReadWriteSIM(Context context) {
        // The local named for flight mode actually holds SIM readiness; the result is true only
        // when the SIM state is READY and a SIM account is among the writable accounts.
        boolean isCanRead = false;
        boolean isFlightModeOn = ContactsUtils.isSimReady(context);
        if(isFlightModeOn) {
            AccountTypeManager accountTypes = AccountTypeManager.getInstance(context);
            if(accountTypes != null) {
                ArrayList<AccountWithDataSet> accountList = accountTypes.getAccountsList(true);
                for(AccountWithDataSet account : accountList) {
                    if (SIMAccount.isSIMContactAccountType(account.type)) {
                        isCanRead = true;
                        break;
                    }
                }
            }
        }
        return isCanRead;
    }

    public static HtcViewContactBaseFragment.ViewEntry getFriendStreamMessageEntry(
            Context context, String sourceId, String account_type) {
        String strToast_to_ViewEntry = null;
        HtcViewContactBaseFragment.ViewEntry entry = null;
        MenuUtils.SimpleMenuItem messageSimpleMenuItem = null;
        long modifyTime = 0;

        if (TextUtils.isEmpty(sourceId))
            return entry;

        if (context == null)
            return entry;

        // Only the three listed social account types have a stream to read; any other type returns
        // null without a query.
        if ("com.facebook.auth.login".equals(account_type)
                || "com.twitter.android.auth.login".equals(account_type)
                || "com.htc.socialnetwork.plurk".equals(account_type)) {

            ArrayList<Pair<String, String>> pldList = new ArrayList<Pair<String, String>>(1);
            Pair<String, String> PosTyp = new Pair<String, String>(sourceId,
                    account_type);
            pldList.add(PosTyp);
            Uri uri = SocialContract.Stream.buildUriWithPosterAndAccType(pldList,
                    false);
            Cursor cursor = null;
            String orderBy = "stream_timestamp DESC";
            String mTitle = null;
            String mPosterName = null;
            String mHtcClickActionStr = null;
            // Reads the newest stream item for the poster (stream_timestamp DESC, first row). An
            // entry is built only when the click-action JSON parses into a SimpleMenuItem, and any
            // exception during reading or parsing yields null.
            try {
                cursor = context.getContentResolver().query(uri,
                        FriendStreamInterface.FRIEND_STREAM_DB_PROJECTION, null,
                        null, orderBy);
                if (cursor != null && cursor.moveToNext()) {
                    modifyTime = cursor.getLong(FriendStreamInterface.IDX_STREAM_TIMESTAMP_LONG);
                    mTitle = cursor.getString(FriendStreamInterface.IDX_STREAM_TITLE_STR);
                    mPosterName = cursor
                            .getString(FriendStreamInterface.IDX_STREAM_POSTER_NAME_STR);

                    
                    mHtcClickActionStr= cursor.getString(FriendStreamInterface.IDX_STREAM_CLICK_ACTION_STR);
                    
                    if(mHtcClickActionStr != null){
                        Gson gson1 = GsonUtils.getGson();
                        messageSimpleMenuItem = (MenuUtils.SimpleMenuItem) gson1.fromJson(mHtcClickActionStr, new TypeToken<MenuUtils.SimpleMenuItem>() {
                        }.getType());
                        }
                    
                    if (mTitle != null)
                        strToast_to_ViewEntry = mTitle;

                    // Strips the poster's name from the start of the title, so title "X posted a
                    // photo" with poster "X" becomes "posted a photo".
                    if (strToast_to_ViewEntry != null
                            && strToast_to_ViewEntry.startsWith(mPosterName)) {
                        strToast_to_ViewEntry = strToast_to_ViewEntry.substring(
                                mPosterName.length()).trim();
                    }
                    if (messageSimpleMenuItem != null ) {
                        entry = new HtcViewContactBaseFragment.ViewEntry();
                        entry.kind = 29;
                        entry.entry_type = HtcViewContactBaseFragment.ViewEntry.ENTRY_TYPE_COMMUNICATION;
                        entry.text1 = null;
                        entry.text2 = strToast_to_ViewEntry;
                        // The timestamp is stored as text in text4 for the view to format later.
                        entry.text4 = String.valueOf(modifyTime);
                        entry.data = messageSimpleMenuItem;
                        entry.leftIconId = -1;
                        entry.rightIconId = -1;
                    }
                }

            } catch (Exception e) {
                Log.w("ContactsUtils", "getFriendStreamMessageEntry e", e);
                entry = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return entry;
    }

    // whether the device supports wireless printing (JCP) is looked up only once
    

    public static String getEmailWhereClause(HtcContactInfo contactInfo) {
        // Builds " _fromEmail in ('a','b')" from the contact's addresses, each escaped as an SQL
        // literal. With the China feature flag, each phone number also yields an address: digits
        // and '+' are kept, a leading "+86" is removed and a fixed mail domain is appended. A null
        // contact returns null.
        String whereEmail = null;
        if (contactInfo != null) {
            StringBuilder sql = new StringBuilder();
            sql.append(" _fromEmail in (");
            for (HtcContactInfo.ContactInfoEntry mailAddress : contactInfo.mEmailList) {
                sql.append(DatabaseUtils.sqlEscapeString(mailAddress.mData));
                sql.append(",");
            }
            if (FeatureUtil.isChina()) { 
                StringBuilder phoneBuilder = new StringBuilder();
                for (HtcContactInfo.ContactInfoEntry mailAddress : contactInfo.mNumberList) {
                    String mailNumber = mailAddress.mData;
                    int length = mailNumber.length();
                    for (int i = 0; i < length; i++) {
                        char c = mailNumber.charAt(i);
                        if ((c >= '0' && c <= '9') || c == '+') {
                            phoneBuilder.append(c);
                        }
                    }
                    if (phoneBuilder.length() >= 3) {
                        String countryNumber = phoneBuilder.substring(0, 3);
                        if (countryNumber.equals("+86")) {
                            phoneBuilder.delete(0, 3);
                        }
                    }
                    if (phoneBuilder.length() > 0) {
                        sql.append(DatabaseUtils.sqlEscapeString(phoneBuilder
                                .toString() + "@169.com"));
                        sql.append(",");
                    }
                    // Resetting the builder per number keeps digits from one number out of the
                    // next.
                    phoneBuilder.setLength(0);
                }
            }
            // With no entries the builder ends with '(' rather than a comma, and the result is "
            // _fromEmail in ()".
            if (sql.charAt(sql.length() - 1) == ',') {
                // trim comma
                sql.deleteCharAt(sql.length() - 1);
            }
            sql.append(")");
            whereEmail = sql.toString();
        }
        return whereEmail;
    }

    public static String getEmailWhereClauseQuickContact(StringBuilder sql) {
        String whereEmail = null;
        if (sql != null) {
            // Finishes a caller-built " _fromEmail in (" list the same way: drops one trailing
            // comma and closes the parenthesis. The caller's builder is modified, and it must be
            // non-empty.
            if (sql.charAt(sql.length() - 1) == ',') {
                // trim comma
                sql.deleteCharAt(sql.length() - 1);
            }
            sql.append(")");
            whereEmail = sql.toString();
        }
        return whereEmail;
    }

    public static Intent getOpenComposeMessageIntent(long contactId) {
        Intent intent = new Intent();
        intent.setClassName("com.htc.sense.mms",
                "com.htc.sense.mms.ui.ComposeMessageActivity");
        // The value is sent as the thread_id extra, whatever the parameter name says.
        intent.putExtra("thread_id", contactId);
        return intent;
    }

    public static Intent getOpenMailIntent(
            long messageId, long accountId,
            long mailBoxId, boolean isDraft, String where) {
        Intent intent = null;

        Uri messageUri = Uri.parse("content://mail/messages/"+ messageId);

        // A normal message opens for viewing with list context, the mailbox id under both key
        // spellings so either is found. A draft opens for editing with the editdraft command.
        if(!isDraft) {
            intent = new Intent(Intent.ACTION_VIEW,
                                            messageUri);
            intent.putExtra("isExchangeSvr", false);
            intent.putExtra("accountID", accountId);
            intent.putExtra("messageIdsUriStr",
                                    "content://mail/peopleMessageIds");
            intent.putExtra("where", where);
            intent.putExtra("sortRule","_date DESC");
            intent.putExtra("mailBoxId", mailBoxId);
            intent.putExtra("mailboxId", mailBoxId);
        } else {
            intent = new Intent(Intent.ACTION_EDIT, messageUri);
            intent.putExtra("cmd", "editdraft");
        }
        return intent;
    }

    /**
    * Downloads large photo for the given Sense/social network contact ID.
    * @param context
    * @param contactId  Sense/social network contact ID.
    * @param needCheckPeopleWifiSettings Not used; the Wi-Fi only preference is always checked.
    */
    public static void downLoadSocialNetworkLargePhoto(Context context, long contactId,
            boolean needCheckPeopleWifiSettings) {
        // The Wi-Fi-only preference defaults to true, so downloads need Wi-Fi unless the user
        // turned it off, after which any connected network is enough; a null preference object
        // means no download.
        SharedPreferences pref = getDefaultSharedPreferencesMultiProcessMode(context);
        if (null != pref) {
            boolean downloadLargePhotoByWifiOnly = pref.getBoolean(
                    "Download large photo by wifi only", true);
            if (downloadLargePhotoByWifiOnly) {
                if (checkWifi(context)) {
                    SocialNetworkPhotoHelper.downLoadSocialNetworkLargePhoto(context, contactId);
                }
            } else {
                if (checkNetwork(context)) {
                    SocialNetworkPhotoHelper.downLoadSocialNetworkLargePhoto(context, contactId);
                }
            }
        }
    }

    /**
     * Query photo data id from raw contact
     * @param context
     * @param classId raw contact id
     * @return photo data id, or -1 if none
     */
    public static long queryRawContactPhotoDataId (Context context, long classId) {
        long photoId = -1;
        ContentResolver cr = context.getContentResolver();
        // A null projection fetches every column. The loop keeps the last photo row's id, so with
        // several photo rows the last one the provider returns wins; −1 when there are none.
        Cursor cursor = cr.query(
                ContactsContract.Data.CONTENT_URI,
                null ,
                "raw_contact_id = ? AND mimetype = ?",
                new String[] { String.valueOf(classId), "vnd.android.cursor.item/photo"},
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                photoId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            }
            cursor.close();
        }
        return photoId;
    }

    public static void queryMidPointByPhotoDataId (Context context, long classId, PointF point) {
        // classId is a data-row id here. Profile ids are read from the profile data URI. data10
        // and data11 are read as floats into the caller's PointF, last row winning, and with no
        // row the point is left unchanged.
        if (null != context && 0 < classId && null != point) {
            ContentResolver cr = context.getContentResolver();
            Uri tempUri = null;
            if (ContactsContract.isProfileId(classId)) {
                tempUri =  Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, "data");
            } else {
                tempUri = ContactsContract.Data.CONTENT_URI;
            }
            Cursor cursor = cr.query(
                    tempUri,
                    new String[] { "data10", "data11" } ,
                    "_id = ?",
                    new String[] { String.valueOf(classId) },
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    point.set(cursor.getFloat(0), cursor.getFloat(1));
                }
                cursor.close();
            }
        }
    }

    public static void queryMidPointByContactId (Context context, long classId, PointF point) {
        // Chains the two lookups; when the contact has no photo, the −1 id fails the positive-id
        // check there and the point stays unchanged.
        queryMidPointByPhotoDataId(context, queryPhotoIdByContactId(context, classId), point);
    }

    public static long queryPhotoIdByContactId (Context context, long classId) {
        // Reads photo_id from the profile or contacts URI, chosen by id; −1 when the row is
        // missing or the arguments are invalid.
        long photoId = -1;
        if (null != context && 0 < classId) {
            ContentResolver cr = context.getContentResolver();
            Uri tempUri = null;
            if (ContactsContract.isProfileId(classId)) {
                tempUri =  ContactsContract.Profile.CONTENT_URI;
            } else {
                tempUri = ContactsContract.Contacts.CONTENT_URI;
            }
            Cursor cursor = cr.query(
                    tempUri,
                    new String[]{"photo_id"} ,
                    "_id = ?",
                    new String[] { String.valueOf(classId) },
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    photoId = cursor.getLong(0);
                }
                cursor.close();
            }
        }
        return photoId;
    }

    public static String checkSystemMyContactAndObtainDisplayText(Context context, String type) {
        // Only the exact title "My Contacts" is replaced with the localised string; every other
        // title passes through.
        String groupTypeName = type;
        if (null != type && type.equals("My Contacts")) {
            groupTypeName = context.getString(R.string.google_default_group_my_contacts);
        }
        return groupTypeName;
    }

    public static boolean enableRoundCornerByProject() {
        // Constant true.
        return true;
    }

    public static final Intent getlaunchServoSearchClient(Context context, String strMsg) {
        // The search text is added only when non-empty; null is returned when no default activity
        // resolves, so callers can hide the search entry.
        Uri servoSearchUri = Uri.parse("content://servo_search/");
        Intent i = new Intent();
        i.setAction("android.intent.action.SEARCH");
        i.setData(servoSearchUri);
        i.putExtra("CATEGORY_ORDER", "contacts");
        if (!TextUtils.isEmpty(strMsg)) {
            i.putExtra("SEARCH", strMsg);
        }

        PackageManager pm = context.getPackageManager();
        ResolveInfo resolvedActivityInfo = null;

        // only return the intent when a default activity can handle it
        resolvedActivityInfo = pm.resolveActivity(i, 0x00010000);

        if (resolvedActivityInfo == null) {
            i = null;
        }

        return i;
    }


    /**
     * Obtain all addable group members of the input group titles
     */
    public static ArrayList<Long> obtainAddableGroupMembers(Context context, ArrayList<String> groupTitleList) {
        // Collects the contacts of the named groups, with two special titles handled by their own
        // queries. The HashSet removes contacts that sit in several groups; the result order is
        // unspecified. A null list, or one with only empty titles, gives null.
        if (null == groupTitleList) {
            return null;
        }
        ContentResolver cr = context.getContentResolver();
        boolean containFavorite = false, containFrequency = false;
        HashSet<Long> contactList = new HashSet<Long>();

        int count = 0;
        StringBuffer sb = new StringBuffer();
        for (String id : groupTitleList) {
            if (! TextUtils.isEmpty(id)) {
                // The favorite and frequent titles are counted but left out of the IN list.
                if (id.equals("Favorite_8656150684447252476_6727701920173350445")) {
                    containFavorite = true;
                } else if (id.equals("Frequent Contacts")) {
                    containFrequency = true;
                } else {
                    sb.append(DatabaseUtils.sqlEscapeString(id));
                    sb.append(",");
                }
                count++;
            }
        }
        if (0 == count) {
            return null;
        }

        // Query member information(contact id) of addable groups
        int len = sb.length();
        Cursor id_cursor = null;
        if (len > 0) {
            Log.v("mysense", "enter group memebers");
            // Drops the trailing comma. Titles A and B give "title IN ('A','B' )  And
            // (system_id<>'Contacts' or system_id is null )", which leaves out the system group
            // with that id.
            sb.delete(len - 1, len);
            sb.insert(0, "title IN (");
            sb.append(" ) ");
            sb.append(" And (system_id<>'Contacts' or system_id is null )");
            id_cursor = cr.query(ContactsContract.Groups.CONTENT_URI, new String[] { "_id"}, sb.toString(), null, null);
            sb.setLength(0);
            if (null != id_cursor) {
                while (id_cursor.moveToNext()) {
                    long gId = id_cursor.getLong(0);
                    sb.append(gId).append(",");
                }
                id_cursor.close();
                id_cursor = null;
            }
            len = sb.length();
            // Membership rows keep the group id in data1, so the group ids become "data1 IN ( 3,7)
            // AND mimetype = '...group_membership'" to fetch their contact ids.
            if (len > 0) {
                sb.delete(len - 1, len);
                sb.insert(0, "data1 IN ( ");
                sb.append(")");
                sb.append(" AND ").append("mimetype").append(" = ");
                sb.append(DatabaseUtils.sqlEscapeString("vnd.android.cursor.item/group_membership"));
                id_cursor = cr.query(ContactsContract.Data.CONTENT_URI, new String[] {"contact_id"},
                        sb.toString(), null, null);
            }
            // If no groups matched, no membership query ran and id_cursor is still null here.
            if (null != id_cursor) {
                while (id_cursor.moveToNext()) {
                    long cId = id_cursor.getLong(0);
                    contactList.add(cId);
                }
                id_cursor.close();
                id_cursor = null;
            }
        }

        // Query contact id of the favorites group
        sb.setLength(0);
        if (containFavorite) {
            Log.v("mysense", "enter favorites");
            String sel = "starred = 1 ";
            // Favorites are starred contacts that are not read-only.
            sel = appendExcludeReadOnlyContacts(context, sel, "contact_is_read_only");
            id_cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[] {"_id"},
                    sel, null, null);
            Log.v("mysense", "enter favorites : selection : " + sel);
            if (null != id_cursor) {
                while (id_cursor.moveToNext()) {
                    long cId = id_cursor.getLong(0);
                    contactList.add(cId);
                }
                id_cursor.close();
                id_cursor = null;
            }
        }
        // Query contact id of the frequency group
        sb.setLength(0);
        if (containFrequency) {
            Log.v("mysense", "enter frequency");
            sb.append(HtcContactsContract.Picker.EXCLUDE_SIM_CONTACT);
            String sel = sb.toString();

            sel = appendExcludeReadOnlyContacts(context, sel, "contact_is_read_only");
            Uri tempUri = HtcContactsContract.ContactsGroupMember.ORDERED_GROUP_CONTACT_URI;
            // The frequent group is read through the ordered group-member URI with its title as
            // the last path segment, excluding SIM contacts and read-only contacts.
            tempUri = tempUri.buildUpon().appendPath("Frequent Contacts").build(); // group title of the frequent contacts group
            id_cursor = cr.query(tempUri, new String[] {"_id"},
                    sel, null, null);
            if (null != id_cursor) {
                while (id_cursor.moveToNext()) {
                    long cId = id_cursor.getLong(0);
                    contactList.add(cId);
                }
                id_cursor.close();
                id_cursor = null;
            }
        }

        ArrayList<Long> contactArray = new ArrayList<Long>();
        contactArray.addAll(contactList);
        return contactArray;
    }

    public static int querySuggestCount(Context context, Uri uri) {
        // A null URI counts 0; otherwise the id is parsed from the URI and counted by the id
        // overload.
        if (uri == null) {
            return 0;
        }
        long _id = ContentUris.parseId(uri);
        return querySuggestCount(context, _id);
    }

    public static int querySuggestCount(Context context, long _id) {
        int count = 0;

        SharedPreferences pref = getDefaultSharedPreferencesMultiProcessMode(context);
        // When the "Suggest contact link" preference is off (default on), 0 is returned without a
        // query; otherwise the result is the number of suggestion rows for the contact.
        boolean mSuggestContactLink = pref.getBoolean("Suggest contact link", true);
        if (mSuggestContactLink) {
            Uri uri = ContentUris.withAppendedId(
                    HtcContactsContract.Suggestion.CONTENT_URI, _id);
            Cursor mCursor =  context.getContentResolver().query(
                    uri,
                    null, null, null, null);
            if (mCursor != null) {
                try {
                    count = mCursor.getCount();
                } finally {
                    mCursor.close();
                }
            }
        }
        return count;
    }

    public static Bundle queryContactInfo(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        long _id = ContentUris.parseId(uri);

        Bundle info = null;

        int columnId = 0;

        // Copies one contact row into a Bundle under the column names. columnId advances once per
        // read in projection order, so the reads below must stay in step with the array;
        // reordering either side alone breaks the mapping. A null URI or missing row returns null.
        Cursor cursor = context.getContentResolver().query(
                HtcContactsContract.Contacts.SIMPLE_CONTENT_URI,
                new String[] {
                    "_id",//0
                    "lookup",//1
                    "photo_id", //2
                    "display_name", //3
                    "starred", //4
                    "custom_ringtone", //5
                    "contact_presence", //6
                    "send_to_voicemail", //7
                    "vip", //8
                    "default_action", //9
                    "contact_chat_capability", //10
                    "status_update_id", //11
                    "ext_account_Type", //12
                    "photo_file_id", //13
                    "single_is_restricted", //14
                    "contact_is_read_only", //15
                    "custom_ledlight" // 16
                }, "_id" + "=" + _id, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    long Id = cursor.getLong(columnId++);
                    String lookupKey = cursor.getString(columnId++);

                    long photoId = cursor.getLong(columnId++);
                    String name = cursor.getString(columnId++);
                    boolean isStarred = (1 == cursor.getLong(columnId++)) ? true
                            : false;
                    String ringTone = cursor.getString(columnId++);
                    // isNull(columnId++) tests the column and moves on, so getInt(columnId − 1)
                    // reads that same column; a NULL presence or chat capability becomes −1.
                    int presence = cursor.isNull(columnId++) ? -1 : cursor
                            .getInt(columnId - 1);
                    boolean isSendToVoiceMail = (cursor.getInt(columnId++) > 0) ? true
                            : false;
                    boolean isVip = (cursor.getInt(columnId++) > 0) ? true
                            : false;
                    String defaultAction = cursor.getString(columnId++);
                    int chatCapability = cursor.isNull(columnId++) ? -1 : cursor
                            .getInt(columnId - 1);
                    long statusUpdateId = cursor.getLong(columnId++);

                    String extAccountType = cursor.getString(columnId++);

                    long photoFileId = cursor.getLong(columnId++);

                    boolean singleIsRestricted = (cursor.getLong(columnId++) > 0) ? true : false;

                    boolean isContactReadOnly = (cursor.getLong(columnId++) > 0) ? true
                            : false;
                    String ledPattern = cursor.getString(columnId++);

                    int DATA_LENGTH = 16;
                    info = new Bundle(DATA_LENGTH);

                    info.putLong("_id", Id);
                    info.putString("lookup", lookupKey);
                    info.putLong("photo_id", photoId);
                    info.putString("display_name", name);
                    info.putBoolean("starred", isStarred);
                    info.putString("custom_ringtone", ringTone);
                    info.putInt("contact_presence", presence);
                    info.putBoolean("send_to_voicemail", isSendToVoiceMail);
                    info.putBoolean("vip", isVip);
                    info.putString("default_action", defaultAction);
                    info.putInt("contact_chat_capability",
                            chatCapability);
                    info.putLong("status_update_id", statusUpdateId);
                    info.putString("ext_account_Type", extAccountType);
                    info.putLong("photo_file_id", photoFileId);
                    info.putBoolean("single_is_restricted", singleIsRestricted);
                    info.putBoolean("contact_is_read_only",
                            isContactReadOnly);
                    info.putString("custom_ledlight", ledPattern);
                }
            } finally {
                cursor.close();
            }
        }

        return info;
    }


    public static boolean isWirelessPrintingEnabled(Context context) {

        // The checked flag is set before the lookup, so a failed lookup is not retried; any
        // exception, including a missing package, leaves the cached false.
        if (isWirelssPrintingEnabledAlreadyChecked) {
            return isWirelessPrintingEnabled;
        }
        isWirelssPrintingEnabledAlreadyChecked = true;

        PackageManager pkgManager = context.getPackageManager();
        ComponentName jcp_component = new ComponentName("com.westtek.jcp",
                "com.westtek.jcp.JCPRINT");
        if (pkgManager != null) {
            try {
                isWirelessPrintingEnabled = pkgManager.getActivityInfo(
                        jcp_component, 0) != null ? true : false;
            } catch (Exception e) {
                if (DEBUG) {
                    Log.w("ContactsUtils",
                            "IndexOutOfBoundsException while check wireless print enable: "
                                    + e);
                }
            }
        }
        return isWirelessPrintingEnabled;
    }

    public static boolean isPeoplePerformanceTuningEnabled () {
        // Constant true.
        return true;
    }

    public static boolean isSD_Card_Plugin(Context context) {
        boolean isConnectedSDCard = false;
        // Bit 2 of the storage-structure property must be set, and the first removable directory
        // must exist, be a directory and be readable; anything else gives false.
        int nRet = AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGetInt("ro.storage_structure", 0);
        if ((nRet & 2) != 0) {// Internal & external SDCard both exist
            File[] files = HtcStorageHelper.getRemovableStorageDirs(context);
            if (files == null || files.length <= 0) {
               return isConnectedSDCard;
            }
            File dir = files[0];
            if(dir != null && dir.exists() && dir.isDirectory() && dir.canRead()) {
                isConnectedSDCard = true;
            }
        }
        return isConnectedSDCard;
    }

    public static String getImportExportPath (Context context, boolean importToPhoneStorage) {
        // Defaults to the primary external storage path. The removable card's path is used only
        // when not importing to phone storage, the property bit is set and the card directory is
        // readable.
        String strExportPhonePath = Environment.getExternalStorageDirectory().getPath();
        String strExportPath = strExportPhonePath;
        if(!importToPhoneStorage) {
            int nRet = AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGetInt("ro.storage_structure", 0);
            if ((nRet & 2) != 0) {// Internal & external SDCard both exist
                File[] files = HtcStorageHelper.getRemovableStorageDirs(context);
                if (files == null || files.length <= 0) {
                    return strExportPath;
                }
                File dir = files[0];
                if(dir != null && dir.exists() && dir.isDirectory() && dir.canRead()) {
                    strExportPath = dir.getPath();
                }
            }
        }
        return strExportPath;
    }


    public static boolean isPhoneStorageExisted () {
        // True when primary external storage is emulated, that is, carved from internal storage.
        return Environment.isExternalStorageEmulated();
    }



    /** Check character is a Hangul syllable or Jamo */
    public static boolean isHangulOrJamo(char s) {
        // Besides precomposed syllables, accepts the compatibility Jamo range and the conjoining
        // range from LBase (U+1100) to U+11C2.
        int SIndex = s - SBase;
        boolean ret = false;

        // Accepts SIndex 0..SCount inclusive, while decomposeHangul stops below SCount, so U+D7A4
        // counts here but is returned unchanged by decomposeHangul.
        if (SIndex >= 0 && SIndex <= SCount) {
            ret = true;
        } else if ((s >= JamoBase && s <= JamoMax)
                || (s >= LBase && s <= 0x11c2)) {
            ret = true;
        }
        return ret;
    }

    /** Convert Hangul syllable to L, V, T*/
    public static String decomposeHangul(char s) {

        // Uses the composition arithmetic: for '한' (54620), SIndex = 10588; L = 4352 + 10588/588 =
        // 4370; V = 4449 + (10588 % 588)/28 = 4449; T = 4519 + 10588 % 28 = 4523. The result is
        // three chars. Non-syllables come back as a one-char string.
        int SIndex = s - SBase;
        String ret = "";
        if ((SIndex >= 0) && (SIndex < SCount)) {
            StringBuffer result = new StringBuffer();
            final int LPart =  LBase + SIndex / NCount;
            final int VPart =  VBase + (SIndex % NCount) / TCount;
            final int TPart =  TBase + SIndex % TCount;

            result.append((char) LPart).append((char) VPart);
            // TBase is the empty trailing slot, so syllables without a final consonant yield only
            // two chars.
            if (TPart != TBase) {
                result.append((char) TPart);
            }
            ret = result.toString();
        } else {
            ret = String.valueOf(s);
        }
        return ret;
    }

    /** turn Hangul and Jamo to Hangul jaum */
    public static char obtainHangulLeading(char s) {
        // A compatibility Jamo char passes through decomposeHangul unchanged and is then replaced
        // by the table entry at (char − JamoBase); a zero table entry gives the char 0.
        char cRet = s;
        // For a syllable the first char is the conjoining leading consonant (U+1100 range); only a
        // compatibility Jamo input reaches the JamoBase..JamoMax branch below.
        String strDecomposed = decomposeHangul(s);
        if (!TextUtils.isEmpty(strDecomposed)) {
            cRet = strDecomposed.charAt(0);
            // Hangul JAUM
            if ((cRet >= JamoBase) && (cRet <= JamoMax)) {
                int hangleChar = cRet;
                int hTableIndex = hangleChar - JamoBase;
                if ((hTableIndex >= 0) && (hTableIndex < KOREAN_JAUM_CONVERT_MAP.length)) {
                    int intFirstChar = KOREAN_JAUM_CONVERT_MAP[hTableIndex];
                    char[] ca = Character.toChars(intFirstChar);
                    if ((ca != null) && (ca.length > 0)) {
                        cRet = ca[0];
                    }
                }
            }
        }
        return cRet;
    }

    public static char obtainNormalizeCharacter(char s) {
        // Hangul is reduced to its leading consonant, so names starting with '한' and '하' share a
        // key; everything is lowercased, so 'B' becomes 'b'.
        char c = s;
        if (isHangulOrJamo(s)) {
            c = obtainHangulLeading(s);
        }
        return Character.toLowerCase(c);
    }

    /**
     * Obtain the normalized leading char used for comparison
     * @param strCharX
     * @return the normalized first char, or '#' if the string is empty
     */
     public static char obtainCompareLeadingChar (String strCharX) {
        // "Bob" gives 'b'; null or empty gives '#', which callers can use as the catch-all bucket.
        char cX = '#';
        if (!TextUtils.isEmpty(strCharX)) {
            cX = strCharX.charAt(0);
            cX = obtainNormalizeCharacter(cX);
        }
        return cX;
    }

     public static HashMap<String, Integer> getDefaultGroupIconResourceMap() {
        // Maps the default group titles to their icons; two titles get the generic icon from
        // getGroupIcon(null).
        HashMap<String, Integer> groupIconedMap = new HashMap<String, Integer>();
        groupIconedMap.put("Favorite_8656150684447252476_6727701920173350445",
                ResourcesUtils.DefaultIcon.getGroupIcon("Favorite_8656150684447252476_6727701920173350445"));
        groupIconedMap.put("VIP",
                ResourcesUtils.DefaultIcon.getGroupIcon("VIP"));
        groupIconedMap.put("Family",
                ResourcesUtils.DefaultIcon.getGroupIcon("Family"));
        groupIconedMap.put("Friends",
                ResourcesUtils.DefaultIcon.getGroupIcon("Friends"));
        groupIconedMap.put("Coworkers",
                ResourcesUtils.DefaultIcon.getGroupIcon("Coworkers"));
        groupIconedMap.put("Starred in Android", ResourcesUtils.DefaultIcon
                .getGroupIcon(null));
        groupIconedMap.put("My Contacts", ResourcesUtils.DefaultIcon
                .getGroupIcon(null));
        groupIconedMap.put("Frequent Contacts", ResourcesUtils.DefaultIcon
                .getGroupIcon("Frequent Contacts"));
        return groupIconedMap;
    }

    public static Intent getInvitableIntent(AccountType accountType, Uri lookupUri) {
        // Returns null when the account type names no sync-adapter package or no invite activity;
        // otherwise the explicit INVITE_CONTACT intent for the lookup URI.
        final String syncAdapterPackageName = accountType.syncAdapterPackageName;
        final String className = accountType.getInviteContactActivityClassName();

        // No inviting if there is no given package.
        if (TextUtils.isEmpty(syncAdapterPackageName) || TextUtils.isEmpty(className)) {
            return null;
        }

        // Data to identify the contact to invite.
        final Intent intent = new Intent();
        intent.setClassName(syncAdapterPackageName, className);
        intent.setAction(ContactsContract.Intents.INVITE_CONTACT);
        intent.setData(lookupUri);

        return intent;
    }
    
    public static boolean CompareDataSet(String ds1, String ds2) {
    	
        // Two nulls are equal, one null is not, and otherwise String.equals decides.
        if (ds1 == null && ds2 == null) return true;
        if (ds1 == null || ds2 == null) return false;
        
        return ds1.equals(ds2);
    }

    public static ArrayList<Entity> queryContactEntities(Context context, long contactId, boolean onlyEditable) {
        // Builds one Entity per raw contact from the contact's entity rows. The rows come sorted
        // by raw_contact_id, so each raw contact's rows are adjacent and a new Entity starts
        // whenever the id changes. Invalid input or a missing lookup URI gives an empty list.
        ArrayList<Entity> entities = new ArrayList<Entity>();
        if (context == null || 0 >= contactId) {
            Log.w("ContactsUtils", "queryContactEntities invalid parameter context: " + context
                    + ", contactId: " + contactId);
            return entities;
        }
        ArrayList<AccountTypeWithDataSet> unEditableSyncSources = null;
        if (onlyEditable) {
            AccountTypeManager sources = AccountTypeManager.getInstance(context);
            unEditableSyncSources = sources.getUnEditableSyncSourcesTypes();
        }
        Uri uri = ContactsContract.Contacts.getLookupUri(context.getContentResolver(),
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
        if (uri == null) {
            Log.w("ContactsUtils", "queryContactEntities lookupUri null");
            return entities;
        }
        Uri entityUri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Entity.CONTENT_DIRECTORY);
        Cursor c = context.getContentResolver().query(entityUri, ContactsUtility.ContactQuery.COLUMNS,
                null, null, "raw_contact_id");
        if (c != null) {
            if (c.moveToFirst()) {
                long previousContactId = -1;
                Entity entity = null;
                entities = new ArrayList<Entity>();
                while (!c.isAfterLast()) {
                	// When only editable data is wanted, rows whose account type and data set
                	// (ContactQuery.COLUMNS positions 16 and 17) are read-only are skipped. The
                	// cursor must move before continue, or the loop would test the same row
                	// forever.
                	if (onlyEditable && unEditableSyncSources != null) {
                		AccountTypeWithDataSet ad = AccountTypeWithDataSet.get(c.getString(16),
                				c.getString(17));
                		if (unEditableSyncSources.contains(ad)) {
                			c.moveToNext();
                			continue;
                		}
                	}
                    // Column 14 is the raw-contact id in ContactQuery.COLUMNS.
                    long rawContactId = c.getLong(14);
                    if (rawContactId != previousContactId) {
                        previousContactId = rawContactId;
                        entity = new Entity(ContactsUtility.loadRawContact(c));
                        entities.add(entity);
                    }
                    // Add a Data record for the current position, if there is data
                    // linked to the raw contact
                    if (!c.isNull(28) && entity != null) {
                        ContentValues dataValues = ContactsUtility.loadData(c);
                        entity.addSubValue(ContactsContract.Data.CONTENT_URI, dataValues);
                    }
                    c.moveToNext();
                }
            }
            c.close();
        }
        return entities;
    }

    public static InputStream getProfileLargePhotoInputStream(ContentResolver cr, long profileId) {
        // Opens the profile's display photo as a stream; regular contact ids return null without a
        // query, and an IOException, including a missing file, is logged and gives null. The
        // caller must close the stream.
        InputStream inputStream = null;
        // Check if this is the profile and not regular contacts
        if (ContactsContract.isProfileId(profileId)) {
            Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(
                    ContactsContract.Contacts.CONTENT_URI, profileId),
                    ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            try {
                AssetFileDescriptor fd = cr.openAssetFileDescriptor(photoUri, "r");
                inputStream = fd.createInputStream();
            } catch (IOException e) {
                // no photo is available for profile so returning null
                Log.w("ContactsUtils", "getProfileLargePhotoInputStream", e);
            }
        }
        return inputStream;
    }

    public static Bitmap getRGB565ContactPhoto(Context context, long photoFileId, long photoId) {
        Bitmap bm565 = null;
        // Prefers the full display photo file when its id is positive, then the thumbnail photo
        // id; null when both are 0 or below.
        if (0 < photoFileId) {
            bm565 = getRGB565DisplayPhoto(context, photoFileId);
        } else if (0 < photoId) {
            bm565 = getRGB565ThumbnailPhoto(context, photoId);
        }
        return bm565;
    }

    public static Bitmap getRGB565ThumbnailPhoto(Context context, long photoId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // Delegates to PhotoUtils.loadThumbnail with the content resolver.
        return PhotoUtils.loadThumbnail(context.getContentResolver(), photoId);
    }

    public static Bitmap getRGB565DisplayPhoto(Context context, long photoFileId) {
        Bitmap bm565 = null;
        // Opens the display photo file and decodes it as RGB_565, two bytes per pixel instead of
        // four for ARGB_8888. The stream and descriptor are closed in finally; any exception
        // returns null.
        if (context == null || 0 >= photoFileId) {
            return bm565;
        }
        try {
            Uri displayPhotoUri = ContentUris.withAppendedId(ContactsContract.DisplayPhoto.CONTENT_URI, photoFileId);
            AssetFileDescriptor fd =
                    context.getContentResolver().openAssetFileDescriptor(displayPhotoUri, "r");
            if (fd != null) {
                InputStream in = null;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    in = fd.createInputStream();
                    bm565 = BitmapFactory.decodeStream(in,
                            new Rect(-1, -1, -1, -1), options);
                } finally {
                    if (in != null) {
                        in.close();
                    }
                    fd.close();
                }
            }
        } catch (Exception e) {
            // do nothing
        }
        return bm565;
    }

    public static Boolean checkResize(Bitmap origin, int newWidth, int newHeight) {
        // Returns a boxed Boolean: false only when both dimensions already match.
        int width = origin.getWidth();
        int height = origin.getHeight();
        if (width == newWidth && height == newHeight)
            return false;
        else
            return true;
    }

    public static Bitmap reSizePhoto(Bitmap origin, int newWidth, int newHeight) {
        // Scales each axis on its own, so the aspect ratio may change: 200×100 to 96×96 uses
        // factors 0.48 and 0.96. The true flag enables filtering for smoother results.
        int width = origin.getWidth();
        int height = origin.getHeight();

        int w = newWidth;
        int h = newHeight;
        float scaleWidth = ((float) w) / width;
        float scaleHeight = ((float) h) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }

    public static Bitmap loadImageFromFile(String fileName, BitmapFactory.Options ops) {
        Bitmap bitmap = null;
        // null or empty name returns null; the options may be null.
        if (!TextUtils.isEmpty(fileName)) {
            bitmap = BitmapFactory.decodeFile(fileName, ops);
        }
        return bitmap;
    }
    public static int getAutoMotiveDrawableIdOfPhoneType(final int phoneType) {
        // The same mobile icon is used for every phone type.
        int iconResId = ResourcesUtils.AutoMotiveActionIcon.getActionMobileIcon();
        return iconResId;
    }
    
    public static SharedPreferences getDefaultSharedPreferencesMultiProcessMode(Context context) {
        // Opens the same file name as the default preferences; MODE_MULTI_PROCESS makes the
        // platform reload it when another process has written it.
        return context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_MULTI_PROCESS);
    }
        
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        // "<package>_preferences" is the file PreferenceManager uses for default preferences, so
        // values written by settings screens are visible here.
        return context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
    }
    

    /*
     * cancel the sync action for MyPhoneBook account
     */
    public static void cancelSync(Context context) {
        Account account = null;
        // Only a fixed account built from literals is cancelled, and only when the feature is
        // enabled; otherwise nothing happens.
        if (FeatureUtil.isMyPhoneBookEnabled()) {
            account = new Account("MyPhonebook", "com.htc.android.myphonebook");
        }

        if (null != account) {
            ContentResolver.cancelSync(account, ContactsContract.AUTHORITY);
        }
    }
    public static boolean isSyncedWithTheServer(Context context) {
        boolean rtn = false;
        if (FeatureUtil.isMyPhoneBookEnabled()) {

            Bundle b = null;
            try {
                // Asks the sync-history provider through call(); a null bundle, a false "synced"
                // value or an IllegalArgumentException, for example from an unknown authority, all
                // give false.
                b = context.getContentResolver().call(CONTENT_URI, "is_synced", null, null);
                if (null != b && b.getBoolean("synced")) {
                    rtn = true;
                } else {
                    rtn = false;
                }
            } catch (IllegalArgumentException iae) {
                Log.e("ContactsUtils", "IllegalArgumentException...", iae);
            }
        }
        return rtn;
    }
    
    
    public static boolean isSimContactItem(Cursor cursor, int column_index) {
        // A negative column index, as getColumnIndex returns for a missing column, gives false
        // without reading.
        if (column_index >= 0) {
            String account_type = cursor.getString(column_index);
            if (SIMAccount.isSIMContactAccountType(account_type)) {
                return true;
            }
        }
        return false;
    }
    
    


    /**
     * 
     * @param context [IN]
     * @param isSecondSim [IN]
     *     true:  Check second sim  
     *     false: Check first sim
     * @param orignString [INOUT]
     */
    public static String[] stringReplaceForSim(Context context, boolean isSecondSim, String... orignString) {
        
        /*
         * Replace the string 'SIM' with 'UIM' or the sub-SIM label,
         * depending on the device and the slot.
         */
        
        int replaceRes = -1;
        // Chooses replacement labels by device: the second slot on dual-SIM devices gets UIM or
        // sub-SIM labels; the first slot on sub-SIM dual devices gets the extended SIM label;
        // single-card RUIM devices, per the feature checks, get UIM labels. Other devices change
        // nothing.
        int replaceCardRes = -1;
        
        if (Constants.isDualSimDevice()) {
            if (isSecondSim) {
                if (Constants.isUimSimDevice()) {
                    // UIM card
                    replaceRes = R.string.contact_type_uim;
                    replaceCardRes = R.string.uim_card;
                } else {
                    // Sub Dual SIM
                    replaceRes = R.string.contact_type_subsim;
                    replaceCardRes = R.string.subsim_card;
                }
            } else if (Constants.isSubSimDevice()) {
                // First SubSIM
                replaceRes = R.string.contact_type_sim_ext;
                replaceCardRes = R.string.sim_card_ext;
            }
        } else if (!TelephonyFeatureUtils.enableRUIMCard()
                && FeatureUtil.isCTSingleICCRuimCard()) {
            replaceRes = R.string.contact_type_uim;
            replaceCardRes = R.string.uim_card;
        }
        
        if (replaceRes != -1 && replaceCardRes != -1) {
            final String simCard = context.getString(R.string.sim_card);
            final String sim = context.getString(R.string.contact_type_sim);
            final String replaceString = context.getString(replaceRes);
            final String replaceCardString = context.getString(replaceCardRes);
            for (int i = 0; i < orignString.length; i++) {
                if (null == orignString[i]) {
                    continue;
                }
                // The longer "SIM card" phrase is tried first so it is replaced whole rather than
                // having only its "SIM" part replaced. The array passed in is changed in place and
                // also returned; null entries are skipped.
                if (orignString[i].contains(simCard)) {
                    orignString[i] = orignString[i].replace(simCard, replaceCardString);
                } else {
                    orignString[i] = orignString[i].replace(sim, replaceString);
                }
            }
        }
        return orignString;
    }

    @Deprecated
    public static boolean canFirstSimCardReadWrite(final Context context) {
        // Delegates to canSimCardReadWrite for the first card.
        return canSimCardReadWrite(context, false);
    }

    @Deprecated
    public static boolean canSecondSimCardReadWrite(final Context context) {
        return canSimCardReadWrite(context, true);
    }

    public static boolean isIccCardInsideDeviceOnDualMode(Context context, int index) {
        // Only dual-SIM devices can report a card; the telephony check comes first, with
        // SIMAccount's record as the fallback.
        boolean hasIccCard = false;
        TelephonyManager telephonyMgr = SimAccessUtils.ensureTelephonyManager(context);
        if (null != telephonyMgr && Constants.isDualSimDevice()) {
            hasIccCard = AndroidUndocumentedAPIs.TelephonyManagerUtils.hasIccCard(telephonyMgr, index);
            if (!hasIccCard) {
                hasIccCard = SIMAccount.getSimExistOnDualModeDevice(context, index);
            }
        }
        return hasIccCard;
    }

    @Deprecated
    public static boolean canSimCardReadWrite(final Context context, final boolean isSecond) {
        // A card must be present in the slot and its SIM account must be writable. Dual-SIM
        // devices check the chosen slot; single-SIM devices use the telephony manager's own check.
        boolean retult = true;
        if (Constants.isDualSimDevice()) {
            SimAccessUtils.ensureTelephonyManager(context);
            boolean hasIccCard = isIccCardInsideDeviceOnDualMode(context, 
                    isSecond ? Constants.getSecondSIMPhoneSlot() : Constants.getMainSimPhoneSlot());
            if (hasIccCard && isCanReadWriteSIM(context, isSecond)) {
                return retult;
            }
        } else {
            TelephonyManager telephonyMgr = null;
            if (null != context) {
                telephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            }
            if (null != telephonyMgr) {
                // On single SIM devices the telephony manager's own card check is used.
                if (telephonyMgr.hasIccCard() && isCanReadWriteSIM(context, isSecond)) {
                    return retult;
                }
            }
        }

        return false;
    }

    public static boolean canCallDirectly(final Context context) {
        // Dual-SIM devices call directly only when edit-before-call is off and exactly one SIM is
        // ready; two ready SIMs give false, so makePhoneCall shows the edit-before-call screen.
        // Single-SIM devices always give true.
        boolean ret = false;
        if (Constants.isDualSimDevice()) {
            if (!FeatureUtil.isEditBeforeCallEnabled()) {
                boolean firstSimEnable = isSimReady(context, false);
                boolean secondSimEnable = isSimReady(context, true);
                if ((!firstSimEnable && secondSimEnable) || (firstSimEnable && !secondSimEnable)) {
                    ret = true;
                }
            }
        } else {
            ret = true;
        }
        return ret;
    }

    /** 
     * @param context [IN]
     */
    public static final boolean isSimCardReady(final Context context) {
        // Checks slot 0.
        return isSimCardReadyByPhoneSlot(context, 0);
    }

    public static final boolean isSimCardReadyByPhoneSlot(final Context context, final int slot) {
        // Dual-SIM devices read the state of the given slot; single-SIM devices ignore slot and
        // use the default telephony state. A null context gives false.
        boolean rt = false;
        if (context != null) {
            if (Constants.isDualSimDevice()) {
                TelephonyManager telephonyMgr = SimAccessUtils.ensureTelephonyManager(context);
                if (telephonyMgr != null) {
                    int state = AndroidUndocumentedAPIs.TelephonyManagerUtils.getSimState(telephonyMgr, slot);
                    if (TelephonyManager.SIM_STATE_READY == state || TelephonyManager.SIM_STATE_READY == state) {
                        rt = true;
                    }
                }
            } else {
                TelephonyManager telephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                rt = isSimReady(telephonyMgr);
            }
        }
        return rt;
    }

    @Deprecated
    public static final boolean isSimReady(final Context context, final boolean withSecondSimSlot) {
        // Converts the second-SIM flag to the matching slot on dual-SIM devices; single-SIM
        // devices check the only card.
        boolean rt = false;
        if (context == null) {
            return rt;
        }
        if (Constants.isDualSimDevice()) {
            int slot = Constants.getMainSimPhoneSlot();
            if (withSecondSimSlot) {
                slot = Constants.getSecondSIMPhoneSlot();
            }
            rt = isSimCardReadyByPhoneSlot(context, slot);
        } else {
            rt = isSimCardReady(context);
        }
        return rt;
    }

    @Deprecated
    public static final boolean isSimReady(final Context context, final int simType) {
        // Converts the extended phone type to a slot and checks that slot.
        int slot = SIMAccount.getSlotByHtcExtPhoneType(simType);
        return isSimCardReadyByPhoneSlot(context, slot);
    }

    @Deprecated
    public static boolean isCanReadWriteSIM(final Context context, final boolean withSecondSimSlot) {
        // Check canRead by contacts.
        boolean rt = true;
        if (isSimReady(context, withSecondSimSlot)) {
            int slot = Constants.getMainSimPhoneSlot();
            if (withSecondSimSlot) {
                slot = Constants.getSecondSIMPhoneSlot();
            }
            String accountType = SIMAccount.getAccountTypeBySlot(slot);
            // Finding SIM accounts
            AccountTypeManager sources = AccountTypeManager.getInstance(context);
            if (sources != null && accountType != null) {
                ArrayList<AccountWithDataSet> accountList = sources.getAccountsList(true);
                for (AccountWithDataSet aData: accountList) {
                    // Find the account being in SIMs.
                    if (TextUtils.equals(aData.type, accountType)) {
                        return rt;
                    }
                }
            }
            return false;
        }
        return false;
    }
    
    /** 
     * @param context [IN]
     * @param slot [IN]
     */
    public static boolean isSIMReadWritable(final Context context, final int slot) {
        // Check canRead by contacts.
        boolean rt = true;
        if (isSimCardReadyByPhoneSlot(context, slot)) {
            
            String accountType = SIMAccount.getAccountTypeBySlot(slot);
            // Finding SIM accounts
            AccountTypeManager sources = AccountTypeManager.getInstance(context);
            if (sources != null && accountType != null) {
                ArrayList<AccountWithDataSet> accountList = sources.getAccountsList(true);
                for (AccountWithDataSet aData: accountList) {
                    // Find the account being in SIMs.
                    if (TextUtils.equals(aData.type, accountType)) {
                        return rt;
                    }
                }
            }
        
            return false;
        }
        
        return false;
    }

    @Deprecated
    public static boolean isCanReadWriteSIM(final Context context, final int simType) {
        // Phone-type version of the same check, mapping the type straight to the SIM account type.
        boolean rt = true;
        if (isSimReady(context, simType)) {
            String accountType = SIMAccount.getAccountTypeByHtcExtPhoneType(simType);
            // Finding SIM accounts
            AccountTypeManager sources = AccountTypeManager.getInstance(context);
            if (sources != null && accountType != null) {
                ArrayList<AccountWithDataSet> accountList = sources.getAccountsList(true);
                for (AccountWithDataSet aData: accountList) {
                    // Find the account being in SIMs.
                    if (TextUtils.equals(aData.type, accountType)) {
                        return rt;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * @param slot [IN]
     *     The position can get by {@link Constants#getSecondSIMPhoneSlot} or {@link Constants#getMainSimPhoneSlot}
     * 
     * @see SIMAccount#getSlotByHtcExtPhoneType(int)
     * @see Constants#getSecondSIMPhoneSlot()
     * @see Constants#getMainSimPhoneSlot()
     */
    public static final int obtainSIMCapability(final int slot) {
        // Single-SIM devices always query slot 0, whatever slot is passed.
        int result = HtcTelephonyUtils.obtainSIMCapability(Constants.isDualSimDevice() ? slot : 0);
        return result;
    }
    
    /**
     * @param context [IN]
     * @param slot [IN]
     *     The position can get by {@link Constants#getSecondSIMPhoneSlot} or {@link Constants#getMainSimPhoneSlot}
     * @return The number of phone numbers, counting the first number.
     * 
     * @see SIMAccount#getSlotByHtcExtPhoneType(int)
     * @see Constants#getSecondSIMPhoneSlot()
     * @see Constants#getMainSimPhoneSlot()
     */
    public static final int simSupportPhoneNum(Context context, int slot) {
        // +1 for the first number, which isn't stored in an additional number field.
        return 1 + HtcTelephonyUtils.getTelephonyPropertyIntValue("gsm.usim.anr.max-no", 
                Constants.isDualSimDevice() ? slot : 0, 0);
    }
    
    /**
     * @param context [IN]
     * @param slot [IN]
     *     The position can get by {@link Constants#getSecondSIMPhoneSlot} or {@link Constants#getMainSimPhoneSlot}
     *    
     * @see SIMAccount#getSlotByHtcExtPhoneType(int)
     * @see Constants#getSecondSIMPhoneSlot()
     * @see Constants#getMainSimPhoneSlot()
     */
    public static final int simSupportEmailNum(Context context, int slot) {
        // Maximum email fields on the SIM; the default 0 means none, which makes insertToSim store
        // an empty email.
        return HtcTelephonyUtils.getTelephonyPropertyIntValue("gsm.usim.email.max-no", 
                Constants.isDualSimDevice() ? slot : 0, 0);
    }

    /**
     * @param context [IN]
     * @param slot [IN]
     *    The position can get by {@link Constants#getSecondSIMPhoneSlot} or {@link Constants#getMainSimPhoneSlot}
     *    
     * @see SIMAccount#getSlotByHtcExtPhoneType(int)
     * @see Constants#getSecondSIMPhoneSlot()
     * @see Constants#getMainSimPhoneSlot()
     */
    public static final int simSupportPhoneLength(Context context, int slot) {
        // Maximum phone-number length on the SIM, 40 when the property is absent.
        return HtcTelephonyUtils.getTelephonyPropertyIntValue("gsm.usim.number.length", 
                Constants.isDualSimDevice() ? slot : 0, 40);
    }
    
    /**
     * @param context [IN]
     * @param slot [IN]
     *    The position can get by {@link Constants#getSecondSIMPhoneSlot} or {@link Constants#getMainSimPhoneSlot}
     * 
     * @see SIMAccount#getSlotByHtcExtPhoneType(int)
     * @see Constants#getSecondSIMPhoneSlot()
     * @see Constants#getMainSimPhoneSlot()
     */
    public static final int simSupportEmailLength(Context context, int slot) {
        // Maximum email length on the SIM, 40 when the property is absent.
        return HtcTelephonyUtils.getTelephonyPropertyIntValue("gsm.usim.email.length", 
                Constants.isDualSimDevice() ? slot : 0, 40);
    }
    
    /**
     + @param slot [IN]
     +     Let me to know which SIM card you want to get. <br>
     +     The position can get by {@link Constants#getSecondSIMPhoneSlot} or {@link Constants#getMainSimPhoneSlot}
     */
    public static final int getSIMMaxAlphaTagLength(int slot) {
        // The feature value only lowers the property's value: a property of 20 with a customised
        // 14 gives 14, while a property of 10 stays 10.
        int maxAlphaTadLen = HtcTelephonyUtils.getTelephonyPropertyIntValue("gsm.usim.alpha-tag.length", 
                                Constants.isDualSimDevice() ? slot : 0, MAX_SIM_ALPHA_TAG_LENGTH_DEFAULT);
        int customizedMaxLen = FeatureUtil.customizeSIMNameMaxLen();
        // Double check from feature for special requirement
        if(customizedMaxLen > 0 && maxAlphaTadLen > customizedMaxLen) {
            maxAlphaTadLen = customizedMaxLen;
        }
        // A zero or negative value, from either source, falls back to
        // MAX_SIM_ALPHA_TAG_LENGTH_DEFAULT.
        if (maxAlphaTadLen <= 0) {
            // Enter default value if error happens.
            maxAlphaTadLen = MAX_SIM_ALPHA_TAG_LENGTH_DEFAULT; 
        }
        return maxAlphaTadLen;
    }
    
    /**
     * <br>Whether a SIM contact may be saved without a phone number.
     */
    public static boolean supportSIMSaveWithoutPhoneNumber() {
        // Constant false, so SIM saves require a phone number.
        return false;
    }
    /**
     * Inserts a contact into the SIM card selected by <code>simType</code>.
     *
     * @param context
     * @param name name of the contact
     * @param number first phone number
     * @param number1 second phone number
     * @param number2 third phone number
     * @param email e-mail address
     * 
     * @see SIMAccount#getSlotByHtcExtPhoneType(int)
     * @see Constants#getSecondSIMPhoneSlot()
     * @see Constants#getMainSimPhoneSlot()
     * 
     * @return the content URI of the inserted SIM row, or null if the insert failed
     */
    public static Uri insertToSim(
            final Context context,
            String name,
            String number,
            String number1,
            String number2,
            String email,
            int simType) {
        // Delegates with the email allowed when the SIM supports it.
        return  insertToSim(context, name, number, number1, number2, email, simType, false);
    }

    public static Uri insertToSim(
            final Context context,
            String name,
            String number,
            String number1,
            String number2,
            String email,
            int simType,
            boolean alwaysNotUsingEmail) {
        // simType is converted to a slot in place. The email is stored only when not disabled and
        // the slot supports at least one email; otherwise an empty string is stored.
        simType = SIMAccount.getSlotByHtcExtPhoneType(simType);
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("number", number);
        values.put("number1", number1);
        values.put("number2", number2);
        if (!alwaysNotUsingEmail && simSupportEmailNum(context, simType) > 0) {
            values.put("emails", email);
        } else {
            values.put("emails", "");
        }
        Uri uri = HtcTelephonyUtils.IccContentAccess.getHTCSlotContentUri(SimAccessUtils.ensureTelephonyManager(), simType);
        ContentResolver resolver = context.getContentResolver();
        // Returns the inserted row's URI, or null when the slot has no content URI, the resolver
        // is null or the insert fails.
        uri = null != uri && null != resolver ? resolver.insert(uri, values) : null;
        return uri;
    }
    
    public static boolean isSupportInfixSearch(String text) {
        // True when the text holds CJK chars, or San Myanmar chars when that support is enabled;
        // generateMarkedCharSequence passes only the keyword's first char.
        boolean ret = false;
        ret = ContactsUtility.isContainCJKWord(text);
        
        if (MyanmarTextUtils.ENABLE_SANMYANMAR) {
            if (ret == false) {
                ret = MyanmarTextUtils.isContainSanMyanmarWord(text);
            }
        }
        return ret;
    }

    
    /**
     * Get the Sim Uri by id and type.
     * @param id The record number of the item has been update.
     * @param simType The exact type of the Sim card, tell me which type
     * @return the builded contact sim uri.
     * @deprecated use slot to replace the simType. 
     */
    @Deprecated
    public static Uri getUpdateSimUriByHtcExtPhoneType(String id, int simType) {
        // An id that isn't a number, or is negative, returns null; otherwise it is the SIM row URI
        // for the slot of that phone type.
        TelephonyManager tm = SimAccessUtils.ensureTelephonyManager();
        int slot = SIMAccount.getSlotByHtcExtPhoneType(simType);
        Uri uri = null;
        long iid = -1; // stays negative when the id can't be parsed
        try{
            iid = Long.parseLong(id);
        } catch (NumberFormatException e) {}
        if (iid >= 0) {
            uri = HtcTelephonyUtils.IccContentAccess.getHTCSlotContentUri(tm, slot, iid);
        }
        return uri;
    }

    public static void makePhoneCall(Context context, Intent intent) {
        if (com.htc.contacts.util.Constants.isDualSimDevice()) {
            // Call directly when it is clear which SIM to use, otherwise show Edit Before Call UI
            if (canCallDirectly(context)) {
                // If the direct call fails, the plain dialer opens in a new task so the user can
                // still place the call.
                boolean ret = DialUtils.callDirectly(intent);
                if (!ret) {
                    final Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                    dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(dialIntent);
                }
            } else {
                // The number comes from the "number" extra, or else from the data URI, so
                // "tel:555" gives "555"; intent data must be present in that case.
                String number = intent.getStringExtra("number");
                if (TextUtils.isEmpty(number)) {
                    number = intent.getData().getSchemeSpecificPart(); 
                }
                Intent dialIntent = DialUtils.createEditBeforeCallIntent(number);
                if (null != dialIntent) {
                    context.startActivity(dialIntent);
                }
            }
        } else {
            // Single-SIM devices always try the direct call, with the same dialer fallback.
            boolean ret = DialUtils.callDirectly(intent);
            if (!ret) {
                final Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(dialIntent);
            }
        }
    }

    /**
     * Availability results expire after 60 seconds by default; the setter below may change it at
     * run time.
     */
     // in seconds

    // By default, VoLTE Capability Expire Time will be 90 days
     // in
                                                                        // seconds

    /**
     * Returns true for the phone types that carry a slot value:
     * TelephonyManager.PHONE_TYPE_NONE or
     * TelephonyManager.PHONE_TYPE_GSM.
     * 
     * @see TelephonyManager#PHONE_TYPE_NONE
     * @see TelephonyManager#PHONE_TYPE_GSM
     */
    public static boolean isSlotValueByPhoneType(int iPhoneType) {
        boolean b = false;
        // True for PHONE_TYPE_NONE and PHONE_TYPE_GSM only; CDMA and SIP types give false.
        if (iPhoneType == TelephonyManager.PHONE_TYPE_NONE
                || iPhoneType == TelephonyManager.PHONE_TYPE_GSM) {
            b = true;
        }
        return b;
    }

    /**
     * Append wakelock name with session.
     * 
     * @param wakeLockName
     *            The session wake lock name
     * @param session
     *            The session ID.
     */
    public static String getWakeLockName(String wakeLockName, int session) {
        // ("sync", 3) gives "sync_3".
        return new StringBuffer(wakeLockName).append("_").append(session)
                .toString();
    }

    /**
     * Check whether the AAB provision mode is on.
     */
    public static boolean isAABProvisionMode(Context mContext) {

        // True only when the first row's first column is 1; a null cursor or no row gives false.
        Uri AAB_MODE_URI = new Uri.Builder().scheme("content")
                .authority("com.htc.syncml.service.settings")
                .appendPath("aab_mode").build();
        boolean bLaunch = false;
        Cursor cursor = mContext.getContentResolver().query(
                AAB_MODE_URI, null,
                    null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int launchState = cursor.getInt(0);
                bLaunch = (launchState == 1) ? true : false;
            }
            cursor.close();
        } else {
            bLaunch = false;
        }
        return bLaunch;
    }

    public static String formatPhoneNumber(String strNumber, String strE164) {
        // Delegates with no context, so the default locale's country is used.
        return formatPhoneNumber(null, strNumber, strE164);
    }

    public static String formatPhoneNumber(Context context, String strNumber,
            String strE164) {

        // The country comes from the platform country detector when a context is given, then from
        // the default locale; the locale's country may be an empty string, which is still passed
        // on. Empty numbers are returned unchanged.
        if (!TextUtils.isEmpty(strNumber)) {
            String strCountryIso = null;

            if (null != context) {
                Object countrydetector = AndroidUndocumentedAPIs.CountryDetectorUtils
                        .detectCountry(context);
                if (null != countrydetector) {
                    strCountryIso = AndroidUndocumentedAPIs.CountryUtils
                            .getCountryIso(countrydetector);
                }
            }

            if (strCountryIso == null) {
                Locale locale = Locale.getDefault();
                if (null != locale) {
                    strCountryIso = locale.getCountry();
                }
            }
            if (strCountryIso != null) {
                strNumber = PhoneNumberUtils.formatNumber(strNumber, strE164,
                        strCountryIso);
            }
        }

        return strNumber;
    }

    public static void fillGroupTitleAndRowIdMapping(
            ContentResolver contentResolver, Map<Long, String> idToTitle,
            Map<String, Long> titleToId) {

        // Fills both maps from every group row; rows with a null title or negative id are skipped.
        // With duplicate titles idToTitle keeps every id, while titleToId keeps the id of the last
        // row read. Either map being null means nothing is done.
        if (null == idToTitle || null == titleToId)
            return;

        final String[] projection = new String[] { Groups._ID, Groups.TITLE };
        final Cursor c = contentResolver.query(Groups.CONTENT_URI, projection,
                null, null, null, null);
        if (null != c) {
            try {
                while (c.moveToNext()) {
                    final long id = c.getLong(0);
                    final String title = c.getString(1);
                    if (id >= 0 && title != null) {
                        idToTitle.put(id, title);
                        titleToId.put(title, id);
                    }
                }
            } finally {
                c.close();
            }
        }
    }

    public final static String addClauseOnlyVisible(String rawQuery) {

        String realSQL;
        // "" gives "in_visible_group=1"; "starred=1" gives "(starred=1) AND in_visible_group=1".
        if (TextUtils.isEmpty(rawQuery)) {
            realSQL = Contacts.IN_VISIBLE_GROUP + "=" + 1;
        } else {
            realSQL = "(" + rawQuery + ")" + " AND " + Contacts.IN_VISIBLE_GROUP
                    + "=" + 1;
        }

        return realSQL;
    }

    public final static String addClauseByAccount(String rawQuery) {
        /*
         * Selects the contacts whose raw contacts belong to visible accounts
         * (property "group_visible" = 1 || "ungrouped_visible" = 1)
         */
        String accountSelection = "_id IN "
                + " (SELECT contact_id FROM raw_contacts WHERE " +
                "raw_contacts.account_id" + " IN " +
                " ( SELECT accounts._id" +
                "   FROM accounts" +
                "   JOIN groups" +
                "   ON accounts._id = groups.account_id AND groups.group_visible=1"
                +
                "   UNION ALL" +
                "   SELECT accounts._id" +
                "    FROM accounts" +
                "   JOIN settings" +
                "   ON settings.account_name=accounts.account_name"
                +
                "   AND settings.account_type=accounts.account_type" +
                "   AND ((" +
                " settings.data_set IS NULL AND accounts.data_set IS NULL)" +
                " OR (settings.data_set = accounts.data_set))" +
                "  AND settings.ungrouped_visible=1" +
                "  ))";
        // Wraps the account subquery in parentheses and ANDs it after the caller's query when one
        // is given.
        String realSQL;
        if (TextUtils.isEmpty(rawQuery)) {
            realSQL = "(" + accountSelection + ")";
        } else {
            realSQL = "(" + rawQuery + ")" + " AND " + "(" + accountSelection
                    + ")";
        }

        return realSQL;
    }

    public final static String addClauseByContactFilter(
            ContactListFilterController cFilterController, String rawQuery) {

        String realSQL = "";

        // A null controller or filter means default directory only; filter types −3, −2, 0 and 10
        // have cases, and any other type gets the default directory too.
        ContactListFilter filterSetting = (cFilterController == null) ? null
                : cFilterController.getFilter();
        if (filterSetting == null) {
            realSQL = addClauseOnlyDefaultDirectory("");
        } else {

            switch (filterSetting.filterType) {

                case -3: {
                    realSQL = addClauseOnlyVisible("");
                    break;
                }

                case -2: {
                    realSQL = addClauseOnlyDefaultDirectory("");
                    break;
                }

                case 0: {
                    realSQL = addClauseOnlyDefaultDirectory("");
                    // Types 0 and 10 add the controller's own account selection on top of the
                    // default directory.
                    realSQL = cFilterController.addAccountQuerySelection(realSQL);
                    break;
                }

                case 10: {
                    realSQL = addClauseOnlyDefaultDirectory("");
                    realSQL = cFilterController.addAccountQuerySelection(realSQL);
                    break;
                }
                default: {
                    realSQL = addClauseOnlyDefaultDirectory("");
                }
            }
        }

        if (!TextUtils.isEmpty(rawQuery)) {
            // The caller's query goes first: "starred=1" gives "(starred=1) AND (_id IN
            // default_directory)".
            realSQL = "(" + rawQuery + ")" + " AND " + realSQL;
        }
        return realSQL;
    }

    public final static String addClauseOnlyDefaultDirectory(String rawQuery) {

        String realSQL;
        // "" gives "(_id IN default_directory)"; otherwise the caller's query is wrapped and ANDed
        // in front.
        if (TextUtils.isEmpty(rawQuery)) {
            realSQL = "(" + Contacts._ID + " IN "
                    + "default_directory" + ")";
        } else {
            realSQL = "(" + rawQuery + ")" + " AND " + "("
                    + Contacts._ID + " IN "
                    + "default_directory" + ")";
        }

        return realSQL;
    }

    public static Intent getAddToContactIntent(String value, int type) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.INSERT");
        // TYPE_ADD_TO_CONTACT_BY_EMAIL builds an email insert; TYPE_ADD_TO_CONTACT_BY_NUMBER and
        // any other value build a phone insert.
        switch (type) {
            case TYPE_ADD_TO_CONTACT_BY_NUMBER:
                intent.setDataAndType(Contacts.CONTENT_URI, Contacts.CONTENT_TYPE);
                intent.putExtra("phone", value);
                break;

            case TYPE_ADD_TO_CONTACT_BY_EMAIL:
                intent.setData(Contacts.CONTENT_URI);
                intent.putExtra("email_isprimary", true);
                intent.putExtra("email", value);
                break;
            default:
                intent.setDataAndType(Contacts.CONTENT_URI, Contacts.CONTENT_TYPE);
                intent.putExtra("phone", value);
                break;
        }
        return intent;
    }

    public static boolean isVisibleForAccountType(ContentResolver resolver, String accountType) {
        // Starts visible. The first settings row for the account type decides ungrouped
        // visibility. For the Google type, the auto-add read-only "My Contacts" group's visibility
        // then overrides that, and visible is assumed when no such group exists. A null type gives
        // true.
        boolean isVisible = true;

        if ( null == accountType ) {
            return isVisible;
        }

        // Check whether the ungrouped contacts of the account are visible
        String where = Settings.ACCOUNT_TYPE + " = " + DatabaseUtils.sqlEscapeString(accountType);

        // get the un-grouped setting
        Cursor cursor = resolver.query(Settings.CONTENT_URI, new String[] {
                Settings.UNGROUPED_VISIBLE }, where, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int flag = cursor.getInt(0);
                isVisible = flag > 0;
            }
            cursor.close();
        }

        // For Google accounts, the visibility of the read-only "My Contacts" group decides
        final String[] projection = new String[] {
                Groups.GROUP_VISIBLE
        };

        where = Groups.TITLE
                + " = "
                + DatabaseUtils.sqlEscapeString("My Contacts")
                + " AND " + Groups.AUTO_ADD + "=1  AND "
                + Groups.GROUP_IS_READ_ONLY
                + "=1 ";

        if (accountType.equals("com.google")) {// FIXME: use a reliable account type.
            cursor = resolver.query(Groups.CONTENT_URI, projection, where, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int flag = cursor.getInt(0);
                        isVisible = flag > 0;
                    } else {
                        isVisible = true;
                    }

                } finally {
                    cursor.close();
                }
            }
        }
        return isVisible;
    }

    public static Intent getHtcPhotoPickIntent() {
        // Requests a square 1:1 crop at DEFAULT_PHOTO_SIZE pixels each side; return-data asks for
        // the bitmap in the result extras.
        Intent intent = new Intent("com.htc.HTCAlbum.action.ITEM_PICKER_FROM_COLLECTIONS");
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", DEFAULT_PHOTO_SIZE);
        intent.putExtra("outputY", DEFAULT_PHOTO_SIZE);
        intent.putExtra("return-data", true);
        return intent;
    }

    public static Intent obtainAABLaunchFromPeopleIntent() {
        Intent aab_intent = new Intent("com.htc.settings.MYRIAD_SYNCML_SETTINGS");
        aab_intent.putExtra("from_people", true);
        // NEW_TASK with CLEAR_TASK starts the settings screen in a fresh task, clearing any
        // earlier instance.
        aab_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return aab_intent;
    }

    public static boolean phoneIsInUse(Context ctxt) {
        // Busy when the call state is not idle, or, when IMS VICE is supported, when the VICE info
        // bundle has a "dialog1" entry. Failures in either check are logged and count as not busy.
        boolean skippable = false;
        boolean viceSkippable = false;
        try {
            TelephonyManager tm = (TelephonyManager) ctxt.getSystemService(Context.TELEPHONY_SERVICE);
            skippable = tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        } catch (Exception ex) {
            Log.w("ContactsUtils", ex.toString(), ex);
        }
        if (FeatureUtil.isSupportImsVice()) {
            Bundle extra = null;
            try {
                extra = HtcTelephonyManager.getDefault().generalGetter(
                        "getQtiViceInfo", null);
                if (extra != null && extra.get("dialog1") != null) {
                    viceSkippable = true;
                }
            } catch (Exception e) {
                Log.v("ContactsUtils", "getQtiViceInfo", e);
            }
            Log.d("ContactsUtils", "[phoneIsInUse] vice result:" + viceSkippable);
        }
        Log.d("ContactsUtils", "[phoneIsInUse] result:" + skippable);

        return skippable || viceSkippable;
    }

    public static boolean isRunOnHEP() {
        // Constant true; it also seeds sIsProfilingEnabled.
        return true;
    }

    public static long getVoLTEAvailabilityExpireTime() {
        return sVoLTEAvailabilityExpireTime;
    }

    public static void setVoLTEAvailabilityExpireTime(long timeInSecond) {
        // Values are seconds; the setter replaces the process-wide value and logs it.
        Log.d("ContactsUtils", "VoLTE, setVoLTEAvailabilityExpireTime:" + timeInSecond + " seconds");
        sVoLTEAvailabilityExpireTime = timeInSecond;
    }

    public static long getVoLTECapabilityExpireTime() {
        return sVoLTECapabilityExpireTime;
    }

    public static void setVoLTECapabilityExpireTime(long timeInSecond) {
        // Same for the capability expiry, also in seconds.
        Log.d("ContactsUtils", "VoLTE, setVoLTECapabilityExpireTime:" + timeInSecond + " seconds");
        sVoLTECapabilityExpireTime = timeInSecond;
    }

    public static void appendExtraForVideoCallIntent(Intent intent) {
        intent.putExtra("android.phone.extra.CALL_TYPE",
                3);
        // STATE_BIDIRECTIONAL asks the telecom stack to start the call with two-way video.
        intent.putExtra(TelecomManager.EXTRA_START_CALL_WITH_VIDEO_STATE,
                VideoProfile.STATE_BIDIRECTIONAL);
    }

    public static Intent removeExtraForVideoCallIntent(Intent intent) {
        // Removes the video extras plus the IMS call address, turning the intent back into a voice
        // call; the same intent object is returned.
        intent.removeExtra("android.phone.extra.CALL_TYPE");
        intent.removeExtra("com.htc.phone.ims_call_address");
        intent.removeExtra(TelecomManager.EXTRA_START_CALL_WITH_VIDEO_STATE);
        return intent;
    }

    public static boolean isMobileDataEnabaled(Context context) {
        // Reads the mobile-data switch through a reflection helper; a missing telephony service
        // gives false.
        boolean bln = false;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            bln = AndroidUndocumentedAPIs.TelephonyManagerUtils.getDataEnabled(tm);
        }
        return bln;
    }

    public static boolean isMobileDataEnabaledOrVoWifiNetwork(Context context) {
        // True when mobile data is on or the current network type is IWLAN, used for Wi-Fi
        // calling.
        boolean bln = false;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            bln = AndroidUndocumentedAPIs.TelephonyManagerUtils.getDataEnabled(tm);
        }

        int nNetwrokType = tm.getNetworkType();

        return bln || (nNetwrokType == TelephonyManager.NETWORK_TYPE_IWLAN);
    }

    /**
     * @return the default value of the video call enabled setting
     */
    public static boolean obtainVideoCallEnabledDefaultValue() {
        return false;
    }

    /**
     * Checks whether the native IMS service is registered.
     */
    public static boolean isIMSNetwrokRegistered(Context context) {
        // registerReceiver with a null receiver returns the last sticky broadcast for the action
        // without registering anything; no such broadcast, or a state other than "REGISTERED",
        // gives false.
        if (context == null)
            return false;

        boolean isServiceRegistered = false;
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.htc.intent.action.IMS_SERVICE_STATE");
        final Intent imsIntent = context.registerReceiver(null, filter);

        if (imsIntent == null)
            return false;

        String imsRegiStatus = imsIntent.getStringExtra("state");
        if (imsRegiStatus != null) {
            isServiceRegistered = imsRegiStatus.equals("REGISTERED");
        }

        return isServiceRegistered;
    }

    /** * @return whether in LTE network */
    public static boolean isInLTENetwork(Context context) {
        // True only for NETWORK_TYPE_LTE.
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = telManager.getNetworkType();

        return networkType == TelephonyManager.NETWORK_TYPE_LTE;
    }

    /**
     * @return true if device is in LTE network or IWLAN network
     * 
     */
    public static boolean isInLTEOrIWLANNetwork(Context context) {
        // True for LTE or IWLAN.
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = telManager.getNetworkType();

        return networkType == TelephonyManager.NETWORK_TYPE_LTE
                || networkType == TelephonyManager.NETWORK_TYPE_IWLAN;
    }

    /**
     * @return true if the telephony service reports video telephony as
     *         available
     */
    public static boolean isVideoAvailable(Context context) {
        boolean isVTAvailable = false;
        // Reads the video telephony flag through a reflection helper; a missing service gives
        // false.
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager != null) {
            isVTAvailable = AndroidUndocumentedAPIs.TelephonyManagerUtils
                    .getIsVideoTelephonyAvailable(telManager);
        }

        return isVTAvailable;
    }

    public static boolean isInCallingState(Context context) {
        // Any non-idle call state (ringing or off-hook) counts as in a call.
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    // Returns the ids joined by commas, or null if there are none
    public static String getIdsQueryString(ArrayList<Long> idList) {
        // [3, 8] gives "3,8"; null or empty input gives null, so callers can skip an empty "IN
        // ()".
        String idsString = null;
        if (idList != null && !idList.isEmpty()) {
            final StringBuilder out = new StringBuilder();
            for (Long id : idList) {
                out.append(id);
                out.append(',');
            }
            if (out.length() > 0 && ',' == out.charAt(out.length() - 1)) {
                out.deleteCharAt(out.length() - 1);
            }
            idsString = out.toString();
        }
        return idsString;
    }

    public static void makeVideoCall(String number, int numberPresentation,
            long personId, String sPeopleName, Boolean hasPhoto, String searchKey,
            Integer callerNumberType, boolean isVideoCallProvisioned, Context context) {

        // Empty numbers and restricted, payphone or unknown presentations are refused without
        // placing a call.
        if (TextUtils.isEmpty(number)
                || CallLog.Calls.PRESENTATION_RESTRICTED == numberPresentation
                || CallLog.Calls.PRESENTATION_PAYPHONE == numberPresentation
                || CallLog.Calls.PRESENTATION_UNKNOWN == numberPresentation
        // do not make call if number is empty or number presentation is
        // restrict, PAYPHONE, UNKNOWN
        ) {
            return;
        }
        Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED", Uri.fromParts("tel", number,
                null));

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // A known person sends its id with name, photo flag, number, number type and search key;
        // without an id only the search key and number go, and only when a search key exists.
        if (personId > 0) {
            intent.putExtra("personId",
                    String.valueOf(personId));
            if (!TextUtils.isEmpty(sPeopleName)) {
                intent.putExtra("name",
                        sPeopleName);
            }
            if (hasPhoto != null) {
                intent.putExtra("hasPhoto",
                        hasPhoto);
            }
            if (!TextUtils.isEmpty(number)) {
                intent.putExtra("number",
                        number);
            }
            if (callerNumberType != null) {
                intent.putExtra("numberType",
                        callerNumberType.intValue());
            }
            if (!TextUtils.isEmpty(searchKey)) {
                intent.putExtra("cname",
                        searchKey);
            }
        } else if (!TextUtils.isEmpty(searchKey)) {
            intent.putExtra("cname",
                    searchKey);
            if (!TextUtils.isEmpty(number)) {
                intent.putExtra("number",
                        number);
            }
        }
        intent.putExtra("iscalllog", true);
        intent.putExtra("fromDialer", true);
        if (null != intent) {
            /** on VZW AA, VT will be disabled, so users can dial voice only **/
            if (!isVideoCallProvisioned && FeatureUtil.isVzWEABBehavior()) {
                Log.d("ContactsUtils", "dial voice call due to VT is not provisioned");
                if (null != context) {
                    ContactsUtils.makePhoneCall(context, intent);
                }

            } else {
                Log.d("ContactsUtils", "dial VT call");
                appendExtraForVideoCallIntent(intent);
                DialUtils.callDirectly(intent);
            }
        } else {
            Log.d("ContactsUtils", "video call intent = null");
        }
    }

    /**
     * @return true if the current user is a managed user
     */
    public static boolean isManagedUser(Context context) {
        boolean blnIsManagedUser = false;
        // Reads the managed-user flag through a reflection helper; a missing user service gives
        // false.
        UserManager userManager = (UserManager) context
                .getSystemService(Context.USER_SERVICE);
        if (userManager != null) {
            blnIsManagedUser = AndroidUndocumentedAPIs.UserManagerUtils.isManagedUser(userManager);
        }
        return blnIsManagedUser;
    }

    public static boolean supportSendContactAppExisted(Context context, Uri uri) {
        // A null context is treated as supported. Checks run in order and return on the first hit:
        // SMS compose with plain-text vCard, MMS compose with a vCard, NFC when the context is an
        // Activity, then the multi-send targets.
        if (context == null) {
            return true;
        }
        // VCardUtils' carrier checks skip these paths on certain builds.
        if (!VCardUtils.isSBM() && !VCardUtils.isKDDI() &&
                FeatureUtil.supportSendVcardBySMS()) {
            /* [SMS Message with Vcard] send VCard by SMS app */
            Intent msgIntent = new Intent("com.htc.intent.action.LAUNCH_MSG_COMPOSE");
            msgIntent.setDataAndType(uri, "text/plain");
            if (isSupport(context, msgIntent))
                return true;
        }
        if (!VCardUtils.isSBM() && FeatureUtil.supportMms()) {
            /* [MMS] send VCard by MMS app */
            Intent msgIntent = new Intent("com.htc.intent.action.LAUNCH_MSG_COMPOSE");
            msgIntent.setDataAndType(uri, "text/x-vcard");
            if (isSupport(context, msgIntent))
                return true;
        }
        if (context instanceof Activity) {
            if (NfcHandler.isNFCAvailable((Activity) context)) { // NFC
                return true;
            }
        }

        if (supportSendMultipleContactAppExisted(context)) { // [Bluetooth]
            return true;
        }

        return false;
    }

    public static boolean supportSendMultipleContactAppExisted(Context context) {
        // A null context is treated as supported. One Intent is reused, its action, class and type
        // reset before each check: Bluetooth (with an adapter present), then mail compose,
        // ShareVia and IrDA; the first target found gives true.
        if (context == null) {
            return true;
        }

        /* [Bluetooth] */
        Intent i = new Intent();
        i.setAction("android.intent.action.SEND_MULTIPLE");
        i.setClassName("com.android.bluetooth",
                "com.android.bluetooth.opp.BluetoothOppLauncherActivity");
        i.setType("text/x-vcard");

        // A resolvable Bluetooth activity is not enough; without an adapter the other targets are
        // tried.
        if (isSupport(context, i) ) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter
                    .getDefaultAdapter();
            Log.v("ContactsUtils", "bluetoothAdapter: " + bluetoothAdapter);
            if (bluetoothAdapter != null)
                return true; // bluetoothAdapter null = not exist bluetooth
        }
        /* [Add Mail] */
        i.setAction("android.intent.action.SEND");
        i.setClassName("com.htc.android.mail",
                "com.htc.android.mail.ComposeActivity");
        i.setType("text/x-vcard");
        if (!isSupport(context, i)) {
            /* [ShareVIA] */
            i.setAction("android.intent.action.SEND_MULTIPLE");
            i.setClassName("com.htc.closeconnect.sharevia",
                    "com.htc.closeconnect.sharevia.ShareViaActivity");
            i.setType("text/x-vcard");
            if (!isSupport(context, i)) {
                /* [IrDA] */
                i.setAction("android.intent.action.SEND_MULTIPLE");
                i.setClassName("com.htc.irda",
                        "com.htc.irda.app.controller.IrdaOppLauncherActivity");
                i.setType("text/x-vcard");
                if (!isSupport(context, i)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static final boolean isHTCMailAppExisted(Context context) {
        // [Add Mail]
        PackageManager pm = context.getPackageManager();
        if (pm == null)
            return false;

        boolean app_installed = false;
        try {
            pm.getPackageInfo("com.htc.android.mail",
                    PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public static boolean isHtcGalleryExistAndEnable(Context ctx) {
        // Reads the enabled flag of the first gallery package, falling back to the second when the
        // first is missing; both missing gives false.
        boolean htcGalleryEnabled = false;
        try {
            htcGalleryEnabled = ctx.getPackageManager().getApplicationInfo(
                    "com.htc.albumgp", PackageManager.GET_META_DATA).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("ContactsUtils", "isHtcGalleryExistAndEnable HTC_GALLERY_GP_PACKAGE not exist");
            try {
                htcGalleryEnabled = ctx.getPackageManager().getApplicationInfo(
                        "com.htc.album", PackageManager.GET_META_DATA).enabled;
            } catch (PackageManager.NameNotFoundException e1) {
            }
        }
        return htcGalleryEnabled;

    }

    public static boolean isHtcCameraExist(Context ctx) {
        // True when either camera package is installed; the enabled state is not checked.
        boolean htcCameraEnabled = true;
        try {
            ctx.getPackageManager().getApplicationInfo(
                    "com.htc.camera2", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("ContactsUtils", "isHtcCameraExist HTC_CAMERA2_PACKAGE not exist");
            try {
                ctx.getPackageManager().getApplicationInfo(
                        "com.htc.camera", PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e1) {
                Log.w("ContactsUtils", "isHtcCameraExist HTC_CAMERA_PACKAGE not exist too");
                htcCameraEnabled = false;
            }
        }

        return htcCameraEnabled;
    }

    public static boolean isHtcMessageExistAndEnable(Context ctx) {
        // Needs the package enabled and its launcher activity resolvable; a missing package, or a
        // null context, gives false.
        final String HTC_MESSAGE_PACKAGE     = "com.htc.sense.mms";
        final String HTC_MESSAGE_ACTIVITY    = "com.htc.sense.mms.ui.ConversationList";
        boolean htcMailEnabled = false;
        if (ctx != null) {
            try {
                boolean mmsEnable = ctx.getPackageManager().getApplicationInfo(
                        HTC_MESSAGE_PACKAGE, PackageManager.GET_META_DATA).enabled;
                Intent intent = new Intent();
                    intent.setClassName(HTC_MESSAGE_PACKAGE,
                        HTC_MESSAGE_ACTIVITY);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);

                /* Get match activity info for check mms was enable or
                 * not if package is disable, the enabled attribute of
                 * ResolveInfo and ActivityInfo will be recapture
                 * */
                boolean activityExist =
                        ctx.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
                Log.w("ContactsUtils", "mmsEnable = " + mmsEnable + " activityExist = " + activityExist);
                htcMailEnabled = mmsEnable && activityExist;
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("ContactsUtils", "isHtcMessageExistAndEnable HTC_MESSAGE_PACKAGE not exist");
            }
        }
        return htcMailEnabled;
    }

    /*
     * Opens the detail of a work-profile contact by decoding the enterprise
     * contact id, lookup key and directory id from the given intent data.
     */
    public static boolean startManagedContactDetail(Context context, Intent intent) {
        Uri uri = intent.getData();
        List<String> pathSegments = uri.getPathSegments();
        // A path with fewer than 4 segments has no contact id, so the detail is opened by lookup
        // key alone. The lookup key in segment 2 must start with "c-", which is dropped. The
        // contact id minus ENTERPRISE_CONTACT_ID_BASE gives the work-profile id.
        boolean isContactIdIgnored = pathSegments.size() < 4;
        long contactId = isContactIdIgnored ? Constants.ENTERPRISE_CONTACT_ID_BASE : ContentUris.parseId(uri);
        String lookupKey = pathSegments.get(2);
        String directoryIdStr = uri.getQueryParameter("directory");
        // With no directory parameter, the id defaults to ENTERPRISE_DIRECTORY_ID_BASE, so the
        // local directory id works out to 0. An id such as 1000000002 maps to directory 2. A
        // parameter that is not a number throws NumberFormatException.
        long directoryId = directoryIdStr == null ? Constants.ENTERPRISE_DIRECTORY_ID_BASE : Long.parseLong(directoryIdStr);
        String actualLookupKey = lookupKey.substring("c-".length());
        long actualContactId = contactId - Constants.ENTERPRISE_CONTACT_ID_BASE;
        long actualDirectoryId = directoryId - Constants.ENTERPRISE_DIRECTORY_ID_BASE;
        // Always returns true, even when no work-profile user exists and nothing is started.
        startManagedViewContactDetail(context, actualLookupKey, actualContactId, isContactIdIgnored, actualDirectoryId,
                intent);
        return true;
    }

    private static void startManagedViewContactDetail(Context context, String actualLookupKey, long actualContactId,
            boolean isContactIdIgnored, long actualDirectoryId, Intent originalIntent) {
        // The rebuilt intent goes to a helper service started as the work-profile user, carried
        // inside a bundle; with no such user nothing happens, and exceptions are logged.
        Intent intent = rebuildManagedViewContactDetailIntent(actualLookupKey, actualContactId, isContactIdIgnored,
                actualDirectoryId, originalIntent);
        try {
            Intent startUserActivityIntent = new Intent(context, ViewUserDetailService.class);
            UserHandle corpUserHandle = UserUtils.getCorpUserHandle(context);
            if (corpUserHandle != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("startactivityintent", intent);
                startUserActivityIntent.putExtra("startactivitybundle", bundle);
                AndroidUndocumentedAPIs.ContextUtils.startServiceAsUser(context, startUserActivityIntent,
                        corpUserHandle);
            }
        } catch (Exception e) {
            Log.v("ContactsUtils", "startManagedViewContactDetail", e);
        }
    }

    private static Intent rebuildManagedViewContactDetailIntent(String lookupKey, long contactId,
            boolean isContactIdIgnored, long directoryId, Intent originalIntent) {
        Uri uri = null;
        // An empty lookup key leaves the URI null, so the detail intent has no data. Directory 0,
        // the default, adds no query parameter.
        if (!TextUtils.isEmpty(lookupKey)) {
            if (isContactIdIgnored) {
                uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
            } else {
                uri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
            }
        }
        if (uri != null && directoryId != 0L) {
            uri = uri.buildUpon().appendQueryParameter("directory", String.valueOf(directoryId)).build();
        }
        Intent intent = getOpenContactDetailIntent(uri);
        intent.setFlags(originalIntent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Uri getCallLogUri(Context context) {
        // Voicemail rows are included only when the app holds the voicemail permissions; otherwise
        // the plain call-log URI is used.
        return PermissionsUtils.hasReadWriteVoicemailPermissions(context) ? CallLog.Calls.CONTENT_URI_WITH_VOICEMAIL
                : CallLog.Calls.CONTENT_URI;
    }

    public static boolean isPackageExist(Context context, String packageName) {
        // True when the package is installed; a miss is logged and gives false.
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("ContactsUtils", packageName + " not exist!");
            return false;
        }
    }

    public static boolean isForceDisplayVTButton() {
        // The debug property must be exactly 1 to force the video button.
        return 1 == AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGetInt("ro.voltedebug.showVTButton", 0);
    }

    /**
     * The same names lookupProviderNameFromId returns, plus XMPP.
     */
    public interface ProviderNames {
        public static final String GTALK = "GTalk";

        public static final String AIM = "AIM";

        public static final String MSN = "MSN";

        public static final String YAHOO = "Yahoo";

        public static final String SKYPE = "SKYPE";

        public static final String QQ = "QQ";

        public static final String ICQ = "ICQ";

        public static final String JABBER = "JABBER";

        public static final String XMPP = "XMPP";
    }

    public static class PhotoSelectionUtils {
        /**
         * Cache of the provider's maximum display-photo dimension, loaded on the first crop
         * intent; 0 means not loaded yet.
         */
        private static int mPhotoPickSize = 0;

        public static Intent getPhotoPickIntent(Uri tempPhotoUri) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            intent.setType("image/*");
            // ContactPhotoUtils adds the output URI extras, so the result is written to
            // tempPhotoUri.
            ContactPhotoUtils.addPhotoPickerExtras(intent, tempPhotoUri);
            return intent;
        }

        public static Intent getTakePhotoIntent(Uri tempPhotoUri) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            ContactPhotoUtils.addPhotoPickerExtras(intent, tempPhotoUri);
            return intent;
        }

        /*
         * crop the picture by Gallery
         */
        public static Intent getCropImageIntent(Context context, String selectImagePath,String mSelectImagePath) {

            // Both paths become file URIs; the gallery extras set the output file and the square
            // size from the cached maximum dimension.
            Uri imageUri = Uri.fromFile(new File(selectImagePath));
            Uri tempUri = Uri.fromFile(new File(mSelectImagePath));
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(imageUri, "image/*");

            if (mPhotoPickSize <= 0) {
                mPhotoPickSize = getPhotoPickSize(context);
            }
            ContactPhotoUtils.addGalleryIntentExtras(intent, tempUri, mPhotoPickSize);
            return intent;
        }

        public static Intent getCropImageIntent(Context context, Uri srcUri, Uri tempUri) {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(srcUri, "image/*");

            // The URI version uses the picker extras for output and the crop extras for size.
            ContactPhotoUtils.addPhotoPickerExtras(intent, tempUri);

            if (mPhotoPickSize <= 0) {
                mPhotoPickSize = getPhotoPickSize(context);
            }
            ContactPhotoUtils.addCropExtras(intent, mPhotoPickSize);

            return intent;
        }

        public static boolean hasIntentHandler(Context context, Intent intent) {
            // True when at least one default activity handles the intent.
            final List<ResolveInfo> resList = context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            return (resList != null && resList.size() > 0);
        }

        public static int getPhotoPickSize(Context context) {
            // DEFAULT_PHOTO_SIZE is the fallback when the provider gives no row or a null cursor.
            int photoSize = DEFAULT_PHOTO_SIZE;

            Cursor c = context.getContentResolver().query(
                    ContactsContract.DisplayPhoto.CONTENT_MAX_DIMENSIONS_URI,
                    new String[] {
                            ContactsContract.DisplayPhoto.DISPLAY_MAX_DIM
                    },
                    null, null, null);

            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        // DISPLAY_MAX_DIM is the largest photo edge the provider stores; the
                        // cursor is closed in finally.
                        photoSize = c.getInt(0);
                    }
                } finally {
                    c.close();
                }
            }
            return photoSize;
        }
    }

    /**
     * Limits input by octets rather than chars: all-GSM text may use mMax chars, while text with
     * any non-GSM char costs (length × 2 + 1) octets, as caculateSIMOCTET computes.
     */
    public static class SIMCharacterLengthFilter implements InputFilter {
        private int mMax;

        public SIMCharacterLengthFilter(int max) {
            mMax = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start,
                int end, Spanned dest, int dstart, int dend) {
            int keep = 0;
            int finalLen = 0;
            boolean accpet = false;

            String.format("  source: %s %d %d",
                    source.toString(), start, end);

            String.format("  dest: %s %d %d",
                    dest.toString(), dstart, dend);

            // Builds an approximate post-edit text: a pure deletion removes the range, other edits
            // append the source at the end rather than at dstart. Only the length and whether a
            // non-GSM char is present are needed, and position affects neither.
            Editable etable = Editable.Factory.getInstance().newEditable(dest);
            if ((start == end) && (start == 0)) {
                etable.delete(dstart, dend);
            } else {
                etable.append(source);
            }

            finalLen = caculateSIMOCTET(etable.toString());

            if (indexOfFirstNonGsmChar(etable.toString()) == -1) {
                // All-GSM case: keep = budget − (text length without the replaced range). With
                // mMax 12, 10 existing chars and "abc" typed, keep is 2 and only "ab" is inserted;
                // keep ≥ input length accepts the whole input, and keep ≤ 0 rejects it.
                keep = mMax - (dest.length() - (dend - dstart));
                if (keep <= 0) {
                    return "";
                } else if (keep >= end - start) {
                    return null; // keep original
                } else {
                    return source.subSequence(start, start + keep);
                }
            } else {
                // Non-GSM case: the whole input is accepted only if the resulting octet count
                // fits; there is no partial insert. With mMax 12, five chars cost 11 and fit,
                // while six cost 13 and are rejected.
                accpet = (mMax - (finalLen) >= 0);

                // For a deletion, returning "" (the empty replacement) lets the deletion go
                // through, since removing chars never raises the cost.
                if ((source.length() == 0) && (dstart < dend)) {
                    return "";
                } else {

                    if (accpet) {
                        return null; // keep original
                    } else {
                        return ""; // replace the input with an empty string
                    }
                }
            }
        }
    }

    /**
     * Deletes on a background thread. With no parameters, or a first parameter other than
     * DELETE_LINKED_CONATCT, it deletes a single contact; the linked path also takes a Boolean
     * deleteAll and a list of LINK_CURSOR. The fragment is held through a WeakReference, so a
     * closed screen is not kept alive, and its activity is finished after a delete ran.
     */
    private static class DeletionDialogActionTask extends AsyncTask<Object, Void, DeletionDialogActionTask.DeleteResult> {

        public static final String DELETE_LINKED_CONATCT = "deletelinkedcontact";

        public static final String DELETE_SINGLE_CONATCT = "deletesinglecontact";

        Context mContext = null;

        ContentResolver mResolver = null;

        Uri mContactUri = null;

        WeakReference<Fragment> finishFragmentRef;

        DeleteListener mListener = null;

        boolean mIsSIM = false;

        boolean mIsSecondSim = false;

        boolean mIsYellowPage = false;

        Uri mYPcontactUri = null;

        public DeletionDialogActionTask(Context context, ContentResolver resolver, boolean isSIM, boolean isSecondSim,
                Uri contactUri, boolean isYellowPage, Uri YPcontactUri, Fragment finishFragment, DeleteListener listener) {
            mContext = context;
            mResolver = resolver;
            mContactUri = contactUri;
            mIsSIM = isSIM;
            mIsSecondSim = isSecondSim;
            if (finishFragment != null) {
                finishFragmentRef = new WeakReference<Fragment>(finishFragment);
            }

            mYPcontactUri = YPcontactUri;
            mIsYellowPage = isYellowPage;
            mListener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the listener can show busy state
            // first.
            if (mListener != null) {
                mListener.beforeDelete();
            }
        }

        @Override
        protected void onPostExecute(DeleteResult result) {
            super.onPostExecute(result);
            // A null result (no resolvable delete URI) reports 0 to the listener and leaves the
            // screen open.
            int deleteCount = 0;
            if (result != null) {
                deleteCount = result.deleteCount;
            }
            if (mListener != null) {
                mListener.afterDelete(deleteCount);
            }

            if (finishFragmentRef != null) {
                Fragment fragment = finishFragmentRef.get();
                // Finishes the activity only when a delete actually ran and the activity is not
                // already finishing, so a second finish is never requested.
                if (fragment != null && result != null && result.executeDelete) {
                    Activity activity = fragment.getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }
        }

        /**
         * deleteCount is the sum of rows the provider reported; executeDelete records that a
         * delete was attempted, which tells onPostExecute to close the caller's screen.
         */
        private static class DeleteResult {

            public int deleteCount = 0;

            public boolean executeDelete = false;
        }

        private DeleteResult deleteSingleContact(final Context context, Uri deleteUri) {
            DeleteResult deleteResult = new DeleteResult();
            // Runs off the main thread. An UnsupportedOperationException, for example from a SIM
            // provider rejecting the delete, is shown as a SIM error toast posted to the main
            // looper, because Toast needs a Looper thread. The deletion broadcast and
            // executeDelete still happen after it.
            if (deleteUri != null && !mIsYellowPage) {
                if (DEBUG) {
                    Log.d("ContactsUtils", "delete contact uriDelete: " + deleteUri);
                }
                try {
                    deleteResult.deleteCount =  mResolver.delete(deleteUri, null, null);
                } catch (UnsupportedOperationException e) {
                    Looper mainHandler = Looper.getMainLooper();
                    Handler handler = new Handler(mainHandler) ;
                    Runnable errorToatRun = new Runnable(){
                        public void run()
                        {
                          final int msg_id = 2;
                          String result = UpdateSIMStatus.getSIMErrorDescirptionResource(
                                context, msg_id, 0);
                          Toast.makeText(mContext, result,Toast.LENGTH_SHORT).show();
                        }
                    };
                    handler.post(errorToatRun);
                }
                ContactsUtils.broadcastFavoriteDeletionIntent(mContext, ContentUris
                        .parseId(deleteUri), mIsSIM);
                if (FeatureUtil.forceContactSync()) {
                    ContactsUtils.requestContactSync(null);
                }
                deleteResult.executeDelete = true;
            }

            if (mIsYellowPage && mYPcontactUri != null) {
                // A yellow-page URI ends in a raw-contact id: that raw contact is deleted first,
                // then the page row itself; a non-numeric last segment throws
                // NumberFormatException.
                String raw_contact_id = mYPcontactUri.getLastPathSegment();
                Uri uri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI,
                          Long.parseLong(raw_contact_id));
                int rtn = mResolver.delete(uri, null, null);
                Log.d("ContactsUtils", "Number of deleted raw contacts of YP: " + rtn);

                rtn = mResolver.delete(mYPcontactUri, null, null);
                Log.d("ContactsUtils", "Number of deleted YP pages: " + rtn);

                deleteResult.executeDelete = true;
            }
            return deleteResult;
        }

        private DeleteResult deleteLinkedContact(Uri deleteUri, boolean deleteAll, ArrayList<LINK_CURSOR> cursorArray) {
            if (DEBUG) {
                Log.d("ContactsUtils", "delete contact uriDelete: " + deleteUri + ", deleteAll: " + deleteAll);
            }
            DeleteResult deleteResult = new DeleteResult();
            // deleteAll removes the whole contact through its URI; otherwise each checked raw
            // contact is deleted by id and the counts are summed, so an empty or all-unchecked
            // list deletes nothing.
            if (deleteAll) {
                if (deleteUri != null) {
                    deleteResult.deleteCount = mResolver.delete(deleteUri, null, null);
                    deleteResult.executeDelete = true;
                }
            } else {
                for (int i = 0; i < cursorArray.size(); i++) {
                    if (cursorArray.get(i).isChecked) {
                        deleteResult.deleteCount += mResolver.delete(ContentUris.withAppendedId(
                                ContactsContract.RawContacts.CONTENT_URI, cursorArray.get(i)._ID), null, null);
                        deleteResult.executeDelete = true;
                    }
                }
            }
            // The broadcast and the optional sync request are sent only when something was
            // actually deleted.
            if (deleteResult.deleteCount > 0 && deleteUri != null) {
                ContactsUtils.broadcastFavoriteDeletionIntent(mContext, ContentUris
                        .parseId(deleteUri), false);
                if (FeatureUtil.forceContactSync()) {
                    ContactsUtils.requestContactSync(null);
                }
            }
            return deleteResult;
        }

        @Override
        protected DeleteResult doInBackground(Object... params) {
            DeleteResult result = null;
            if (mResolver != null && mContactUri != null) {
                Uri deleteUri = null;
                // SIM contacts map to their SIM phonebook URI. Others go through the lookup URI
                // and lookupContact, which resolves the contact even if its id changed through
                // re-aggregation after the screen loaded it.
                if (mIsSIM) {
                    long contactId = ContentUris.parseId(mContactUri);
                    deleteUri = SimAccessUtils.getDeleteIccPhonebookUriExt(contactId, mResolver);
                } else {
                    deleteUri = ContactsContract.Contacts.getLookupUri(mResolver, mContactUri);
                    deleteUri = ContactsContract.Contacts.lookupContact(mResolver, deleteUri);
                }
                if (deleteUri != null) {
                    boolean isLinkedContact = false;
                    // Each parameter is type-checked before the cast, so mismatched arguments fall
                    // back to defaults (single delete, false, empty list) instead of throwing
                    // ClassCastException.
                    if (params != null && params.length > 0 && String.class.isInstance(params[0])) {
                        isLinkedContact = ((String)params[0]).equals(DELETE_LINKED_CONATCT);
                    }
                    if (isLinkedContact) {
                        boolean isDeleteAll = false;
                        ArrayList<LINK_CURSOR> cursorArray = new ArrayList<LINK_CURSOR>();
                        if (params != null && params.length > 1 && Boolean.class.isInstance(params[1])) {
                            isDeleteAll = (Boolean)params[1];
                        }
                        if (params != null && params.length > 2 && ArrayList.class.isInstance(params[2])) {
                            ArrayList<?> scanArray = (ArrayList<?>)params[2];
                            for (Object object : scanArray) {
                                if (LINK_CURSOR.class.isInstance(object)) {
                                    cursorArray.add((LINK_CURSOR)object);
                                }
                            }
                        }
                        result = deleteLinkedContact(deleteUri, isDeleteAll, cursorArray);
                    } else {
                        result = deleteSingleContact(mContext, deleteUri);
                    }
                }
            }
            return result;
        }

    }

    /**
     * Builds the delete dialog off the UI thread. The base class hands each callback a Context
     * target. The background step decides whether the linked dialog is needed, and onPostExecute
     * builds that dialog or the single one and passes it to the completion listener unshown.
     */
    private static class DialogCreateQuery extends
    WeakAsyncTask<Object, Void, ArrayList<LINK_CURSOR>, Context> {

        Uri mContactUri = null;

        Uri mYPcontactUri = null;

        DeleteListener mDeleteListener = null;

        CreateDeleteDialogCompelete mCompleteListener = null;

        boolean mIsLinked = false;

        boolean mIsYellowPage = false;

        boolean mIsSIM = false;

        boolean mIsSecondSim = false;

        private HtcProgressDialog mProgressDialog = null;

        private boolean mCheckDeleteLinked = false;

        private WeakReference<Fragment> mFinishFragmentRef = null;

        public DialogCreateQuery(Context context, ContentResolver resolver, boolean isSIM, boolean isSecondSim,
                Uri contactUri, boolean isYellowPage, Uri YPcontactUri, boolean isLinked,
                Fragment finishFragment, CreateDeleteDialogCompelete createlistener, DeleteListener listener) {
            super(context);
            mContactUri = contactUri;
            mCompleteListener = createlistener;
            mDeleteListener = listener;
            mIsLinked = isLinked;
            mIsYellowPage = isYellowPage;
            this.mIsSIM = isSIM;
            this.mIsSecondSim = isSecondSim;
            mYPcontactUri = YPcontactUri;
            if (finishFragment != null) {
                mFinishFragmentRef = new WeakReference<Fragment>(finishFragment);
            }
        }

        @Override
        protected void onPostExecute(Context target,
                ArrayList<LINK_CURSOR> cursorArray) {
            // Removing the pending message stops a slow-to-show progress dialog from appearing
            // after the query already finished.
            if (mHandler != null) {
                mHandler.removeMessages(SHOW_PROGRESS);
            }

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            Fragment finishFragment = null;
            if (mFinishFragmentRef != null) {
                finishFragment = mFinishFragmentRef.get();

            }
            HtcAlertDialog.Builder dlgBuilder = null;
            // mCheckDeleteLinked is written in doInBackground and read here after the task
            // completes; it stays false when the caller said the contact isn't linked.
            if (mCheckDeleteLinked) {
                dlgBuilder = ContactsUtils.getDeleteLinkedDialog(target, target.getContentResolver(), mContactUri, cursorArray, finishFragment,
                        mDeleteListener);
            } else {
                dlgBuilder = ContactsUtils.getDeleteSingleOneDialog(target, target.getContentResolver(), mIsSIM, mIsSecondSim,
                        mContactUri, mIsYellowPage, mYPcontactUri, finishFragment, mDeleteListener);
            }
            if (mCompleteListener != null) {
                mCompleteListener.dialogCreateComplete(dlgBuilder);
            }
        }

        @Override
        protected void onPreExecute(Context target) {
            if (target != null) {
                mProgressDialog = new HtcProgressDialog(target);
                String displayStr = target.getString(R.string.va_wait);
                mProgressDialog.setMessage(displayStr);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                // The handler is created on the thread calling execute, normally the UI thread, so
                // the delayed show runs there.
                mHandler = new ProgressHandler(this);
                // The progress dialog appears only if the query takes longer than
                // DELAYSHOWDIALOGTIME ms, which avoids a flash for quick queries.
                mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, DELAYSHOWDIALOGTIME);
            }  
        }

        /**
         * Message code for the delayed progress-dialog show.
         */
        static final int SHOW_PROGRESS = 1;

        private ProgressHandler mHandler;

        /**
         * Static with a weak reference so a pending delayed message does not keep a finished task
         * alive; it does nothing once the task is gone or its dialog was dismissed and cleared.
         */
        private static class ProgressHandler extends Handler {
            WeakReference<DialogCreateQuery> mTarget;

            public ProgressHandler(DialogCreateQuery object) {
                mTarget = new WeakReference<DialogCreateQuery>(object);
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (mTarget != null) {
                    DialogCreateQuery target = mTarget.get();
                    if (target != null) {
                        if (target.mProgressDialog == null) {
                            return;
                        }

                        switch (msg.what) {
                        case SHOW_PROGRESS:
                            if (!target.mProgressDialog.isShowing()) {
                                target.mProgressDialog.show();
                            }
                            break;
                        }
                    }
                }
            }
        }

        @Override
        protected ArrayList<LINK_CURSOR> doInBackground(Context object,
                Object... params) {
            ArrayList<LINK_CURSOR> cursorArray = new ArrayList<LINK_CURSOR>();
            // A null target returns null, which reaches onPostExecute as a null list; a contact
            // that isn't linked returns an empty list, and the single dialog is built.
            if (object == null) {
                return null;
            }
            if (mIsLinked) {
                mCheckDeleteLinked = ContactsUtils.checkIsDeleteLinked(cursorArray, object, object.getContentResolver(), mContactUri);
            }
            return cursorArray;
        }
    }
}
