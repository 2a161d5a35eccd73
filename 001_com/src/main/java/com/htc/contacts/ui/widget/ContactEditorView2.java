/*
 * Builds a contact editor that sorts contact data by kind (phone, email, SIP, relationship, group
 * membership, event, IM, postal, organization, note, nickname, website) into fixed containers.
 * Each container holds KindSectionViews created for the visible raw contacts whose accounts define
 * that kind. setState rebuilds the sections from an EntityDeltaList and an AccountTypeManager. The
 * sections report edits back through onUpdate, which enables or disables the per-kind add buttons,
 * hides emptied containers and refreshes the "add another field" row. Add buttons and the field
 * picker go through the addX methods to inserNewEmpty, which pairs container children with state
 * entries by order and first asks for an account when there are several raw contacts. Group text
 * comes from GroupEditorItemDisplay, which fills a lock-guarded title cache, possibly on a worker
 * thread; setState must succeed before onUpdate, the add actions or the dialogs run, since they
 * read mState and mSources.
 */
package com.htc.contacts.ui.widget;

import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.contacts.BackgroundWorkerHandler;
import com.htc.contacts.model.AccountType;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.DataKind;
import com.htc.contacts.model.EntityDelta;
import com.htc.contacts.model.EntityDelta.ValuesDelta;
import com.htc.contacts.model.EntityDeltaList;
import com.htc.contacts.model.EntityModifier;
import com.htc.contacts.model.KindSectionViewUpdate;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.HtcListItem2LineTextIcon;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contacts.widget.HtcListItemUtil;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcAutoCompleteTextView;
import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListItemSeparator;
import com.htc.lib1.phonecontacts.HEPOnly.GroupUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContactEditorView2 extends RelativeLayout implements KindSectionViewUpdate {

    private static final int INNER_QUERY = 0xFF01;
    /**
     * Keys of the per-account row maps in mAccountData. The account picker dialogs show the value
     * under "type" (the account's display label) as a row's primary text and the value under
     * "name" (the raw contact's display name) as its secondary text.
     */
    private static final String AccountDataMapKey_Type = "type";
    private static final String AccountDataMapKey_Name = "name";
    protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    private static String TAG = "ContactEditorView2";

    private ViewGroup mSecondary;

    private TextView mSecondaryHeader;

    /**
     * The "add another field" list item. setupViews gives it a primary text and hides its
     * secondary line.
     */
    HtcListItem2LineText mAddAnotherField;

    /**
     * Clickable wrapper around mAddAnotherField. Tapping anywhere in it opens the field picker
     * through addAnotherField.
     */
    ViewGroup mAddAnotherFieldLayout;

    /**
     * Layout that showHideAddMoreSerapator shows only while at least one field kind can still be
     * added. Its visibility also decides whether mMainDivider is shown.
     */
    ViewGroup mMoreLayout;

    private KindSectionView mRingtoneKindSectionView;

    private KindSectionView mGroupMemberKindSectionView;

    private LayoutInflater mInflater;

    private boolean mHasPhotoEditor = false;

    /**
     * Change-account row. enableChangeAccountItem creates it lazily and disableChangeAccountItem
     * drops it, so null means the row is neither shown nor listening for clicks.
     */
    private View mChangeAccountView;

    /**
     * Name-and-photo editor inflated by setupNamePhoto. Most delegate methods below dereference it
     * without a null check, so setupNamePhoto must run before them.
     */
    private HtcStructuredNamePhotoEditorView mNamePhotoView;

    /**
     * Raw-contact deltas from the last setState call that passed its guard. onUpdate, the addX
     * methods, inserNewEmpty and the dialogs read it and assume it is non-null.
     */
    private EntityDeltaList mState;
    
    /**
     * Maps each entity's account type and data set to the AccountType whose sorted data kinds
     * drive section creation, insert checks and account filtering.
     */
    private AccountTypeManager mSources;

    /**
     * Created on first need by GroupEditorItemDisplay and kept for later lookups. It holds this
     * view only through a weak reference.
     */
    private QueryHandler mQueryHandler;

    // account type + data name
    public HashMap<String, HashMap<String, EditorMonitor>> mSourceTypeEditorMonitorMap = new HashMap<String, HashMap<String, EditorMonitor>>();

    public HashMap<String, EditorMonitor> mEditorMonitorMap = new HashMap<String, EditorMonitor>();

    /**
     * Cache from group row id to group title. The group display code fills it from queried rows
     * and reads it under mGroupCacheLock. Nothing in this class clears it, so titles survive later
     * setState calls.
     */
    public HashMap<Long, String> mGroupTitleCacheMap = new HashMap<Long, String>();

    /**
     * Cache from group row id to the group's read-only flag, written together with the title. When
     * an id has no entry here, the display code uses -1 for the flag.
     */
    public HashMap<Long, Integer> mGroupIsReadOnlyCachMap = new HashMap<Long, Integer>();

    /**
     * Guards both group caches. The display string may be built on a background worker thread
     * while the UI thread reads the same maps.
     */
    private final Object mGroupCacheLock = new Object();

    private HashMap<String, KindSectionView> mKindViewMap = new HashMap<String, KindSectionView>();

    private ViewGroup mContainerContactType;
    /**
     * Holds the change-account row. It is optional in the layout and is never put in
     * mKindContainerList.
     */
    private KindSectionGroupContainerView mKindSectionContainerContactType;
    
    private ViewGroup mContainerNamePhoto;
    /**
     * Holds the name-and-photo editor. It is optional in the layout; when present it is the first
     * entry of mKindContainerList.
     */
    private KindSectionGroupContainerView mKindSectionContainerNamePhoto;
    
    private ViewGroup mContainerPhone;
    private KindSectionGroupContainerView mKindSectionContainerPhone;
    
    private HtcImageButton mIconButtonPhone;
    private ViewGroup mContainerEmail;
    private KindSectionGroupContainerView mKindSectionContainerEmail;
    private HtcImageButton mIconButtonEmail;
    
    private ViewGroup mContainerGroup;
    private KindSectionGroupContainerView mKindSectionContainerGroup;
    
    private ViewGroup mContainerEvent;
    private KindSectionGroupContainerView mKindSectionContainerEvent;
    private HtcImageButton mIconButtonEvent;

    private ViewGroup mContainerIm;
    private KindSectionGroupContainerView mKindSectionContainerIm;
    private HtcImageButton mIconButtonIm;

    private ViewGroup mContainerPostal;
    private KindSectionGroupContainerView mKindSectionContainerPostal;
    private HtcImageButton mIconButtonPostal;

    private ViewGroup mContainerOrganization;
    private KindSectionGroupContainerView mKindSectionContainerOrganization;
    private HtcImageButton mIconButtonOrganization;
    
    private ViewGroup mContainerNote;
    private KindSectionGroupContainerView mKindSectionContainerNote;
    private HtcImageButton mIconButtonNote;
    
    private ViewGroup mContainerNickname;
    private KindSectionGroupContainerView mKindSectionContainerNickname;
    private HtcImageButton mIconButtonNickname;
    
    private ViewGroup mContainerWebsite;
    private KindSectionGroupContainerView mKindSectionContainerWebsite;
    private HtcImageButton mIconButtonWebsite;

    private ViewGroup mContainerRelationship;
    private KindSectionGroupContainerView mKindSectionContainerRelationship;
    private HtcImageButton mIconButtonRelationship;

    private View mMainDivider;
    
    private ViewGroup mContainerSipAddress;
    private KindSectionGroupContainerView mKindSectionContainerSipAddress;
    private HtcImageButton mIconButtonSipAddress;
    
    /**
     * Containers that requestRequestLastInsertItem scans. setupViews adds them in this order:
     * name/photo (if present), phone, email, SIP, relationship, group, event, IM, postal,
     * organization, note, nickname, website. That order breaks ties between equal insert times.
     */
    private ArrayList<KindSectionGroupContainerView> mKindContainerList = new ArrayList<KindSectionGroupContainerView>();

    /**
     * One row per visible raw contact, in mState order, rebuilt by each setState. The account
     * dialogs display these rows, and their positions are mapped back to raw contacts by counting
     * visible entities in the same order.
     */
    private ArrayList<HashMap<String, String>> mAccountData = new ArrayList<HashMap<String, String>>();
    /**
     * Group-membership sections built by the latest setState. setGroupMemberAction and
     * setGroupMemberState reach only the views in this list.
     */
    private ArrayList<KindSectionView> mGroupMemberKindSectionViews = new ArrayList<KindSectionView>();
    
    /**
     * Heading above mMoreLayout, titled in setupViews.
     */
    HtcListItemSeparator mAddMoreSeparator;
    
    /**
     * Extra group entries per raw contact, indexed by the raw contact's position in mState, which
     * is the index setState gives to GroupEditorItemDisplay. Those entries are merged into the
     * group text.
     */
    private ArrayList<ArrayList<GroupStructure>> mListNewAddedGroup = new ArrayList<ArrayList<GroupStructure>>();

    /**
     * Holds the per-kind insert/support flag pairs, refreshed by showHideAddMoreSerapator, and the
     * reusable list that the field picker dialog is built from.
     */
    private ContactEditorViewFieldUiData mContactEditorViewFieldUiData = new ContactEditorViewFieldUiData();

    public ContactEditorView2(Context context) {
        super(context);
    }

    public ContactEditorView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs after the XML children are inflated, so the findViewById calls in setupViews can
     * resolve them. The inflater kept here is used later by setState, setupNamePhoto and
     * enableChangeAccountItem.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        setupViews();
    }
    /**
     * Looks up every section container and titles its separator. For each kind except group
     * membership it installs an add button that calls the matching addX method. Only the
     * contact-type and name/photo containers are null-checked; the others are dereferenced
     * directly, so the layout must contain them. The list is cleared first so that running this
     * again does not register containers twice.
     */
    private void setupViews() {

        if (DEBUG)
            Log.d(TAG, "setupViews");

        mKindContainerList.clear();

        // Contact type
        mContainerContactType = (ViewGroup) findViewById(R.id.sect_general_container_contact_type);
        if(null != mContainerContactType)
        {
            mKindSectionContainerContactType = (KindSectionGroupContainerView) mContainerContactType.findViewById(R.id.sect_general_contact_type);
            
            final HtcListItemSeparator mContainerContactTypeSeparator = (HtcListItemSeparator) mContainerContactType.findViewById(R.id.separator_info_contact_type);
            mContainerContactTypeSeparator.setText(0, getResources().getString(R.string.ContactEntryTypeLabel));
        }

        // Name photo
        mContainerNamePhoto = (ViewGroup) findViewById(R.id.sect_general_container_name_photo);
        if(null != mContainerNamePhoto)
        {
            HtcListItemSeparator mContainerNameSeparator = (HtcListItemSeparator) mContainerNamePhoto.findViewById(R.id.separator_info_name_photo);
            if (mContainerNameSeparator != null) {
                mContainerNameSeparator.setText(0, getResources().getString(R.string.nn_name));
            }
            mKindSectionContainerNamePhoto = (KindSectionGroupContainerView) mContainerNamePhoto.findViewById(R.id.sect_general_name_photo);
            if (mKindSectionContainerNamePhoto != null) {
                mKindContainerList.add(mKindSectionContainerNamePhoto);
            }
        }
        
        // Phone editor view
        mContainerPhone = (ViewGroup) findViewById(R.id.sect_general_container_phone);
        HtcListItemSeparator mContainerPhoneSeparator = (HtcListItemSeparator) mContainerPhone.findViewById(R.id.separator_info_phone);

        mContainerPhoneSeparator.setText(0, getResources().getString(R.string.nn_phone));
        // The add button is created in code and handed to the separator, which shows it beside the
        // title. onUpdate later enables or disables it according to whether any raw contact can
        // take another phone number.
        mIconButtonPhone = new HtcImageButton(getContext());
        mIconButtonPhone.setIconResource(ResourcesUtils.SpecificIcon.getSeparatorAddIcon());
        mIconButtonPhone.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_add_phone));
        View.OnClickListener oclPhone = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addPhone();
            }

        };
        mIconButtonPhone.setOnClickListener(oclPhone);
        mContainerPhoneSeparator.setImageButton(mIconButtonPhone);
        mKindSectionContainerPhone = (KindSectionGroupContainerView) mContainerPhone.findViewById(R.id.sect_general_phone);
        // Adding the container here makes it a candidate for refocusing in
        // requestRequestLastInsertItem, in this position of the tie-break order.
        mKindContainerList.add(mKindSectionContainerPhone);
        
        // Email editor view
        mContainerEmail = (ViewGroup) findViewById(R.id.sect_general_container_email);
        HtcListItemSeparator mContainerEmailSeparator = (HtcListItemSeparator) mContainerEmail.findViewById(R.id.separator_info_email);
        mContainerEmailSeparator.setText(0, getResources().getString(R.string.nn_email));
        mIconButtonEmail = new HtcImageButton(getContext());
        mIconButtonEmail.setIconResource(ResourcesUtils.SpecificIcon.getSeparatorAddIcon());
        mIconButtonEmail.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_add_email));
        View.OnClickListener oclEmail = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addEmail();
            }

        };
        mIconButtonEmail.setOnClickListener(oclEmail);
        mContainerEmailSeparator.setImageButton(mIconButtonEmail);
        mKindSectionContainerEmail = (KindSectionGroupContainerView) mContainerEmail.findViewById(R.id.sect_general_email);
        mKindContainerList.add(mKindSectionContainerEmail);

        // Sip address editor view
        mContainerSipAddress = (ViewGroup) findViewById(R.id.sect_general_container_sip);
        HtcListItemSeparator mContainerSipAddressSeparator = (HtcListItemSeparator) mContainerSipAddress.findViewById(R.id.separator_info_sip);
        mContainerSipAddressSeparator.setText(0, getResources().getString(R.string.label_sip_address));
        mIconButtonSipAddress = new HtcImageButton(getContext());
        mIconButtonSipAddress.setIconResource(ResourcesUtils.SpecificIcon.getSeparatorAddIcon());
        mIconButtonSipAddress.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_add_internet_call));
        View.OnClickListener oclSipAddress = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addSipAddress();
            }

        };
        mIconButtonSipAddress.setOnClickListener(oclSipAddress);
        mContainerSipAddressSeparator.setImageButton(mIconButtonSipAddress);
        mKindSectionContainerSipAddress = (KindSectionGroupContainerView) mContainerSipAddress.findViewById(R.id.sect_general_sip);
        mKindContainerList.add(mKindSectionContainerSipAddress);

        // Relationship editor view
        mContainerRelationship = (ViewGroup) findViewById(R.id.sect_general_container_relationship);
        HtcListItemSeparator mContainerRelationshipSeparator = (HtcListItemSeparator) mContainerRelationship.findViewById(R.id.separator_info_relationship);
        mContainerRelationshipSeparator.setText(0, getResources().getString(R.string.relationLabelsGroup));
        mIconButtonRelationship = new HtcImageButton(getContext());
        mIconButtonRelationship.setIconResource(ResourcesUtils.SpecificIcon.getSeparatorAddIcon());
        mIconButtonRelationship.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_add_relationship));
        View.OnClickListener oclRelationship = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addRelationship();
            }

        };
        mIconButtonRelationship.setOnClickListener(oclRelationship);
        mContainerRelationshipSeparator.setImageButton(mIconButtonRelationship);
        mKindSectionContainerRelationship = (KindSectionGroupContainerView) mContainerRelationship.findViewById(R.id.sect_general_relationship);
        mKindContainerList.add(mKindSectionContainerRelationship);

        // Group memgership view
        mContainerGroup = (ViewGroup) findViewById(R.id.sect_general_container_group);
        // Group membership gets only a title and no add button. Its sections are filled by
        // setState and driven through GroupEditorItemDisplay and setGroupMemberAction.
        HtcListItemSeparator mContainerGroupSeparator = (HtcListItemSeparator) mContainerGroup.findViewById(R.id.separator_info_group);
        mContainerGroupSeparator.setText(0, getResources().getString(R.string.nn_group));
        mKindSectionContainerGroup = (KindSectionGroupContainerView) mContainerGroup.findViewById(R.id.sect_general_group);
        mKindContainerList.add(mKindSectionContainerGroup);
        
        // Event editor view
        mContainerEvent = (ViewGroup) findViewById(R.id.sect_general_container_event);
        HtcListItemSeparator mContainerEventSeparator = (HtcListItemSeparator) mContainerEvent.findViewById(R.id.separator_info_event);
        mContainerEventSeparator.setText(0, getResources().getString(R.string.nn_events));
        mIconButtonEvent = new HtcImageButton(getContext());
        mIconButtonEvent.setIconResource(ResourcesUtils.SpecificIcon.getSeparatorAddIcon());
        mIconButtonEvent.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_add_event));
        View.OnClickListener oclEvent = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addEvent();
            }

        };
        mIconButtonEvent.setOnClickListener(oclEvent);
        mContainerEventSeparator.setImageButton(mIconButtonEvent);
        mKindSectionContainerEvent = (KindSectionGroupContainerView) mContainerEvent.findViewById(R.id.sect_general_event);
        mKindContainerList.add(mKindSectionContainerEvent);

        // IM editor view
        mContainerIm = (ViewGroup) findViewById(R.id.sect_general_container_im);
        HtcListItemSeparator mContainerImSeparator = (HtcListItemSeparator) mContainerIm.findViewById(R.id.separator_info_im);
        mContainerImSeparator.setText(0, getResources().getString(R.string.imLabelsGroup));
        mIconButtonIm = new HtcImageButton(getContext());
        mIconButtonIm.setIconResource(ResourcesUtils.SpecificIcon.getSeparatorAddIcon());
        mIconButtonIm.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_add_im));
        View.OnClickListener oclIm = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addIm();
            }

        };
        mIconButtonIm.setOnClickListener(oclIm);
        mContainerImSeparator.setImageButton(mIconButtonIm);
        mKindSectionContainerIm = (KindSectionGroupContainerView) mContainerIm.findViewById(R.id.sect_general_im);
        mKindContainerList.add(mKindSectionContainerIm);
        
        // Postal editor view
        mContainerPostal = (ViewGroup) findViewById(R.id.sect_general_container_postal);
        HtcListItemSeparator mContainerPostalSeparator = (HtcListItemSeparator) mContainerPostal.findViewById(R.id.separator_info_postal);
        mContainerPostalSeparator.setText(0, getResources().getString(R.string.postalLabelsGroup));
        mIconButtonPostal = new HtcImageButton(getContext());
        mIconButtonPostal.setIconResource(ResourcesUtils.SpecificIcon.getSeparatorAddIcon());
        mIconButtonPostal.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_add_postal_address));
        View.OnClickListener oclPostal = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addPostal();
            }

        };
        mIconButtonPostal.setOnClickListener(oclPostal);
        mContainerPostalSeparator.setImageButton(mIconButtonPostal);
        mKindSectionContainerPostal = (KindSectionGroupContainerView) mContainerPostal.findViewById(R.id.sect_general_postal);
        mKindContainerList.add(mKindSectionContainerPostal);

        // Organization editor view
        mContainerOrganization = (ViewGroup) findViewById(R.id.sect_general_container_organization);
        HtcListItemSeparator mContainerOrganizationSeparator = (HtcListItemSeparator) mContainerOrganization.findViewById(R.id.separator_info_organization);
        mContainerOrganizationSeparator.setText(0, getResources().getString(R.string.organizationLabelsGroup));
        mIconButtonOrganization = new HtcImageButton(getContext());
        mIconButtonOrganization.setIconResource(ResourcesUtils.SpecificIcon.getSeparatorAddIcon());
        mIconButtonOrganization.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_add_organization));
        View.OnClickListener oclOrganization = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addOrganization();
            }

        };
        mIconButtonOrganization.setOnClickListener(oclOrganization);
        mContainerOrganizationSeparator.setImageButton(mIconButtonOrganization);
        mKindSectionContainerOrganization = (KindSectionGroupContainerView) mContainerOrganization.findViewById(R.id.sect_general_organization);
        mKindContainerList.add(mKindSectionContainerOrganization);
        
        // Note editor view
        mContainerNote = (ViewGroup) findViewById(R.id.sect_general_container_note);
        HtcListItemSeparator mContainerNoteSeparator = (HtcListItemSeparator) mContainerNote.findViewById(R.id.separator_info_note);
        mContainerNoteSeparator.setText(0, getResources().getString(R.string.label_notes));
        mIconButtonNote = new HtcImageButton(getContext());
        mIconButtonNote.setIconResource(ResourcesUtils.SpecificIcon.getSeparatorAddIcon());
        mIconButtonNote.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_add_notes));
        View.OnClickListener oclNote = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addNote();
            }

        };
        mIconButtonNote.setOnClickListener(oclNote);
        mContainerNoteSeparator.setImageButton(mIconButtonNote);
        mKindSectionContainerNote = (KindSectionGroupContainerView) mContainerNote.findViewById(R.id.sect_general_note);
        mKindContainerList.add(mKindSectionContainerNote);
        
        // Nickname editor view
        mContainerNickname = (ViewGroup) findViewById(R.id.sect_general_container_nickname);
        HtcListItemSeparator mContainerNicknameSeparator = (HtcListItemSeparator) mContainerNickname.findViewById(R.id.separator_info_nickname);
        mContainerNicknameSeparator.setText(0, getResources().getString(R.string.nicknameLabelsGroup));
        mIconButtonNickname = new HtcImageButton(getContext());
        mIconButtonNickname.setIconResource(ResourcesUtils.SpecificIcon.getSeparatorAddIcon());
        mIconButtonNickname.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_add_nickname));
        View.OnClickListener oclNickname = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addNickname();
            }

        };
        mIconButtonNickname.setOnClickListener(oclNickname);
        mContainerNicknameSeparator.setImageButton(mIconButtonNickname);
        mKindSectionContainerNickname = (KindSectionGroupContainerView) mContainerNickname.findViewById(R.id.sect_general_nickname);
        mKindContainerList.add(mKindSectionContainerNickname);
        
        // Website editor view
        mContainerWebsite = (ViewGroup) findViewById(R.id.sect_general_container_website);
        HtcListItemSeparator mContainerWebsiteSeparator = (HtcListItemSeparator) mContainerWebsite.findViewById(R.id.separator_info_website);
        mContainerWebsiteSeparator.setText(0, getResources().getString(R.string.websiteLabelsGroup));
        mIconButtonWebsite = new HtcImageButton(getContext());
        mIconButtonWebsite.setIconResource(ResourcesUtils.SpecificIcon.getSeparatorAddIcon());
        mIconButtonWebsite.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_add_website));
        View.OnClickListener oclWebsite = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addWebsite();
            }

        };
        mIconButtonWebsite.setOnClickListener(oclWebsite);
        mContainerWebsiteSeparator.setImageButton(mIconButtonWebsite);
        mKindSectionContainerWebsite = (KindSectionGroupContainerView) mContainerWebsite.findViewById(R.id.sect_general_website);
        mKindContainerList.add(mKindSectionContainerWebsite);
        
        // mMainDivider and mMoreLayout are looked up together; updateMainLayoutDivider shows the
        // divider only while the more layout is hidden.
        mMainDivider = findViewById(R.id.main_divider);
        mMoreLayout = (ViewGroup) findViewById(R.id.more);
        mAddMoreSeparator = (HtcListItemSeparator) findViewById(R.id.separator_info_add_more);
        mAddMoreSeparator.setText(0, getResources().getString(R.string.ContactEntryAddDesc));
        
        View.OnClickListener oclAnotherFiled = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                addAnotherField();
            }
        };
        mAddAnotherFieldLayout = (ViewGroup) findViewById(R.id.add_another_field_layout);
        mAddAnotherField = (HtcListItem2LineText) findViewById(R.id.add_another_field);
        mAddAnotherField.setPrimaryText(R.string.add_another_filed);
        mAddAnotherField.setSecondaryTextVisibility(View.GONE);
        // The listener sits on the wrapper layout rather than the text item, so the whole row area
        // opens the field picker.
        mAddAnotherFieldLayout.setOnClickListener(oclAnotherFiled);
        mAddAnotherFieldLayout.setTag("LinearLayout");
        // Gives the wrapper the standard list-item selector background, so it shows pressed and
        // focused states like the other rows.
        mAddAnotherFieldLayout.setBackground(HtcListItemUtil.getHtcListItemSelectorDrawable(getContext()));
        // Focus selector tinted with the overlay color
        int overlaycolor = R.color.overlay_color;
        if (overlaycolor > 0) {
                    StateListDrawable mFocusSelector = new StateListDrawable();
                    if (mFocusSelector != null) {
                        Drawable focusd = null;
                        focusd = this.getResources().getDrawable(R.drawable.common_focused);
                        mFocusSelector.addState(new int[] { android.R.attr.state_focused, -android.R.attr.state_pressed },
                                focusd);
                        final StateListDrawable hSelector = mFocusSelector;
                        hSelector.mutate();
                        hSelector.setColorFilter(getResources().getColor(overlaycolor), PorterDuff.Mode.SRC_ATOP);
                    }
        }
    }

    public void setPhotoBitmap(Bitmap bitmap) {
    }

    public boolean hasPhotoEditor() {
        return false;
    }

    public boolean hasSetPhoto() {
        return false;
    }

    /**
     * Prepare this editor using the given {@link EntityDeltaList} for data source
     * and {@link AccountTypeManager} for the constraints on the various data fields.
     */
    public void setState(EntityDeltaList states, AccountTypeManager sources) {
        // Null or empty state, or null sources, returns before anything changes. Existing
        // sections, mState, mSources and mAccountData then all stay as they were.
        if (states == null || states.isEmpty() || sources == null) {
            return;
        }

        // Group sections are collected again below, so views from an earlier call are no longer
        // reached by setGroupMemberAction or setGroupMemberState.
        mGroupMemberKindSectionViews.clear();
        mSources = sources;
        
        // Remove any existing sections
        removeKindSectionView(mKindSectionContainerPhone);
        removeKindSectionView(mKindSectionContainerEmail);
        removeKindSectionView(mKindSectionContainerGroup);
        removeKindSectionView(mKindSectionContainerEvent);
        removeKindSectionView(mKindSectionContainerIm);
        removeKindSectionView(mKindSectionContainerPostal);
        removeKindSectionView(mKindSectionContainerOrganization);
        removeKindSectionView(mKindSectionContainerNote);
        removeKindSectionView(mKindSectionContainerNickname);
        removeKindSectionView(mKindSectionContainerWebsite);
        removeKindSectionView(mKindSectionContainerSipAddress);
        removeKindSectionView(mKindSectionContainerRelationship);
        
        // Set when at least one account produced a section of the kind. A container is shown only
        // if its flag is set and, except for groups, its entry count below is above zero.
        boolean bSupportPhone = false;
        boolean bSupportEmail = false;
        boolean bSupportGroup = false;
        boolean bSupportEvent = false;
        boolean bSupportIm = false;
        boolean bSupportPostal = false;
        boolean bSupportOrganization = false;
        boolean bSupportNote = false;
        boolean bSupportNickname = false;
        boolean bSupportWebsite = false;
        boolean bSupportSipAddress = false;
        boolean bSupportRelationship = false;

        // Entry counts per kind, summed over all visible raw contacts. For example, two raw
        // contacts holding 2 and 0 email entries give emailDataCount 2, so the email container is
        // shown.
        int phoneDataCount = 0;
        int emailDataCount = 0;
        int eventDataCount = 0;
        int imDataCount = 0;
        int postalDataCount = 0;
        int organizationDataCount = 0;
        int noteDataCount = 0;
        int nicknameDataCount = 0;
        int websiteDataCount = 0;
        int sipDataCount = 0;
        int relationshipDataCount = 0;
        
        // Cleared before the loop so that the rows match exactly the visible entities of this
        // call, in state order.
        mAccountData.clear();
        mState = states;
        

        final int size = mState.size();
        // i indexes mState including invisible entities. Group sections receive it, so
        // mListNewAddedGroup is indexed the same way.
        for (int i = 0; i < size; i++) {


            EntityDelta entity = mState.get(i);

            // Ignore any empty entities
            final ValuesDelta values = entity.getValues();

            // Invisible entities get no sections and no mAccountData row. inserNewEmpty,
            // hasKindSection and createSelectAccountDialog skip them the same way, which keeps
            // positions aligned.
            if (!values.isVisible())
                continue;


            final String accountType = values.getAsString(RawContacts.ACCOUNT_TYPE);
            final String dataSet = values.getAsString(RawContacts.DATA_SET);
            final AccountType sourc = sources.getAccountType(accountType, dataSet);
            
            // Make sure the default entries exist
            EntityModifier.ensureKindExists(entity, sourc, Phone.CONTENT_ITEM_TYPE);
            EntityModifier.ensureKindExists(entity, sourc, Email.CONTENT_ITEM_TYPE);
            EntityModifier.ensureKindExists(entity, sourc, GroupMembership.CONTENT_ITEM_TYPE);

            String sDisplayName = null;
            
            // Scans every kind for the structured name. If several StructuredName kinds have a
            // primary entry, the last one scanned sets sDisplayName.
            Iterator<DataKind> kindIterator = sourc.getSortedDataKinds().iterator();
            while (kindIterator.hasNext()) {
                final DataKind kind = kindIterator.next();
                final String mimeType = kind.mimeType;
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    // Get Display Name for display account type
                    ValuesDelta primary = entity.getPrimaryEntry(mimeType);
                    if (primary != null) {
                        sDisplayName = primary.getAsString(StructuredName.DISPLAY_NAME);
                    }
                }
            }

            CharSequence csDisplayLabel = sourc.getDisplayLabel(getContext());
            String sDisplayTitle = null;
            if (!TextUtils.isEmpty(csDisplayLabel)) {
                sDisplayTitle = csDisplayLabel.toString();
            }
            // The section title has the form "label - name", for example "Phone - Ann", or just
            // the name when there is no label.
            if (!TextUtils.isEmpty(sDisplayName)) {
                sDisplayTitle = (sDisplayTitle == null) ? sDisplayName : sDisplayTitle + " - " + sDisplayName;
            }
            
            HashMap<String, String> m = new HashMap<String, String>();
            // The label is stored as "" when missing, while the name may stay null. A row is added
            // for every visible entity, even one that ends up with no sections.
            m.put(AccountDataMapKey_Type, csDisplayLabel == null ? "" : csDisplayLabel.toString());
            m.put(AccountDataMapKey_Name, sDisplayName);
            mAccountData.add(m);
            
            
            // Iterates a copy-on-write copy of the sorted kinds, so changes to the account's own
            // list while the sections are set up cannot disturb this loop.
            CopyOnWriteArrayList<DataKind> safeKinds = new CopyOnWriteArrayList<DataKind>(
                    sourc.getSortedDataKinds());
            
            if (safeKinds != null) {

                kindIterator = safeKinds.iterator();
                while (kindIterator.hasNext()) {
                    final DataKind kind = kindIterator.next();
                    // Kinds the account marks as not editable get no section in any container.
                    if (!kind.editable) {
                        continue;
                    }                    
                    final String mimeType = kind.mimeType;
                    KindSectionView section = null;
                    ViewGroup parent = null;
                    
                    if (DEBUG)
                        Log.d(TAG, "setState mimeType: " + mimeType);
                    
                    
                    // Every branch follows the same steps. It inflates a section without attaching
                    // it, appends it as the container's last child, attaches any monitor
                    // registered for this account type and mime type, registers this view for
                    // onUpdate, binds the kind and entity, uses kind.weight as the view id and
                    // sets the title. Kinds without a field list are skipped.
                    if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        if(null != kind.fieldList)
                        {
                            parent = mKindSectionContainerPhone;
                            section = (KindSectionView) mInflater
                                .inflate(R.layout.specific_item_kind_section, parent, false);
                            parent.addView(section, parent.getChildCount());
                            // The monitor is attached before section.setState, so it is already in
                            // place when the section binds its entries.
                            obtainAndSetMonitor(section, accountType, mimeType);
                            // Registers this view as the section's KindSectionViewUpdate, which is
                            // how later edits in the section reach onUpdate.
                            section.setEnableListener(this);
                            section.setState(kind, entity);
                            section.setId(kind.weight);
                            section.setTitle(sDisplayTitle);
                            // size counts all entities, invisible ones included. The title is
                            // therefore hidden only when mState holds exactly one raw contact,
                            // even if others are invisible.
                            if ( 1 == size) 
                            {
                                section.hideTitle();
                            }
                            bSupportPhone = true;
                            // Adds this raw contact's phone entries to the running total. The
                            // phone container is hidden when the total over all accounts stays
                            // zero.
                            phoneDataCount+= entity.getMimeEntriesCount(mimeType, true);
                        }
                    } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        if(null != kind.fieldList)
                        {
                            parent = mKindSectionContainerEmail;
                            section = (KindSectionView) mInflater
                                .inflate(R.layout.specific_item_kind_section, parent, false);
                            parent.addView(section, parent.getChildCount());
                            obtainAndSetMonitor(section, accountType, mimeType);
                            section.setEnableListener(this);
                            section.setState(kind, entity);
                            section.setId(kind.weight);
                            section.setTitle(sDisplayTitle);
                            if (1 == size) 
                            {
                                section.hideTitle();
                            }
                            bSupportEmail = true;
                            emailDataCount+= entity.getMimeEntriesCount(mimeType, true);
                        }
                    } else if (GroupMembership.CONTENT_ITEM_TYPE.equals(mimeType)) 
                    {
                        // Group sections are built without checking kind.fieldList and add nothing
                        // to a count. The group container is visible whenever any account defines
                        // an editable group kind.
                        parent = mKindSectionContainerGroup;
                        section = (KindSectionView) mInflater
                            .inflate(R.layout.specific_item_kind_section, parent, false);
                        parent.addView(section);
                        obtainAndSetMonitor(section, accountType, mimeType);
                        // The display helper gets this state index, so it can merge
                        // mListNewAddedGroup.get(i) into the text shown for this raw contact.
                        section.setEditorItemDisplay(new GroupEditorItemDisplay(this, i));
                        section.setEnableListener(this);
                        section.setState(kind, entity);
                        section.setId(kind.weight);
                        section.setTitle(sDisplayTitle);
                        if (1 == size) {
                            section.hideTitle();
                        }
                        mGroupMemberKindSectionViews.add(section);
                        
                        bSupportGroup = true;
                        
                        continue;
                    } else if (Event.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        if(null != kind.fieldList)
                        {
                            parent = mKindSectionContainerEvent;
                            section = (KindSectionView) mInflater
                                .inflate(R.layout.specific_item_kind_section, parent, false);
                            parent.addView(section, parent.getChildCount());
                            obtainAndSetMonitor(section, accountType, mimeType);
                            section.setEnableListener(this);
                            section.setState(kind, entity);
                            section.setId(kind.weight);
                            section.setTitle(sDisplayTitle);
                            if (1 == size) {
                                section.hideTitle();
                            }
                            bSupportEvent = true;
                            eventDataCount+= entity.getMimeEntriesCount(mimeType, true);
                        }
                    } else if (Im.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        if(null != kind.fieldList)
                        {
                            parent = mKindSectionContainerIm;
                            section = (KindSectionView) mInflater
                                .inflate(R.layout.specific_item_kind_section, parent, false);
                            parent.addView(section, parent.getChildCount());
                            obtainAndSetMonitor(section, accountType, mimeType);
                            section.setEnableListener(this);
                            section.setState(kind, entity);
                            section.setId(kind.weight);
                            section.setTitle(sDisplayTitle);
                            if ( 1 == size) {
                                section.hideTitle();
                            }
                            bSupportIm = true;
                            imDataCount+= entity.getMimeEntriesCount(mimeType, true);
                        }
                    } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        if(null != kind.fieldList)
                        {
                            parent = mKindSectionContainerPostal;
                            section = (KindSectionView) mInflater
                                .inflate(R.layout.specific_item_kind_section, parent, false);
                            parent.addView(section, parent.getChildCount());
                            obtainAndSetMonitor(section, accountType, mimeType);
                            section.setEnableListener(this);
                            section.setState(kind, entity);
                            section.setId(kind.weight);
                            section.setTitle(sDisplayTitle);
                            if ( 1 == size) 
                            {
                                section.hideTitle();
                            }
                            bSupportPostal = true;
                            postalDataCount+= entity.getMimeEntriesCount(mimeType, true);
                        }
                    } else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        if(null != kind.fieldList)
                        {
                            parent = mKindSectionContainerOrganization;
                            section = (KindSectionView) mInflater
                                .inflate(R.layout.specific_item_kind_section, parent, false);
                            parent.addView(section, parent.getChildCount());
                            obtainAndSetMonitor(section, accountType, mimeType);
                            section.setEnableListener(this);
                            section.setState(kind, entity);
                            section.setId(kind.weight);
                            section.setTitle(sDisplayTitle);
                            if (1 == size) {
                                section.hideTitle();
                            }
                            bSupportOrganization = true;
                            organizationDataCount+= entity.getMimeEntriesCount(mimeType, true);
                            
                        }
                    } else if (Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        if(null != kind.fieldList)
                        {
                            parent = mKindSectionContainerNote;
                            section = (KindSectionView) mInflater
                                .inflate(R.layout.specific_item_kind_section, parent, false);
                            parent.addView(section, parent.getChildCount());
                            obtainAndSetMonitor(section, accountType, mimeType);
                            section.setEnableListener(this);
                            section.setState(kind, entity);
                            section.setId(kind.weight);
                            section.setTitle(sDisplayTitle);
                            if (1 == size) {
                                section.hideTitle();
                            }
                            bSupportNote = true;
                            noteDataCount+= entity.getMimeEntriesCount(mimeType, true);
                        }
                    } else if (Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        if(null != kind.fieldList)
                        {
                            parent = mKindSectionContainerNickname;
                            section = (KindSectionView) mInflater
                                .inflate(R.layout.specific_item_kind_section, parent, false);
                            parent.addView(section, parent.getChildCount());
                            obtainAndSetMonitor(section, accountType, mimeType);
                            section.setEnableListener(this);
                            section.setState(kind, entity);
                            section.setId(kind.weight);
                            section.setTitle(sDisplayTitle);
                            if (1 == size) {
                                section.hideTitle();
                            }
                            bSupportNickname = true;
                            nicknameDataCount+= entity.getMimeEntriesCount(mimeType, true);
                        }
                    } else if (Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        // Website sections also need FeatureUtil.supportWebsite(). With that check
                        // false, no website sections are created and the container stays hidden.
                        if(null != kind.fieldList && FeatureUtil.supportWebsite())
                        {
                            parent = mKindSectionContainerWebsite;
                            section = (KindSectionView) mInflater
                                .inflate(R.layout.specific_item_kind_section, parent, false);
                            parent.addView(section, parent.getChildCount());
                            obtainAndSetMonitor(section, accountType, mimeType);
                            section.setEnableListener(this);
                            section.setState(kind, entity);
                            section.setId(kind.weight);
                            section.setTitle(sDisplayTitle);
                            if (1 == size) {
                                section.hideTitle();
                            }
                            bSupportWebsite = true;
                            websiteDataCount+= entity.getMimeEntriesCount(mimeType, true);
                        }
                    }
                    else if(SipAddress.CONTENT_ITEM_TYPE.equals(mimeType))
                    {
                        // SIP sections also need FeatureUtil.supportSipAdderss(). As with
                        // websites, the container stays empty and hidden when it returns false.
                        if(FeatureUtil.supportSipAdderss() && null != kind.fieldList)
                        {
                            parent = mKindSectionContainerSipAddress;
                            section = (KindSectionView) mInflater
                                .inflate(R.layout.specific_item_kind_section, parent, false);
                            parent.addView(section, parent.getChildCount());
                            obtainAndSetMonitor(section, accountType, mimeType);
                            section.setEnableListener(this);
                            section.setState(kind, entity);
                            section.setId(kind.weight);
                            section.setTitle(sDisplayTitle);
                            if (1 == size) {
                                section.hideTitle();
                            }
                            bSupportSipAddress = true;
                            sipDataCount+= entity.getMimeEntriesCount(mimeType, true);
                        }
                    }
                    else if(Relation.CONTENT_ITEM_TYPE.equals(mimeType))
                    {
                        if(null != kind.fieldList)
                        {
                            parent = mKindSectionContainerRelationship;
                            section = (KindSectionView) mInflater
                                .inflate(R.layout.specific_item_kind_section, parent, false);
                            parent.addView(section, parent.getChildCount());
                            obtainAndSetMonitor(section, accountType, mimeType);
                            section.setEnableListener(this);
                            section.setState(kind, entity);
                            section.setId(kind.weight);
                            section.setTitle(sDisplayTitle);
                            if (1 == size) {
                                section.hideTitle();
                            }
                            bSupportRelationship = true;
                            relationshipDataCount+= entity.getMimeEntriesCount(mimeType, true);
                        }
                    }
                    
                    
                }
            }
        }
        // Visibility is set after the loop because several raw contacts feed the same container,
        // and only the totals decide.
        mContainerPhone.setVisibility((bSupportPhone && phoneDataCount > 0)?View.VISIBLE:View.GONE);
        mContainerEmail.setVisibility((bSupportEmail && emailDataCount > 0)?View.VISIBLE:View.GONE);
        mContainerGroup.setVisibility((bSupportGroup)?View.VISIBLE:View.GONE);
        mContainerEvent.setVisibility((bSupportEvent && eventDataCount > 0)?View.VISIBLE:View.GONE);
        mContainerIm.setVisibility((bSupportIm && imDataCount > 0)?View.VISIBLE:View.GONE);
        mContainerPostal.setVisibility((bSupportPostal && postalDataCount > 0)?View.VISIBLE:View.GONE);
        mContainerOrganization.setVisibility((bSupportOrganization && organizationDataCount > 0)?View.VISIBLE:View.GONE);
        mContainerNote.setVisibility((bSupportNote && noteDataCount > 0)?View.VISIBLE:View.GONE);
        mContainerNickname.setVisibility((bSupportNickname && nicknameDataCount > 0)?View.VISIBLE:View.GONE);
        mContainerWebsite.setVisibility((bSupportWebsite && websiteDataCount > 0)?View.VISIBLE:View.GONE);
        mContainerSipAddress.setVisibility((bSupportSipAddress && sipDataCount > 0)?View.VISIBLE:View.GONE);
        mContainerRelationship.setVisibility((bSupportRelationship && relationshipDataCount > 0)?View.VISIBLE:View.GONE);
        
        // Refreshes the field flags and the add-more layout first. updateMainLayoutDivider reads
        // that layout's visibility, so reversing these two calls would leave the divider out of
        // date.
        showHideAddMoreSerapator();
        
        updateMainLayoutDivider();
    }
    /**
     * Looks up the monitor that insertMonitor registered, first by account type and then by mime
     * type. If either level is missing, no monitor is attached. A null account type returns early,
     * so a monitor inserted under a null account type never reaches a section.
     */
    private void obtainAndSetMonitor (KindSectionView section, String accountType, String mimeType) {
        if (section == null || accountType == null || mimeType == null)
            return;
        HashMap<String, EditorMonitor> mapper = mSourceTypeEditorMonitorMap.get(accountType);
        if (mapper != null) {
            EditorMonitor monitor = mapper.get(mimeType);
            if (monitor != null) {
                section.setEditorMonitor(monitor);
            }
        }
        
    }
    public void setRingtoneUri(String ringtoneUri) {
        if (mRingtoneKindSectionView != null) {
            View view = mRingtoneKindSectionView.findViewById("custom_minetype".hashCode());
            if (view instanceof DropdownEditorView) {
                DropdownEditorView dropview = (DropdownEditorView) view;
                String description = getRingtoneName(ringtoneUri);
                dropview.setDisplayText(description);
            }
        }
    }
    
    private String getRingtoneName(String ringtoneUri) {
        // TODO define a general utility to convert ringtoneUri to name
        return null;
    }
    
    
    /**
     * Finds the dropdown inside each group section by the view id equal to the group-membership
     * mime type's string hash code. Only sections from the latest setState are reached, so this
     * must be called after setState.
     */
    public void setGroupMemberAction(OnClickListener listener) {
        if (mGroupMemberKindSectionViews != null) {
            for (KindSectionView v: mGroupMemberKindSectionViews) {
                View view = v.findViewById(GroupMembership.CONTENT_ITEM_TYPE.hashCode());
                if (view instanceof DropdownEditorView) {
                    DropdownEditorView dropview = (DropdownEditorView) view;
                    dropview.setOnActionListener(listener);
                }
            }
        }
    }
    
    public void setGroupMemberState(DataKind kind, EntityDelta state) {
        if (mGroupMemberKindSectionViews != null) {
            for (KindSectionView v: mGroupMemberKindSectionViews) {
                View view = v.findViewById(GroupMembership.CONTENT_ITEM_TYPE.hashCode());
                if (view instanceof DropdownEditorView) {
                    DropdownEditorView dropview = (DropdownEditorView) view;
                    // Compared by reference, so only the dropdown bound to this exact EntityDelta
                    // object is rebound; it is given a null entry.
                    if (state == dropview.getState()) {
                        dropview.setValues(kind, null, state);
                    }
                }
            }
        }
    }
    
    /**
     * Sizes the drawable to a square whose side is the edit-icon height and puts it left of the
     * row's text. It does nothing until enableChangeAccountItem has created the row, and d must be
     * non-null.
     */
    public void setChangeAccountItemIcon(Drawable d) {
        if (mChangeAccountView != null) {
            TextView textView = (TextView) mChangeAccountView
                    .findViewById(R.id.data);
            int editIconH = (int) getResources().getDimension(
                    R.dimen.contact_detail_edit_photo_icon_height);
            d.setBounds(0, 0, editIconH, editIconH);
            textView.setCompoundDrawables(d, null, null, null);
            textView.setCompoundDrawablePadding(getResources()
                    .getDimensionPixelSize(R.dimen.spacing));
        }
    }
    
    public void setChangeAccountItemText(String text) {
        if (mChangeAccountView != null) {
            TextView textView = (TextView) mChangeAccountView
                    .findViewById(R.id.data);
            textView.setText(text);
        }
    }

    /**
     * The row is inflated and given the listener only when it does not exist yet; later calls keep
     * the first listener. Removing before adding keeps the row as the container's last child and
     * avoids adding a view that already has a parent, which ViewGroup rejects.
     */
    public void enableChangeAccountItem (OnClickListener listener) {
        if (mChangeAccountView == null) {
            // Fetches the inflater here in case onFinishInflate has not run yet.
            if (mInflater == null){                 
                mInflater = (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);                
            }
            
            mChangeAccountView = mInflater.inflate(R.layout.specific_item_change_account_editor, null);
            View buttonVIew = mChangeAccountView.findViewById(R.id.data);
            if (buttonVIew != null) {
                buttonVIew.setOnClickListener(listener);
            }
        }
        mKindSectionContainerContactType.removeView(mChangeAccountView);
        mKindSectionContainerContactType.addView(mChangeAccountView, mKindSectionContainerContactType.getChildCount());
        mContainerContactType.setVisibility(View.VISIBLE);
    }

    /**
     * Detaches and hides the row, clears its listener and drops the reference. The next
     * enableChangeAccountItem call then inflates a fresh row that takes the new listener.
     */
    public void disableChangeAccountItem () {
        if (mChangeAccountView != null) {
            mKindSectionContainerContactType.removeView(mChangeAccountView);
            mContainerContactType.setVisibility(View.GONE);
            View buttonVIew = mChangeAccountView.findViewById(R.id.data);
            if (buttonVIew != null) {
                buttonVIew.setOnClickListener(null);
            }
            mChangeAccountView = null;
        }
    }
    
    /**
     * Each call discards the previous editor and inflates a new one, so later delegate calls act
     * on the newest editor. The type is applied before updateControl, so the control update uses
     * this type.
     */
    public void setupNamePhoto(int type) {
        if (mKindSectionContainerNamePhoto != null) {
            mKindSectionContainerNamePhoto.removeAllViews();
        }
        if (mInflater == null){                 
            mInflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);                
        }
        mNamePhotoView = (HtcStructuredNamePhotoEditorView) mInflater.inflate(
                R.layout.specific_item_structured_name_photo_editor, null);
        if (mKindSectionContainerNamePhoto != null) {
            mKindSectionContainerNamePhoto.addView(mNamePhotoView, mKindSectionContainerNamePhoto.getChildCount());
        }
        mNamePhotoView.setType(type);
        mNamePhotoView.updateControl();
    }
    
    public HtcStructuredNamePhotoEditorView getmNamePhotoView() {
        return mNamePhotoView;
    }
    
    /**
     * Binds the name editor to a raw contact and its account type. This and the other plain
     * delegates below need setupNamePhoto to have run.
     */
    public void setNamePhotoState(EntityDelta state, AccountType source) {
        mNamePhotoView.setState(state, source);
    }
    
    public void updateNamePhotoNameUI() {
        mNamePhotoView.updateNameUI();
    }
    
    public void resetNamePhotoDisplayName() {
        mNamePhotoView.resetDisplayName();
    }
    
    public boolean isNamePhotoDispalyNameChanged() {
        return mNamePhotoView.isDispalyNameChanged();
    }
    
    public void disableNamePhotoExchangeNameEditor() {
        mNamePhotoView.disableExchangeNameEditor();
    }
    
    public HtcAutoCompleteTextView getNamePhoneNameView() {
        return mNamePhotoView.getNameView();
    }
    
    public ContentValues getNamePhotoNameDataContentValues() {
        return mNamePhotoView.getNameDataContentValues();
    }
    
    public void setNamePhoneNameDataByContentValues(ContentValues newNames) {
        mNamePhotoView.setNameDataByContentValues(newNames);
    }
    
    /**
     * Returns null when no name editor exists; getNamePhotoType and hasNamePhotoSetPhoto likewise
     * fall back to 0 and false.
     */
    public String getNamePhotoNewDisplayName() {
        String name = null;
        if (mNamePhotoView != null) {
            name = mNamePhotoView.getNewDisplayName();
        }
        return name;
    }
    
    public int getNamePhotoType() {
        int type = 0;
        if (mNamePhotoView != null) {
            type = mNamePhotoView.getType();
        }
        
        return type;
    }
    
    public void setPhotoOnClickListener(OnClickListener listener) {
        mNamePhotoView.setPhotoOnClickListener(listener);
    }
    
    public void setNamePhotoPhotoVisibility(int visibility) {
        mNamePhotoView.setPhotoVisibility(visibility);
    }
    
    public void updateNamePhotoNameMargin() {
        mNamePhotoView.updateNameMargin();
    }
    
    public void setEditStructruedNameOnClickListener(OnClickListener listener) {
        mNamePhotoView.setEditStructruedNameOnClickListener(listener);
    }
    
    public void setStructruedNameClickListener (OnClickListener listener) {
        mNamePhotoView.setStructruedNameClickListener(listener);
    }
    
    public void setNamePhotoPhotoBitmap(Bitmap photo) {
        mNamePhotoView.setPhotoBitmap(photo);
    }
    
    public boolean hasNamePhotoSetPhoto() {
        boolean hasPhoto = false;
        if (mNamePhotoView != null) {
            hasPhoto = mNamePhotoView.hasSetPhoto();
        }
        return hasPhoto;
    }
    
    public void setNamePhotoPhotoIconResource(int resId) {
        mNamePhotoView.setPhotoIconResource(resId);
    }
    
    /**
     * Focuses the most recently inserted editor among the visible containers. Each container
     * reports its last inserted element, and the one whose ItemDataViewTag has the largest
     * mNewInsertTime wins. For example, a phone element at time 100 and an email element at time
     * 250 give email the focus. Because the test is strictly greater, a tie keeps the earlier
     * container, and times of 0 or less never win, in which case nothing is focused.
     */
    public void requestRequestLastInsertItem() {
        int size = mKindContainerList.size();
        EditorElement lastView = null;
        long lastTime = 0;
        for (int i = 0 ; i < size ; i ++) {
            View view = mKindContainerList.get(i);
            if (view instanceof KindSectionGroupContainerView && view.getVisibility() == View.VISIBLE) {
                KindSectionGroupContainerView kindGroupView = (KindSectionGroupContainerView) view;
                View element = kindGroupView.getLastInsertedElement();
                if (element != null) {
                    // The element's tag must be an ItemDataViewTag or null; any other tag type
                    // would make this cast throw ClassCastException.
                    ItemDataViewTag tag = (ItemDataViewTag) element.getTag();
                    if (tag != null && tag.mNewInsertTime > lastTime) {
                        if (element instanceof EditorElement) {
                            lastTime = tag.mNewInsertTime;
                            lastView = (EditorElement) element;
                        }
                    }
                }
            }
        }
        if (lastView != null) {
            lastView.requestFocusEditableView();
        }
    }
    
    /**
     * Called by a section, through the listener registered in setState, after entries of
     * updateKind changed. It recounts that kind's entries over the visible raw contacts and checks
     * whether any can take another entry. It needs a prior successful setState, because it reads
     * mState and mSources.
     */
    public void onUpdate(DataKind updateKind) {
        
        if (DEBUG)
            Log.d(TAG, "onUpdate updateKind: " + updateKind);
        
        String updateMimeType = updateKind.mimeType;
        
        if (DEBUG)
            Log.d(TAG, "onUpdate updateMimeType: " + updateMimeType);
        
        // Stays true, and so keeps the add button disabled, until some visible raw contact's
        // account can insert another entry of this kind.
        boolean bHideAdd = true;
        final int size = mState.size();
        int dataCount = 0;
        for (int i = 0; i < size; i++) {
            
            EntityDelta entity = mState.get(i);

            // Ignore any empty entities
            final ValuesDelta values = entity.getValues();

            if (!values.isVisible())
                continue;


            final String accountType = values.getAsString(RawContacts.ACCOUNT_TYPE);
            final String dataSet = values.getAsString(RawContacts.DATA_SET);
            final AccountType source = mSources.getAccountType(accountType, dataSet);
            
            for (DataKind kind : source.getSortedDataKinds())  {

                if (!kind.editable) {
                    continue;
                }
                final String mimeType = kind.mimeType;
                if (mimeType.equals(updateMimeType)) {
                    // The count is added before the insert check. The break leaves only the kind
                    // loop, so later raw contacts are still counted. For example, two raw contacts
                    // with 2 and 1 phone numbers, where only the second can insert, give dataCount
                    // 3 and an enabled add button.
                    dataCount += entity.getMimeEntriesCount(updateMimeType, true);
                    if (EntityModifier.canInsert(entity, kind)) {
                        bHideAdd = false;
                        break;
                    }
                }
                
            }
        }

        if (DEBUG)
            Log.d(TAG, "onUpdate bHideAdd: " + bHideAdd);
        if (DEBUG)
            Log.d(TAG, "onUpdate dataCount: " + dataCount);

        if (Phone.CONTENT_ITEM_TYPE.equals(updateMimeType)) {
            mIconButtonPhone.setEnabled(bHideAdd?false:true);
            // Unlike setState, no support flag is checked here: the container is shown exactly
            // when some entries remain, so deleting the last phone number hides it.
            mContainerPhone.setVisibility((0 < dataCount)?View.VISIBLE:View.GONE);
            updateDivider(mKindSectionContainerPhone);
            
        } else if (Email.CONTENT_ITEM_TYPE.equals(updateMimeType)) {
            mIconButtonEmail.setEnabled(bHideAdd?false:true);
            mContainerEmail.setVisibility((0 < dataCount)?View.VISIBLE:View.GONE);
            updateDivider(mKindSectionContainerEmail);
        } else if (Event.CONTENT_ITEM_TYPE.equals(updateMimeType)) {
            mIconButtonEvent.setEnabled(bHideAdd?false:true);
            mContainerEvent.setVisibility((0 < dataCount)?View.VISIBLE:View.GONE);
            updateDivider(mKindSectionContainerEvent);
        } else if (Im.CONTENT_ITEM_TYPE.equals(updateMimeType)) {
            mIconButtonIm.setEnabled(bHideAdd?false:true);
            mContainerIm.setVisibility((0 < dataCount)?View.VISIBLE:View.GONE);
            updateDivider(mKindSectionContainerIm);
        } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(updateMimeType)) {
            mIconButtonPostal.setEnabled(bHideAdd?false:true);
            mContainerPostal.setVisibility((0 < dataCount)?View.VISIBLE:View.GONE);
            updateDivider(mKindSectionContainerPostal);
        } else if (Organization.CONTENT_ITEM_TYPE.equals(updateMimeType)) {
            mIconButtonOrganization.setEnabled(bHideAdd?false:true);
            mContainerOrganization.setVisibility((0 < dataCount)?View.VISIBLE:View.GONE);
            updateDivider(mKindSectionContainerOrganization);
        } else if (Note.CONTENT_ITEM_TYPE.equals(updateMimeType)) {
            mIconButtonNote.setEnabled(bHideAdd?false:true);
            mContainerNote.setVisibility((0 < dataCount)?View.VISIBLE:View.GONE);
            updateDivider(mKindSectionContainerNote);
        } else if (Nickname.CONTENT_ITEM_TYPE.equals(updateMimeType)) {
            mIconButtonNickname.setEnabled(bHideAdd?false:true);
            mContainerNickname.setVisibility((0 < dataCount)?View.VISIBLE:View.GONE);
            updateDivider(mKindSectionContainerNickname);
        } else if (Website.CONTENT_ITEM_TYPE.equals(updateMimeType)) {
            mIconButtonWebsite.setEnabled(bHideAdd?false:true);
            mContainerWebsite.setVisibility((0 < dataCount)?View.VISIBLE:View.GONE);
            updateDivider(mKindSectionContainerWebsite);
        } else if(SipAddress.CONTENT_ITEM_TYPE.equals(updateMimeType)){
            mIconButtonSipAddress.setEnabled(bHideAdd?false:true);
            mContainerSipAddress.setVisibility((0 < dataCount)?View.VISIBLE:View.GONE);
            updateDivider(mKindSectionContainerSipAddress);       
        } else if(Relation.CONTENT_ITEM_TYPE.equals(updateMimeType)){
            mIconButtonRelationship.setEnabled(bHideAdd?false:true);
            mContainerRelationship.setVisibility((0 < dataCount)?View.VISIBLE:View.GONE);
            updateDivider(mKindSectionContainerRelationship);                              
        } else if (GroupMembership.CONTENT_ITEM_TYPE.equals(updateMimeType)) {
            // For group membership only the dividers are refreshed; there is no add button and the
            // container's visibility is left alone.
            updateDivider(mKindSectionContainerGroup);
        }
        
        // Refocuses after the visibility changes above, because requestRequestLastInsertItem
        // considers only visible containers. The add-more and divider updates then run in the same
        // order as in setState.
        requestRequestLastInsertItem();
        
        showHideAddMoreSerapator();
        
        updateMainLayoutDivider();
    }

    /**
     * Removes the dividers of a container when the contact has more than one raw contact.
     */
    private void updateDivider(KindSectionGroupContainerView ksgcv){
        // Nothing happens without a state or a container. Divider removal applies only when mState
        // holds more than one raw contact; with one, the dividers stay.
        if (mState == null || ksgcv == null)
            return;
        final int size = mState.size();
        if ( 1 < size){
            removeDivider(ksgcv);
            boolean bFoundSection = false;
            for (int i=0 ; i<ksgcv.getChildCount() ; i++) {
                View v = ksgcv.getChildAt(i);
                if (v != null && v instanceof KindSectionView){
                    if (bFoundSection && v.getVisibility() == View.VISIBLE){
                        ++i;
                    }
                    else if (!bFoundSection && v.getVisibility() == View.VISIBLE)
                    {
                        bFoundSection = true;
                    }
                }
            }
       }
    }    
    
    /**
     * Shows the main divider exactly when the more layout is not visible. If either view is
     * missing from the layout, nothing changes.
     */
    private void updateMainLayoutDivider() {
        if (mMoreLayout != null && mMainDivider != null) {
            if(mMoreLayout.getVisibility() == View.VISIBLE)
            {
                mMainDivider.setVisibility(View.GONE);
            }
            else
            {
                mMainDivider.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Stores the caller's list itself, not a copy, so later changes to it show up the next time a
     * group string is built.
     */
    public void setAppendedNewGroupTitleLists (ArrayList<ArrayList<GroupStructure>> listNewAddedGroup) {
        mListNewAddedGroup = listNewAddedGroup;
    }
    
    /**
     * Returns null for a null list or an index outside it. Group displays created without an index
     * (-1) never call this.
     */
    public ArrayList<GroupStructure> getAppendNewGroupTitleLists (int index) {
        if (mListNewAddedGroup != null && index >= 0 && index < mListNewAddedGroup.size()) {
            return mListNewAddedGroup.get(index);
        }
        return null;
    }
    
    /**
     * Steps i back after each removal so that the child shifting into slot i is examined too. For
     * example, children [section, section, separator] lose both sections, and the separator stays
     * at index 0.
     */
    private void removeKindSectionView(ViewGroup vg) {
        if (vg != null) {
            for (int i=0 ; i<vg.getChildCount() ; i++) {
                if (vg.getChildAt(i) instanceof KindSectionView) {
                    vg.removeViewAt(i);
                    i--;
                }
            }
        }
    }
    
    /**
     * Removes every child whose tag is the String "divider_tag", stepping back after each removal
     * for the same reason as removeKindSectionView.
     */
    private void removeDivider(ViewGroup vg) {
        if (vg != null) {
            for (int i=0 ; i<vg.getChildCount() ; i++) {
                View v = vg.getChildAt(i);
                if (v != null) {
                    Object obj = v.getTag();
                    if (obj != null && obj instanceof String) {
                        if (TextUtils.equals("divider_tag", (String)obj)) {
                            vg.removeViewAt(i);
                            i--;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Query handler bound to the view's content resolver. It holds the view through a weak
     * reference, so a pending handler does not keep the view alive.
     */
    private static class QueryHandler extends AsyncQueryHandler {

        WeakReference<ContactEditorView2> viewRef;

        public QueryHandler(ContactEditorView2 ref) {
            super(ref.getContext().getContentResolver());
            viewRef = new WeakReference<ContactEditorView2>(ref);
        }
    }
    
    /**
     * Builds the comma-separated group names shown in a group-membership section. Titles already
     * cached are used directly. Uncached group ids are resolved either inline or on a background
     * worker, whose result reaches the caller's callback on mainHandler's thread.
     */
    static class GroupEditorItemDisplay implements EditorItemDisplay {
        
        /**
         * Weak so the display helper does not keep the editor alive. Once the view is collected,
         * the display methods return null.
         */
        WeakReference<ContactEditorView2> viewRef;

        ContentResolver resolver;

        /**
         * Created without a looper argument, so it binds to the constructing thread's looper. It
         * must therefore be built on a looper thread, and callbacks run on that thread.
         */
        Handler mainHandler;
        /**
         * -1 means no appended group list is merged. The two-argument constructor sets the raw
         * contact's index in mState.
         */
        int mGroupIndex = -1;

        public GroupEditorItemDisplay(ContactEditorView2 v) {
            viewRef = new WeakReference<ContactEditorView2>(v);
            resolver = v.getContext().getContentResolver();
            mainHandler = new Handler();
        }

        public GroupEditorItemDisplay(ContactEditorView2 v, int groupIndex) {
            viewRef = new WeakReference<ContactEditorView2>(v);
            resolver = v.getContext().getContentResolver();
            mGroupIndex = groupIndex;
            mainHandler = new Handler();
        }

        /**
         * Returns null when the view is gone or when a background lookup was started; in the
         * latter case the callback later receives the string. Otherwise the string is built inline
         * and returned. With a callback but no uncached ids, the inline branch also runs and
         * returns the text directly.
         */
        @Override
        public String obtainDisplayStringDelayed(DataKind kind, ValuesDelta entry, EntityDelta state,
                final DelayStringCallback callback) {
            ContactEditorView2 view = viewRef.get();
            if (view == null) return null;
            HashSet<GroupStructure> titleSet = new HashSet<GroupStructure>();
            final String column = GroupMembership.GROUP_ROW_ID;

            StringBuffer buffer = new StringBuffer();
            ArrayList<Long> idList = new ArrayList<Long>();
            boolean queryNecessary = false;
            // Deleted entries are skipped. A missing or non-numeric group id stays -1, and because
            // only positive ids are added to idList, such an entry is never queried.
            ArrayList<ValuesDelta> list = state.getMimeEntries(kind.mimeType);
            if (list != null) {
                for(ValuesDelta e : list) {
                    if (!e.isDelete()) {
                        String obj = e.getAsString(column);
                        long id = -1;
                        try {
                            id = Long.parseLong(obj);
                        }catch(Exception ignore){}
                        
                        String titleValue;
                        Integer getReadOnly;
                        // Both maps are read under one lock, so the title and flag come from the
                        // same cache state.
                        synchronized (view.mGroupCacheLock) {
                            titleValue = view.mGroupTitleCacheMap.get(id);
                            getReadOnly = view.mGroupIsReadOnlyCachMap.get(id);
                        }
                        int groupIsReadOnly = -1;
                        if (getReadOnly != null) {
                            groupIsReadOnly = getReadOnly.intValue();
                        }
                        // Uncached positive ids are collected for a query. Cached titles go
                        // straight into titleSet, with a read-only flag of -1 when none was
                        // cached.
                        if (titleValue == null) {
                            if (id > 0) {
                                idList.add(Long.valueOf(id));
                                queryNecessary = true;
                            }
                        }else {
                            titleSet.add(new GroupStructure(titleValue, groupIsReadOnly));
                        }
                    }
                }
                
                
            }
            ArrayList<ContentValues> valueList = null;
            // With a callback and at least one uncached id, the work is deferred. The runnable
            // calls obtainDisplayString, which is this method with no callback, on a worker
            // thread. That run takes the inline branch, fills the caches and builds the string,
            // and CallBackRunner delivers it on mainHandler's thread.
            if (callback != null && queryNecessary) {
                if(view.mQueryHandler == null) {
                    view.mQueryHandler  = new QueryHandler(view);
                }

                    // Resolve the titles on a worker thread and deliver the result on the main thread
                    final QueryHandler queryHandler = view.mQueryHandler;
                    final Message message = queryHandler.obtainMessage(INNER_QUERY);
                    BackgroundWorkerHandler backgroundHandler = new BackgroundWorkerHandler(resolver);
                    Bundle data = new Bundle();
                    int size = idList.size();
                    final long[] array = new long[size];
                    for(int i = 0 ; i< size ; i++){
                        array[i] = idList.get(i);
                    }
                    data.putLongArray("data", array);
                    message.setData(data);
                    message.obj = callback;

                    final DataKind aKind = kind;
                    final ValuesDelta aDelta = entry;
                    final EntityDelta aState = state;
                    final DelayStringCallback aCall = callback; 
                    Runnable runnable =  new Runnable() {
                        
                        @Override
                        public void run() {
                            String string = obtainDisplayString(aKind, aDelta, aState);
                            mainHandler.post(new CallBackRunner(string, aCall));
                            
                        }
                        
                        class CallBackRunner implements Runnable{
                            String target;
                            DelayStringCallback callback;
                            public CallBackRunner(String t, DelayStringCallback cb) {
                                target = t;
                                callback = cb;
                            }
                            @Override
                            public void run() {
                                callback.callBack(target);
                                
                            }
                            
                        };
                    };
                    
                    // If the background handler offers no worker handler, the runnable is not
                    // posted and the callback does not fire.
                    Handler workingHandler = backgroundHandler.getWorkerHandler();
                    if ( workingHandler!= null) 
                        workingHandler.post(runnable);
                
            }else {
                
                // Queries the group rows only when some ids were missing from the cache. The query
                // runs on the calling thread, which is the worker thread when reached through the
                // deferred runnable.
                if (queryNecessary) {
                    valueList = ContactsUtils.getGroupDataByIdList(resolver, idList);
                    
                }
                String preShowString = "";
                int preGroupIsReadOnly = -1;
                if (valueList != null) {
                    for (ContentValues value : valueList) {
                        // Rows with a negative sortorder are left out of the text; a row without a
                        // sortorder value is kept.
                        Integer sortorderObj = value.getAsInteger("sortorder");
                        if (sortorderObj != null) {
                            int sortorder = sortorderObj.intValue() ;
                            if(sortorder < 0){
                                continue;
                            }
                        }
                        
                        String title = value.getAsString(Groups.TITLE);

                        // Skip the favorite group entry
                        if (title != null && title.equals("Favorite_8656150684447252476_6727701920173350445")) {
                            continue;
                        }
                        
                        int groupIsReadOnly = value.getAsInteger(Groups.GROUP_IS_READ_ONLY);
                        long id = value.getAsLong(Groups._ID);
                        
                        // Only non-empty titles are shown and cached. The cache writes take the
                        // lock because this branch can run on the worker thread while the UI
                        // thread reads.
                        if (!TextUtils.isEmpty(title)) {
                            titleSet.add(new GroupStructure(title, groupIsReadOnly));
                            synchronized (view.mGroupCacheLock) {
                                view.mGroupTitleCacheMap.put(id, title);
                                view.mGroupIsReadOnlyCachMap.put(id, groupIsReadOnly);
                            }
                        }
                    }
                }
                
                final ValuesDelta delta = state.getValues();
                // Reads the starred flag from the raw contact's values with a default of 0, so a
                // missing value counts as not starred. A starred contact gets the fixed favorite
                // title added with read-only flag 0.
                boolean isFovrite = delta.getAsInteger(Contacts.STARRED, 0)>0;
                // Add the favorite group when the contact is starred
                if (isFovrite) {
                        if (buffer.length() > 0) {
                    }

                    CharSequence seq = "Favorite_8656150684447252476_6727701920173350445";
                    if (seq != null) {
                        titleSet.add(new GroupStructure(seq.toString(), 0));
                    }
                }
                
                
                Comparator<String> compareTo = new Comparator<String>() {
                    @Override
                    public int compare(String object1, String object2) {
                        return object1.compareToIgnoreCase(object2);
                    }
                };

                // Merges the extra groups for this raw contact's index. A HashSet keeps the
                // element already present when an equal one is added, so an appended group whose
                // title is already in the set does not replace its flag.
                if (-1 < mGroupIndex) {
                    ArrayList<GroupStructure> appendedNewGroupTitle = view.getAppendNewGroupTitleLists(mGroupIndex);
                    if (appendedNewGroupTitle != null) {
                        titleSet.addAll(appendedNewGroupTitle);
                    }
                }
                
                // Sorted with GroupStructure.compareTo, a case-sensitive comparison of raw titles,
                // so "Zoo" sorts before "apple".
                ArrayList<GroupStructure> nameList = new ArrayList<GroupStructure>();
                nameList.addAll(titleSet);
                Collections.sort(nameList);
                for(GroupStructure groupItem : nameList) {
                    // Skip the read-only "My Contacts" system group
                    if(groupItem.GroupTitle != null && groupItem.GroupTitle.equals("My Contacts") && groupItem.GroupIsReadOnly == 1){
                        continue;
                    }
                    
                    String name;
                    // These three titles are always mapped with read-only flag 1, whatever flag
                    // their row carried; every other title is mapped with its own flag.
                    if ("Coworkers".equals(groupItem.GroupTitle)
                        || "Family".equals(groupItem.GroupTitle)
                        || "Friends".equals(groupItem.GroupTitle)) {
                        name = GroupUtils.getDisplayGroupName(view.getContext(), groupItem.GroupTitle, 1);
                    }
                    else
                    {
                        name = GroupUtils.getDisplayGroupName(view.getContext(), groupItem.GroupTitle, groupItem.GroupIsReadOnly);
                    }
                    int thisGroupIsReadOnly = groupItem.GroupIsReadOnly;
                    // Skips a name that equals the previous one with the same flag. Because the
                    // list is sorted by raw title rather than by display name, only adjacent
                    // duplicates are dropped; two neighbours both mapping to "Family" with flag 1
                    // give "Family," once.
                    if(!name.equals(preShowString) || thisGroupIsReadOnly != preGroupIsReadOnly){	//if the group title is dislay group name, need filter it
                    	buffer.append(name);
                        buffer.append(",");	
                    }
                    
                    preShowString = name;
                    preGroupIsReadOnly = thisGroupIsReadOnly;
        		}
                // Remove the trailing comma
                int size = buffer.length();
                if (size > 0) {
                    buffer.deleteCharAt(size - 1);
                }
                return buffer.toString();
            }
            return null;
        }

        /**
         * Synchronous form of the method above. The null callback forces the inline branch, so it
         * may query the content resolver on the calling thread.
         */
        @Override
        public String obtainDisplayString(DataKind kind, ValuesDelta entry, EntityDelta state) {
            return obtainDisplayStringDelayed(kind, entry, state, null);
        }

    }
    
    /**
     * Group title with its read-only flag. Equality and hash use only the title, so two groups
     * with the same title but different flags collapse into one HashSet entry. Ordering compares
     * titles case-sensitively, and GroupOrder does not take part in any of these.
     */
    public static class GroupStructure implements Comparable<GroupStructure> {
        public String GroupTitle;
        public int GroupIsReadOnly;
        public int GroupOrder;
        
        public GroupStructure (String title, int groupIsReadOnly, int order) {
            GroupTitle = title;
            GroupIsReadOnly = groupIsReadOnly;
            GroupOrder = order;
        }
        
        public GroupStructure (String title, int groupIsReadOnly) {
            this(title, groupIsReadOnly, -1);
        }

        @Override
        public int compareTo(GroupStructure another) {
            return GroupTitle.compareTo(another.GroupTitle);
        }
        @Override
        public boolean equals(Object o) {
            if (o != null && o instanceof GroupStructure) {
                GroupStructure compareObject = (GroupStructure) o;
                // Both titles must be non-null for two instances to be equal; otherwise equals
                // returns false.
                if (compareObject.GroupTitle != null && GroupTitle != null) {
                    return compareObject.GroupTitle.equals(GroupTitle);
                }
            }
            return false;
        }
        @Override
        public int hashCode() {
            // Uses the title's hash when there is a title and the identity hash otherwise, which
            // agrees with equals, since that never matches null titles.
            int code = super.hashCode();
            if (GroupTitle != null) {
                code = GroupTitle.hashCode();
            }
            return code;
        }
    }
    
    /**
     * Registers a monitor under account type and data type, replacing any earlier one for the same
     * pair. Monitors are attached only when setState creates sections, so a registration affects
     * sections built by later setState calls.
     */
    public void insertMonitor(String accountType, String dataType, EditorMonitor monitor ) {
        HashMap<String, EditorMonitor> mapper;
        if (!mSourceTypeEditorMonitorMap.containsKey(accountType)) {
            mapper = new HashMap<String, EditorMonitor>();
            mSourceTypeEditorMonitorMap.put(accountType, mapper);
        }
        else {
            mapper = mSourceTypeEditorMonitorMap.get(accountType);
        }
        mapper.put(dataType , monitor);
    }
    
    /**
     * Empties the registry, so later setState calls attach no monitors. Sections that already
     * received a monitor are not touched here.
     */
    public void resetMonitors() {
        mSourceTypeEditorMonitorMap.clear();
    }

    /**
     * Show AddMore Dialog.
     */
    private void addAnotherField()
    {
        if (DEBUG)
            Log.d(TAG, "addAnotherField");
        // createSelectFieldDialog returns null when no field can be added; nothing is shown then.
        Dialog d = createSelectFieldDialog();
        if (null != d)
        {
            d.show();
        }
    }

    /**
     * Add Phone.
     */
    private void addPhone()
    {
        if (DEBUG)
            Log.d(TAG, "addPhone");
        if (0 < mState.size())
        {
            if (1 == mState.size()) {
                inserNewEmpty(mKindSectionContainerPhone, 0);
            } else if (1 < mState.size()) {
                DialogInterface.OnClickListener oclPhone = new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inserNewEmpty(mKindSectionContainerPhone, which);
                    }
                };
                createSelectAccountDialog(oclPhone, Phone.CONTENT_ITEM_TYPE).show();
            }
        }
    }

    /**
     * Add Email.
     */
    private void addEmail()
    {
        if (DEBUG)
            Log.d(TAG, "addEmail");
        if (0 < mState.size())
        {
            if (1 == mState.size()) {
                inserNewEmpty(mKindSectionContainerEmail, 0);
            } else if (1 < mState.size()) {
                DialogInterface.OnClickListener oclEmail = new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inserNewEmpty(mKindSectionContainerEmail, which);
                    }
                };

                createSelectAccountDialog(oclEmail, Email.CONTENT_ITEM_TYPE).show();
            }
        }
    }
    
    /**
     * Add Event.
     */
    private void addEvent()
    {
        if (DEBUG)
            Log.d(TAG, "addEvent");
        if (0 < mState.size())
        {
            if (1 == mState.size()) {
                inserNewEmpty(mKindSectionContainerEvent, 0);
            } else if (1 < mState.size()) {
                DialogInterface.OnClickListener oclEvent = new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inserNewEmpty(mKindSectionContainerEvent, which);
                    }
                };
                createSelectAccountDialog(oclEvent, Event.CONTENT_ITEM_TYPE).show();
            }
        }
    }
    
    /**
     * Add IM.
     */
    private void addIm()
    {
        if (DEBUG)
            Log.d(TAG, "addIm");
        if (0 < mState.size())
        {
            if (1 == mState.size()) {
                inserNewEmpty(mKindSectionContainerIm, 0);
            } else if (1 < mState.size()) {
                DialogInterface.OnClickListener oclIm = new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inserNewEmpty(mKindSectionContainerIm, which);
                    }
                };

                createSelectAccountDialog(oclIm, Im.CONTENT_ITEM_TYPE).show();
            }
        }
    }
    
    /**
     * Add Postal.
     */
    private void addPostal()
    {
        if (DEBUG)
            Log.d(TAG, "addPostal");
        if (0 < mState.size())
        {
            if (1 == mState.size()) {
                inserNewEmpty(mKindSectionContainerPostal, 0);
            } else if (1 < mState.size()) {
                DialogInterface.OnClickListener oclPostal = new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inserNewEmpty(mKindSectionContainerPostal, which);
                    }
                };

                createSelectAccountDialog(oclPostal, StructuredPostal.CONTENT_ITEM_TYPE).show();
            }
        }
    }
    
    /**
     * Add Organization.
     */
    private void addOrganization()
    {
        if (DEBUG)
            Log.d(TAG, "addOrganization");
        if (0 < mState.size())
        {
            if (1 == mState.size()) {
                inserNewEmpty(mKindSectionContainerOrganization, 0);
            } else if (1 < mState.size()) {
                DialogInterface.OnClickListener oclOrganization = new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inserNewEmpty(mKindSectionContainerOrganization, which);
                    }
                };

                createSelectAccountDialog(oclOrganization, Organization.CONTENT_ITEM_TYPE).show();
            }
        }
    }
    
    /**
     * Add Note.
     */
    private void addNote()
    {
        if (DEBUG)
            Log.d(TAG, "addNote");
        if (0 < mState.size())
        {
            if (1 == mState.size()) {
                inserNewEmpty(mKindSectionContainerNote, 0);
            } else if (1 < mState.size()) {
                DialogInterface.OnClickListener oclNote = new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inserNewEmpty(mKindSectionContainerNote, which);
                    }
                };

                createSelectAccountDialog(oclNote, Note.CONTENT_ITEM_TYPE).show();
            }
        }
    }

    /**
     * Add Nickname.
     */
    private void addNickname()
    {
        if (DEBUG)
            Log.d(TAG, "addNickname");
        if (0 < mState.size())
        {
            if (1 == mState.size()) {
                inserNewEmpty(mKindSectionContainerNickname, 0);
            } else if (1 < mState.size()) {
                DialogInterface.OnClickListener oclNickname = new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inserNewEmpty(mKindSectionContainerNickname, which);
                    }
                };

                createSelectAccountDialog(oclNickname, Nickname.CONTENT_ITEM_TYPE).show();
            }
        }
    }

    /**
     * Add Website.
     */
    private void addWebsite()
    {
        if (DEBUG)
            Log.d(TAG, "addWebsite");
        if (0 < mState.size())
        {
            if (1 == mState.size()) {
                inserNewEmpty(mKindSectionContainerWebsite, 0);
            } else if (1 < mState.size()) {
                DialogInterface.OnClickListener oclWebsite = new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inserNewEmpty(mKindSectionContainerWebsite, which);
                    }
                };

                createSelectAccountDialog(oclWebsite, Website.CONTENT_ITEM_TYPE).show();
            }
        }
    }

    /**
     * Add Sip Address
     */
    private void addSipAddress()
    {
        if (DEBUG)
            Log.d(TAG, "addSipAddress");
        if (0 < mState.size())
        {
            if (1 == mState.size()) {
                inserNewEmpty(mKindSectionContainerSipAddress, 0);
            } else if (1 < mState.size()) {
                DialogInterface.OnClickListener oclSip = new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inserNewEmpty(mKindSectionContainerSipAddress, which);
                    }
                };

                createSelectAccountDialog(oclSip, SipAddress.CONTENT_ITEM_TYPE).show();
            }
        }
    }
    
    /**
     * Add Relationship
     */
    private void addRelationship()
    {
        if (DEBUG)
            Log.d(TAG, "addRelationship");
        if (0 < mState.size())
        {
            if (1 == mState.size()) {
                inserNewEmpty(mKindSectionContainerRelationship, 0);
            } else if (1 < mState.size()) {
                DialogInterface.OnClickListener oclRelationship = new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inserNewEmpty(mKindSectionContainerRelationship, which);
                    }
                };

                createSelectAccountDialog(oclRelationship, Relation.CONTENT_ITEM_TYPE).show();
            }
        }
    }

    /**
     * Insert a new empty.
     * 
     * @param vg
     *            Container ViewGroup its child contains serveral KindSectionView
     * @param whichKindSectionViewIndex
     *            Index among the KindSectionViews whose account can still insert an entry
     */
    private void inserNewEmpty(ViewGroup vg, int whichKindSectionViewIndex)
    {
        final int nChildCount = vg.getChildCount();
        {
            int nValidStateIndex = -1;
            int nStateIndex = -1;
            for (int i = 0; i < nChildCount; i++)
            {
                View v = vg.getChildAt(i);
                if (v instanceof KindSectionView)
                {
                    final KindSectionView ksv = (KindSectionView)v;
                    final int size = mState.size();
                    // Each KindSectionView child is paired with the next entry of mState that has
                    // a section in this container. setState adds at most one section per visible
                    // entity whose account defines this kind, in state order.
                    do {
                        nStateIndex++;
                    } while (nStateIndex < size && !hasKindSection(mState.get(nStateIndex), ksv.getMimeType()));
                    // When no further state entry has a section of this kind, this section is left
                    // unpaired and skipped.
                    if (nStateIndex < size) 
                    {
                        EntityDelta entity = mState.get(nStateIndex);
                        // Paired entities have a section, so hasKindSection has already skipped
                        // the invisible ones.
                        final ValuesDelta values = entity.getValues();

                        final String accountType = values.getAsString(RawContacts.ACCOUNT_TYPE);
                        final String dataSet = values.getAsString(RawContacts.DATA_SET);
                        final AccountType sourc = mSources.getAccountType(accountType, dataSet);
                        for (DataKind kind : sourc.getSortedDataKinds())  {

                            if (!kind.editable) {
                                continue;
                            }
                            final String mimeType = kind.mimeType;
                            if (mimeType.equals(ksv.getMimeType()))
                            {
                                if (EntityModifier.canInsert(entity, kind)) 
                                {
                                    // Find entry
                                    nValidStateIndex++;
                                    break;
                                }
                            }
                        }
                        // nValidStateIndex starts at -1 while dialog positions start at 0, so a
                        // match can only happen right after an increment, that is, on a raw
                        // contact that can insert.
                        if(nValidStateIndex == whichKindSectionViewIndex)
                        {
                            // Only one section receives the new empty entry, and the method
                            // returns at once. An index beyond the number of insertable raw
                            // contacts inserts nothing.
                            ksv.insertNewEmpty();
                            return;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Whether setState gave this entity a section for the given mime type.
     */
    private boolean hasKindSection(EntityDelta entity, String mimeType) {
        // Uses the same conditions as setState's section creation: the entity is visible and its
        // account has an editable kind of this mime type with a field list.
        final ValuesDelta values = entity.getValues();
        if (!values.isVisible())
            return false;
        final AccountType sourc = mSources.getAccountType(
                values.getAsString(RawContacts.ACCOUNT_TYPE), values.getAsString(RawContacts.DATA_SET));
        for (DataKind kind : sourc.getSortedDataKinds()) {
            if (kind.editable && null != kind.fieldList && kind.mimeType.equals(mimeType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists every mAccountData row unfiltered. The resource id -1 is never inflated, because
     * getView builds each row itself.
     */
    private Dialog createSelectAccountDialog(DialogInterface.OnClickListener ocl)
    {
        
        ArrayAdapter<HashMap<String, String>> accountAdapter = 
            new ArrayAdapter<HashMap<String, String>>(getContext(), -1, mAccountData) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // convertView is reused for later rows.
                    convertView = new HtcListItemBuilder(getContext(), HtcListItemBuilder.ListItemType.GENERIC_2TEXT);
                }
                
                HashMap<String, String> accountData = getItem(position);
                
                if (accountData != null) {
                    HtcListItemBuilder builder = (HtcListItemBuilder)convertView;
                    HtcListItem2LineTextIcon icon = null;
                    if (builder != null) {
                        icon = builder.get2LineText();
                    }
                    if(icon != null) {
                        // Primary text is the account label and secondary text is the raw
                        // contact's display name, as stored by setState.
                        icon.setPrimaryText(accountData.get(AccountDataMapKey_Type));
                        icon.setSecondaryText(accountData.get(AccountDataMapKey_Name));
                    }
                }
                return convertView;
            }
        };
        return new HtcAlertDialog.Builder(getContext())
                .setTitle(R.string.select_account)
                .setAdapter(accountAdapter,ocl)
                .create();
    }
    
    /**
     * Lists only the accounts that can still take an entry of the given type. For example, with
     * state [A visible, B invisible, C visible], mAccountData is [A, C] and nVisibleCount is 2; if
     * only C can insert a phone number, the dialog shows C alone at position 0, which
     * inserNewEmpty maps back to C.
     */
    private Dialog createSelectAccountDialog(DialogInterface.OnClickListener ocl, final String type)
    {
        Dialog dialog = null;
        // mAccountData holds one row per visible entity, while mState also counts invisible ones.
        // Rows are paired with visible entities in state order. If the row count does not match
        // the visible entities, the unfiltered list of every account is shown instead.
        int nVisibleCount = 0;
        for (int i = 0; i < mState.size(); i++)
        {
            if (mState.get(i).getValues().isVisible())
                nVisibleCount++;
        }
        if (mAccountData.size() != nVisibleCount)
        {
            // Account data does not match the state; list every account
            dialog = createSelectAccountDialog(ocl);
        }
        else
        {
            ArrayList<HashMap<String, String>> accountDatas = new ArrayList<HashMap<String,String>>();
            int nVisibleIndex = -1;
            
            int size = mState.size();
            for (int i=0;i<size;i++)
            {
                EntityDelta entity = mState.get(i);
                // Ignore any empty entities
                final ValuesDelta values = entity.getValues();

                if (!values.isVisible())
                    continue;
                nVisibleIndex++;

                final String accountType = values.getAsString(RawContacts.ACCOUNT_TYPE);
                final String dataSet = values.getAsString(RawContacts.DATA_SET);
                final AccountType sourc = mSources.getAccountType(accountType, dataSet);
                
                for (DataKind kind : sourc.getSortedDataKinds())  {

                    if (!kind.editable) {
                        continue;
                    }
                    final String mimeType = kind.mimeType;
                    if (mimeType.equals(type))
                    {
                        // The break means only the first editable kind of the requested type
                        // decides whether this raw contact is listed.
                        if (EntityModifier.canInsert(entity, kind)) 
                        {
                            // nVisibleIndex counts visible entities, in the order setState added
                            // their rows to mAccountData.
                            accountDatas.add(mAccountData.get(nVisibleIndex));
                            break;
                        }
                    }
                }
            }
            
            ArrayAdapter<HashMap<String, String>> accountAdapter = 
                new ArrayAdapter<HashMap<String, String>>(getContext(), -1, accountDatas) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = new HtcListItemBuilder(getContext(), HtcListItemBuilder.ListItemType.GENERIC_2TEXT);
                    }
                    
                    HashMap<String, String> accountData = getItem(position);
                    
                    if (accountData != null) {
                        HtcListItemBuilder builder = (HtcListItemBuilder)convertView;
                        HtcListItem2LineTextIcon icon = null;
                        if (builder != null) {
                            icon = builder.get2LineText();
                        }
                        if(icon != null) {
                            icon.setPrimaryText(accountData.get(AccountDataMapKey_Type));
                            icon.setSecondaryText(accountData.get(AccountDataMapKey_Name));
                        }
                    }
                    return convertView;
                }
            };
            HtcAlertDialog selectAccountDialog = 
                new HtcAlertDialog.Builder(getContext())                                
                    .setTitle(R.string.select_account)
                    .setAdapter(accountAdapter,ocl)
                    .create();
            
            dialog = selectAccountDialog;
        }
        
        return dialog;
    } 

    /**
     * Create Select Field Dialog
     * @return Dialog
     */
    private Dialog createSelectFieldDialog()
    {
        // Rebuilds the choice list from the flag pairs that showHideAddMoreSerapator last
        // refreshed, in a fixed order: phone, email, event, IM, postal, organization, note,
        // nickname, website, SIP, relationship. It returns null when the list is null or ends up
        // empty.
        Dialog dialog = null;
        if (null != mContactEditorViewFieldUiData.mFieldData)
        {
            mContactEditorViewFieldUiData.mFieldData.clear();
            if (mContactEditorViewFieldUiData.mInsertPhone && mContactEditorViewFieldUiData.mSupportPhone) 
            {
                HashMap<String, String> m = new HashMap<String, String>();
                // Each row stores the kind's mime type under "field_type" for the click handler
                // and its label under "field_display" for the row text.
                m.put("field_type", Phone.CONTENT_ITEM_TYPE);
                m.put("field_display", getResources().getString(R.string.nn_phone));
                mContactEditorViewFieldUiData.mFieldData.add(m);
            }
            if (mContactEditorViewFieldUiData.mInsertEmail && mContactEditorViewFieldUiData.mSupportEmail)
            {
                HashMap<String, String> m = new HashMap<String, String>();
                m.put("field_type", Email.CONTENT_ITEM_TYPE);
                m.put("field_display", getResources().getString(R.string.nn_email));
                mContactEditorViewFieldUiData.mFieldData.add(m);
            }
            if (mContactEditorViewFieldUiData.mInsertEvent && mContactEditorViewFieldUiData.mSupportEvent)
            {
                HashMap<String, String> m = new HashMap<String, String>();
                m.put("field_type", Event.CONTENT_ITEM_TYPE);
                m.put("field_display", getResources().getString(R.string.nn_events));
                mContactEditorViewFieldUiData.mFieldData.add(m);
            }
            if (mContactEditorViewFieldUiData.mInsertIm && mContactEditorViewFieldUiData.mSupportIm)
            {
                HashMap<String, String> m = new HashMap<String, String>();
                m.put("field_type", Im.CONTENT_ITEM_TYPE);
                m.put("field_display", getResources().getString(R.string.imLabelsGroup));
                mContactEditorViewFieldUiData.mFieldData.add(m);
            }
            if (mContactEditorViewFieldUiData.mInsertPostal && mContactEditorViewFieldUiData.mSupportPostal)
            {
                HashMap<String, String> m = new HashMap<String, String>();
                m.put("field_type", StructuredPostal.CONTENT_ITEM_TYPE);
                m.put("field_display", getResources().getString(R.string.postalLabelsGroup));
                mContactEditorViewFieldUiData.mFieldData.add(m);
            }
            if (mContactEditorViewFieldUiData.mInsertOrganization && mContactEditorViewFieldUiData.mSupportOrganization)
            {
                HashMap<String, String> m = new HashMap<String, String>();
                m.put("field_type", Organization.CONTENT_ITEM_TYPE);
                m.put("field_display", getResources().getString(R.string.organizationLabelsGroup));
                mContactEditorViewFieldUiData.mFieldData.add(m);
            }
            if (mContactEditorViewFieldUiData.mInsertNote && mContactEditorViewFieldUiData.mSupportNote)
            {
                HashMap<String, String> m = new HashMap<String, String>();
                m.put("field_type", Note.CONTENT_ITEM_TYPE);
                m.put("field_display", getResources().getString(R.string.label_notes));
                mContactEditorViewFieldUiData.mFieldData.add(m);
            }
            if (mContactEditorViewFieldUiData.mInsertNickname && mContactEditorViewFieldUiData.mSupportNickname)
            {
                HashMap<String, String> m = new HashMap<String, String>();
                m.put("field_type", Nickname.CONTENT_ITEM_TYPE);
                m.put("field_display", getResources().getString(R.string.nicknameLabelsGroup));
                mContactEditorViewFieldUiData.mFieldData.add(m);
            }
            if (mContactEditorViewFieldUiData.mInsertWebsite && mContactEditorViewFieldUiData.mSupportWebsite)
            {
                HashMap<String, String> m = new HashMap<String, String>();
                m.put("field_type", Website.CONTENT_ITEM_TYPE);
                m.put("field_display", getResources().getString(R.string.websiteLabelsGroup));
                mContactEditorViewFieldUiData.mFieldData.add(m);
            }
            if (mContactEditorViewFieldUiData.mInsertSip && mContactEditorViewFieldUiData.mSupportSipAddress)
            {
                HashMap<String, String> m = new HashMap<String, String>();
                m.put("field_type", SipAddress.CONTENT_ITEM_TYPE);
                m.put("field_display", getResources().getString(R.string.label_sip_address));
                mContactEditorViewFieldUiData.mFieldData.add(m);
            }
            if (mContactEditorViewFieldUiData.mInsertRelationship && mContactEditorViewFieldUiData.mSupportRelationship)
            {
                HashMap<String, String> m = new HashMap<String, String>();
                m.put("field_type", Relation.CONTENT_ITEM_TYPE);
                m.put("field_display", getResources().getString(R.string.relationLabelsGroup));
                mContactEditorViewFieldUiData.mFieldData.add(m);
            }
            
            if (!mContactEditorViewFieldUiData.mFieldData.isEmpty()) {
                ArrayAdapter<HashMap<String, String>> accountAdapter = 
                    new ArrayAdapter<HashMap<String, String>>(getContext(), -1, mContactEditorViewFieldUiData.mFieldData) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            convertView = new HtcListItemBuilder(getContext(), HtcListItemBuilder.ListItemType.GENERIC_2TEXT);
                        }
                        
                        HashMap<String, String> fieldData = getItem(position);
                        
                        if (fieldData != null) {
                            HtcListItemBuilder builder = (HtcListItemBuilder)convertView;
                            HtcListItem2LineTextIcon icon = null;
                            if (builder != null) {
                                icon = builder.get2LineText();
                            }
                            if(icon != null) {
                                icon.setPrimaryText(fieldData.get("field_display"));
                                icon.setSecondaryTextVisibility(View.GONE);
                            }
                        }
                        return convertView;
                    }
                };

                // The adapter and this listener share mFieldData, so which indexes the rows as
                // shown, and the bounds check guards against a shorter list. The chosen addX
                // method may open a second dialog to pick an account.
                DialogInterface.OnClickListener oclField = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != mContactEditorViewFieldUiData.mFieldData && which < mContactEditorViewFieldUiData.mFieldData.size())
                        {
                            HashMap<String, String> fieldData = mContactEditorViewFieldUiData.mFieldData.get(which);
                            if (null != fieldData)
                            {
                                String type = fieldData.get("field_type");
                                if (Phone.CONTENT_ITEM_TYPE.equals(type)) 
                                {
                                    addPhone();
                                } else if (Email.CONTENT_ITEM_TYPE.equals(type)) 
                                {
                                    addEmail();
                                } else if (Event.CONTENT_ITEM_TYPE.equals(type)) 
                                {
                                    addEvent();
                                } else if (Im.CONTENT_ITEM_TYPE.equals(type)) 
                                {
                                    addIm();
                                } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(type)) 
                                {
                                    addPostal();
                                } else if (Organization.CONTENT_ITEM_TYPE.equals(type)) 
                                {
                                    addOrganization();
                                } else if (Note.CONTENT_ITEM_TYPE.equals(type)) 
                                {
                                    addNote();
                                } else if (Nickname.CONTENT_ITEM_TYPE.equals(type)) 
                                {
                                    addNickname();
                                } else if (Website.CONTENT_ITEM_TYPE.equals(type)) 
                                {
                                    addWebsite();
                                } else if (SipAddress.CONTENT_ITEM_TYPE.equals(type))
                                {
                                    addSipAddress();
                                } else if (Relation.CONTENT_ITEM_TYPE.equals(type)) 
                                {
                                    addRelationship();
                                }
                            }
                        }
                    }
                };

                HtcAlertDialog selectFieldDialog = new HtcAlertDialog.Builder(getContext())
                    .setTitle(R.string.select_field)
                    .setAdapter(accountAdapter, oclField)
                    .create();
                dialog = selectFieldDialog;
            }
        }
        return dialog;
    } 

    /**
     * Shows the AddMore layout when any supported field can still be inserted, hides it otherwise.
     */
    private void showHideAddMoreSerapator()
    {
        if (null != mMoreLayout)
        {
            // The flags are refreshed only when mMoreLayout exists, and createSelectFieldDialog
            // reuses whatever flags this call computed.
            mContactEditorViewFieldUiData.updateFieldFlags(mState, mSources);
            if ((mContactEditorViewFieldUiData.mInsertPhone  && mContactEditorViewFieldUiData.mSupportPhone)
                || (mContactEditorViewFieldUiData.mInsertEmail && mContactEditorViewFieldUiData.mSupportEmail)
                || (mContactEditorViewFieldUiData.mInsertEvent && mContactEditorViewFieldUiData.mSupportEvent)
                || (mContactEditorViewFieldUiData.mInsertIm && mContactEditorViewFieldUiData.mSupportIm)
                || (mContactEditorViewFieldUiData.mInsertPostal && mContactEditorViewFieldUiData.mSupportPostal)
                || (mContactEditorViewFieldUiData.mInsertOrganization && mContactEditorViewFieldUiData.mSupportOrganization)
                || (mContactEditorViewFieldUiData.mInsertNote && mContactEditorViewFieldUiData.mSupportNote)
                || (mContactEditorViewFieldUiData.mInsertNickname && mContactEditorViewFieldUiData.mSupportNickname)
                || (mContactEditorViewFieldUiData.mInsertWebsite && mContactEditorViewFieldUiData.mSupportWebsite)
                || (mContactEditorViewFieldUiData.mInsertSip && mContactEditorViewFieldUiData.mSupportSipAddress)
                || (mContactEditorViewFieldUiData.mInsertRelationship && mContactEditorViewFieldUiData.mSupportRelationship))
            {
                mMoreLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                mMoreLayout.setVisibility(View.GONE);
            }
        }
    }
}
