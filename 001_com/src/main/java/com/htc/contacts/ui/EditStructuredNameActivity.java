/*
 * Lets the user edit a contact's structured name in separate fields and returns the result to the
 * calling activity. Intent extras, or a display name split by NameUtility, fill mNameValues. The
 * account type's name DataKind decides which fields get an editor, and a locale-dependent order
 * decides where each editor goes. Text watchers copy every editor back into mNameValues on each
 * change, so that map always holds the current state read by onSaveInstanceState and accept.
 * Editors are filled with text before the watchers are attached, so the initial text never counts
 * as a user edit.
 */
package com.htc.contacts.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;

import com.htc.contacts.app.BaseActivity;
import com.htc.contacts.model.AccountType;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.AccountTypeWithDataSet;
import com.htc.contacts.model.DataKind;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.NameUtility;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.YomisToHirasUtils;
import com.htc.contacts.widget.ContactAutoCompleteTextView;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contacts.widget.title.GenericActionBar;
import com.htc.contactslib.util.ContactsUtility;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcAutoCompleteTextView;
import com.htc.lib1.cc.widget.HtcFooterButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Edit name activity.
 */
public class EditStructuredNameActivity extends BaseActivity {

    private static final String TAG = "EditStructuredNameActivity";

    /**
     * Intent extra marking that the name being edited belongs to a business contact.
     */
    public static final String IS_BUSINESS_CONTACT_NAME = "IS_BUSINESS_CONTACT_NAME";

    /**
     * Set from the IS_BUSINESS_CONTACT_NAME extra. When true, no name values are read from the
     * extras, so every field starts empty, and the save button stays disabled until a text
     * watcher sees the first edit.
     */
    private boolean mIsBusinessContactName;

    /**
     * Decides which name columns the account supports, and so which editors are built. It is saved
     * and restored with the instance state so a recreated activity builds the same editors.
     */
    private AccountTypeWithDataSet mAccountTypeWithDataSet;
    private LayoutInflater mInflater;
    /**
     * Each per-column editor field is set by assignItemEditor and read back by obtainItemEditor. A
     * field stays null when the account has no editor for that column.
     */
    private HtcAutoCompleteTextView mPrefixEdit;
    private HtcAutoCompleteTextView mGivenEdit;
    private HtcAutoCompleteTextView mMiddleEdit;
    private HtcAutoCompleteTextView mFamilyEdit;
    private HtcAutoCompleteTextView mSuffixEdit;
    private HtcAutoCompleteTextView mPhoneticGivenEdit;
    private HtcAutoCompleteTextView mPhoneticFamilyEdit;
    private HtcAutoCompleteTextView mPhoneticMiddleEdit;

    /**
     * The first editor created in display order. It gets initial focus and the soft keyboard in
     * onCreate, and it is null when no editor was created.
     */
    private HtcAutoCompleteTextView mFNEditText;

    /**
     * Every editor created by addNameEditor, in layout order. The watcher register and unregister
     * methods walk this list, so an editor missing from it never reports edits.
     */
    ArrayList<HtcAutoCompleteTextView> mNameEditorList = new ArrayList<HtcAutoCompleteTextView>();

    /**
     * Every column listed by the account's name DataKind, including columns that have no editor.
     * The load and save loops iterate it and skip keys whose editor is null.
     */
    ArrayList<String> mSupportColumns = new ArrayList<String>();

    private GenericActionBar mActionBar;
    private TextWatcher mActionTextWatcher;
    private InputMethodManager mInputManager;

    /**
     * Working copy of the name columns keyed by StructuredName column names. It is filled from
     * extras or saved state, then kept in sync with the editors by actionNameData, and finally
     * merged into the result by accept.
     */
    private ContentValues mNameValues = new ContentValues();
    private String mUnstructuredName;

    /**
     * Looked up by id in onCreate and adjusted in onWindowFocusChanged when the window is in the
     * smallest multi-window mode.
     */
    MyFrameLayout mFrameLayout;

    private boolean mHasModified;

    /**
     * Kept so ActionTextWatcher can enable saving after the first change to a business contact
     * name.
     */
    private View mSaveButton;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Window features must be requested before setContentView, otherwise the framework throws.
        this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        this.setContentView(R.layout.specific_edit_structured_name_activity);

        setTitleBar();

