/*
 * The editor of one data row in a section of the contact editor form: the label of the row's type
 * (its custom label where it has one), one text field per editable column of the kind, and a
 * delete button. Typing writes the column into the row's EntityDelta values and tells the editor
 * monitor; delete marks the row deleted, removes the editor and tells the section and the monitor.
 */
package com.htc.contacts.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.contacts.model.AccountType.EditField;
import com.htc.contacts.model.AccountType.EditType;
import com.htc.contacts.model.DataKind;
import com.htc.contacts.model.Editor;
import com.htc.contacts.model.EntityDelta;
import com.htc.contacts.model.EntityDelta.ValuesDelta;
import com.htc.contacts.model.EntityModifier;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcIconButton;

public class GenericEditorView extends RelativeLayout implements Editor, EditorElement, View.OnClickListener {
    private TextView mLabel;
    private HtcIconButton mDelete;
    private ViewGroup mFields;

    private DataKind mKind;
    private ValuesDelta mEntry;
    private EditorListener mListener;
    private EditorMonitor mMonitor;

    public GenericEditorView(Context context) {
        super(context);
    }

    public GenericEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLabel = (TextView) findViewById(R.id.edit_label);
        mDelete = (HtcIconButton) findViewById(R.id.edit_delete);
        mDelete.setIconResource(ResourcesUtils.ButtonIcon.getDeleteIcon());
        mDelete.setOnClickListener(this);
        mFields = (ViewGroup) findViewById(R.id.edit_fields);
    }

    public void setValues(DataKind kind, ValuesDelta entry, EntityDelta state) {
        setValues(kind, entry, state, state.isReadyOnly());
    }

    public void setValues(DataKind kind, ValuesDelta entry, EntityDelta state, boolean readOnly) {
        mKind = kind;
        mEntry = entry;
        if (!entry.isVisible()) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);

        EditType type = EntityModifier.getCurrentType(entry, kind);
        mLabel.setVisibility(type == null ? View.GONE : View.VISIBLE);
        if (type != null) {
            String custom = type.customColumn == null ? null : entry.getAsString(type.customColumn);
            if (custom != null) {
                mLabel.setText(custom);
            } else {
                mLabel.setText(type.labelRes);
            }
        }

        mFields.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (EditField field : kind.fieldList) {
            final String column = field.column;
            EditText text = (EditText) inflater.inflate(R.layout.specific_item_editor_field, mFields, false);
            text.setHint(field.titleRes);
            text.setInputType(field.inputType);
            text.setText(entry.getAsString(column));
            text.setEnabled(!readOnly);
            text.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    onFieldChanged(column, s.toString());
                }
            });
            mFields.addView(text);
        }
    }

    private void onFieldChanged(String column, String value) {
        mEntry.put(column, value);
        if (mMonitor != null) {
            mMonitor.onFieldChanged(mKind.mimeType, column, value);
        }
    }

    public void onClick(View view) {
        if (view.getId() == R.id.edit_delete) {
            // Kept in the model, marked as deleted
            mEntry.markDeleted();
            ((ViewGroup) getParent()).removeView(this);
            if (mMonitor != null) {
                Long id = mEntry.getId();
                mMonitor.onEditorDeleted(mKind.mimeType, id == null ? -1 : id);
            }
            if (mListener != null) {
                mListener.onDeleted(this);
            }
        }
    }

    public void setEditorListener(EditorListener listener) {
        mListener = listener;
    }

    public void requestFocusEditableView() {
        if (mFields.getChildCount() > 0) {
            mFields.getChildAt(0).requestFocus();
        }
    }

    public void setDeletable(boolean deletable) {
        mDelete.setVisibility(deletable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setEditorMonitor(EditorMonitor monitor) {
        mMonitor = monitor;
    }

    public void setEditorDispaly(EditorItemDisplay display) {
    }

    public int getElementType() {
        return TYPE_GENERL;
    }
}
