/*
 * Header of a contact editor that binds the first structured-name row and the first photo row of
 * an EntityDelta to a name field, a photo button, an edit-name icon and a rim button.
 * onFinishInflate must find the child views before setState runs. setState makes sure both kinds
 * exist, picks their entries, fills the UI, applies the SIM name-length limit and attaches a text
 * watcher. The watcher trims SIM names as they are typed, writes them back through onNameChanged
 * and records the new display name, which isDispalyNameChanged compares with the one updateNameUI
 * loaded. updateControl picks which child views show from mType and then fixes the name margins.
 */
package com.htc.contacts.ui.widget;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.htc.contacts.model.AccountType;
import com.htc.contacts.model.EntityDelta;
import com.htc.contacts.model.EntityModifier;
import com.htc.contacts.model.SIMAccount;
import com.htc.contacts.util.ContactPhotoUtils;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.NameUtility;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contactslib.util.PhotoUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAutoCompleteTextView;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.cc.widget.HtcRimButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HtcStructuredNamePhotoEditorView extends RelativeLayout {
    private static final String TAG = "HtcStructuredNamePhotoEditorView";

    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    /**
     * Static pixel margins that onFinishInflate reads from resources. They are shared by all
     * instances and stay zero until a view has inflated, so updateNameMargin sets zero margins if
     * it runs earlier.
     */
    private static int MARGIN_M = 0;
    private static int MARGIN_L = 0;

    /**
     * View modes stored by setType and applied by updateControl. TYPE_NO_DEFINE hides the whole
     * view, and any value not listed leaves visibility unchanged.
     */
    public final static int TYPE_NO_DEFINE = 0;

    public final static int TYPE_GENERIC = 1;

    public final static int TYPE_LINK = 2;

    public final static int TYPE_SIM = 3;

    private HtcIconButton mHtcIconButtonPhoto;

    private HtcAutoCompleteTextView mHtcAutoCompleteTextViewName;

    private HtcIconButton mHtcIconButtonEditStructruedName;

    private HtcRimButton mHtcRimButtonStructuredName;

    /**
     * mState and mSource are set together by setState. mSource decides the SIM handling in the
     * watcher, refixSIMName and onNameChanged.
     */
    private EntityDelta mState;

    private AccountType mSource;

    /**
     * A static nested class has no implicit outer reference. The view is held only weakly, so the
     * watcher attached to the name field does not keep a discarded editor alive, and
     * afterTextChanged does nothing once the view is gone.
     */
    private static class NameTextWatcher implements TextWatcher {
        WeakReference<HtcStructuredNamePhotoEditorView> viewRef;

        public NameTextWatcher(HtcStructuredNamePhotoEditorView v) {
            this.viewRef = new WeakReference<HtcStructuredNamePhotoEditorView>(v);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            HtcStructuredNamePhotoEditorView self = viewRef.get();
            if (self != null) {
                // Trimming needs both the static limit flag and this view's own SIM source.
                if (mIsNameTextLengthLimited && self.isSimSource()) {
                    int slotId = SIMAccount
                            .getSlotByAccountType(self.mSource.accountType);
                    int maxLength = ContactsUtils.getSIMMaxAlphaTagLength(slotId);
                    // A non-positive maxLength means no limit is known. The text is then left as
                    // typed and the structured name is not rewritten here.
                    if (maxLength > 0) {
                        // Trimming edits the Editable in place, which may fire this watcher again.
                        // The trimmed text is then stored through onNameChanged, and for a SIM
                        // source that makes it both the given name and the display name and clears
                        // the family name.
                        ContactsUtils.trimSIMCharEditable(s, maxLength);
                        self.onNameChanged(null, null, s.toString());
                    }
                }
                // This runs for every source, so isDispalyNameChanged can compare the latest typed
                // text with the loaded name.
                self.setNewDisplayName(s.toString());
            }
        }
    }

    /**
     * Created once per view in setState and reused on later calls.
     */
    private TextWatcher mNameTextWatcher;

    /**
     * Static, so it is shared by every instance. It holds the result of the most recent setState
     * on any view and is read by every instance's watcher.
     */
    private static boolean mIsNameTextLengthLimited = false;

    /**
     * First StructuredName row of mState. setState clears it and buildData picks it again; while
     * it is null the name methods do nothing.
     */
    protected EntityDelta.ValuesDelta mStructuredNameEntry;

    /**
     * Last family and given names passed to onNameChanged. For non-SIM sources both fields are
     * written back from these.
     */
    private String mFamilyName;

    private String mGivenName;

    /**
     * First Photo row of mState, or null when the state has none.
     */
    protected EntityDelta.ValuesDelta mPhotoEntry;

    /**
     * True once a decoded or supplied bitmap is shown in the photo button; resetDefault clears it.
     */
    private boolean mHasSetPhoto;

    private int mType;

    /**
     * Full bitmap last shown. This view owns it and recycles it when it is replaced or reset.
     */
    private Bitmap mBitmap;

    private Context mContext;

    /**
     * Edge in pixels of the square photo images, read in onFinishInflate.
     */
    private int mDisplayPhotoSize;

    /**
     * mOldDisplayName is the name loaded by updateNameUI and mNewDisplayName is the one last
     * typed. isDispalyNameChanged compares the two.
     */
    private String mOldDisplayName;
    private String mNewDisplayName;


    public HtcStructuredNamePhotoEditorView(Context context) {
        super(context);
        mContext = context;
    }

    public HtcStructuredNamePhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public HtcAutoCompleteTextView getNameView() {
        return mHtcAutoCompleteTextViewName;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * Call this after onFinishInflate and after setType, because the child buttons are used
     * without null checks. The talkback texts and the edit icon are reset on every call, whatever
     * the type.
     */
    public void updateControl() {
        mHtcIconButtonPhoto.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_contact_photo));
        mHtcIconButtonEditStructruedName.setIconResource(ResourcesUtils.ActionIcon.getActionEditIcon());
        mHtcIconButtonEditStructruedName.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_edit_name));
        if(TYPE_GENERIC == mType)
        {
            mHtcIconButtonPhoto.setVisibility(View.VISIBLE);
            mHtcAutoCompleteTextViewName.setVisibility(View.VISIBLE);
            // Set EditStructruedNameButton Visible by default
            mHtcIconButtonEditStructruedName.setVisibility(View.VISIBLE);
            mHtcRimButtonStructuredName.setVisibility(View.GONE);
        }
        else if(TYPE_LINK == mType)
        {
            mHtcIconButtonPhoto.setVisibility(View.VISIBLE);
            mHtcAutoCompleteTextViewName.setVisibility(View.GONE);
            mHtcIconButtonEditStructruedName.setVisibility(View.GONE);
            mHtcRimButtonStructuredName.setVisibility(View.VISIBLE);
        }
        else if(TYPE_SIM == mType)
        {
            mHtcIconButtonPhoto.setVisibility(View.GONE);
            mHtcAutoCompleteTextViewName.setVisibility(View.VISIBLE);
            mHtcIconButtonEditStructruedName.setVisibility(View.GONE);
            mHtcRimButtonStructuredName.setVisibility(View.GONE);
        }
        else if(TYPE_NO_DEFINE == mType)
        {
            Log.w(TAG,"setupNamePhoto TYPE_NO_DEFINE");
            // Only this layout is hidden; the children keep whatever visibility an earlier type
            // gave them.
            setVisibility(View.GONE);
        }
        // The margins depend on the visibilities just set, so this has to run last.
        updateNameMargin();
    }

    /**
     * Works only when the name field's params are RelativeLayout params. TYPE_LINK and
     * TYPE_NO_DEFINE leave the margins as they were. Example: TYPE_GENERIC with the photo shown
     * and the edit icon gone gives start MARGIN_M and end MARGIN_L.
     */
    public void updateNameMargin() {
        ViewGroup.LayoutParams lp = mHtcAutoCompleteTextViewName.getLayoutParams();
        RelativeLayout.LayoutParams rllp = null;
        if (lp instanceof RelativeLayout.LayoutParams) {
            rllp = (RelativeLayout.LayoutParams) lp;
        }
        if (rllp != null) {
            if (TYPE_GENERIC == mType) {
                rllp.setMarginStart(mHtcIconButtonPhoto.getVisibility() == View.VISIBLE ? MARGIN_M
                        : MARGIN_L);
                rllp.setMarginEnd(mHtcIconButtonEditStructruedName.getVisibility() == View.VISIBLE ? MARGIN_M
                        : MARGIN_L);
            } else if (TYPE_SIM == mType) {
                rllp.setMarginStart(MARGIN_L);
                rllp.setMarginEnd(MARGIN_L);
            }
            // Setting the params again makes the field lay out with the changed margins.
            mHtcAutoCompleteTextViewName.setLayoutParams(rllp);
        }
    }

    public void setPhotoOnClickListener(View.OnClickListener listner) {
        mHtcIconButtonPhoto.setOnClickListener(listner);
    }

    public void setPhotoVisibility(int visibility) {
        mHtcIconButtonPhoto.setVisibility(visibility);
    }

    public void setEditStructruedNameOnClickListener(View.OnClickListener listner){
        mHtcIconButtonEditStructruedName.setOnClickListener(listner);
    }

    public void setStructruedNameClickListener(View.OnClickListener listner) {
        mHtcRimButtonStructuredName.setOnClickListener(listner);
    }

    /**
     * Both entries are cleared first, so buildData picks them again from the new state instead of
     * keeping rows from a previous state. ensureKindExists is called for both kinds before
     * rebuilding.
     */
    public void setState(EntityDelta state, AccountType source) {
        mState = state;
        mSource = source;
        mPhotoEntry = null;
        mStructuredNameEntry = null;
        EntityModifier.ensureKindExists(state, source, StructuredName.CONTENT_ITEM_TYPE);
        EntityModifier.ensureKindExists(state, source, Photo.CONTENT_ITEM_TYPE);
        rebuildFromState();

        mIsNameTextLengthLimited = false;
        boolean isSim = false;
        // A null source or null account type leaves the name unlimited.
        if (source != null) {
            isSim = SIMAccount.isSIMContactAccountType(source.accountType);
        }
        mIsNameTextLengthLimited = source != null
                && source.accountType != null
                && isSim;

        if (mIsNameTextLengthLimited) {
            int slotId = SIMAccount.getSlotByAccountType(source.accountType);
            // Existing text is cut and the length restraint installed before the watcher is
            // attached.
            limitNameTextLength(ContactsUtils.getSIMMaxAlphaTagLength(slotId));
        } else {
            unLimitNameTextLength();
        }

        if (mNameTextWatcher == null) {
            mNameTextWatcher = new NameTextWatcher(this);
        }
        // refixSIMName runs before the watcher is added here, so its setText skips the watcher's
        // trimming and display-name tracking.
        refixSIMName();
        if (mHtcAutoCompleteTextViewName != null) {
            mHtcAutoCompleteTextViewName.addTextChangedListener(mNameTextWatcher);
        }
    }

    private void rebuildFromState() {
        buildData();
    }

    /**
     * The null checks only fill an empty slot, so entries already chosen are kept. With no photo
     * row the button falls back to the camera icon. updateNameUI also puts the loaded name into
     * the field.
     */
    private void buildData() {
        if (mState != null) {
            // structured name
            ArrayList<EntityDelta.ValuesDelta> array = mState
                    .getMimeEntries(StructuredName.CONTENT_ITEM_TYPE);
            if (mStructuredNameEntry == null && array != null && array.size() > 0) {
                mStructuredNameEntry = array.get(0);
            }
            // photo
            array = mState.getMimeEntries(Photo.CONTENT_ITEM_TYPE);
            if (mPhotoEntry == null) {
                if (array != null && array.size() > 0) {
                    // normal case
                    mPhotoEntry = array.get(0);
                }
                else
                {
                    // no photo entry: show the default icon
                    resetDefault();
                }
            }
            // data binding
            if (mStructuredNameEntry != null) {
                updateNameUI();
            }
            if (mPhotoEntry != null) {
                loadPhotoEntry();
            }
        }
    }

    /**
     * Shows the camera icon, clears the photo flag and recycles the held bitmap. Calling it again
     * is harmless because a null or recycled bitmap is skipped.
     */
    protected void resetDefault() 
    {
        if (mHtcIconButtonPhoto != null) {
            mHtcIconButtonPhoto.setIconResource(ResourcesUtils.ActionIcon.getActionCameraIcon());
        }
        mHasSetPhoto = false;
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = null;
    }

    public boolean hasSetPhoto() {
        return mHasSetPhoto;
    }

    /**
     * Finds the child views by id and reads the dimensions that setState, updateControl and the
     * photo methods rely on. The margins are written into static fields, so every instance gets
     * the latest values.
     */
    @Override
    protected void onFinishInflate() {
        MARGIN_M = (int) getResources()
                .getDimension(R.dimen.margin_m);
        MARGIN_L = (int) getResources()
                .getDimension(R.dimen.margin_l);
        mHtcIconButtonPhoto = (HtcIconButton) findViewById(R.id.photo);
        mHtcAutoCompleteTextViewName = (HtcAutoCompleteTextView) findViewById(R.id.name);
        mHtcIconButtonEditStructruedName = (HtcIconButton)findViewById(R.id.edit_structured_name);
        mHtcRimButtonStructuredName = (HtcRimButton) findViewById(R.id.structured_name);

        if (mHtcAutoCompleteTextViewName != null) {
            mHtcAutoCompleteTextViewName.setHint(R.string.nn_name);
        }
        mDisplayPhotoSize = getResources()
                .getDimensionPixelSize(R.dimen.ab_photoframe_size);
    }

    /**
     * Decodes the PHOTO bytes. Missing or undecodable data falls back to resetDefault. The button
     * shows a centre-cropped square copy mDisplayPhotoSize wide, while the full decoded bitmap is
     * kept in mBitmap.
     */
    private void loadPhotoEntry() {
        if (mPhotoEntry != null) {
            byte[] photoBytes = mPhotoEntry.getAsByteArray(Photo.PHOTO);
            if (photoBytes != null) {
                Bitmap photo = BitmapFactory.decodeByteArray(
                        photoBytes, 0, photoBytes.length);
                if (photo != null) {
                    mHtcIconButtonPhoto.setIconDrawable(new BitmapDrawable(
                            mContext.getResources(),
                            PhotoUtils.getScaledCenterCropBitmap(photo, mDisplayPhotoSize,
                                    mDisplayPhotoSize, true)));
                    mHasSetPhoto = true;
                    // The previous bitmap is recycled before the new one is stored, so exactly one
                    // full bitmap is held at a time.
                    if (mBitmap != null && !mBitmap.isRecycled()) {
                        mBitmap.recycle();
                    }
                    mBitmap = photo;
                } else {
                    Log.w(TAG,
                            "Cannot decode photo data, phot data size: "
                                    + photoBytes.length);
                    resetDefault();
                }
            }
            else
            {
                resetDefault();
            }
        }
    }

    /**
     * Helper method to check if this editor is connected to a SIM account.
     */
    public boolean isSimSource() {
        return mSource != null && SIMAccount.isSIMContactAccountType(mSource.accountType);
    }

    /**
     * The outer test fails only when there is no name entry but the field exists. Together with
     * the inner test, work happens only for a SIM source that has a name entry. The stored display
     * name is passed through trimSIMCharSequence with the slot's limit, written back as
     * DISPLAY_NAME and shown in the field.
     */
    private void refixSIMName() {
        if (mStructuredNameEntry != null || mHtcAutoCompleteTextViewName == null) {
            if (isSimSource() && mStructuredNameEntry != null) {
                String displayname = mStructuredNameEntry
                        .getAsString(StructuredName.DISPLAY_NAME);
                // isEmpty also covers null. An empty name leaves both the entry and the field
                // untouched.
                if (displayname == null || TextUtils.isEmpty(displayname)) {
                    return;
                }
                int slotId = SIMAccount.getSlotByAccountType(mSource.accountType);
                CharSequence charSeq = ContactsUtils.trimSIMCharSequence(displayname,
                        ContactsUtils.getSIMMaxAlphaTagLength(slotId));
                if (charSeq != null) {
                    mStructuredNameEntry.put(StructuredName.DISPLAY_NAME,
                            charSeq.toString());
                    if (mHtcAutoCompleteTextViewName != null) {
                        mHtcAutoCompleteTextViewName.setText(charSeq);
                    }
                }
            }
        }
    }

    /**
     * Cuts the existing text to its first length characters and then restrains further input.
     * Example: a limit of 10 and 14 characters of text keeps characters 0 to 9. A limit of 0 or
     * less does nothing at all, and setText runs even when nothing was cut.
     */
    private void limitNameTextLength(int length) {
        if (length > 0 && mHtcAutoCompleteTextViewName != null) {
            Editable editable = mHtcAutoCompleteTextViewName.getText();
            if (editable != null) {
                int len = editable.length();
                String data = editable.toString();
                if (len > length) {
                    data = data.substring(0, length);
                }
                mHtcAutoCompleteTextViewName.setText(data);
            }
            ContactsUtils.restrainTextViewLength(mHtcAutoCompleteTextViewName, length);
        }
    }

    private void unLimitNameTextLength() {
        if (mHtcAutoCompleteTextViewName != null) {
            ContactsUtils.unRestrainTextViewLength(mHtcAutoCompleteTextViewName);
        }
    }

    /**
     * Called from the watcher with given and family null and the typed text as the display name.
     * mSource must be set, because its account type is read without a null check. Example: a SIM
     * source and the text "Ann" end with GIVEN_NAME "Ann", FAMILY_NAME "" and DISPLAY_NAME "Ann".
     */
    private void onNameChanged(String givename, String familyname, String displayname) {
        if (mStructuredNameEntry != null) {
            if (givename != null) {
                mGivenName = givename;
                mStructuredNameEntry.put(StructuredName.GIVEN_NAME, givename);
            } else {
                if (displayname != null) {
                    String local = mStructuredNameEntry.getAsString(StructuredName.GIVEN_NAME);
                    String localfamily = mStructuredNameEntry
                            .getAsString(StructuredName.FAMILY_NAME);
                    // The display name becomes the given name only when the entry has no given or
                    // family name and no family name was passed in.
                    if (TextUtils.isEmpty(local) && TextUtils.isEmpty(localfamily)
                            && TextUtils.isEmpty(familyname)) {
                        mGivenName = displayname;
                        mStructuredNameEntry.put(StructuredName.GIVEN_NAME, displayname);
                    }
                }
            }
            if (familyname != null) {
                mFamilyName = familyname;
                mStructuredNameEntry.put(StructuredName.FAMILY_NAME, familyname);
            }
            if (SIMAccount.isSIMContactAccountType(mSource.accountType) && displayname != null) {
                // SIM contacts keep the whole name as given name and display name
                mGivenName = displayname;
                mStructuredNameEntry.put(StructuredName.GIVEN_NAME, mGivenName);
                mStructuredNameEntry.put(StructuredName.FAMILY_NAME, "");
                mStructuredNameEntry.put(StructuredName.DISPLAY_NAME, mGivenName);
            } else {
                if (mFamilyName != null) {
                    mStructuredNameEntry
                            .put(StructuredName.GIVEN_NAME, mGivenName);
                }
                if (mGivenName != null) {
                    mStructuredNameEntry.put(StructuredName.FAMILY_NAME, mFamilyName);
                }
            }
        }
    }

    /**
     * Writes the entry's current given and family values back onto it and skips null values.
     */
    public void resetDisplayName() {
        if (mStructuredNameEntry != null) {
            String given = mStructuredNameEntry.getAsString(StructuredName.GIVEN_NAME);
            String family = mStructuredNameEntry.getAsString(StructuredName.FAMILY_NAME);
            if (given != null) {
                mStructuredNameEntry.put(StructuredName.GIVEN_NAME, given);
            }
            if (family != null) {
                mStructuredNameEntry.put(StructuredName.FAMILY_NAME, family);
            }

        }
    }

    /**
     * True only when at least one side is non-empty and the two differ, so null and empty count as
     * the same. Example: old "Ann" and new "" give true, while old null and new "" give false.
     */
    public boolean isDispalyNameChanged()
    {
        if ((!TextUtils.isEmpty(mNewDisplayName) || !TextUtils.isEmpty(mOldDisplayName))
                && !TextUtils.equals(mNewDisplayName, mOldDisplayName)) {
            return true;
        }
        return false;
    }

    public String getNewDisplayName() {
        return mNewDisplayName;
    }

    private void setNewDisplayName(final String newDisplayName) {
        mNewDisplayName = newDisplayName;
    }

    /**
     * When only DISPLAY_NAME is present, it is split into prefix, given, middle, family and
     * suffix, and those go into the entry's after values. Otherwise the parts are joined into a
     * display name. Either result becomes both the old and the new display name and is then shown
     * in the field. If joinNames returns null, the previous names stay.
     */
    public void updateNameUI() {
        if (mStructuredNameEntry != null) {
            ContentValues names = getNameDataContentValues();
            if (NameUtility.onlyDisplayNameExist(names)) {
                // it only have DISPLAY_NAME
                if (DEBUG)
                    Log.i(TAG, "updateNameUI onlyDisplayNameExist");
                mNewDisplayName
                        = mOldDisplayName
                        = names.getAsString(StructuredName.DISPLAY_NAME);
                ContentValues insertedName = NameUtility.splitToFullName(mContext.getContentResolver(),
                        mNewDisplayName);
                ContentValues after = mStructuredNameEntry.getAfter();
                after.put(StructuredName.PREFIX, insertedName.getAsString(StructuredName.PREFIX));
                after.put(StructuredName.SUFFIX, insertedName.getAsString(StructuredName.SUFFIX));
                after.put(StructuredName.GIVEN_NAME, insertedName.getAsString(StructuredName.GIVEN_NAME));
                after.put(StructuredName.MIDDLE_NAME, insertedName.getAsString(StructuredName.MIDDLE_NAME));
                after.put(StructuredName.FAMILY_NAME, insertedName.getAsString(StructuredName.FAMILY_NAME));
            } else {
                ContentValues joinNames = NameUtility.joinNames(mContext.getContentResolver(),
                        names);
                if (joinNames != null) {
                    mNewDisplayName
                            = mOldDisplayName
                            = joinNames.getAsString(StructuredName.DISPLAY_NAME);
                }
            }
            if (mHtcAutoCompleteTextViewName != null) {
                // Once the watcher is attached, this setText also updates mNewDisplayName through
                // it.
                mHtcAutoCompleteTextViewName.setText(mOldDisplayName);
            }
        }
    }

    /**
     * Copies the nine name and phonetic columns from newNames. A key that newNames lacks is
     * written as null, and FULL_NAME_STYLE is not copied. Does nothing when there is no name
     * entry.
     */
    public void setNameDataByContentValues(ContentValues newNames) {
        if (mStructuredNameEntry != null) {
            mStructuredNameEntry.put(StructuredName.DISPLAY_NAME,
                    newNames.getAsString(StructuredName.DISPLAY_NAME));
            mStructuredNameEntry.put(StructuredName.PREFIX,
                    newNames.getAsString(StructuredName.PREFIX));
            mStructuredNameEntry.put(StructuredName.SUFFIX,
                    newNames.getAsString(StructuredName.SUFFIX));
            mStructuredNameEntry.put(StructuredName.GIVEN_NAME,
                    newNames.getAsString(StructuredName.GIVEN_NAME));
            mStructuredNameEntry.put(StructuredName.MIDDLE_NAME,
                    newNames.getAsString(StructuredName.MIDDLE_NAME));
            mStructuredNameEntry.put(StructuredName.FAMILY_NAME,
                    newNames.getAsString(StructuredName.FAMILY_NAME));
            mStructuredNameEntry.put(StructuredName.PHONETIC_GIVEN_NAME,
                    newNames.getAsString(StructuredName.PHONETIC_GIVEN_NAME));
            mStructuredNameEntry.put(StructuredName.PHONETIC_MIDDLE_NAME,
                    newNames.getAsString(StructuredName.PHONETIC_MIDDLE_NAME));
            mStructuredNameEntry.put(StructuredName.PHONETIC_FAMILY_NAME,
                    newNames.getAsString(StructuredName.PHONETIC_FAMILY_NAME));
        }
    }

    /**
     * Returns a new ContentValues on each call, empty when there is no name entry. For an existing
     * entry FULL_NAME_STYLE is always present and falls back to the integer 0 when the stored
     * style is empty.
     */
    public ContentValues getNameDataContentValues() {
        ContentValues names;
        if (mStructuredNameEntry == null) {
            names = new ContentValues();
        } else {
            names = new ContentValues();
            names.put(StructuredName.DISPLAY_NAME,
                    mStructuredNameEntry.getAsString(StructuredName.DISPLAY_NAME));
            names.put(StructuredName.PREFIX,
                    mStructuredNameEntry.getAsString(StructuredName.PREFIX));
            names.put(StructuredName.SUFFIX,
                    mStructuredNameEntry.getAsString(StructuredName.SUFFIX));
            names.put(StructuredName.GIVEN_NAME,
                    mStructuredNameEntry.getAsString(StructuredName.GIVEN_NAME));
            names.put(StructuredName.MIDDLE_NAME,
                    mStructuredNameEntry.getAsString(StructuredName.MIDDLE_NAME));
            names.put(StructuredName.FAMILY_NAME,
                    mStructuredNameEntry.getAsString(StructuredName.FAMILY_NAME));
            names.put(StructuredName.PHONETIC_GIVEN_NAME,
                    mStructuredNameEntry.getAsString(StructuredName.PHONETIC_GIVEN_NAME));
            names.put(StructuredName.PHONETIC_MIDDLE_NAME,
                    mStructuredNameEntry.getAsString(StructuredName.PHONETIC_MIDDLE_NAME));
            names.put(StructuredName.PHONETIC_FAMILY_NAME,
                    mStructuredNameEntry.getAsString(StructuredName.PHONETIC_FAMILY_NAME));
            String nameStyle = mStructuredNameEntry
                    .getAsString(StructuredName.FULL_NAME_STYLE);
            if (!TextUtils.isEmpty(nameStyle)) {
                names.put(StructuredName.FULL_NAME_STYLE, nameStyle);
            } else {
                names.put(StructuredName.FULL_NAME_STYLE, Integer.valueOf(0));
            }
        }
        return names;
    }

    /**
     * Removes the click listener, installs the shared TextKeyListener, sets the fixed input type
     * and keeps the field focusable in touch mode. setInputType comes after setKeyListener
     * because setting a key listener also resets the field's input type from that listener.
     */
    public void disableExchangeNameEditor() {
        if (mHtcAutoCompleteTextViewName != null) {
            mHtcAutoCompleteTextViewName.setOnClickListener(null);
            mHtcAutoCompleteTextViewName.setKeyListener(TextKeyListener
                    .getInstance());
            mHtcAutoCompleteTextViewName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER
                    | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            mHtcAutoCompleteTextViewName.setFocusableInTouchMode(true);
        }
    }

    public void setPhotoIconResource(int resId) {
        if (mHtcIconButtonPhoto != null) {
            mHtcIconButtonPhoto.setIconResource(resId);
        }
    }

    /**
     * Does nothing without a photo entry. Null clears the PHOTO bytes, puts 0 into data7 and goes
     * back to the camera icon. A bitmap goes through ContactPhotoUtils.getCompressedPicture with
     * 100 into PHOTO, data7 becomes 0, data9 is cleared and a scaled copy is shown. The caller's
     * bitmap then belongs to this view and is recycled on the next replace or reset, so callers
     * must not keep using it.
     */
    public void setPhotoBitmap(Bitmap photo) {
        if (mPhotoEntry != null) {
            if (photo == null) {
                mPhotoEntry.put(Photo.PHOTO, (byte[]) null);
                mPhotoEntry.put("data7", 0L);
                resetDefault();
            } else {
                byte[] pbyte = ContactPhotoUtils.getCompressedPicture(photo, 100);
                mPhotoEntry.put(Photo.PHOTO, pbyte);
                mPhotoEntry.put("data7", 0L);
                mPhotoEntry.put("data9", (String) null);
                mHtcIconButtonPhoto.setIconDrawable(new BitmapDrawable(mContext
                        .getResources(),
                        PhotoUtils.getScaledCenterCropBitmap(photo, mDisplayPhotoSize,
                                mDisplayPhotoSize, true)));
                mHasSetPhoto = true;
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    mBitmap.recycle();
                }
                mBitmap = photo;
            }
        }
    }

    /**
     * Sets the rim button's text, which is what TYPE_LINK mode shows in place of the name field.
     */
    public void setLinkTitleName(String name, boolean editable) {
        mHtcRimButtonStructuredName.setText(name);
    }

    /**
     * A non-null bitmap is shown centre-cropped at the photo size. For null, TYPE_GENERIC gets the
     * camera icon, and TYPE_LINK gets the default avatar scaled to a square, but only when it is a
     * BitmapDrawable and the size is known. Unlike setPhotoBitmap, this leaves the photo entry,
     * mBitmap and mHasSetPhoto alone.
     */
    public void setLinkTitlePhoto(Bitmap bp, boolean editable) {
        if (bp != null) {
            mHtcIconButtonPhoto.setIconDrawable(
                    new BitmapDrawable(mContext.getResources(),
                    PhotoUtils.getScaledCenterCropBitmap(
                            bp, mDisplayPhotoSize, mDisplayPhotoSize, true)));
        } else {
            if (TYPE_GENERIC == mType) {
                mHtcIconButtonPhoto.setIconResource(ResourcesUtils.ActionIcon
                        .getActionCameraIcon());
            } else if (TYPE_LINK == mType) {
                Drawable avatar = ResourcesUtils.DefaultIcon.getContactAvatar();
                if (avatar != null && avatar != null
                        && avatar instanceof BitmapDrawable
                        && mDisplayPhotoSize > 0) {
                    BitmapDrawable bd = ((BitmapDrawable) avatar);

                    Bitmap b = Bitmap.createScaledBitmap(bd.getBitmap(),
                            mDisplayPhotoSize, mDisplayPhotoSize, false);
                    mHtcIconButtonPhoto.setIconDrawable(new BitmapDrawable(
                            mContext.getResources(), b));
                }
            }
        }
    }
}