        final ViewGroup nameList = (ViewGroup) findViewById(R.id.names_list);
        ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);

        mFrameLayout = (MyFrameLayout) findViewById(R.id.overlapLayout);

        mInflater = LayoutInflater.from(this);

        mActionTextWatcher = new ActionTextWatcher(this) ;

        final Intent intent = getIntent();
        String accountType = intent
                .getStringExtra("account_type");
        String dataSet = intent
                .getStringExtra("data_set");

        // With no account type in the intent, the activity falls back to the com.google account
        // type with no data set, so the editors come from that account type's name fields.
        if (null == accountType) {
            accountType = "com.google";
            dataSet = null;
        }
        mAccountTypeWithDataSet = AccountTypeWithDataSet.get(accountType, dataSet);

        mIsBusinessContactName = intent.getBooleanExtra(IS_BUSINESS_CONTACT_NAME, false);

        Bundle bundle = intent.getExtras();
        // Business contact names start blank. Every other caller has its passed name values loaded
        // before the editors are built.
        if (!mIsBusinessContactName) {
            initNameValuesByExtras(bundle);
        }
        generateCommonNameList(mAccountTypeWithDataSet.accountType, mAccountTypeWithDataSet.dataSet, nameList);
        // The first editor only exists if the account's DataKind matched at least one key, so this
        // null check keeps focus handling safe when none did.
        if (mFNEditText != null) {
            mFNEditText.requestFocus();
        }

        final HtcButtonFrameLayout buttonlayout = (HtcButtonFrameLayout) findViewById(R.id.ButtonLayout);

        if (buttonlayout != null && buttonlayout.getParent() != null) {
            ((View) buttonlayout.getParent()).setBackgroundResource(ResourcesUtils.Background.getAppBackground());
        }
         HtcFooterButton save = null;
        // The footer is optional. Without it there is no save or cancel button and mSaveButton
        // stays null, which ActionTextWatcher checks before enabling it.
        if (buttonlayout != null) {
            save = buttonlayout.getButton1View();
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accept();
                }
            });
            mSaveButton = save;
            if (mIsBusinessContactName) {
                save.setEnabled(false);
            }

            HtcFooterButton cancel = buttonlayout.getButton2View();
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    discard();
                }
            });
        }

        // Editors are filled before the watchers are registered, so setText here neither runs
        // actionNameData nor enables the save button for a business contact name.
        initNameEditTextList();
        registerActionTextWatcher();
        // Opens the soft keyboard on the first editor. mFNEditText may be null if no editor was
        // created.
        mIMEUtils.launchIME(mFNEditText,true);
    }

    protected void setTitleBar() {
        mActionBar = new GenericActionBar(this, getActionBar(), 1);
        mActionBar.getCustomContainer().setBackUpOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mActionBar.setActionBarText(R.string.htc_edit_name_title);
    }

    @Override
    protected ActionBarExt getActionBarExt() {
        return mActionBar;
    }

    /**
     * Chooses one of two watcher schemes by the yomigana feature flag. The unregister method must
     * make the same choice so it removes whatever this method attached.
     */
    private void registerActionTextWatcher() {
        if (FeatureUtil.isYomiganaSortIndexerEnabled()) {
            registerEditTextActionTextWatcher();
        } else {
            registerCommonActionTextWatcher();
        }
    }

    private void unregisterActionTextWatcher() {
        if(FeatureUtil.isYomiganaSortIndexerEnabled()) {
            unregisterEditTextActionTextWatcher();
        } else {
            unregisterCommonActionTextWatcher();
        }
    }

    /**
     * One shared watcher serves all editors. Removing it before adding keeps a repeated
     * registration from attaching it twice, and the tag records it so tag-based cleanup can find
     * it.
     */
    private void registerCommonActionTextWatcher() {
        for (HtcAutoCompleteTextView edit : mNameEditorList) {
            edit.removeTextChangedListener(mActionTextWatcher);
            edit.addTextChangedListener(mActionTextWatcher);
            edit.setTag(mActionTextWatcher);
        }
    }

    private void unregisterCommonActionTextWatcher() {
        for (HtcAutoCompleteTextView edit : mNameEditorList) {
            edit.removeTextChangedListener(mActionTextWatcher);
            edit.setTag(null);
        }
    }

    /**
     * Each editor gets its own watcher that holds a weak reference to that editor. Any watcher
     * stored in the tag is detached first, so switching schemes or registering again leaves only
     * one watcher per editor.
     */
    private void registerEditTextActionTextWatcher() {
        for (HtcAutoCompleteTextView edit : mNameEditorList) {
            Object obj = edit.getTag();
            if (obj != null && obj instanceof TextWatcher) {
                edit.removeTextChangedListener((TextWatcher) obj);
            }
            TextWatcher watcher = new EditViewActionTextWatcher(this,edit,null);
            edit.addTextChangedListener(watcher);
            edit.setTag(watcher);
        }
    }

    /**
     * Besides detaching the tagged watcher, this also drops the IME command listener that
     * assignItemEditor registered on given and family name editors. Any failure there is only
     * logged, so cleanup continues with the remaining editors.
     */
    private void unregisterEditTextActionTextWatcher() {
        for (HtcAutoCompleteTextView edit : mNameEditorList) {
            Object obj = edit.getTag();
            if (obj != null && obj instanceof TextWatcher) {
                edit.removeTextChangedListener((TextWatcher) obj);
            }

            try {
                if (ContactAutoCompleteTextView.class.isInstance(edit)) {
                    ContactAutoCompleteTextView contacEditText = (ContactAutoCompleteTextView) edit;
                    contacEditText.unregistOnPrivateIMECommandListener();
                }
            } catch (Exception e) {
                Log.d(TAG,"ignore unregistOnPrivateIMECommandListener fail:" + e);
            }

            edit.setTag(null);
        }
    }

    /**
     * Builds the display order of name columns. PREFIX and SUFFIX always come first, then the name
     * parts in the locale's name order, each phonetic column placed after its base column only
     * when the yomigana feature is on. For example, a family-first locale with the feature on
     * gives PREFIX, SUFFIX, FAMILY_NAME, PHONETIC_FAMILY_NAME, MIDDLE_NAME, GIVEN_NAME,
     * PHONETIC_GIVEN_NAME. PHONETIC_MIDDLE_NAME is never in this list, so it never gets an editor.
     */
    private ArrayList<String> generateNameItemKeyList(String accountType) {
        Locale locale = Locale.getDefault();
        ArrayList<String> mColumnKeyList = new ArrayList<String>();

        mColumnKeyList.add(StructuredName.PREFIX);
        mColumnKeyList.add(StructuredName.SUFFIX);

        if (ContactsUtils.isFamilyNamePersonaltNameOrder(locale)) {
            mColumnKeyList.add(StructuredName.FAMILY_NAME);

            if (FeatureUtil.isYomiganaSortIndexerEnabled()) {
                mColumnKeyList.add(StructuredName.PHONETIC_FAMILY_NAME);
            }

            mColumnKeyList.add(StructuredName.MIDDLE_NAME);

            mColumnKeyList.add(StructuredName.GIVEN_NAME);
            if (FeatureUtil.isYomiganaSortIndexerEnabled()) {
                mColumnKeyList.add(StructuredName.PHONETIC_GIVEN_NAME);
            }
        } else {
            mColumnKeyList.add(StructuredName.GIVEN_NAME);
            if (FeatureUtil.isYomiganaSortIndexerEnabled()) {
                mColumnKeyList.add(StructuredName.PHONETIC_GIVEN_NAME);
            }
            mColumnKeyList.add(StructuredName.MIDDLE_NAME);

            mColumnKeyList.add(StructuredName.FAMILY_NAME);
            if (FeatureUtil.isYomiganaSortIndexerEnabled()) {
                mColumnKeyList.add(StructuredName.PHONETIC_FAMILY_NAME);
            }
        }
        return mColumnKeyList;
    }

    /**
     * Rebuilds the name editors inside container for the given account. mSupportColumns receives
     * every column the DataKind lists, while an editor is created only for keys that appear both
     * in that list and in the ordered key list. When the DataKind is null, the container is left
     * untouched and mFNEditText stays null.
     */
    private void generateCommonNameList(String accountType, String dataSet, ViewGroup container) {
        mFNEditText = null;
        boolean isFirstItem = true;
        AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
        AccountType acct = sources.getAccountType(accountType, dataSet);
        DataKind kind = acct.getKindForMimetype(StructuredName.CONTENT_ITEM_TYPE);

        if (kind != null) {
            List<AccountType.EditField> list = kind.fieldList;
            container.removeAllViews();
            HtcAutoCompleteTextView edit = null;

            mSupportColumns.clear();

            if (list != null) {
                for (AccountType.EditField field : list) {
                    String key = field.column;
                    mSupportColumns.add(key);
                }
            }
            // Editors are created in the order of this key list, not the DataKind's order, so
            // on-screen order follows the locale.
            ArrayList<String> mColumnKeyList = generateNameItemKeyList(accountType);

            if (list != null) {
                for (String key : mColumnKeyList) {
                    edit = assignItemEditor(key, container, list);

                    // Keeps the first editor actually created. If PREFIX is supported it is the
                    // first key tried, so it becomes mFNEditText.
                    if (null != edit && isFirstItem) {
                        mFNEditText = edit;
                        isFirstItem = false;
                    }
                }
            }
        }
    }

    /**
     * Uses the first DataKind field whose column equals targetKey, labels the new editor with that
     * field's title, and records the editor in its per-column field. Returns null when no field
     * matches, and also when the builder exposes no text view.
     */
    private HtcAutoCompleteTextView assignItemEditor(String targetKey,
            ViewGroup container, List<AccountType.EditField> list) {
        HtcAutoCompleteTextView edit = null;
        for (AccountType.EditField field : list) {
            int titleRes = field.titleRes;
            String key = field.column;

            if (key != null && key.equals(targetKey)) {
                edit = addNameEditor(titleRes, 0, container, targetKey);
                assignItemEditor(targetKey, edit);
                break;
            }
        }
        return edit;
    }

    /**
     * Stores edit in the field for its column. Given and family name editors of type
     * ContactAutoCompleteTextView also receive an IME command listener when the yomigana feature
     * is on; that listener appends readings into the matching phonetic editor.
     */
    private void assignItemEditor(String key, HtcAutoCompleteTextView edit) {
        if (key.equals(StructuredName.GIVEN_NAME)) {
            if (ContactAutoCompleteTextView.class.isInstance(edit)) {
                if(FeatureUtil.isYomiganaSortIndexerEnabled()) {
                    ContactAutoCompleteTextView contacEditText = (ContactAutoCompleteTextView) edit;
                    contacEditText.registOnPrivateIMECommandListener(new ContactsOnPrivateIMECommandListener(this, StructuredName.GIVEN_NAME));
                }
            }
            mGivenEdit = edit;
        } else if (key.equals(StructuredName.MIDDLE_NAME)) {
            mMiddleEdit = edit;
        } else if (key.equals(StructuredName.FAMILY_NAME)) {
            if (ContactAutoCompleteTextView.class.isInstance(edit)) {
                if (FeatureUtil.isYomiganaSortIndexerEnabled()) {
                    ContactAutoCompleteTextView contacEditText = (ContactAutoCompleteTextView) edit;
                    contacEditText.registOnPrivateIMECommandListener(new ContactsOnPrivateIMECommandListener(this, StructuredName.FAMILY_NAME));
                }
            }
            mFamilyEdit = edit;
        } else if (key.equals(StructuredName.PREFIX)) {
            mPrefixEdit = edit;
        } else if (key.equals(StructuredName.SUFFIX)) {
            mSuffixEdit = edit;
        } else if (key.equals(StructuredName.PHONETIC_GIVEN_NAME)) {
            mPhoneticGivenEdit = edit;
        } else if (key.equals(StructuredName.PHONETIC_MIDDLE_NAME)) {
            mPhoneticMiddleEdit = edit;
        } else if (key.equals(StructuredName.PHONETIC_FAMILY_NAME)) {
            mPhoneticFamilyEdit = edit;
        }
    }

    /**
     * Reverse of assignItemEditor. Returns null for any column that has no editor, and callers
     * treat null as a column to skip.
     */
    private HtcAutoCompleteTextView obtainItemEditor(String key) {
        HtcAutoCompleteTextView edit = null;
        if (key.equals(StructuredName.GIVEN_NAME)) {
            edit = mGivenEdit;
        } else if (key.equals(StructuredName.MIDDLE_NAME)) {
            edit = mMiddleEdit;
        } else if (key.equals(StructuredName.FAMILY_NAME)) {
            edit = mFamilyEdit;
        } else if (key.equals(StructuredName.PREFIX)) {
            edit = mPrefixEdit;
        } else if (key.equals(StructuredName.SUFFIX)) {
            edit = mSuffixEdit;
        } else if (key.equals(StructuredName.PHONETIC_GIVEN_NAME)) {
            edit = mPhoneticGivenEdit;
        } else if (key.equals(StructuredName.PHONETIC_MIDDLE_NAME)) {
            edit = mPhoneticMiddleEdit;
        } else if (key.equals(StructuredName.PHONETIC_FAMILY_NAME)) {
            edit = mPhoneticFamilyEdit;
        }
        return edit;
    }

    public void initNameEditTextList() {
        for (String key : mSupportColumns) {
            initNameEditText(key);
        }
    }

    /**
     * Copies the stored value into the editor. A missing or empty value clears the editor, so a
     * rebuilt editor never keeps stale text.
     */
    private void initNameEditText(String key) {
        HtcAutoCompleteTextView edit = obtainItemEditor(key);
        if (edit != null) {
            String name = mNameValues.getAsString(key);
            if (TextUtils.isEmpty(name)) {
                edit.setText("");
            } else {
                edit.setText(name);
            }
        }
    }

    /**
     * Clears mNameValues and loads each name column present in the extras. When DISPLAY_NAME is
     * present, the values are replaced by NameUtility's split of that display name, and the
     * phonetic extras are then applied again. As a result, given, family, middle, prefix and
     * suffix come from the split, the phonetic columns come from the extras, and mUnstructuredName
     * ends up holding whatever DISPLAY_NAME the split returned.
     */
    private void initNameValuesByExtras(Bundle bundle) {
        mNameValues.clear();
        if (bundle != null) {
            mUnstructuredName = bundle.getString(StructuredName.DISPLAY_NAME);

            obtainNameDataForExtra(bundle, StructuredName.GIVEN_NAME);
            obtainNameDataForExtra(bundle, StructuredName.FAMILY_NAME);
            obtainNameDataForExtra(bundle, StructuredName.MIDDLE_NAME);
            obtainNameDataForExtra(bundle, StructuredName.PREFIX);
            obtainNameDataForExtra(bundle, StructuredName.SUFFIX);
            obtainNameDataForExtra(bundle, StructuredName.PHONETIC_FAMILY_NAME);
            obtainNameDataForExtra(bundle, StructuredName.PHONETIC_GIVEN_NAME);
            obtainNameDataForExtra(bundle, StructuredName.PHONETIC_MIDDLE_NAME);

            if (null != mUnstructuredName) {
                ContentValues srcValue = NameUtility.splitToFullName(getContentResolver(), mUnstructuredName);
                initNameValuesByValues(srcValue);

                //data9
                obtainNameDataForExtra(bundle, StructuredName.PHONETIC_FAMILY_NAME);
                //data7
                obtainNameDataForExtra(bundle, StructuredName.PHONETIC_GIVEN_NAME);
                //data8
                obtainNameDataForExtra(bundle, StructuredName.PHONETIC_MIDDLE_NAME);
            }
        }
    }

    /**
     * Replaces mNameValues with the name columns of nameValues. A null argument leaves the map
     * empty, and mUnstructuredName is taken from that map's DISPLAY_NAME.
     */
    private void initNameValuesByValues(ContentValues nameValues) {
        mNameValues.clear();
        if (nameValues != null) {
            mUnstructuredName = nameValues.getAsString(StructuredName.DISPLAY_NAME);

            obtainNameDataForValues(nameValues, StructuredName.GIVEN_NAME);
            obtainNameDataForValues(nameValues, StructuredName.FAMILY_NAME);
            obtainNameDataForValues(nameValues, StructuredName.MIDDLE_NAME);
            obtainNameDataForValues(nameValues, StructuredName.PREFIX);
            obtainNameDataForValues(nameValues, StructuredName.SUFFIX);
            obtainNameDataForValues(nameValues, StructuredName.PHONETIC_FAMILY_NAME);
            obtainNameDataForValues(nameValues, StructuredName.PHONETIC_GIVEN_NAME);
            obtainNameDataForValues(nameValues, StructuredName.PHONETIC_MIDDLE_NAME);
        }
    }

    /**
     * Only non-null strings are copied. A key that is absent or holds null leaves mNameValues
     * without that key.
     */
    private void obtainNameDataForExtra(Bundle bundle, String nameKey) {
        if (bundle.containsKey(nameKey)) {
            String nameData = bundle.getString(nameKey);
            if (nameData != null) {
                mNameValues.put(nameKey, nameData);
            }
        }
    }

    private void obtainNameDataForValues(ContentValues srcNameValues, String nameKey) {
        String nameData = srcNameValues.getAsString(nameKey);
        if (nameData != null) {
            mNameValues.put(nameKey, nameData);
        }
    }

    /**
     * Builds one labeled list row, appends it to root and returns its text view. A title or hint
     * of 0 or less is skipped, and the callers always pass a hint of 0. The returned editor
     * capitalizes words and is added to mNameEditorList so the watchers can reach it.
     */
    private HtcAutoCompleteTextView addNameEditor(int title, int hint,
            ViewGroup root, String targetKey) {
        HtcListItemBuilder builder = new HtcListItemBuilder(this, HtcListItemBuilder.ListItemType.LABELED_TEXT);

        if (title > 0 && builder != null) {
            builder.setLabeledText(title);
        }
        if (hint > 0 && builder != null && builder.getHtcAutoCompleteTextView() != null) {
            builder.getHtcAutoCompleteTextView().setHint(hint);
        }

        root.addView(builder);

        if (builder != null && builder.getHtcAutoCompleteTextView() != null) {
            HtcAutoCompleteTextView edit = builder.getHtcAutoCompleteTextView();
            edit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS
                    | InputType.TYPE_TEXT_VARIATION_FILTER
                    | InputType.TYPE_CLASS_TEXT);
            mNameEditorList.add(builder.getHtcAutoCompleteTextView());
        }
        return builder.getHtcAutoCompleteTextView();
    }

    /**
     * Removes the editor views and their watchers and empties mNameEditorList. Watchers must be
     * detached while the list still holds the editors, which is why the list is cleared last.
     */
    private void clearNameEditor() {
        ViewGroup nameList = (ViewGroup) findViewById(R.id.names_list);
        if (nameList != null) {
            nameList.removeAllViews();
        }
        unregisterActionTextWatcher();

        mNameEditorList.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the watchers and IME listeners from every editor once the activity is
        // destroyed.
        clearNameEditor();
    }

    /**
     * Rebuilds the editors only when both the saved account type and the saved name values are
     * present. The old editors and watchers are cleared first, new editors are generated, and the
     * restored values are written into them with watchers detached so that filling them is not
     * treated as an edit. Without saved state, the editors built in onCreate stay as they are.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        boolean needToLoad = false;
        if (null != savedInstanceState) {

            String restoreAccountType = savedInstanceState
                    .getString("account_type");
            String restoreDataSet = savedInstanceState
                    .getString("data_set");
            ContentValues restoreNameValues = savedInstanceState.getParcelable(StructuredName.CONTENT_ITEM_TYPE);

            if (restoreAccountType != null && restoreNameValues != null) {
                mAccountTypeWithDataSet = AccountTypeWithDataSet.get(restoreAccountType, restoreDataSet);
                initNameValuesByValues(restoreNameValues);
                needToLoad = true;
            }

        }

        if(needToLoad) {
            clearNameEditor();
            final ViewGroup nameList = (ViewGroup) findViewById(R.id.names_list);
            generateCommonNameList(mAccountTypeWithDataSet.accountType,
                mAccountTypeWithDataSet.dataSet, nameList);

            unregisterActionTextWatcher();
            initNameEditTextList();
            registerActionTextWatcher();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(StructuredName.CONTENT_ITEM_TYPE, mNameValues);
        outState.putString("account_type",
            mAccountTypeWithDataSet.accountType);
        outState.putString("data_set",
            mAccountTypeWithDataSet.dataSet);
    }

    /**
     * Rereads every supported column from its editor into mNameValues. Both watcher types call it
     * after each text change.
     */
    void actionNameData() {
        for (String key : mSupportColumns) {
            HtcAutoCompleteTextView edit = obtainItemEditor(key);
            obtainNameText(key, edit);
        }
    }

    /**
     * An empty editor stores an explicit null under the key instead of removing it. The key
     * therefore reaches the result in accept as a cleared value rather than disappearing. A null
     * editor leaves the stored value unchanged.
     */
    void obtainNameText(String nameKey, HtcAutoCompleteTextView edit) {
        if (edit != null) {
            CharSequence name = edit.getText();
            if (name != null) {
                if (TextUtils.isEmpty(name)) {
                    mNameValues.putNull(nameKey);
                } else {
                    mNameValues.put(nameKey, name.toString());
                }
            }
        }
    }

    /**
     * NameUtility.joinNames derives combined values from the structured columns, and putAll then
     * copies every edited column over them, so the user's field values win on any shared key. The
     * combined map is returned as a RESULT_OK extra under StructuredName.CONTENT_ITEM_TYPE.
     */
    private void accept() {
        ContentValues joinValues = NameUtility.joinNames(getContentResolver(), mNameValues);

        final Intent newIntent = new Intent();
        joinValues.putAll(mNameValues);
        newIntent.putExtra(StructuredName.CONTENT_ITEM_TYPE, joinValues);

        if (DEBUG) Log.v(TAG, "result: " + joinValues);
        setResult(RESULT_OK, newIntent);
        finish();
    }

    /**
     * Ends the screen without a result intent, so the caller sees RESULT_CANCELED.
     */
    private void discard() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The layout is adjusted only when the window gains focus while in the smallest
        // multi-window mode.
        if (hasFocus) {
            if (null != mFrameLayout && ResourcesUtils.isInSmallestMultiWindowMode(this)) {
                mFrameLayout.adjustLayout();
            }
        }
    }

    /**
     * Fills in phonetic (hiragana) given and family names derived from the CJK names.
     * @param srcNameValues name values to read from and write the phonetic names into
     */
    private void processHanziToYomigana(ContentValues srcNameValues) {

        // True only when a given name exists and its phonetic reading is still empty, so an
        // existing reading is never overwritten.
        boolean needToConvertGivenName = TextUtils.isEmpty(srcNameValues.getAsString(StructuredName.GIVEN_NAME)) ? false :
                                         TextUtils.isEmpty(srcNameValues.getAsString(StructuredName.PHONETIC_GIVEN_NAME));

        boolean needToConvertFamiltName = TextUtils.isEmpty(srcNameValues.getAsString(StructuredName.FAMILY_NAME))
                                          && TextUtils.isEmpty(srcNameValues.getAsString(StructuredName.PHONETIC_FAMILY_NAME));

        ContentResolver resolver = getContentResolver();

        if (needToConvertGivenName) {
            String originalGN =  srcNameValues.getAsString(StructuredName.GIVEN_NAME);
            String resultGN = null;

            // Only names containing CJK characters are mapped. The first candidate returned
            // becomes the phonetic given name, and an empty result leaves the values unchanged.
            if (ContactsUtility.isContainCJKWord(originalGN)) {
                ArrayList<String> resultGNList = YomisToHirasUtils.mapYiomisToHiras(resolver,originalGN);
                if (resultGNList.size() > 0 ) {
                    resultGN = resultGNList.get(0);
                }
            }

            if (!TextUtils.isEmpty(resultGN)) {
                srcNameValues.put(StructuredName.PHONETIC_GIVEN_NAME, resultGN);
            }
        }

        if (needToConvertFamiltName) {
            String originalFN =  srcNameValues.getAsString(StructuredName.FAMILY_NAME);
            String resultFN = null;

            if (ContactsUtility.isContainCJKWord(originalFN)) {
                ArrayList<String> resultFNList = YomisToHirasUtils.mapYiomisToHiras(resolver,originalFN);
                if (resultFNList != null && resultFNList.size() > 0) {
                    resultFN = resultFNList.get(0);
                }
            }

            if (!TextUtils.isEmpty(resultFN)) {
                srcNameValues.put(StructuredName.PHONETIC_FAMILY_NAME, resultFN);
            }
        }
    }

    /**
     * Per-editor watcher used when the yomigana feature is on. Both references are weak, so a
     * watcher left on a view keeps neither the activity nor the editor alive. Like
     * ActionTextWatcher, it enables the save button after the first change to a business contact
     * name.
     */
    private static class EditViewActionTextWatcher implements TextWatcher {
        CharSequence mPreviousString;
        CharSequence mCurrentString;
        WeakReference<EditStructuredNameActivity> activityRef;
        WeakReference<EditText> editRef;

        /**
         * Filled from the constructor argument, which registerEditTextActionTextWatcher always
         * passes as null.
         */
        public String targetTag = null;

        public EditViewActionTextWatcher(EditStructuredNameActivity activity, EditText edit,String tag)
        {
            activityRef = new WeakReference<EditStructuredNameActivity>(activity);
            editRef = new WeakReference<EditText>(edit);

            targetTag = tag;
        }

        @Override
        public void afterTextChanged(Editable buffer) {
            EditStructuredNameActivity activity = activityRef.get();
            // Does nothing once the activity is gone or finishing. Otherwise every editor is
            // synced back into mNameValues.
            if (null != activity && !activity.isFinishing()) {
                mCurrentString = buffer.toString();
                if (!mCurrentString.equals(mPreviousString)) {
                    activity.actionNameData();
                    if (activity.mIsBusinessContactName && null != activity.mSaveButton) {
                        activity.mSaveButton.setEnabled(true);
                    }
                }
            }

            EditText edit = editRef.get();
            if (null != activity && !activity.isFinishing() && null != edit) {
                boolean isNameText = edit == activity.mFamilyEdit || edit == activity.mGivenEdit;
                if(isNameText) {
                    EditText targetEditText = null;

                    if (edit == activity.mFamilyEdit) {
                        targetEditText = activity.mPhoneticFamilyEdit;
                    } else if (edit == activity.mGivenEdit) {
                        targetEditText = activity.mPhoneticGivenEdit;
                    } else {
                        Log.e(TAG,"not correct field");
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence buffer, int start,
                int before, int after) {
            mPreviousString = buffer;
        }

        @Override
        public void onTextChanged(CharSequence buffer, int start, int before,
                int after) {
        }

    }

    /**
     * Shared watcher used when the yomigana feature is off. It holds only a weak reference, so a
     * watcher still attached to a view does not keep the activity alive.
     */
    private static class ActionTextWatcher implements TextWatcher {
        CharSequence mPreviousString;
        CharSequence mCurrentString;
        WeakReference<EditStructuredNameActivity> activityRef;

        public ActionTextWatcher(EditStructuredNameActivity activity)
        {
            activityRef = new WeakReference<EditStructuredNameActivity>(activity);
        }

        @Override
        public void afterTextChanged(Editable buffer) {
            EditStructuredNameActivity activity = activityRef.get();
            if (null != activity && !activity.isFinishing()) {
                mCurrentString = buffer.toString();
                if (!mCurrentString.equals(mPreviousString)) {
                    activity.actionNameData();
                    // A business contact name starts with saving disabled, and the first change
                    // that reaches this point turns it on.
                    if (activity.mIsBusinessContactName) {
                        if(null != activity.mSaveButton) {
                            activity.mSaveButton.setEnabled(true);
                        }
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence buffer, int start,
                int before, int after) {
            mPreviousString = buffer;
        }

        @Override
        public void onTextChanged(CharSequence buffer, int start, int before,
                int after) {
        }

    }

    /**
     * Registered only on the given and family name editors. It appends a reading sent by the input
     * method to the matching phonetic editor.
     */
    private class ContactsOnPrivateIMECommandListener implements ContactAutoCompleteTextView.onPrivateIMECommandListener {
        private String mNameType = null;
        private WeakReference<EditStructuredNameActivity> mActivityRef;

        public ContactsOnPrivateIMECommandListener(EditStructuredNameActivity activity, String nametype) {
            mNameType = nametype;
            if(null != activity) {
                mActivityRef = new WeakReference<EditStructuredNameActivity>(activity);
            }
        }

        @Override
        public void onPrivateIMECommand(String act, Bundle data) {
            if(null != mActivityRef) {
                EditStructuredNameActivity activity = mActivityRef.get();

                if (null != activity) {
                    // Only the command action matching this literal is handled. Every other IME
                    // command is ignored.
                    if (act.equals("jp.co.omronsoft.iwnnime.ml")) {
                        EditText targetEditText = null;
                        String currentString = "";

                        // mNameType picks the target field: GIVEN_NAME writes into the phonetic
                        // given editor and FAMILY_NAME into the phonetic family editor. Any other
                        // type leaves the target null and nothing happens.
                        if (StructuredName.GIVEN_NAME.equals(mNameType)) {
                            targetEditText = activity.mPhoneticGivenEdit;
                        } else if (StructuredName.FAMILY_NAME.equals(mNameType)) {
                            targetEditText = activity.mPhoneticFamilyEdit;
                        }

                        if (targetEditText != null) {
                            try {
                                // If the current text cannot be read, it falls back to "", and the
                                // reading alone is written.
                                currentString = targetEditText.getText().toString();
                            } catch (Exception e) {
                                //do nothing
                            }

                            // The reading arrives under the "yomi" key and is appended to what is
                            // already there, so current text "ab" and yomi "c" become "abc". A
                            // missing or empty reading leaves the field unchanged.
                            String phoneticName = data.getString("yomi");

                            if (null != phoneticName && !TextUtils.isEmpty(phoneticName)) {
                                targetEditText.setText(currentString + phoneticName);
                            }
                        }
                   }
                }
            }
        }
    }
}
