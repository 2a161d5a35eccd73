/*
 * Shows the values of a data kind as one text on a button. setValues collects either the single
 * given entry or every entry of the kind's mime type from the state. It then fills the button from
 * an EditorItemDisplay, which may answer later through a weakly held callback, or by joining the
 * field values itself. An empty result falls back to a default text resource, and clicks are
 * handed to whatever listener setOnActionListener installs.
 */
package com.htc.contacts.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.contacts.model.AccountType.EditField;
import com.htc.contacts.model.AccountType.EditType;
import com.htc.contacts.model.DataKind;
import com.htc.contacts.model.Editor;
import com.htc.contacts.model.EntityDelta;
import com.htc.contacts.model.EntityDelta.ValuesDelta;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contactssub.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Custom view for an entry in the {@link EditorGroup} that shows the values of
 * a data kind as a single selectable text.
 */
public class DropdownEditorView extends RelativeLayout implements Editor, View.OnClickListener, EditorElement {
    protected DataKind mKind;

    private TextView mButton;

    protected EntityDelta.ValuesDelta mEntry;
    protected ArrayList<EntityDelta.ValuesDelta> mEntryList = new ArrayList<EntityDelta.ValuesDelta>();
    protected EntityDelta mState;

    /** Currently selected {@link EditType} */
    protected EditType mType;

    /** Type waiting for a custom label */
    private EditType mPendingType;

    /**
     * Returned by getElementType; package-private, so other classes in the package can change it
     * from the default 1.
     */
    int type = 1;

    public DropdownEditorView(Context context) {
        super(context);
    }

    public DropdownEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public int getElementType() {
    	return type;
    }

