package com.htc.contacts.model;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.text.InputType;

import com.htc.contactssub.R;

import java.util.ArrayList;

/**
 * An account type that holds the kinds of the contacts provider's common data, with the types the
 * provider defines for each; the types of this app and of other apps' sync adapters build on it.
 */
public abstract class BaseAccountType extends AccountType {
    protected static final int FLAGS_PHONE = InputType.TYPE_CLASS_PHONE;
    protected static final int FLAGS_EMAIL = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
    protected static final int FLAGS_PERSON_NAME = InputType.TYPE_CLASS_TEXT
            | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
    protected static final int FLAGS_TEXT = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;

    public static int getPhoneTypeLabelResource(int type) {
        return Phone.getTypeLabelResource(type);
    }

    /** Shows the value of one column. */
    protected static class ColumnInflater implements StringInflater {
        private final String mColumn;

        public ColumnInflater(String column) {
            mColumn = column;
        }

        public CharSequence inflateUsing(Context context, ContentValues values) {
            return values == null ? null : values.getAsString(mColumn);
        }
    }

    /** Shows the label of the row's type, or its custom label. */
    protected static class TypeLabelInflater implements StringInflater {
        private final String mMimeType;

        public TypeLabelInflater(String mimeType) {
            mMimeType = mimeType;
        }

