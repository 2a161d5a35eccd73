/*
 * Shows the editable rows of one data kind for a contact entity and lets the user add rows.
 * setState stores the DataKind and EntityDelta, sets the title and rebuilds. rebuildFromState
 * clears the editor container and inflates one GenericEditorView per visible entry of the kind's
 * MIME type, registering this view as each editor's listener. Clicking the header inserts a child
 * into the EntityDelta and rebuilds. Both insertion and deletion refresh the header's enabled
 * state from EntityModifier.canInsert and hide the container when it holds no editors. setState
 * must run after inflation and before any click, since the other methods read mKind and mState.
 */
package com.htc.contacts.ui.widget;

import android.content.Context;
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
import com.htc.contacts.model.EntityModifier;
import com.htc.contactssub.R;

import java.util.ArrayList;

/**
 * Custom {@link ViewGroup} that displays all {@link Editor} from a {@link DataKind}
 * section.  This also provides a way of adding {@link Editor}
 * for user editable sections.
 */
public class RingtoneKindSectionView extends LinearLayout implements View.OnClickListener, Editor.EditorListener {
    private static final String TAG = "KindSectionView";

    /**
     * Obtained in onFinishInflate and used by getEditorElement, so editors cannot be created
     * before inflation finishes.
     */
    private LayoutInflater mInflater;

    private TextView mTitle;
    private ViewGroup mEditors;

    /**
     * Header view acting as the add control; its enabled flag mirrors EntityModifier.canInsert for
     * the current state.
     */
    private View mAdd;

    private DataKind mKind;
    private EntityDelta mState;

    public RingtoneKindSectionView(Context context) {
        super(context);
    }

    public RingtoneKindSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** {@inheritDoc} */
    @Override
    protected void onFinishInflate() {
        // Children are looked up by id, so the inflated layout must contain kind_editors,
        // kind_header and kind_title. Otherwise the following calls fail on null.
        mInflater = (LayoutInflater)getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        setDrawingCacheEnabled(true);
        setAlwaysDrawnWithCacheEnabled(true);

        mEditors = (ViewGroup)findViewById(R.id.kind_editors);

        mAdd = findViewById(R.id.kind_header);
        mAdd.setOnClickListener(this);

        mTitle = (TextView)findViewById(R.id.kind_title);
    }

    /** {@inheritDoc} */
    @Override
    public void onDeleted(Editor editor) {
        // Refreshes the header and the container visibility without rebuilding, so the remaining
        // editors keep their views.
        updateAddEnabled();
        updateEditorsVisible();
    }

    /** {@inheritDoc} */
    @Override
    public void onRequest(int request) {
        // We don't have any expected requests
    }

    /**
     * Set the source for this section. Will trigger rebuilding
     * any existing {@link Editor} views to match.
     */
    public void setState(DataKind kind, EntityDelta state) {
        mKind = kind;
        mState = state;

        mTitle.setText(kind.titleRes);

        // Show any editors that have values
        rebuildFromState();

        // Handle visibility of Add button
        updateAddEnabled();
        updateEditorsVisible();
    }

    /**
     * Build editors for all current {@link #mState} rows, replacing any
     * existing {@link Editor} views.
     */
    public void rebuildFromState() {
        // Remove old editors and start rebuilding
        mEditors.removeAllViews();

        // Find all rows that match this section
        if (mState.hasMimeEntries(mKind.mimeType)) {
            // Each visible entry gets its own editor whose view id comes from the entry, tying the
            // id to that data row across rebuilds. GroupMembership entries are skipped even when
            // present.
            final ArrayList<EntityDelta.ValuesDelta> mimeEntries = mState.getMimeEntries(mKind.mimeType);

            // Group membership entries get no editors here
            if (mimeEntries != null&&!mKind.mimeType.equals(GroupMembership.CONTENT_ITEM_TYPE)) {
                for (EntityDelta.ValuesDelta valuesDelta : mimeEntries) {
                    // Skip entries that aren't visible
                    if (!valuesDelta.isVisible()) continue;

                	// A fresh editor is inflated per entry because removeAllViews dropped the
                	// previous ones; none are reused.
                	EditorElement item = getEditorElement();
                    if (item != null) {
                        item.setValues(mKind, valuesDelta, mState);
                        item.setEditorListener(this);

                        // Place the new editor
                        if (item instanceof View) {
                            View view = (View)item;
                            view.setId(valuesDelta.getViewId());
                            mEditors.addView(view);
                        }
                    }
                }
            }
        }
     }
    /**
     * Get editor element in a more flexible solution
     */
    protected EditorElement getEditorElement( ){
    	// Inflated with mEditors as parent for layout parameters but not attached, because
    	// rebuildFromState adds it itself. The cast requires the layout's root to be a
    	// GenericEditorView. Subclasses may override this to supply a different editor.
    	GenericEditorView view = (GenericEditorView) mInflater.inflate(R.layout.specific_item_generic_editor, mEditors,false);
    	return view;
    }

    /**
     * External method request that we update the visibility of any
     * {@link Editor} instances this section contains.
     */
    protected void updateEditorsVisible() {
        // GONE rather than INVISIBLE, so an empty container takes no space.
        final boolean hasChildren = mEditors.getChildCount() > 0;
        mEditors.setVisibility(hasChildren ? VISIBLE : GONE);
    }

    /**
     * Updates enabled state of "Add" button based on {@link EntityModifier#canInsert
     * (EntityDelta, DataKind)}.
     */
    protected void updateAddEnabled() {
        // Re-evaluated after every insert, delete or state change, so the header never keeps a
        // stale enabled flag.
        final boolean canInsert = EntityModifier.canInsert(mState, mKind);
        mAdd.setEnabled(canInsert);
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {
        // Insert a new child and rebuild
        EntityModifier.insertChild(mState, mKind);
        // The whole list is rebuilt rather than one editor being appended, so the new row appears
        // in the order the EntityDelta returns its entries.
        rebuildFromState();
        updateAddEnabled();
        updateEditorsVisible();
    }

}