    @Override
    protected void onFinishInflate() {
        mButton = (TextView) findViewById(R.id.data);
        mButton.setOnClickListener(this);
        if(FeatureUtil.Language.isARA()){
        	// This replaces all padding, leaving only a right padding from a dimension resource.
        	mButton.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.arabic_drop_down_editor_padding_right), 0);
        }
    }


    public void onFieldChanged(String column, String value) {
    }

    /**
     * Read by resetButton, so it must be set before setValues to affect the empty case; 0 gives
     * blank text.
     */
    private int mDefaultTextRes = R.string.Tap_to_select_group;
    public void setDefaultDisplay(int textRes) {
    	mDefaultTextRes = textRes;
    }

    public void setValues(DataKind kind, ValuesDelta entry, EntityDelta state) {
    	setValues(kind,entry,state,false);
    }
    
    public void setValues(DataKind kind, ValuesDelta entry, EntityDelta state, boolean drawAnimation) {
    	mKind = kind;
        mEntry = entry;
        mState = state;
        
        // The list is rebuilt on every call, so entries from an earlier binding never linger.
        mEntryList.clear();
        if (mEntry == null) {
        	// no single entry given: show all entries of this kind
        	if (mKind != null && mState.hasMimeEntries(mKind.mimeType)) {
	            ArrayList<ValuesDelta> vdList = mState.getMimeEntries(mKind.mimeType);
	            if (vdList != null) {
		            for (ValuesDelta vd : vdList) {
		            	mEntryList.add(vd);
		            }        		
	            }
        	}

        	if (mEntryList.isEmpty()) {
        		resetButton();
        	}
        } else {
        	mEntryList.add(mEntry);
        }
        
        // Visibility is only decided when a single entry was given; a view bound to a whole kind
        // keeps its current visibility.
        if (entry != null) {
        	if (!entry.isVisible()) {
	            // Hide ourselves entirely if deleted
	            setVisibility(View.GONE);
	            return;
	        } else {
	            // Make sure we're visible
	            setVisibility(View.VISIBLE);
	        }
        }

        StringBuffer sb = new StringBuffer();
        String value = sb.toString();
        if (mDisplayer != null) {
        	// we anyway sure that mCallback is valid if mDisplayer is valid
        	if(mCallback == null){
        		mCallback = new DropDownDelayStringCallback(this);
        	}
			String display = mDisplayer.obtainDisplayStringDelayed(kind, entry,state,mCallback);

			value = display;
        } else {
            // Non-null field values are joined with a comma and space, e.g. two entries with
            // values A and B give "A, B".
            for (EntityDelta.ValuesDelta vd : mEntryList) {
	        	for (EditField field : kind.fieldList) {
	        		String v = vd.getAsString(field.column);
	        		if (v != null) {
	        			if (sb.length() > 0) {
	        				sb.append(", ");
	        			}
	        			sb.append(v);
	        		}
	        	}
            }
            value = sb.toString();
        }

        setButtonText(value);
        
        if(state.isReadyOnly()){
        	mButton.setEnabled(false);
        }
    }

	private void setButtonText(String value) {
		TextView button = (TextView) findViewById(R.id.data);
        // Null or empty text falls back to the default text resource.
        if (TextUtils.isEmpty(value)) {
        	resetButton();
        } else {
        	button.setText(value);
        }
	}

    public void setDeletable(boolean deletable) {
    }

    public void setEditorListener(EditorListener listener) {
    }

    /**
     * Sets the click listener of the data button.
     */
    public void setOnActionListener(OnClickListener listener) {
    	// Replaces the listener set in onFinishInflate, so this view's own onClick no longer sees
    	// button clicks.
    	mButton.setOnClickListener(listener);
    }

    public void setDisplayText(CharSequence text) {
    	mButton.setText(text);
    }

    public void appendDisplayText(String text) {
    	CharSequence t = mButton.getText();
    	if (t != null) {
    		// Example: current text A and appended B give "A, B".
    		t = t + ", " + text;
    	} else {
    		t = text;
    	}
    	mButton.setText(t);
    }

    private void resetButton() {
    	if (mDefaultTextRes != 0) {
    		mButton.setText(mDefaultTextRes);
    	} else {
    		mButton.setText("");
    	}
    }

    public CharSequence getDisplayText() {
    	return mButton.getText();
    }

    public void onClick(View view) {
    	int id = view.getId();
    	if (id == R.id.edit_delete) {
    	}
    }

    public boolean isEmpty(boolean matteredOnly) {
    	// With matteredOnly, entries that are not visible do not count, so a list of only deleted
    	// entries is empty.
    	if (matteredOnly) {
    		for (EntityDelta.ValuesDelta e : mEntryList) {
    			if (e.isVisible()) {
    				return false;
    			}
    		}
    		return true;
    	} else {
    		return mEntryList.isEmpty();
    	}
    }
    
	protected EditorItemDisplay mDisplayer;
	@Override
	public void setEditorDispaly(EditorItemDisplay displayer) {
		mDisplayer = displayer;
	}
	
	@Override
	public void requestFocusEditableView() {
		if (mButton != null) {
			mButton.requestFocus();
		}
	}
	
	@Override
	public void setEditorMonitor(EditorMonitor monitor) {
	}
	
	public EntityDelta getState() {
		return mState;
	}
	DropDownDelayStringCallback mCallback;
	private static class DropDownDelayStringCallback extends DelayStringCallback {
		WeakReference<DropdownEditorView> viewRef;
		public DropDownDelayStringCallback(DropdownEditorView view){
			viewRef = new WeakReference<DropdownEditorView>(view);
		}
		public void callBack(final String string) {
			final DropdownEditorView view = viewRef.get();
			// The string is dropped when the view is collected or not shown.
			if(view != null && view.isShown()){
				Runnable r = new Runnable(){

					@Override
					public void run() {
						if(view.isShown()){
							view.setButtonText(string);									
						}
					}
					
				};
				// new Handler() binds to the calling thread's Looper, so callBack must run on a
				// thread that has one; the posted run rechecks isShown because the view may be
				// hidden by then.
				Handler handler = new Handler();
				handler.post(r);

			}
		}
	}
}
