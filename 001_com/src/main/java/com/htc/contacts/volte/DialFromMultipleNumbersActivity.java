/*
 * Shows a chooser dialog over a transparent, untitled window so the user can pick one of several
 * phone numbers passed in the intent extras. Picking a row places a video call or builds and
 * launches a voice dial intent for that number, using the contact id, name and photo flag from the
 * same extras. Dismissing the dialog, picking a row, or receiving no numbers all finish the
 * activity.
 */
package com.htc.contacts.volte;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListAdapter;

import com.htc.contacts.PeopleApp;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;

import java.util.ArrayList;

public class DialFromMultipleNumbersActivity extends Activity {    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Window window = getWindow();
		if (null != window) {
			window.requestFeature(Window.FEATURE_NO_TITLE);
			window.setBackgroundDrawableResource(android.R.color.transparent);
		}
		// An empty full-screen view with the transparent background leaves only the dialog
		// visible.
		View htcContentView = new View(this);
		htcContentView.setLayoutParams (new ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));		
		setContentView(htcContentView);
		
		// These extra keys must match the ones DialVideoVoiceCallService writes when it starts
		// this activity.
		final ArrayList<NumberWithType> numbers = getIntent().getParcelableArrayListExtra("numberList");
		final boolean isVTCall = getIntent().getBooleanExtra("isVideoCall", false);
		// Defaults to 0 when the extra is absent.
		final long contactID = getIntent().getLongExtra("contactID", 0);
		final String contactName = getIntent().getStringExtra("contactName");
		final boolean hasPhoto = getIntent().getBooleanExtra("hasPhoto", false);
		
		// A null or empty list finishes immediately without showing any dialog.
		if(numbers!=null && numbers.size()!=0)
		{
			NumberAdapter adapter = new NumberAdapter(numbers);
			HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this)
			.setTitle(R.string.choose_a_number)
			.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					DialFromMultipleNumbersActivity.this.finish();
				}
			})
			.setAdapter(adapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Finishes before placing the call; the dismiss listener also calls finish
					// when the dialog goes away.
					DialFromMultipleNumbersActivity.this.finish();
					if(isVTCall)
					{
						// Passes the same arguments as the single-number path in
						// DialVideoVoiceCallService, so a picked number is dialed the same way as
						// a lone one.
						ContactsUtils.makeVideoCall(numbers.get(which).getNumber(), 1, contactID, contactName, hasPhoto, null, numbers.get(which).getType(), true, PeopleApp.getInstance()); 
					}
					else
					{
						Intent dialintent = VoLTEUtils.getDialIntent(contactID, numbers.get(which).getNumber(), contactName, hasPhoto, numbers.get(which).getType(), null);
						ContactsUtils.makePhoneCall(DialFromMultipleNumbersActivity.this, dialintent);
					}
				}
			});
			builder.create().show();
		}
		else
		{
			this.finish();
		}
	}
	
	/**
	 * Read-only adapter over the fixed list. Observer registration is ignored because the list
	 * never changes, and every row reports id 0 with unstable ids.
	 */
	private class NumberAdapter implements ListAdapter
	{
		ArrayList<NumberWithType> numbers;
		
		public NumberAdapter(ArrayList<NumberWithType> _numbers)
		{
			this.numbers = _numbers;
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public int getCount() {
			return numbers.size();
		}

		@Override
		public Object getItem(int position) {
			return numbers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// With a single view type, any recycled convertView is a row built here, so the cast
			// holds.
			HtcListItemBuilder builder = (HtcListItemBuilder) convertView;
			if (convertView == null) {
				builder = new HtcListItemBuilder(DialFromMultipleNumbersActivity.this, HtcListItemBuilder.ListItemType.GENERIC_2TEXT);
			}
			// Each row shows the localized phone type label above the number.
			builder.setListItem2Text(numbers.get(position).getTypeStr(), numbers.get(position).getNumber());		
			return builder;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean isEmpty() {
			return (numbers.size()==0)?true:false;
		}
	}
}
