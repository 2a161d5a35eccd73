package com.htc.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.EntityIterator;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Intents.Insert;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.htc.contacts.app.BaseActivity;
import com.htc.contacts.model.AccountType;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.DataKind;
import com.htc.contacts.model.EntityDelta;
import com.htc.contacts.model.EntityDelta.ValuesDelta;
import com.htc.contacts.model.EntityDeltaList;
import com.htc.contacts.model.EntityModifier;
import com.htc.contacts.ui.widget.ContactEditorView2;
import com.htc.contacts.ui.widget.HtcStructuredNamePhotoEditorView;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.NameUtility;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contacts.widget.title.GenericActionBar;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactslib.util.ContactsUtility;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarExt;

import java.util.ArrayList;
import java.util.Map;

/**
 * The contact editor: ACTION_EDIT hosts the editor form on the raw contacts of a contact (or of the
 * contact of a raw contact), ACTION_INSERT on a new raw contact in the phone's own account, filled
 * from the insert extras (name, phone, e-mail). Save writes each changed row as
 * SaveNumberToExistContactActivity writes its number: new rows into their raw contact's data,
 * changed rows updated by id; deleted rows are deleted and empty new rows are left out, so an
 * empty new contact saves nothing.
 */
public class ContactEditorActivity extends BaseActivity {

    private GenericActionBar mLocalActionBar;
    private ContactEditorView2 mEditor;
    private final EntityDeltaList mState = new EntityDeltaList();
    private Uri mContactUri;

