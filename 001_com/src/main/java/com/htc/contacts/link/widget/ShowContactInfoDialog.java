/*
 * Shows one contact's details in a dialog over a transparent, title-less activity. onCreate reads
 * the contact Uri and extras, then starts an asynchronous query on the contact's data rows. When
 * the query completes, buildView collects the name, photo, accounts, phones, emails and
 * organizations into a view, and showContactDialog wraps that view in a dialog with close and
 * optional edit and delete buttons. Dismissing the dialog finishes the activity. The
 * mIsDeletePopUp flag delays this while the delete confirmation is open, so that the
 * confirmation's own dismissal does the finishing.
 */
package com.htc.contacts.link.widget;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.htc.contacts.app.BaseActivity;
import com.htc.contacts.model.AccountTypeWithDataSet;
import com.htc.contacts.model.BaseAccountType;
import com.htc.contacts.util.ContactPhotoManagerUtil;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.PhotoUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListItemQuickContactBadge;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class ShowContactInfoDialog extends BaseActivity {
	
	private static final String TAG = "ShowContactInfoDialog";	
	public static final String EXTRA_DELETE = "can_delete";
	public static final String EXTRA_EDIT = "can_edit";
	public static final String EXTRA_NAME = "display_name";
	public static final String EXTRA_PHOTO_BP = "photo_bp";
	public static final String EXTRA_PHOTO_ID = "photo_id";
	
	private static final int QUERY_TOKEN = 0;
	private static final int DELETE_TOKEN = 1;
	
	private Uri mUri = null;
	private Uri mDataUri = null;
	private String mDisplayName = null;
	private Drawable mPhoto = null;
	/**
	 * -1 means no id was given; buildView then takes the id from the first cursor row.
	 */
	private long mPhotoId = -1;
    private QueryHandler mQueryHandler;
    private HtcAlertDialog mHtcDialog = null;
    
    private boolean mShowDeleteOption = false;
    /**
     * True while the delete confirmation is open, so that dismissing the main dialog does not
     * finish the activity underneath it.
     */
    private boolean mIsDeletePopUp = false;
    private boolean mShowEditOption = false;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);     
		// hide title bar
		Window window = this.getWindow();
		if (window != null) {
		    window.requestFeature(Window.FEATURE_NO_TITLE);
		    window.setBackgroundDrawableResource(android.R.color.transparent);
		}
	    // An empty view that fills the screen stands in for content; everything visible comes from
	    // the dialog.
	    View vw = new View(this);
	    vw.setLayoutParams(new ViewGroup.LayoutParams(
	    		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	    setContentView(vw);   
		mUri = getIntent().getData();
		// With no data Uri, no query starts and no dialog ever appears.
		if( mUri != null ){		
			// A Uri that already has a "data" path segment is queried as is; otherwise "data" is
			// appended, for example .../contacts/5 becomes .../contacts/5/data.
			if(mUri.getPathSegments() != null && mUri.getPathSegments().contains("data")){
				mDataUri = mUri;
			}else{
				mDataUri = Uri.withAppendedPath(mUri, "data");
			}
			mDisplayName = getIntent().getStringExtra(EXTRA_NAME);
			if (TextUtils.isEmpty(mDisplayName))
				mDisplayName = null;
			
			mPhotoId = getIntent().getLongExtra(EXTRA_PHOTO_ID, -1);
			// A bitmap passed in the intent is used only when no positive photo id was given. A
			// positive id instead loads the thumbnail in buildView.
			if (mPhotoId <= 0) {
			    Bitmap bp = (Bitmap) getIntent().getParcelableExtra(EXTRA_PHOTO_BP);
			    if (bp != null) {
	                mPhoto = new BitmapDrawable(getResources(), bp);
			    }
			}
			
			mShowDeleteOption = getIntent().getBooleanExtra(EXTRA_DELETE, false);
			mShowEditOption = getIntent().getBooleanExtra(EXTRA_EDIT, false);
	        mQueryHandler  = new QueryHandler(this);
	        // The query has no projection, selection or sort, so every column and every data row
	        // of the contact comes back.
	        mQueryHandler.startQuery(QUERY_TOKEN, null, mDataUri, null, null, null, null);
		}
	}
	
	protected void onPause() {
		super.onPause();
		// Dismissing here also runs the dismiss listener, which may finish the activity. Nulling
		// the field stops a second dismiss in onDestroy.
		if (mHtcDialog != null && mHtcDialog.isShowing()) {
			mHtcDialog.dismiss();
			mHtcDialog = null;
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		if (mHtcDialog != null && mHtcDialog.isShowing()) {
			mHtcDialog.dismiss();
			mHtcDialog = null;
		}
		
		if(mPhoto != null)
			mPhoto = null;
	}
	
    
    protected class QueryHandler extends AsyncQueryHandler {
        /**
         * A weak reference, so a query still in flight does not keep a finished activity alive;
         * results are dropped once it is gone or finishing.
         */
        protected final WeakReference<ShowContactInfoDialog> mActivity;
        public Context mContext;     
		public boolean loadParentComplete = false;
		public boolean loadChildComplete = false;
        
        public QueryHandler(Context context) {
            super(context.getContentResolver());
            mActivity = new WeakReference<ShowContactInfoDialog>((ShowContactInfoDialog) context);
            mContext = context;
        }
        
        @Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			if (DEBUG)
				Log.d(TAG, "-----------onQueryComplete");

			if (cursor != null) {
				if (DEBUG)
					Log.d(TAG, "-----------cursor:count:" + cursor.getCount());
				final ShowContactInfoDialog activity = mActivity.get();
				if (activity != null && !activity.isFinishing()) {
					switch (token) {
					case QUERY_TOKEN:

						View v =  buildView(cursor);
						showContactDialog(v);
						break;
					}
				}
				// The cursor is closed even when the activity is gone and nothing was shown.
				cursor.close();
			} else {
				//Unable to obtain cursor
				Toast.makeText(ShowContactInfoDialog.this, R.string.contact_not_found, Toast.LENGTH_SHORT).show();
				ShowContactInfoDialog.this.finish();
			}
		}
    }
    
    /**
     * Walks every data row. The name, photo id and lookup key come from the first row that has
     * them, unless the intent already gave them. Each row adds its account pair if that pair is
     * not already in the list. Phone, email and organization rows add their data1 value when it is
     * not null.
     */
    private View buildView(final Cursor cursor){
		ArrayList<AccountTypeWithDataSet> accountList = new ArrayList<AccountTypeWithDataSet>();
		ArrayList<String> phonetypeList = new ArrayList<String>();
		ArrayList<String> phoneList = new ArrayList<String>();
		ArrayList<String> emailList = new ArrayList<String>();
		ArrayList<String> orgList = new ArrayList<String>();
		String lookup = null;
		
		if (cursor != null) {
			int acountTypeIdx = cursor.getColumnIndex("account_type");
			int dataSetIdx = cursor.getColumnIndex("data_set");
			while (cursor.moveToNext()) {
				if (mDisplayName == null)
					mDisplayName = cursor.getString(cursor.getColumnIndex("display_name"));
				// Only the -1 sentinel is replaced, so an id of 0 from the intent stays 0 and no
				// thumbnail is loaded.
				if (mPhotoId == -1)
					mPhotoId = cursor.getLong(cursor.getColumnIndex("photo_id"));
				if (lookup == null)
					lookup = cursor.getString(cursor.getColumnIndex("lookup"));
				// Once mPhoto is set, later rows skip the thumbnail load, so it runs at most once.
				if (mPhoto == null && mPhotoId > 0 && getResources() != null) {
	                Bitmap b = PhotoUtils.loadThumbnail(getContentResolver(), mPhotoId);
	                if (b != null)
	                    mPhoto = new BitmapDrawable(getResources(), b);
				}
				
				String accountType = cursor.getString(acountTypeIdx);
				String dataSet = cursor.getString(dataSetIdx);

				AccountTypeWithDataSet accountTypeWithDataSet = AccountTypeWithDataSet
						.get(accountType, dataSet);
				if (!accountList.contains(accountTypeWithDataSet))
					accountList.add(accountTypeWithDataSet);

				String mimetype = cursor.getString(cursor
						.getColumnIndex("mimetype"));
				String data = cursor.getString(cursor.getColumnIndex("data1"));
				if (mimetype != null) {
					if (mimetype.equals("vnd.android.cursor.item/phone_v2")) {
						String phoneType = cursor.getString(cursor.getColumnIndex("data2"));
						if (data != null) {
							int type = -1;
							// A null data2 maps to -1 before the label lookup. Type label and
							// number are added together, which keeps phonetypeList and phoneList
							// the same length.
							if (phoneType != null)
								type = Integer.parseInt(phoneType);
							phonetypeList.add(getString(BaseAccountType.getPhoneTypeLabelResource(type)));
							phoneList.add(data);
						}
					} else if (mimetype.equals("vnd.android.cursor.item/email_v2")) {
						if (data != null)
							emailList.add(data);
					} else if (mimetype.equals("vnd.android.cursor.item/organization")) {
						if (data != null)
							orgList.add(data);
					}
				}
			}// end while
		}// end if (cursor != null)
		
		View view = null;
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.main_link_suggest_contact_info, null);
		LinearLayout content = (LinearLayout) view.findViewById(R.id.content);
	
		// The header always comes first, even when the cursor had no rows; the name may then be
		// null and the avatar falls back to the default drawable.
		View v = buildCommonListHeaderView(mDisplayName, mPhoto, lookup);
		content.addView(v);
        
        //0. Account
        for (Iterator iterator = accountList.iterator(); iterator.hasNext();) {
        	AccountTypeWithDataSet element = (AccountTypeWithDataSet) iterator.next();   		 
			v = buildCommonListItemView(getString(R.string.nn_account), 
					ContactsUtils.showAccountLabelForListView(this, element.accountType, element.dataSet));
			content.addView(v);
		}
        
		// i indexes phonetypeList in step with phoneList, so each number gets the label added with
		// it in buildView.
		int i=0;
        //1. Phone
        for (Iterator iterator = phoneList.iterator(); iterator.hasNext();) {
        	String element = (String) iterator.next();   		 
			// Numbers are reformatted only for display; the stored values are not changed.
			if (FeatureUtil.isPhoneNumberAutoFormatting())
				element = ContactsUtils.formatPhoneNumber(mAppContext, element, null);
			v = buildCommonListItemView(phonetypeList.get(i), element);
			content.addView(v);
			i++;
		}
           
        //2. Email
        for (Iterator iterator = emailList.iterator(); iterator.hasNext();) {
        	String element = (String) iterator.next();   		 
			v = buildCommonListItemView(getString(R.string.nn_email), element);
			content.addView(v);
		}
        
        
        //3.Organization
        for (Iterator iterator = orgList.iterator(); iterator.hasNext();) {
        	String element = (String) iterator.next();   		 
			v = buildCommonListItemView(getString(R.string.organizationLabelsGroup), element);
			content.addView(v);
		}
		
		
		return view;
    }
    
    /**
     * Uses the rounded photo when one exists, otherwise a default avatar built from the name and
     * lookup key.
     */
    private View buildCommonListHeaderView(final String name, final Drawable photo, String lookup){
		HtcListItem item = new HtcListItem(this);	    
		HtcListItemQuickContactBadge mHtcListItemQuickContactBadge = new HtcListItemQuickContactBadge(this); 
		mHtcListItemQuickContactBadge.getBadge().setOverlay(null);
		if(photo != null){
			mHtcListItemQuickContactBadge.getBadge().setImageDrawable(ContactPhotoManagerUtil.getRoundedDrawable(this, photo));
		}else{
	        mHtcListItemQuickContactBadge.getBadge().setImageDrawable(PhotoUtils.getDefaultAvatarRoundedDrawable(this, name, lookup));
		}
		HtcListItem2LineText mHtcListItem2LineText = new HtcListItem2LineText(this);  
		mHtcListItem2LineText.setPrimaryText(name);
		mHtcListItem2LineText.setSecondaryTextVisibility(View.GONE); 
		
		item.addView(mHtcListItemQuickContactBadge); 
		item.addView(mHtcListItem2LineText);  		   		 
		return item;	
    }
    
    private View buildCommonListItemView(final String label,final String value){
		HtcListItem item = new HtcListItem(this);
		HtcListItem2LineText mHtcListItem2LineText = new HtcListItem2LineText(this); 	   
		mHtcListItem2LineText.setPrimaryText(label);		
		mHtcListItem2LineText.setSecondaryText(value);
		mHtcListItem2LineText.setSecondaryTextStyle(R.style.list_secondary_m);
		item.addView(mHtcListItem2LineText);		   		 
		return item;	
    }
    
    /**
     * Clears the dialog field and finishes only once, since more than one dismiss path can reach
     * this.
     */
    private void finishSelf(){
    	this.mHtcDialog = null;    	 
    	if(!isFinishing()){
    		finish();
    	}
    }
    
    /**
     * Close only sets RESULT_CANCELED; the dismiss listener then finishes the activity. Edit
     * starts an ACTION_EDIT activity for mUri and sets RESULT_OK.
     */
    private void showContactDialog(View view){
    	HtcAlertDialog.Builder mHtcAlertDialogBuilder = new HtcAlertDialog.Builder(this);
        mHtcAlertDialogBuilder.setTitle(R.string.nn_details);
        mHtcAlertDialogBuilder.setView(view);
        mHtcAlertDialogBuilder.setInverseBackgroundForced(true); 
        
        mHtcAlertDialogBuilder.setNegativeButton(R.string.va_close,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						ShowContactInfoDialog.this.setResult(RESULT_CANCELED);
					}
		});
        
        // Delete opens a second dialog and sets mIsDeletePopUp first, so the main dialog's
        // dismissal leaves the activity alone. OK deletes mUri and sets RESULT_OK, Cancel sets
        // RESULT_CANCELED, and closing this dialog by any means clears the flag and finishes.
        if(mShowDeleteOption) {
            mHtcAlertDialogBuilder.setNeutralButton(R.string.va_delete,
                     new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	mIsDeletePopUp = true;
                    HtcAlertDialog.Builder b = new HtcAlertDialog.Builder(ShowContactInfoDialog.this);
                    b.setMessage(R.string.confirm_deleteDuplicatedContacts);
                    b.setTitle(R.string.title_deleteDuplicatedContacts);             
                    b.setPositiveButton(R.string.va_ok,
                             new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	ShowContactInfoDialog.this.getContentResolver()
                                    .delete(ShowContactInfoDialog.this.mUri, null, null);
                        	ShowContactInfoDialog.this.setResult(RESULT_OK);
                        }
                    });
                    b.setNegativeButton(R.string.va_cancel,
                             new android.content.DialogInterface.OnClickListener() {
                       
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	ShowContactInfoDialog.this.setResult(RESULT_CANCELED);   
                        }
                    });
                    b.show().setOnDismissListener(new DialogInterface.OnDismissListener(){
						public void onDismiss(DialogInterface dialog) {
							mIsDeletePopUp = false;
							finishSelf();
						} 
                    });
             
                }
            });
        }
        
        if(mShowEditOption) {
            mHtcAlertDialogBuilder.setPositiveButton(R.string.va_edit,
                     new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	ShowContactInfoDialog.this.startActivity(new Intent(Intent.ACTION_EDIT, mUri));
                	ShowContactInfoDialog.this.setResult(RESULT_OK);   
                }
            });
        }       
        
        mHtcDialog = mHtcAlertDialogBuilder.show();
        // The listener is attached after show, so it covers every later dismissal, including the
        // one in onPause.
        mHtcDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			public void onDismiss(DialogInterface dialog) {
				if(!mIsDeletePopUp){
					finishSelf();
				}
			}         	
        });
    }
    
}
