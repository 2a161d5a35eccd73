/*
 * Adapts the contact list search fragment to run as a tab inside a picker parent that owns the
 * shared footer and the selection totals. When the activity is created, the parent is found if it
 * implements SearchListPickerParent, this tab's tag is registered with it, and save button updates
 * are passed to it. With a parent, the checked count, the selection limit and the select-all check
 * come from the parent; without one the fragment uses zero and a disabled save button. Tab
 * switches close the soft keyboard on pause and restore the search bar and filter text on resume.
 */
package com.htc.contacts.picker;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.View;

import com.htc.contacts.picker.widget.SearchListPickerParent;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcFooterButton;

public abstract class AbsSearchListPickerBase extends com.htc.contacts.fragment.ContactListSearchFragment implements ContactListSearchCarouselFragment.CollectionData {
	private final static String TAG = "AbsSearchListPickerBase";
	protected SearchListPickerParent mParent;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		/* Resolve the parent before super.onActivityCreated. */
		Fragment pFragment = getParentFragment();
		// Any other parent type leaves mParent null, and every override below then takes its
		// no-parent branch.
		if(pFragment != null && SearchListPickerParent.class.isInstance(pFragment)){
			mParent = (SearchListPickerParent)pFragment;
		}
		super.onActivityCreated(savedInstanceState);
		if(mParent != null){
			mParent.registerFragmentTag(getCurrentFragmentTag());
			// The parent is told whether mMode equals this fixed value; checkMode repeats the same
			// comparison each time the mode is rechecked.
			mParent.setIsDeleteMode(-1989148597 == mMode);
			updateSaveButtonState();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected int countCheckedItem() {
		// The count comes from the parent rather than from this list's own state, and is zero when
		// there is no parent.
		int count = 0;
		if(mParent != null){
			count = mParent.getTitleCount();
		}else{
			if(DEBUG){
				Log.v(TAG, "countCheckedItem-parent is null, return 0");
			}
		}
		return count;
	}
	
	@Override
	public int getCheckedCount() {
		// Counts only entries whose cached value is true; keys mapped to false or null are
		// skipped. For example, {1:true, 2:false, 3:true} gives 2.
		int counts = 0;
		LongSparseArray<Boolean > items = mCacheBooleanArray;
        final int size = items.size();
        for (int i = 0; i < size; ++i) {
            final Boolean value = items.valueAt(i);
			if(value != null && value){  
            	++counts; 
            }
        }
		return counts;
	}
	
	@Override
	protected void updateSaveButtonState() {
		// Without a parent the button is disabled and shows a zero tally, such as the label plus "
		// (0/5)" for a limit of 5. Here getPickerMaxSelectedNumber returns 0 when there is no
		// parent, so " (0)" is the form shown unless a subclass overrides it.
		if(mParent == null){
			if (null != mSaveButton) {
				mSaveButton.setEnabled(false);	
				mSaveButton.setFocusable(false);
				String text = getString(mSaveButtonTextResId);
				if (getPickerMaxSelectedNumber() > 0) {
					text += " (0/"+ getPickerMaxSelectedNumber() + ")";
				} else {
					text += " (0)";
				}
				mSaveButton.setText(text);
			}
		}else{
			mParent.updateSaveButtonState();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onTabChangedResume() {		
		// The first resume leaves the action bar alone; later returns to the tab rebuild the title
		// and filter UI before the superclass runs.
		if (!mIsFirstResuming) {
			reSetActionBar();
		}
		super.onTabChangedResume();
	}

	@Override
	public void onTabChangedPause() {
		// Closes the soft keyboard so it does not stay open over the tab being switched to.
		if (mIMEUtils != null && mInputEditor != null) {
			mIMEUtils.closeIME(mInputEditor);
		}
		super.onTabChangedPause();
	}
	
	protected abstract String getCurrentFragmentTag();
	
	@Override
    protected boolean checkSelectAllOverCounts(){
		if(mParent == null){
			return false;
		}else{
			// The parent decides using this tab's cursor count and tag; without a parent the
			// answer is always false.
			return mParent.checkSelectAllOverCounts(getCurrentCursorCount(), getCurrentFragmentTag());
		}
	}
	
	@Override
	protected int getPickerMaxSelectedNumber() {
		if(mParent == null){
			return 0;
		}else{
			return mParent.getPickerMaxSelectedNumber();
		}
	}
	
	@Override
    protected int getCurrentCursorCount(){
		return super.getCurrentCursorCount();
	}

	@Override
	public void collectIntentDataToSave(Intent intent) {
		createResultIntent(intent);
	}
	
	protected void reSetActionBar(){
		if (titleBar != null) {
			handleFilterUIAndTitle();
			if (mEditTextWatcher != null && mInputEditor != null) {
				mInputEditor.addTextChangedListener(mEditTextWatcher);
			}
		}

		// The saved filter is put back after the watcher is attached, so the watcher sees the
		// restored text.
		if (!TextUtils.isEmpty(mFilterString) && mInputEditor != null) {
			mInputEditor.setText(mFilterString);
		}
	}
	
	@Override
	protected boolean checkMode() {
		boolean result = super.checkMode();
		if(mParent != null) {
			mParent.setIsDeleteMode(-1989148597 == mMode);
		}
		return result;
	}
    
    protected int getContentViewLayoutId() {
		return R.layout.specific_generic_listview_empty_layout;
	}
	
    protected void handleButtonFrameView() {
    	if (mParent != null) {
        	HtcButtonFrameLayout buttonLayout = mParent.getFooter();
        	if (buttonLayout != null) {
            	HtcFooterButton saveButton = buttonLayout.getButton1View();
            	HtcFooterButton cancelButton = buttonLayout.getButton2View();
            	// Chooses one of three footers: save style when the mode has the 0x400000 bit or
            	// multiple selection was requested, a lone cancel button when it has the 0x800000
            	// bit, and otherwise no footer.
            	if ((mMode & 0x400000) > 0 || mIsRequestMultipleSelection) {
                	updateSaveButtonState();
            	} else if ((mMode & 0x800000) > 0){
                	buttonLayout.rebuildButtons("cancel");
                	saveButton = null;
                	// After the rebuild the only button, cancel, sits in slot one; saveButton is
                	// set to null so the label and state steps below are skipped.
                	cancelButton = buttonLayout.getButton1View();
                	cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Cancel ends the activity with RESULT_CANCELED and no data.
							getActivity().setResult(Activity.RESULT_CANCELED);
							getActivity().finish();
						}
					});
            	} else {
            		mParent.setFooterShow(false);
            		return;
            	}
            	buttonLayout.setVisibility(View.VISIBLE);
            	mParent.setFooterShow(true);
            	if (saveButton != null) {
            		if (mIsDeleteContacts) {
            			mSaveButtonTextResId = R.string.va_delete;
            			mParent.setOkButtonTextResourceId(mSaveButtonTextResId);
            			saveButton.setText(mSaveButtonTextResId);
            		}
            		
            		// If both flags are set, the Done label wins because it is applied last. The
            		// resource id is also given to the parent so that its later updates keep the
            		// same label.
            		if (mIsDoneCancelFooter) {
            			mSaveButtonTextResId = R.string.va_done;
            			mParent.setOkButtonTextResourceId(mSaveButtonTextResId);
            			saveButton.setText(mSaveButtonTextResId);
            		}
            		updateSaveButtonState();
            	}
            	
            	// The extra "send_cancel" switches the labels to Send and Cancel. The Send label
            	// reaches the save button only through the resource id given to the parent and the
            	// update that follows.
            	String buttonStyle = getIntent().getStringExtra("REQUEST_SET_BUTTON_STYLE");
            	if (buttonStyle != null && buttonStyle.equals("send_cancel")) {
            		if (saveButton != null) {
            			mSaveButtonTextResId = R.string.va_send;
            			mParent.setOkButtonTextResourceId(mSaveButtonTextResId);
            			updateSaveButtonState();
            		}
            		if (null != cancelButton) {
            			cancelButton.setText(R.string.va_cancel);
            		}
            	}
        	}
    	}
    }
}
