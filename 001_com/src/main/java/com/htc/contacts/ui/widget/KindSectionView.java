/*
 * The editor section of one data kind for one raw contact of the contact editor form. setState
 * binds the kind and the raw contact's EntityDelta and shows one editor per visible row: a date
 * editor for events, a text editor for the other kinds, and for group membership one dropdown that
 * shows all the groups of the raw contact (its view id is the hash of the mimetype, as the form
 * looks it up). insertNewEmpty adds an empty row and its editor, stamped with the time of the
 * insert so the form can focus the newest one; inserts and deletes are told to the form.
 */
package com.htc.contacts.ui.widget;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.contacts.model.DataKind;
import com.htc.contacts.model.Editor;
import com.htc.contacts.model.EntityDelta;
import com.htc.contacts.model.EntityDelta.ValuesDelta;
import com.htc.contacts.model.EntityModifier;
import com.htc.contacts.model.KindSectionViewUpdate;
import com.htc.contactssub.R;

import java.util.ArrayList;

public class KindSectionView extends LinearLayout implements Editor.EditorListener {
    private LayoutInflater mInflater;
    private View mHeader;
    private TextView mTitle;
    private ViewGroup mEditors;

    private DataKind mKind;
    private EntityDelta mState;
    private KindSectionViewUpdate mUpdateListener;
    private EditorMonitor mMonitor;
    private EditorItemDisplay mDisplay;

    public KindSectionView(Context context) {
        super(context);
    }

    public KindSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mInflater = LayoutInflater.from(getContext());
        mHeader = findViewById(R.id.kind_header);
        mTitle = (TextView) findViewById(R.id.kind_title);
        mEditors = (ViewGroup) findViewById(R.id.kind_editors);
    }

    public void setEnableListener(KindSectionViewUpdate listener) {
        mUpdateListener = listener;
    }

    public void setEditorMonitor(EditorMonitor monitor) {
        mMonitor = monitor;
    }

    public void setEditorItemDisplay(EditorItemDisplay display) {
        mDisplay = display;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void hideTitle() {
        mHeader.setVisibility(View.GONE);
    }

    public String getMimeType() {
        return mKind == null ? null : mKind.mimeType;
    }

    /** Binds the kind and the raw contact, and rebuilds the editors of its visible rows. */
    public void setState(DataKind kind, EntityDelta state) {
        mKind = kind;
        mState = state;
        mEditors.removeAllViews();
        if (GroupMembership.CONTENT_ITEM_TYPE.equals(kind.mimeType)) {
            DropdownEditorView groups = (DropdownEditorView) mInflater.inflate(
                    R.layout.specific_item_dropdown_editor, mEditors, false);
            groups.setId(kind.mimeType.hashCode());
            groups.setEditorDispaly(mDisplay);
            mEditors.addView(groups);
            groups.setValues(kind, null, state);
        } else {
            ArrayList<ValuesDelta> entries = state.getMimeEntries(kind.mimeType);
            if (entries != null) {
                for (ValuesDelta entry : entries) {
                    if (entry.isVisible()) {
                        addEditor(entry);
                    }
                }
            }
        }
        updateVisible();
    }

    private View addEditor(ValuesDelta entry) {
        int layout = Event.CONTENT_ITEM_TYPE.equals(mKind.mimeType)
                ? R.layout.specific_item_date_editor : R.layout.specific_item_generic_editor;
        View view = mInflater.inflate(layout, mEditors, false);
        EditorElement editor = (EditorElement) view;
        editor.setEditorMonitor(mMonitor);
        editor.setValues(mKind, entry, mState);
        editor.setEditorListener(this);
        editor.setDeletable(!mState.isReadyOnly());
        view.setId(entry.getViewId());
        mEditors.addView(view);
        return view;
    }

    /** Adds an empty row of the kind with its editor, marked as the newest insert. */
    public void insertNewEmpty() {
        ItemDataViewTag tag = new ItemDataViewTag();
        tag.isInsert = true;
        tag.mNewInsertTime = System.currentTimeMillis();
        addEditor(EntityModifier.insertChild(mState, mKind)).setTag(tag);
        updateVisible();
        if (mUpdateListener != null) {
            mUpdateListener.onUpdate(mKind);
        }
    }

    /** The editor inserted last that is still shown, or null. */
    public View getLastInsertedElement() {
        View last = null;
        long time = 0;
        for (int i = 0; i < mEditors.getChildCount(); i++) {
            View child = mEditors.getChildAt(i);
            if (child.getTag() instanceof ItemDataViewTag
                    && ((ItemDataViewTag) child.getTag()).mNewInsertTime > time) {
                last = child;
                time = ((ItemDataViewTag) child.getTag()).mNewInsertTime;
            }
        }
        return last;
    }

    /** A section with no editor left takes no room. */
    private void updateVisible() {
        setVisibility(mEditors.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDeleted(Editor editor) {
        updateVisible();
        if (mUpdateListener != null) {
            mUpdateListener.onUpdate(mKind);
        }
    }

    @Override
    public void onRequest(int request) {
    }
}