        public CharSequence inflateUsing(Context context, ContentValues values) {
            if (values == null) {
                return null;
            }
            Integer type = values.getAsInteger(Phone.TYPE);
            String label = values.getAsString(Phone.LABEL);
            int t = type == null ? 0 : type;
            if (Phone.CONTENT_ITEM_TYPE.equals(mMimeType)) {
                return Phone.getTypeLabel(context.getResources(), t, label);
            } else if (Email.CONTENT_ITEM_TYPE.equals(mMimeType)) {
                return Email.getTypeLabel(context.getResources(), t, label);
            } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mMimeType)) {
                return StructuredPostal.getTypeLabel(context.getResources(), t, label);
            } else if (Event.CONTENT_ITEM_TYPE.equals(mMimeType)) {
                if (t == Event.TYPE_CUSTOM && label != null && label.length() > 0) {
                    return label;
                }
                return context.getText(Event.getTypeResource(type));
            } else if (Relation.CONTENT_ITEM_TYPE.equals(mMimeType)) {
                return Relation.getTypeLabel(context.getResources(), t, label);
            } else if (Im.CONTENT_ITEM_TYPE.equals(mMimeType)) {
                Integer protocol = values.getAsInteger(Im.PROTOCOL);
                return Im.getProtocolLabel(context.getResources(), protocol == null ? Im.PROTOCOL_CUSTOM : protocol,
                        values.getAsString(Im.CUSTOM_PROTOCOL));
            }
            return null;
        }
    }

    protected DataKind addKind(String mimeType, int titleRes, int weight, String bodyColumn) {
        DataKind kind = addKind(new DataKind(mimeType, titleRes, weight, true));
        kind.actionBody = new ColumnInflater(bodyColumn);
        kind.fieldList = new ArrayList<EditField>();
        return kind;
    }

    protected static EditType type(int rawValue, int labelRes) {
        return new EditType(rawValue, labelRes);
    }

    /** Adds a typed kind; the last of types is the custom one when customColumn is given. */
    protected DataKind addTypedKind(String mimeType, int titleRes, int weight, String bodyColumn,
            String typeColumn, String customColumn, int... types) {
        DataKind kind = addKind(mimeType, titleRes, weight, bodyColumn);
        kind.actionHeader = new TypeLabelInflater(mimeType);
        kind.typeColumn = typeColumn;
        kind.typeList = new ArrayList<EditType>();
        for (int t : types) {
            int labelRes;
            if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) labelRes = Phone.getTypeLabelResource(t);
            else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) labelRes = Email.getTypeLabelResource(t);
            else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) labelRes = StructuredPostal.getTypeLabelResource(t);
            else if (Event.CONTENT_ITEM_TYPE.equals(mimeType)) labelRes = Event.getTypeResource(t);
            else if (Relation.CONTENT_ITEM_TYPE.equals(mimeType)) labelRes = Relation.getTypeLabelResource(t);
            else if (Im.CONTENT_ITEM_TYPE.equals(mimeType)) labelRes = Im.getProtocolLabelResource(t);
            else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) labelRes = Organization.getTypeLabelResource(t);
            else labelRes = SipAddress.getTypeLabelResource(t);
            EditType type = type(t, labelRes);
            if (customColumn != null && t == 0) {
                type.setCustomColumn(customColumn);
            }
            kind.typeList.add(type);
        }
        return kind;
    }

    /** The kinds of the contacts provider's common data, in their usual order. */
    protected void addCommonKinds() {
        DataKind name = addKind(StructuredName.CONTENT_ITEM_TYPE, R.string.nn_name, -1, StructuredName.DISPLAY_NAME);
        name.typeOverallMax = 1;
        name.fieldList.add(new EditField(StructuredName.PREFIX, R.string.name_prefix, FLAGS_PERSON_NAME));
        name.fieldList.add(new EditField(StructuredName.GIVEN_NAME, R.string.name_given, FLAGS_PERSON_NAME));
        name.fieldList.add(new EditField(StructuredName.MIDDLE_NAME, R.string.name_middle, FLAGS_PERSON_NAME));
        name.fieldList.add(new EditField(StructuredName.FAMILY_NAME, R.string.name_family, FLAGS_PERSON_NAME));
        name.fieldList.add(new EditField(StructuredName.SUFFIX, R.string.name_suffix, FLAGS_PERSON_NAME));
        name.fieldList.add(new EditField(StructuredName.PHONETIC_GIVEN_NAME, R.string.name_phonetic_given, FLAGS_PERSON_NAME));
        name.fieldList.add(new EditField(StructuredName.PHONETIC_MIDDLE_NAME, R.string.name_phonetic_middle, FLAGS_PERSON_NAME));
        name.fieldList.add(new EditField(StructuredName.PHONETIC_FAMILY_NAME, R.string.name_phonetic_family, FLAGS_PERSON_NAME));

        DataKind photo = addKind(Photo.CONTENT_ITEM_TYPE, -1, 0, Photo.PHOTO);
        photo.typeOverallMax = 1;

        DataKind phone = addTypedKind(Phone.CONTENT_ITEM_TYPE, R.string.nn_phone, 10, Phone.NUMBER,
                Phone.TYPE, Phone.LABEL, Phone.TYPE_MOBILE, Phone.TYPE_HOME, Phone.TYPE_WORK,
                Phone.TYPE_FAX_WORK, Phone.TYPE_FAX_HOME, Phone.TYPE_PAGER, Phone.TYPE_OTHER, Phone.TYPE_CUSTOM);
        phone.fieldList.add(new EditField(Phone.NUMBER, R.string.nn_phone, FLAGS_PHONE));

        DataKind email = addTypedKind(Email.CONTENT_ITEM_TYPE, R.string.nn_email, 15, Email.DATA,
                Email.TYPE, Email.LABEL, Email.TYPE_HOME, Email.TYPE_WORK, Email.TYPE_OTHER,
                Email.TYPE_MOBILE, Email.TYPE_CUSTOM);
        email.fieldList.add(new EditField(Email.DATA, R.string.nn_email, FLAGS_EMAIL));

        DataKind im = addTypedKind(Im.CONTENT_ITEM_TYPE, R.string.kind_im, 20, Im.DATA,
                Im.PROTOCOL, null, Im.PROTOCOL_AIM, Im.PROTOCOL_MSN, Im.PROTOCOL_YAHOO,
                Im.PROTOCOL_SKYPE, Im.PROTOCOL_QQ, Im.PROTOCOL_GOOGLE_TALK, Im.PROTOCOL_ICQ,
                Im.PROTOCOL_JABBER, Im.PROTOCOL_CUSTOM);
        im.typeList.get(im.typeList.size() - 1).setCustomColumn(Im.CUSTOM_PROTOCOL);
        im.fieldList.add(new EditField(Im.DATA, R.string.kind_im, FLAGS_EMAIL));

        DataKind postal = addTypedKind(StructuredPostal.CONTENT_ITEM_TYPE, R.string.kind_postal, 25,
                StructuredPostal.FORMATTED_ADDRESS, StructuredPostal.TYPE, StructuredPostal.LABEL,
                StructuredPostal.TYPE_HOME, StructuredPostal.TYPE_WORK, StructuredPostal.TYPE_OTHER,
                StructuredPostal.TYPE_CUSTOM);
        postal.fieldList.add(new EditField(StructuredPostal.FORMATTED_ADDRESS, R.string.kind_postal, FLAGS_TEXT));

        DataKind org = addKind(Organization.CONTENT_ITEM_TYPE, R.string.nn_company, 5, Organization.COMPANY);
        org.typeOverallMax = 1;
        org.fieldList.add(new EditField(Organization.COMPANY, R.string.nn_company, FLAGS_TEXT));
        org.fieldList.add(new EditField(Organization.TITLE, R.string.kind_org_title, FLAGS_TEXT));

        DataKind event = addTypedKind(Event.CONTENT_ITEM_TYPE, R.string.nn_events, 70, Event.START_DATE,
                Event.TYPE, Event.LABEL, Event.TYPE_BIRTHDAY, Event.TYPE_ANNIVERSARY, Event.TYPE_OTHER,
                Event.TYPE_CUSTOM);
        event.actionBodySocial = true;
        event.typeList.get(0).specificMax = 1;
        event.fieldList.add(new EditField(Event.START_DATE, R.string.nn_events, InputType.TYPE_CLASS_DATETIME));

        DataKind nickname = addKind(Nickname.CONTENT_ITEM_TYPE, R.string.kind_nickname, 30, Nickname.NAME);
        nickname.typeOverallMax = 1;
        nickname.fieldList.add(new EditField(Nickname.NAME, R.string.kind_nickname, FLAGS_PERSON_NAME));

        DataKind website = addKind(Website.CONTENT_ITEM_TYPE, R.string.kind_website, 40, Website.URL);
        website.fieldList.add(new EditField(Website.URL, R.string.kind_website, InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_URI));

        DataKind sip = addKind(SipAddress.CONTENT_ITEM_TYPE, R.string.kind_sip, 45, SipAddress.SIP_ADDRESS);
        sip.typeOverallMax = 1;
        sip.fieldList.add(new EditField(SipAddress.SIP_ADDRESS, R.string.kind_sip, FLAGS_EMAIL));

        DataKind relation = addTypedKind(Relation.CONTENT_ITEM_TYPE, R.string.kind_relation, 80, Relation.NAME,
                Relation.TYPE, Relation.LABEL, Relation.TYPE_SPOUSE, Relation.TYPE_CHILD, Relation.TYPE_PARENT,
                Relation.TYPE_FRIEND, Relation.TYPE_RELATIVE, Relation.TYPE_CUSTOM);
        relation.fieldList.add(new EditField(Relation.NAME, R.string.kind_relation, FLAGS_PERSON_NAME));

        DataKind note = addKind(Note.CONTENT_ITEM_TYPE, R.string.kind_note, 110, Note.NOTE);
        note.typeOverallMax = 1;
        note.fieldList.add(new EditField(Note.NOTE, R.string.kind_note, FLAGS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE));

        DataKind group = addKind(GroupMembership.CONTENT_ITEM_TYPE, R.string.nn_group, 999, GroupMembership.GROUP_ROW_ID);
        group.editable = false;
    }
}