    @Override
    protected ActionBarExt getActionBarExt() {
        return mLocalActionBar;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mLocalActionBar = new GenericActionBar(this, getActionBar(), GenericActionBar.TYPE_GENERIC);
        setContentView(R.layout.specific_contact_editor_activity);
        mEditor = (ContactEditorView2) findViewById(R.id.contact_editor);
        HtcButtonFrameLayout buttons = (HtcButtonFrameLayout) findViewById(R.id.ButtonLayout);
        buttons.getButton1View().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSaveAction();
            }
        });
        buttons.getButton2View().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        AccountTypeManager sources = AccountTypeManager.getInstance(this);
        Intent intent = getIntent();
        if (Intent.ACTION_EDIT.equals(intent.getAction()) && intent.getData() != null) {
            mLocalActionBar.setActionBarText(R.string.contact_editor_edit_title);
            loadContact(intent);
        } else {
            mLocalActionBar.setActionBarText(R.string.menu_newContact);
            mState.add(newRawContact(sources, intent.getExtras()));
        }
        if (mState.isEmpty()) {
            finish();
            return;
        }
        EntityDelta first = mState.get(0);
        mEditor.setupNamePhoto(HtcStructuredNamePhotoEditorView.TYPE_GENERIC);
        mEditor.setNamePhotoState(first, sourceOf(sources, first));
        mEditor.setState(mState, sources);
    }

    private static AccountType sourceOf(AccountTypeManager sources, EntityDelta state) {
        ValuesDelta values = state.getValues();
        return sources.getAccountType(values.getAsString(RawContacts.ACCOUNT_TYPE),
                values.getAsString(RawContacts.DATA_SET));
    }

    /** The raw contacts of the contact that the intent names, read with their data rows. */
    private void loadContact(Intent intent) {
        ContentResolver resolver = getContentResolver();
        Uri uri = intent.getData();
        long contactId = RawContacts.CONTENT_ITEM_TYPE.equals(intent.resolveType(resolver))
                ? ContactsUtility.getContactIdByRawContactId(resolver, ContentUris.parseId(uri))
                : ContentUris.parseId(uri);
        mContactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
        Cursor c = resolver.query(RawContactsEntity.CONTENT_URI, null,
                RawContacts.CONTACT_ID + " = ? AND " + RawContacts.DELETED + " = 0",
                new String[] {String.valueOf(contactId)}, RawContacts._ID);
        if (c != null) {
            EntityIterator entities = RawContacts.newEntityIterator(c);
            try {
                while (entities.hasNext()) {
                    mState.add(EntityDelta.fromBefore(entities.next()));
                }
            } finally {
                entities.close();
            }
        }
    }

    /** A new raw contact in the phone's own account, with the name, number and address of the insert extras. */
    private static EntityDelta newRawContact(AccountTypeManager sources, Bundle extras) {
        ContentValues account = new ContentValues();
        account.put(RawContacts.ACCOUNT_TYPE, HtcContactsContract.ACCOUNT_TYPE_PC);
        account.put(RawContacts.ACCOUNT_NAME, HtcContactsContract.ACCOUNT_NAME_PC);
        EntityDelta state = new EntityDelta(ValuesDelta.fromAfter(account));
        if (extras != null) {
            AccountType source = sourceOf(sources, state);
            insertExtra(state, source, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME,
                    extras.getString(Insert.NAME));
            insertExtra(state, source, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, extras.getString(Insert.PHONE));
            insertExtra(state, source, Email.CONTENT_ITEM_TYPE, Email.DATA, extras.getString(Insert.EMAIL));
        }
        return state;
    }

    private static void insertExtra(EntityDelta state, AccountType source, String mimeType, String column,
            String value) {
        DataKind kind = source.getKindForMimetype(mimeType);
        if (kind != null && !TextUtils.isEmpty(value)) {
            EntityModifier.insertChild(state, kind).put(column, value);
        }
    }

    /** A new row that holds no value beyond its kind and type. */
    private static boolean isEmpty(ValuesDelta entry, DataKind kind) {
        for (Map.Entry<String, Object> value : entry.getAfter().valueSet()) {
            String column = value.getKey();
            if (!Data._ID.equals(column) && !Data.MIMETYPE.equals(column) && !column.equals(kind.typeColumn)
                    && value.getValue() != null && !TextUtils.isEmpty(value.getValue().toString())) {
                return false;
            }
        }
        return true;
    }

    private void doSaveAction() {
        ContentResolver resolver = getContentResolver();
        if (mEditor.isNamePhotoDispalyNameChanged()) {
            mEditor.setNamePhoneNameDataByContentValues(
                    NameUtility.splitToFullName(resolver, mEditor.getNamePhotoNewDisplayName()));
        }
        AccountTypeManager sources = AccountTypeManager.getInstance(this);
        boolean saved = false;
        try {
            for (EntityDelta state : mState) {
                ValuesDelta values = state.getValues();
                AccountType source = sourceOf(sources, state);
                boolean changed = false;
                for (DataKind kind : source.getSortedDataKinds()) {
                    ArrayList<ValuesDelta> entries = state.getMimeEntries(kind.mimeType);
                    for (int i = 0; entries != null && i < entries.size(); i++) {
                        ValuesDelta entry = entries.get(i);
                        long id = entry.getId() == null ? -1 : entry.getId();
                        if (entry.isDelete()) {
                            resolver.delete(ContentUris.withAppendedId(Data.CONTENT_URI, id), null, null);
                        } else if (!entry.isVisible() || (id < 0 && isEmpty(entry, kind))
                                || (id >= 0 && entry.getAfter().size() == 0)) {
                            continue;
                        } else if (id < 0) {
                            ContentValues row = new ContentValues(entry.getAfter());
                            row.remove(Data._ID);
                            Uri rawContactUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI,
                                    insertRawContact(resolver, values));
                            resolver.insert(Uri.withAppendedPath(rawContactUri, RawContacts.Data.CONTENT_DIRECTORY), row);
                        } else {
                            resolver.update(ContentUris.withAppendedId(Data.CONTENT_URI, id), entry.getAfter(), null, null);
                        }
                        changed = true;
                    }
                }
                // Exchange-backed contacts get an explicit sync request so the change reaches the server.
                if (changed && "com.htc.android.mail.eas".equals(values.getAsString(RawContacts.ACCOUNT_TYPE))) {
                    ContactsUtils.triggerExchangeSyc(this);
                }
                saved |= changed;
            }
        } catch (SQLiteFullException e) {
            ContactsUtils.handleSQLiteFullException(this, e);
        }
        if (!saved) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (mContactUri == null) {
            mContactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, ContactsUtility.getContactIdByRawContactId(
                    resolver, mState.get(0).getValues().getAsLong(RawContacts._ID)));
        }
        Toast.makeText(this, R.string.contactSavedToast, Toast.LENGTH_SHORT).show();
        ContactsUtils.broadcastFavoriteChangeIntent(mAppContext, ContentUris.parseId(mContactUri));
        setResult(RESULT_OK, new Intent().setData(mContactUri));
        finish();
    }

    /** The id of the raw contact, inserting it first when it is new. */
    private static long insertRawContact(ContentResolver resolver, ValuesDelta values) {
        long id = values.getAsLong(RawContacts._ID);
        if (id < 0) {
            ContentValues account = new ContentValues();
            account.put(RawContacts.ACCOUNT_TYPE, values.getAsString(RawContacts.ACCOUNT_TYPE));
            account.put(RawContacts.ACCOUNT_NAME, values.getAsString(RawContacts.ACCOUNT_NAME));
            id = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, account));
            values.put(RawContacts._ID, id);
        }
        return id;
    }
}
