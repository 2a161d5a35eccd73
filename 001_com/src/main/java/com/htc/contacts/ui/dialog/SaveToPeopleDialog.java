/*
 * Shows one alert dialog over a blank, transparent, untitled activity, offering to save a phone
 * number or email address from the launching intent as a new contact or into an existing one.
 * onCreate reads the "phone" and "email" extras into fields, then addToContact builds and shows
 * the dialog. Button clicks go through a listener that holds the activity weakly and builds an
 * insert or insert-or-edit intent from those same fields. Every dismissal, whether by button,
 * cancel or onDestroy, reaches onDismiss, which finishes the activity unless it is already
 * finishing or destroyed.
 */
package com.htc.contacts.ui.dialog;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Intents.Insert;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.htc.contacts.app.HtcContactsBaseActivity;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.HtcRimButton;

import java.lang.ref.WeakReference;

public class SaveToPeopleDialog extends HtcContactsBaseActivity implements OnDismissListener {
	private HtcAlertDialog mSaveToContactDialog = null;
	private boolean mIsDestroy = false;
	public String mNumber = null;
	public String mEmail = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this runs first; the
		// transparent background leaves only the dialog visible.
		Window w = getWindow(); 
		if(w != null) {
			w.requestFeature(Window.FEATURE_NO_TITLE);
			w.setBackgroundDrawableResource(android.R.color.transparent);
		}
		// An empty full-size view is the only content, so nothing but the dialog appears.
		View view = new View(this);
    	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams ( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    	view.setLayoutParams(params);
    	setContentView(view);
    	Intent intent = getIntent();
    	// Either extra may be absent and left null; when both are present the dialog shows the
    	// number, while both are passed on to the contact editor.
    	mNumber = intent.getStringExtra("phone");
    	mEmail = intent.getStringExtra("email");
    	addToContact();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set before dismissing so that the onDismiss callback triggered below does not call
		// finish on an activity that is already being destroyed.
		mIsDestroy = true;
	    if (mSaveToContactDialog != null && mSaveToContactDialog.isShowing()) {
	    	mSaveToContactDialog.dismiss();
	    	mSaveToContactDialog = null;
	    }
	}

	/**
	 * Runs for every dismissal path; since the activity has no content besides the dialog, closing
	 * the dialog ends the activity.
	 */
	public void onDismiss(DialogInterface dialog) {
		mSaveToContactDialog = null;
		if(!isFinishing() && !mIsDestroy) {
			finish();
		}
	}
	/**
	 * Builds the dialog from the inflated layout, with both save buttons sharing one listener, and
	 * stores it in mSaveToContactDialog so onDestroy and the listener can dismiss it.
	 */
	protected void addToContact() {
		View handlerView = getLayoutInflater().inflate(R.layout.specific_contacts_proj_htc_save_phone_dlg, null);
		View.OnClickListener listener = new DialogClickListener(this);
		HtcListItem1LineCenteredText mHtcListItem1LineCenteredText = (HtcListItem1LineCenteredText) handlerView.findViewById(R.id.number);
		// The number takes priority over the email; if neither extra was given, the item keeps
		// whatever text the layout sets.
		if(mNumber != null) {
			mHtcListItem1LineCenteredText.setText(mNumber);
		} else if(mEmail != null) {
			mHtcListItem1LineCenteredText.setText(mEmail);
		}
		mHtcListItem1LineCenteredText.setGravityCenterHorizontal(true); 
		HtcRimButton savenewbutton = (HtcRimButton)handlerView.findViewById(R.id.saveTo_new_button);
		savenewbutton.setOnClickListener(listener);
		HtcRimButton saveexistbutton = (HtcRimButton)handlerView.findViewById(R.id.saveTo_exist_button);
		saveexistbutton.setOnClickListener(listener);
		HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this);
		builder.setTitle(R.string.addContact_description);
		builder.setView(handlerView);
		builder.setCancelable(true);
		builder.setInverseBackgroundForced(true);
	    // Cancelling also dismisses, so onDismiss still runs and finishes the activity.
	    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				mSaveToContactDialog = null;
			}
		});
	    mSaveToContactDialog = builder.create();
	    // Registered after create so that every dismissal path reaches onDismiss.
	    mSaveToContactDialog.setOnDismissListener(this);
	    mSaveToContactDialog.show();
	}
	/**
	 * A static class holding the activity through a WeakReference, so it does not keep a finished
	 * activity alive; once the reference is cleared, clicks do nothing.
	 */
	static class DialogClickListener implements View.OnClickListener {
		String number;
		WeakReference<SaveToPeopleDialog> mActivity = null;
		public DialogClickListener(SaveToPeopleDialog activity) {
			mActivity = new WeakReference<SaveToPeopleDialog>(activity);
		}
		@Override
		public void onClick(View v) {
			SaveToPeopleDialog activity = mActivity.get();
			if(activity != null) {
				Intent intent; 
				final int id = v.getId();
				if (id == R.id.saveTo_new_button) {
					intent = activity.createInsertNumberOrEmailIntent();
					activity.startActivity(intent);
				} else if (id == R.id.saveTo_exist_button) {
					intent = activity.createUpdateNumberOrEmailIntent();
					activity.startActivity(intent);
				}
				// The editor is started first and the dialog is dismissed after, which finishes
				// this activity through onDismiss.
				if(activity.mSaveToContactDialog != null) {
					activity.mSaveToContactDialog.dismiss();
					activity.mSaveToContactDialog = null;
				}
			}
		}
	}
	
	/**
	 * Targets the contact insert screen; each extra is added only when non-null, so a missing
	 * value adds no key at all.
	 */
	public Intent createInsertNumberOrEmailIntent() {
		Intent addphone = new Intent();
		addphone.setAction(Intent.ACTION_INSERT);
		addphone.setData(Contacts.CONTENT_URI);
		if(mNumber != null) {
			addphone.putExtra(Insert.PHONE, mNumber);
		}
		if(mEmail != null) {
			addphone.putExtra(Insert.EMAIL, mEmail);
		}
		// The editor gets its own task, and CLEAR_TOP is set because this activity finishes right
		// after starting it.
		addphone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return addphone;
	}
	
	/**
	 * ACTION_INSERT_OR_EDIT with the contact item type lets the user pick an existing contact to
	 * receive the same non-null phone and email extras.
	 */
	public Intent createUpdateNumberOrEmailIntent() {
		Intent revise = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        revise.setType(Contacts.CONTENT_ITEM_TYPE);
        if(mNumber != null) {
        	revise.putExtra(Insert.PHONE, mNumber);
        }
        if(mEmail != null) {
        	revise.putExtra(Insert.EMAIL, mEmail);
        }
        revise.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return revise;
	}
	@Override
	protected ActionBarExt getActionBarExt() {
		return null;
	}
}
